/*
 * Serializable holder for cookies: each added Cookie is wrapped in a SerializableCookie, and
 * getCookies returns the live list.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

import com.nordenor.android.sdk.managers.SerializableCookie;

public class CookieList implements Serializable {
    private List<SerializableCookie> cookies = new ArrayList<SerializableCookie>();

    public List<SerializableCookie> getCookies() {
        return cookies;
    }

    public void addCookie(Cookie cookie){
        cookies.add(new SerializableCookie(cookie));
    }
}
