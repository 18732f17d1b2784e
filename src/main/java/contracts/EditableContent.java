/*
 * Marker interface joining HashNode with ContentBase; it adds no methods.
 */
package contracts;

import app.model.HashNode;

public interface EditableContent extends HashNode, ContentBase {
}
