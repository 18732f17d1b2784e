/*
 * Tags hash nodes as TypedNode, so each reports its NodeType.
 */
package app.model;

public interface HashNode extends TypedNode {
}
