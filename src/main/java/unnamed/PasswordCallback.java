package unnamed;

/**
 * Receives the result of an asynchronous step, such as a password typed into a dialog or a
 * listing read from file.
 */
public interface PasswordCallback<T> {
    void onResult(T result);
}
