/*
 * Tags field nodes as TypedNode, so each reports its NodeType.
 */
package app.model;

public interface FieldNode extends TypedNode {
}
