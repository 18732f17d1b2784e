package app.model;

/**
 * A TypedNode subtype made by NodeFactory; it adds no members of its own.
 */
public interface IdentifierNode extends TypedNode {
}
