package unnamed;

import org.apache.http.cookie.Cookie;

/**
 * Wraps a Cookie so it can be stored in a Serializable list. Its twin in the managers package
 * writes and reads the cookie field by field.
 */
public class SerializableCookie extends com.nordenor.android.sdk.managers.SerializableCookie {

    public SerializableCookie(Cookie cookie) {
        super(cookie);
    }

}
