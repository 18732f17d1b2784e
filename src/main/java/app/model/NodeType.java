package app.model;

/** The kinds of node, one a TypedNode subtype. */
public enum NodeType {
    ARRAY, EXPR, FIELD, FUNCTION, HASH, KEY, LITERAL, RANGE, IDENTIFIER
}
