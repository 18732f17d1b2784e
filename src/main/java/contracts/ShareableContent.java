/*
 * Marker interface joining ArrayNode with ContentBase; it adds no methods.
 */
package contracts;

import app.model.ArrayNode;

public interface ShareableContent extends ArrayNode, ContentBase {
}
