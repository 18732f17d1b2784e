/*
 * Marker interface over TypedNode that every other interface in contracts extends.
 */
package contracts;

import app.model.TypedNode;

public interface ContentBase extends TypedNode {
}
