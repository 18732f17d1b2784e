/*
 * Marker interface joining TypedNode with ContentBase; it declares nothing new.
 */
package contracts;

import app.model.TypedNode;

public interface RefreshableContent extends TypedNode, ContentBase {
}
