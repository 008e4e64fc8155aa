package unnamed;

/**
 * Marker for the parameters (a key and the like) handed to a cipher or MAC in init.
 */
public interface CipherParameters {
}
