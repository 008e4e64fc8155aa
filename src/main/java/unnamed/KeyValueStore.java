/*
 * Process-wide static map from string keys to ints. getValue returns -1 for a missing key, not
 * defaultValue, and removing an absent key does nothing.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class KeyValueStore {
	private static Map<String, Integer> values = new HashMap<String, Integer>();
	
	public static int defaultValue = 999;
	
	public static void putValue(String key, int value)
	{
		KeyValueStore.values.put(key, value);
	}
	
	public static int getValue(String key)
	{
		if (values.containsKey(key))
		{
			return KeyValueStore.values.get(key);
		}
		return -1;
	}
	
	public static void removeValue(String key)
	{
		if (values.containsKey(key))
		{
			KeyValueStore.values.remove(key);
		}
	}
}
