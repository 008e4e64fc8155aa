/*
 * Unchecked exception for archive failures, with an optional cause; VolumeCipherFactory throws it
 * when no password is given.
 */
package unnamed;

public class ArchiveException extends RuntimeException {

    public ArchiveException(String message) {
        super(message);
    }

    public ArchiveException(String message, Throwable e) {
        super(message, e);
    }
}
