package app.model;

/** What a builder holds at one place: either a value (ValueNode) or a branch (BranchNode). */
public interface Either {
}
