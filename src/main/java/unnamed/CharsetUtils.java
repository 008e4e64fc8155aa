/*
 * Resolves a charset name, with null meaning the platform default.
 */
package unnamed;

import java.nio.charset.Charset;

public class CharsetUtils
{
    public static Charset lookup(String charsetName)
    {
        if (charsetName == null)
        {
            return Charset.defaultCharset();
        }
        else
        {
            // Unknown or malformed names throw the standard unchecked charset exceptions.
            return Charset.forName(charsetName);
        }
    }
}
