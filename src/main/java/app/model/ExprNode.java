/*
 * Tags expression nodes as TypedNode, so each reports its NodeType.
 */
package app.model;

public interface ExprNode extends TypedNode {
}
