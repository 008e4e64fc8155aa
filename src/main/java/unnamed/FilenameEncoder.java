/*
 * Produces byte encodings of a file name one candidate at a time, trying UTF-8, ISO-8859-1 and
 * then every charset the platform offers. advance makes the next candidate available through
 * getOutput and returns false once all charsets are used up; the constructor calls it once and
 * fails if there is no candidate at all. A charset's result is queued only if no earlier one
 * produced the same bytes, and characters a charset cannot map are replaced by a single-byte
 * look-alike where one is found.
 */
package unnamed;

import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnmappableCharacterException;
import java.text.Collator;
import java.text.Normalizer;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Pattern;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

public class FilenameEncoder {

    private static final Pattern combiningMarksPattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    private final Queue<Charset> charsets;
    /**
     * Encodings waiting to be handed out by advance, in the order they were produced.
     */
    private final Queue<ByteBuffer> pendingBuffers = Lists.newLinkedList();
    /**
     * ByteBuffer equality compares remaining bytes, so this set drops an encoding identical to an
     * earlier one.
     */
    private final Set<ByteBuffer> seenBuffers = Sets.newHashSet();
    private final char[] source;
    private byte[] output;

    public FilenameEncoder(char[] source) {
        this.source = source;
        charsets = availableCharsetQueue();
        Preconditions.checkState(advance());
    }

    public byte[] getOutput() {
        return output;
    }

    /**
     * Charsets that cannot encode or add no new bytes are skipped, so one call may consume several
     * charsets.
     */
    public boolean advance() {
        if (!takeNextBuffer()) {
            do {
                if (charsets.isEmpty()) return false;
                Charset charset = charsets.remove();
                // Some charsets (ISO-2022-CN on a JVM) only decode.
                if (charset.canEncode()) encodeWith(charset);
            } while (!takeNextBuffer());
        }
        return true;
    }

    private boolean takeNextBuffer() {
        final boolean taken;
        if (pendingBuffers.isEmpty()) taken = false;
        else {
            // A duplicate is read so the queued buffer keeps its position; buffers held in
            // seenBuffers must not change, since their hash depends on the remaining bytes.
            output = toArray(pendingBuffers.remove().duplicate());
            taken = true;
        }

        return taken;
    }

    private void encodeWith(Charset charset) {
        // Malformed input is replaced, but unmappable characters are reported as exceptions so
        // each can get a look-alike substitute below.
        CharsetEncoder encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE);
        ByteBuffer out = ByteBuffer.allocate(source.length * (int) encoder.maxBytesPerChar());
        boolean customReplacement = false;
        int charCount;
        // Encodes one code point at a time: a high surrogate followed by a low one counts as 2
        // chars, anything else as 1, so an unmappable character is replaced as a unit.
        for (int start = 0; start < source.length; start += charCount) {
            char current = source[start];
            charCount = (Character.isHighSurrogate(current) && (start + 1 < source.length)
                    && Character.isLowSurrogate(source[start + 1]) ? 2 : 1);
            try {
                ByteBuffer encodedChar = encoder.encode(CharBuffer.wrap(source, start, charCount));
                if (out.remaining() < encodedChar.remaining()) {
                    // Example: capacity 10 with 1 byte left and 3 needed grows to max(20, 13) =
                    // 20.
                    out = grow(out, Math.max(out.capacity() * 2, out.capacity() + encodedChar.remaining()));
                }
                out.put(encodedChar);
            } catch (UnmappableCharacterException ex) {
                Byte replacement = replacementByte(charset, new String(source, start, charCount));
                if (replacement != null) {
                    customReplacement = true;
                    out.put(replacement.byteValue());
                } else {
                    out.put(encoder.replacement());
                }
            } catch (CharacterCodingException ex) {
                throw new RuntimeException(ex);
            }
        }
        ((Buffer) out).flip();
        enqueue(out);
        // When a look-alike was used, the charset's own encoding of the whole name, with its
        // standard replacements, is queued as a further candidate.
        if (customReplacement) {
            out = charset.encode(CharBuffer.wrap(source));
            enqueue(out);
        }
    }

    /**
     * Copies the bytes written so far (0 to position) into a larger buffer whose position ends
     * after them, and restores the old buffer's limit.
     */
    private ByteBuffer grow(ByteBuffer buffer, int capacity) {
        int limit = buffer.limit();
        ((Buffer) buffer).limit(buffer.position());
        ((Buffer) buffer).rewind();
        ByteBuffer result = ByteBuffer.allocate(capacity);
        result.put(buffer);
        ((Buffer) buffer).limit(limit);
        return result;
    }

    private void enqueue(ByteBuffer out) {
        if (seenBuffers.add(out)) {
            pendingBuffers.add(out);
        }
    }

    /**
     * Returns one byte standing in for an unmappable character, or null. The character given by
     * the escape is compared, at secondary collator strength, with what this charset decodes byte
     * 0xb5 to. Otherwise, on SDK 9 and later, the character is decomposed and its combining marks
     * removed, so é becomes e, and the result is used if it encodes to exactly one byte.
     */
    private Byte replacementByte(Charset charset, String requested) {
        Byte result = null;

        if (requested.equals("\u03bc")) {
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.SECONDARY);
            if (collator.compare(
                    requested,
                    charset.decode(ByteBuffer.wrap(new byte[]{(byte) 0xb5})).toString()) == 0) {
                result = Byte.valueOf((byte) 0xb5);
            }
        }

        if (result == null && Build.VERSION.SDK_INT >= 9) {
            String normalized = combiningMarksPattern.matcher(Normalizer.normalize(requested, Normalizer.Form.NFD)).replaceAll("");
            if (!normalized.equals(requested)) {
                try {
                    byte[] bytes = toArray(charset.newEncoder().encode(CharBuffer.wrap(normalized)));
                    result = (bytes.length == 1 ? Byte.valueOf(bytes[0]) : null);
                } catch (CharacterCodingException ccex) {
                    // no single-byte replacement in this charset
                }
            }
        }

        return result;
    }

    private static Queue<Charset> availableCharsetQueue() {
        // The UTF-8 and ISO-8859-1 charsets are added alongside every available charset, and the set drops
        // duplicates.
        Set<Charset> charsets = Sets.newLinkedHashSet();
        charsets.add(Charsets.UTF_8);
        charsets.add(Charsets.ISO_8859_1);
        charsets.addAll(Charset.availableCharsets()
                .values());
        return Lists.newLinkedList(charsets);
    }

    /**
     * Copies from the buffer's position to its limit, so the buffer must already be flipped; its
     * position advances to the limit.
     */
    private static byte[] toArray(ByteBuffer byteBuffer) {
        byte[] result = new byte[byteBuffer.remaining()];
        byteBuffer.get(result);
        return result;
    }

}
