/*
 * Marker interface joining FunctionNode with ContentBase; it adds no methods.
 */
package contracts;

import app.model.FunctionNode;

public interface SearchableContent extends FunctionNode, ContentBase {
}
