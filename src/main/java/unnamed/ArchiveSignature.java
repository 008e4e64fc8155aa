/*
 * Recognises archive and HTML content from the leading bytes of a file, and turns unpacking
 * failures into messages saying the file is HTML or not an archive. Each signature is either a
 * byte sequence that must start the buffer, built from hex, or a text encoded in one charset that
 * may appear anywhere in it. Building the signatures also records the longest one, which readHead
 * uses to size its buffer; explainFailure combines readHead, isArchive and isHtml.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;
import com.google.common.primitives.Bytes;
import com.google.common.primitives.Ints;

public class ArchiveSignature {

    /**
     * Text signatures are searched at any offset, in UTF-8 and both UTF-16 byte orders, in lower
     * and upper case.
     */
    public static ArchiveSignature htmlLower1 = fromText("<html", Charsets.UTF_8); //$NON-NLS-1$
    public static ArchiveSignature htmlLower2 = fromText("<html", Charsets.UTF_16BE); //$NON-NLS-1$
    public static ArchiveSignature htmlLower3 = fromText("<html", Charsets.UTF_16LE); //$NON-NLS-1$

    public static ArchiveSignature htmlUpper1 = fromText("<HTML", Charsets.UTF_8); //$NON-NLS-1$
    public static ArchiveSignature htmlUpper2 = fromText("<HTML", Charsets.UTF_16BE); //$NON-NLS-1$
    public static ArchiveSignature htmlUpper3 = fromText("<HTML", Charsets.UTF_16LE); //$NON-NLS-1$

    /**
     * Hex signatures must match from the first byte of the buffer.
     */
    public static ArchiveSignature zipLocalHeader = fromHex("50 4B 03 04");
    public static ArchiveSignature zipEndRecord = fromHex("50 4B 05 06");
    public static ArchiveSignature zipSpannedHeader = fromHex("50 4B 07 08 50 4B 03 04");
    public static ArchiveSignature zipSplitHeader = fromHex("50 4B 30 30 50 4B 03 04");
    public static ArchiveSignature rarSignature = fromHex("52 61 72 21 1A 07");
    public static ArchiveSignature sevenZipSignature = fromHex("37 7A BC AF 27 1C");
    public static ArchiveSignature gzipSignature = fromHex("1F 8B 08");
    public static ArchiveSignature bzipSignature = fromHex("42 5A 68");
    public static ArchiveSignature b1Signature = fromHex("62 31 3a");

    // updated by the constructor while the signatures above are created
    private static int maxSignatureLength;

    private final byte[] signature;
    private final boolean matchAnywhere;

    private ArchiveSignature(byte[] value, boolean anyOffset) {
        signature = value;
        matchAnywhere = anyOffset;
        // The field is declared without an initializer, so this running maximum survives the
        // static initialisation of the signatures above; an explicit "= 0" would run after them
        // and reset it.
        maxSignatureLength = Math.max(maxSignatureLength, value.length);
    }

    public static int getMaxLength() {
        return maxSignatureLength;
    }

    public static boolean isArchive(byte[] buffer) {
        return (isZip(buffer) || rarSignature.matches(buffer) || sevenZipSignature.matches(buffer)
                || gzipSignature.matches(buffer) || bzipSignature.matches(buffer) || isB1(buffer));
    }

    public static boolean isHtml(byte[] buffer) {
        return (htmlLower1.matches(buffer) || htmlLower2.matches(buffer) || htmlLower3.matches(buffer)
                || htmlUpper1.matches(buffer) || htmlUpper2.matches(buffer) || htmlUpper3.matches(buffer));
    }

    public static boolean isZip(byte[] buffer) {
        return (zipLocalHeader.matches(buffer) || zipEndRecord.matches(buffer)
                || zipSpannedHeader.matches(buffer) || zipSplitHeader.matches(buffer));
    }

    public static boolean isB1(byte[] buffer) {
        return (b1Signature.matches(buffer));
    }

    public static boolean isRar(byte[] buffer) {
        return rarSignature.matches(buffer);
    }


    private static ArchiveSignature fromHex(String hex) {
        // The hex text is upper-cased and read as space-separated pairs, so lower-case digits
        // decode the same.
        return new ArchiveSignature(BaseEncoding.base16().withSeparator(" ", 2).decode(hex.toUpperCase()), false);
    }

    /**
     * The charset is looked up by name, so the checked UnsupportedEncodingException must be
     * caught; rethrowing it unchecked would fail class initialisation.
     */
    private static ArchiveSignature fromText(String text, Charset charset) {
        try {
            return new ArchiveSignature(text.getBytes(charset.name()), true);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] readHead(File file) throws IOException {
        FileInputStream stream = new NativeFileInputStream(file);
        try {
            // Reads max(longest signature, 1024) bytes, or the whole file when it is shorter; a
            // 300-byte file gives a 300-byte buffer.
            byte[] buffer = new byte[Ints.checkedCast(
                    Math.min(file.length(), Math.max(getMaxLength(), 1024)))];
            ByteStreams.readFully(stream, buffer);
            return buffer;
        } finally {
            stream.close();
        }
    }

    /**
     * Throws a RuntimeException whose message appends the reason to e's message, with e as cause,
     * only when the head matches no archive signature; for a recognised archive it returns
     * normally and the caller deals with e. If the head cannot be read, both exceptions go into a
     * MultiException.
     */
    public static void explainFailure(Exception e, File file) {
        try {
            byte[] bytes = readHead(file);
            if (!isArchive(bytes)) {
                String reason = (isHtml(bytes) ? "File is HTML" : "File is not an archive");
                throw Throwables.propagate(new RuntimeException(e.getMessage() + " " +
                        reason)
                        .initCause(e));
            }
        } catch (IOException ioex) {
            throw new MultiException(e, ioex);
        }
    }

    public boolean matches(byte[] buffer) {
        boolean matchFound = true;
        final boolean result;

        // A buffer shorter than the signature never matches, which also keeps the fixed-offset
        // loop within bounds.
        if (buffer.length < signature.length) {
            result = false;
        } else if (!matchAnywhere) {
            for (int i = 0; i < signature.length; i++) {
                if (buffer[i] != signature[i]) {
                    matchFound = false;
                    break;
                }
            }
            result = matchFound;
        } else {
            result = !(Bytes.indexOf(buffer, signature) < 0);
        }

        return result;
    }
}
