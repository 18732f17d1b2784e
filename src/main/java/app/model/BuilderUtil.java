package app.model;

import java.util.List;

/** Helpers for the node builders. */
public final class BuilderUtil {

    private BuilderUtil() {
    }

    /** Adds the child builder to the given list and returns it. */
    public static <T extends BuilderBase> T attach(T child, List<? super T> children) {
        children.add(child);
        return child;
    }
}
