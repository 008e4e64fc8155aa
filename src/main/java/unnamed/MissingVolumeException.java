/*
 * Unchecked error for a volume file that cannot be found, keeping its path apart from the message
 * for callers.
 */
package unnamed;

public class MissingVolumeException extends IllegalStateException {
    private final String volumePath;

    public MissingVolumeException(String volumePath) {
        super("Cannot find volume " + volumePath);
        this.volumePath = volumePath;
    }

    public String getVolumePath() {
        return volumePath;
    }
}
