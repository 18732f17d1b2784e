/*
 * Marker interface joining ExprNode with ContentBase; it adds no methods.
 */
package contracts;

import app.model.ExprNode;

public interface ExpandableContent extends ExprNode, ContentBase {
}
