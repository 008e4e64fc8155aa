/*
 * Adapts one Gson instance to the JsonSerialization.Serializer interface, delegating reads from a
 * Reader or a String and the writing of any object.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Reader;

public class GsonSerializer implements JsonSerialization.Serializer {
  private final Gson gson = new Gson();

  @Override
  public <T> T fromJson(Reader json, Class<T> classOfT) {
    return gson.fromJson(json, classOfT);
  }

  @Override
  public <T> T fromJson(String json, Class<T> classOfT) {
    return gson.fromJson(json, classOfT);
  }

  @Override
  public String toJson(Object obj) {
    return gson.toJson(obj);
  }
}
