package unnamed;

/**
 * Receives one result value, e.g. a chosen path or a typed password.
 */
public interface Callback {

    void accept(Object value);

}
