package app.model;

/** A branch begun on a builder, with its seed. */
public final class BranchNode implements Either {

    private final int seed;

    public BranchNode(int seed) {
        this.seed = seed;
    }
}
