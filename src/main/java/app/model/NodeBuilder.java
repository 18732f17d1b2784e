/*
 * Mutable builder that collects a seed, an optional tag, one ValueNode and the most recent
 * BranchNode. It hands out child builders attached to its own left or right list.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public final class NodeBuilder extends BuilderBase {

    private Integer tag;
    private int seed;
    private final List leftNodes;
    private final List rightNodes;
    private ValueNode value;
    private BranchNode lastBranch;

    public NodeBuilder() {
        super(null);
        // Each builder starts with a fresh seed; setMarker can later replace both the seed and the
        // tag.
        seed = SeedGenerator.next();

        leftNodes = new ArrayList(0);
        rightNodes = new ArrayList(0);
    }

    @Override
    public void setMarker(int seed, Integer tag) {
        this.seed = seed;
        this.tag = tag;
    }

    @Override
    public BuilderBase leftBuilder() {
        return BuilderUtil.attach(new NodeBuilder(), leftNodes);
    }

    @Override
    public void setValue(Object object) {
        this.value = new ValueNode(object);
    }

    @Override
    public Either beginBranch(int seed) {
        return lastBranch =  new BranchNode( seed);
    }

    @Override
    public BuilderBase rightBuilder() {
        return BuilderUtil.attach(new NodeBuilder(), rightNodes);
    }
}
