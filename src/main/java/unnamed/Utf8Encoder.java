/*
 * Encodes a char array as UTF-8 one code point at a time, writing each byte to the stream as soon
 * as it is computed.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes chars as UTF-8 straight to a stream, leaving no String or buffer copy of a password
 * behind. An unpaired surrogate is written as '?'.
 */
public class Utf8Encoder {

    private Utf8Encoder() {
    }

    public static void encode(char[] chars, OutputStream out) throws IOException {
        for (int i = 0; i < chars.length; i++) {
            int c = chars[i];
            // A high surrogate joins the next char only if that char is a low surrogate, and i
            // then skips both; U+1F600, for example, becomes F0 9F 98 80.
            if (Character.isHighSurrogate(chars[i]) && i + 1 < chars.length
                    && Character.isLowSurrogate(chars[i + 1])) {
                c = Character.toCodePoint(chars[i], chars[i + 1]);
                i++;
            } else if (Character.isSurrogate(chars[i])) {
                c = '?';
            }
            if (c < 0x80) {
                out.write(c);
            } else if (c < 0x800) {
                out.write(0xC0 | (c >> 6));
                out.write(0x80 | (c & 0x3F));
            } else if (c < 0x10000) {
                out.write(0xE0 | (c >> 12));
                out.write(0x80 | ((c >> 6) & 0x3F));
                out.write(0x80 | (c & 0x3F));
            } else {
                out.write(0xF0 | (c >> 18));
                out.write(0x80 | ((c >> 12) & 0x3F));
                out.write(0x80 | ((c >> 6) & 0x3F));
                out.write(0x80 | (c & 0x3F));
            }
        }
    }
}
