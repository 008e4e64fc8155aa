/*
 * Round-trips a SerializableCookie wrapper through Java object serialization in memory, then
 * checks that the restored wrapper still yields the cookie's value and domain.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;

public class SerializableCookieTest {

    @Test
    public void aRestoredWrapperHoldsItsCookie() throws Exception {
        BasicClientCookie cookie = new BasicClientCookie("session", "42");
        cookie.setDomain("example.org");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new SerializableCookie(cookie));
        out.close();

        // Reading from the written bytes creates a new object, so a matching value and domain show
        // the cookie's fields were carried through serialization.
        SerializableCookie restored = (SerializableCookie) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("42", restored.getCookie().getValue());
        assertEquals("example.org", restored.getCookie().getDomain());
    }
}
