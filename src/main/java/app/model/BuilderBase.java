package app.model;

/**
 * Base of the node builders. Each call is handed on to the delegate given at construction; with
 * no delegate (null) a call does nothing and the builder-returning calls give null.
 */
public abstract class BuilderBase {

    private final BuilderBase delegate;

    public BuilderBase(BuilderBase delegate) {
        this.delegate = delegate;
    }

    public void setMarker(int seed, Integer tag) {
        if (delegate != null) delegate.setMarker(seed, tag);
    }

    public BuilderBase leftBuilder() {
        return delegate != null ? delegate.leftBuilder() : null;
    }

    public void setValue(Object object) {
        if (delegate != null) delegate.setValue(object);
    }

    public Either beginBranch(int seed) {
        return delegate != null ? delegate.beginBranch(seed) : null;
    }

    public BuilderBase rightBuilder() {
        return delegate != null ? delegate.rightBuilder() : null;
    }
}
