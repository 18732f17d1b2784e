/*
 * Tags key nodes as TypedNode, so each reports its NodeType.
 */
package app.model;

public interface KeyNode extends TypedNode {
}
