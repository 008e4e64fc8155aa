package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Wraps a Cookie so it can be stored in a Serializable list. The cookie is transient and written
 * field by field: name, value, path, domain, expiry date and version.
 */
public class SerializableCookie implements Serializable {
    private transient Cookie cookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        return cookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getExpiryDate());
        out.writeInt(cookie.getVersion());
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        BasicClientCookie restored = new BasicClientCookie((String) in.readObject(), (String) in.readObject());
        restored.setPath((String) in.readObject());
        restored.setDomain((String) in.readObject());
        restored.setExpiryDate((Date) in.readObject());
        restored.setVersion(in.readInt());
        cookie = restored;
    }
}
