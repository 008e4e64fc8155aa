package unnamed;

import java.io.Reader;

/**
 * Pluggable JSON conversion: a Serializer turns objects into JSON text and back.
 * GsonSerializer is the Gson-backed one.
 */
public class JsonSerialization {
    private JsonSerialization() {
    }

    public interface Serializer {
        <T> T fromJson(Reader json, Class<T> classOfT);

        <T> T fromJson(String json, Class<T> classOfT);

        String toJson(Object obj);
    }
}
