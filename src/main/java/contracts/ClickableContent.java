/*
 * Marker interface joining FieldNode with ContentBase; it adds no methods.
 */
package contracts;

import app.model.FieldNode;

public interface ClickableContent extends FieldNode, ContentBase {
}
