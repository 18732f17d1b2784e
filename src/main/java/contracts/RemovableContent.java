/*
 * Marker interface joining KeyNode with ContentBase; it adds no methods.
 */
package contracts;

import app.model.KeyNode;

public interface RemovableContent extends KeyNode, ContentBase {
}
