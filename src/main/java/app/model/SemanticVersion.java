/*
 * Immutable major.minor.patch triple whose equality and hash cover all three parts, printed with
 * dots, e.g. (1, 2, 3) gives "1.2.3".
 */
package app.model;

public final class SemanticVersion {

    private final int major;
    private final int minor;
    private final int patch;

    public SemanticVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof SemanticVersion))
            return false;

        SemanticVersion version = (SemanticVersion) o;

        return major == version.major &&
                minor == version.minor &&
                patch == version.patch;
    }

    @Override
    public int hashCode() {
        // For (1, 2, 3): start at 1, then 31*1+2 = 33, then 31*33+3 = 1026; no bounds are checked,
        // so negative parts are kept as given.
        int result = Integer.hashCode(major);
        result = 31 * result + Integer.hashCode(minor);
        result = 31 * result + Integer.hashCode(patch);
        return result;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
