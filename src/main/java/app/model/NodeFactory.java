/*
 * Abstract factory for literal, range and identifier nodes, each tied to a source position. A
 * factory keeps the parent it was built with, which subclasses read through getParent.
 */
package app.model;

public abstract class NodeFactory {

    private final NodeFactory parent;

    public NodeFactory(NodeFactory parent){
        this.parent=parent;
    }

    protected NodeFactory getParent(){
        return parent;
    }

    public abstract LiteralNode createLiteral(int sourcePosition, String value);

    public abstract RangeNode createRange(int left, String op, int right, int sourcePosition);

    public abstract IdentifierNode createIdentifier(int sourcePos, String name);
}
