/*
 * Tags function nodes as TypedNode, so each reports its NodeType.
 */
package app.model;

public interface FunctionNode extends TypedNode {
}
