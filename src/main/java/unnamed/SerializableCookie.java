package unnamed;

import java.io.Serializable;

import org.apache.http.cookie.Cookie;

/**
 * Wraps a Cookie so it can be stored in a Serializable list.
 */
public class SerializableCookie implements Serializable {
    private transient Cookie cookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        return cookie;
    }

}
