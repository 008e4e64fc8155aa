/*
 * Makes an HTTP client Cookie serializable by writing its name, value, path, domain, expiry date
 * and version, and on reading rebuilding a BasicClientCookie from those six values. Attributes
 * outside those six are not written.
 */
package com.nordenor.android.sdk.managers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SerializableCookie implements Serializable {
    /**
     * Transient because the cookie is written field by field in writeObject rather than by default
     * serialization.
     */
    private transient Cookie cookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        return cookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Values are written in a fixed order that readObject reads back in the same order;
        // changing one side alone breaks deserialization.
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getExpiryDate());
        out.writeInt(cookie.getVersion());
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        // Arguments are evaluated left to right, so the first object read is the name and the
        // second the value.
        cookie = new BasicClientCookie((String) in.readObject(), (String) in.readObject());
        ((BasicClientCookie)cookie).setPath((String) in.readObject());
        ((BasicClientCookie)cookie).setDomain((String) in.readObject());
        ((BasicClientCookie)cookie).setExpiryDate((Date) in.readObject());
        ((BasicClientCookie)cookie).setVersion(in.readInt());
    }
}
