/*
 * Lets any node report its NodeType through a single getter.
 */
package app.model;

public interface TypedNode {

    NodeType getType();
}
