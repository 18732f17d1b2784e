package app.model;

/** A value set on a builder. */
public final class ValueNode implements Either {

    private final Object value;

    public ValueNode(Object value) {
        this.value = value;
    }
}
