/*
 * Picks a name for a new file inside a folder that subclasses accept, trying altered versions of
 * the requested name in turn. createFile sanitizes the name and tries it whole, then shortened to
 * fit 255 bytes, then with invalid characters replaced, then with surrogates replaced. The
 * subclass's checkName checks each candidate, and only errors that look like bad names lead to the
 * next variant. A final failure is rethrown as an IOException whose message adds the object type,
 * the last name tried, and the folder's permissions and mount info.
 */
package unnamed;

import android.os.Build;

import com.google.common.base.Strings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

abstract public class SafeFileCreator {
    /**
     * Either null or an existing directory; otherwise a folder was created and may carry a
     * different name than the one requested.
     */
    protected final File folder;
    /**
     * Used only in error messages.
     */
    private final String objectType;

    protected SafeFileCreator(File folder, String objectType) throws IOException {
        // A path that is an ordinary file, or does not exist, leads to a new unique folder.
        if (folder == null || folder.isDirectory()) {
            this.folder = folder;
        } else {
            this.folder = FolderCreator.createUniqueFolder(folder, IdentityNameTransformer.INSTANCE);
        }
        this.objectType = objectType;
    }

    /**
     * @param filename full filename of file to create
     * @return file in the folder with a name that passed {@link #checkName(String)}
     * @throws IOException if no acceptable name was found
     */
    protected File createFile(String filename, NameTransformer nameTransformer) throws IOException {
        String lastTriedName = null;
        try {
            // NUL characters always become underscores.
            filename = sanitizeName(filename);

            try {
                // On JELLY_BEAN_MR2 and later the full transformed name is tried first without
                // shortening; any IOException from checkName falls through to the shortened name
                // below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        lastTriedName = nameTransformer.transformName(folder, filename);
                        checkName(lastTriedName);
                        return new File(folder, lastTriedName);
                    } catch (IOException e) {
                        // fall back to the shortened name
                    }
                }
                lastTriedName = shortenToFit(filename, nameTransformer);
                checkName(lastTriedName);
            } catch (IOException e) {
                // Failures that do not look like name errors, such as permission errors, are
                // rethrown at once without trying other names.
                if (isNameError(e)) {
                    String validName = replaceInvalidChars(filename);
                    // Null means no invalid characters were found, so only surrogate replacement
                    // is left to try; if that changes nothing, the first error is rethrown.
                    if (validName == null) {
                        String pure16bitFilename = replaceSurrogates(filename);
                        if (pure16bitFilename.equals(filename)) {
                            throw e;
                        }
                        lastTriedName = shortenToFit(pure16bitFilename, nameTransformer);
                        checkName(lastTriedName);
                    } else {
                        // With invalid characters replaced, the name is shortened and checked
                        // again; on another name error, surrogates are replaced as well.
                        try {
                            lastTriedName = shortenToFit(validName, nameTransformer);
                            checkName(lastTriedName);
                        } catch (IOException e2) {
                            if (isNameError(e2)) {
                                String pure16bitFilename = replaceSurrogates(validName);
                                if (pure16bitFilename.equals(validName)) {
                                    throw e2;
                                }
                                lastTriedName = shortenToFit(pure16bitFilename, nameTransformer);
                                checkName(lastTriedName);
                            } else {
                                throw e2;
                            }
                        }
                    }
                } else {
                    throw e;
                }
            }
            // lastTriedName now holds the candidate that passed checkName.
            return new File(folder, lastTriedName);
        } catch (IOException e) {
            String detailedMessage = buildErrorMessage(e.getMessage(), lastTriedName);
            // The original exception is kept as the cause.
            throw (IOException) new IOException(detailedMessage).initCause(e);
        }
    }

    /**
     * Subclasses throw IOException when the name cannot be used in folder; messages that
     * isNameError recognises make createFile try other names.
     */
    abstract protected void checkName(String name) throws IOException;

    private String sanitizeName(String filename) {
        String result = filename;
        result = result.replace('\0', '_');

        // Before GINGERBREAD, surrogates are replaced up front, so such names never reach
        // checkName.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            result = replaceSurrogates(result);
        }
        return result;
    }

    // replaces every UTF-16 surrogate pair or lone surrogate with a single underscore
    private static String replaceSurrogates(String str) {
        StringBuilder sb = new StringBuilder(str);
        int pos = 0;
        while (pos < sb.length()) {
            char fileChar = sb.charAt(pos);
            if (Character.isHighSurrogate(fileChar)) {
                sb.setCharAt(pos, '_');
                int ln = pos + 1;
                if (ln < sb.length() && Character.isLowSurrogate(sb.charAt(ln))) {
                    sb.deleteCharAt(ln);
                }
            } else if (Character.isLowSurrogate(fileChar)) {
                sb.setCharAt(pos, '_');
            }
            ++pos;
        }
        return sb.toString();
    }

    /**
     * With a null message the text starts with a space.
     */
    private String buildErrorMessage(String errorMessage, String lastTriedName) {
        StringBuilder message = new StringBuilder();
        if (errorMessage != null) {
            message.append(errorMessage);
        }
        message.append(" Cannot create ").append(objectType).append(" ").append(lastTriedName);
        message.append(" in folder (mode: ").append(FileUtils.getPermissions(folder)).append("): ").append(folder);
        message.append(FileUtils.getMountInfo(folder));
        return message.toString();
    }

    /**
     * If the transformed name is too long, keeps as much of the start and the end of the name as fits,
     * joined by "..."
     *
     * @return transformed name that is not too long
     */
    private String shortenToFit(final String filename, NameTransformer nameTransformer) {
        // Grows a head and a tail of the name by one character per step, stepping over surrogate
        // pairs, and stops at the first candidate whose transformed form is too long. With the
        // identity transformer and a 300-character ASCII name, step k gives k head characters,
        // "..." and k tail characters. At k = 126 that is 255 characters, 257 bytes with the
        // prefix, so the result keeps 125 + "..." + 125 = 253 characters.
        String result = nameTransformer.transformName(folder, filename);
        if (isNameTooLong(result)) {
            result = null;
            int startLen = 0;
            int endLen = filename.length();
            String lastPath = "...";
            while (startLen < endLen) {
                startLen += Character.isHighSurrogate(filename.charAt(startLen)) ? 2 : 1;
                if (startLen < endLen) {
                    --endLen;
                    if (Character.isLowSurrogate(filename.charAt(endLen))) {
                        --endLen;
                    }
                }
                String newFileName = filename.substring(0, startLen) + "..." + filename.substring(endLen);
                String tmpName = nameTransformer.transformName(folder, newFileName);
                if (isNameTooLong(tmpName)) {
                    break;
                }
                lastPath = newFileName;
                result = tmpName;
            }
            // If even the shortest candidate is too long, result stays null and the bare "..." is
            // transformed instead.
            result = result != null ? result : nameTransformer.transformName(folder, lastPath);
        }
        return result;
    }

    /**
     * Returns null when the name needs no change. For "a:b. " the colon becomes '_' and the
     * trailing space and dot are cut, giving "a_b"; a name made only of dots and spaces becomes
     * "_".
     */
    private static String replaceInvalidChars(String filename) throws IOException {
        boolean hasInvalidChars = false;
        char[] newFilenameChars = filename.toCharArray();
        int newLen = newFilenameChars.length;
        for (int i = 0; i < newLen; ++i) {
            if (isInvalidFileNameChar(newFilenameChars[i])) {
                newFilenameChars[i] = '_';
                hasInvalidChars = true;
            }
        }
        while (newLen > 0 && (newFilenameChars[newLen - 1] == ' ' || newFilenameChars[newLen - 1] == '.')) {
            --newLen;
            hasInvalidChars = true;
        }
        return hasInvalidChars ? (newLen == 0 ? String.valueOf('_') : new String(newFilenameChars, 0, newLen)) : null;
    }

    private final static char[] invalidFileNameChars = new char[] {
            '\\', '/', ':', '*', '?', '\"', '<', '>', '|'
    };

    private static boolean isInvalidFileNameChar(char ch) {
        // Control characters below space count as invalid.
        if (ch < ' ') {
            return true;
        }
        for (char invalidChar : invalidFileNameChars) {
            if (ch == invalidChar) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNameTooLong(String name) {
        try {
            // length of the name in modified UTF-8, including the length prefix
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(name);
            // The limit includes the 2-byte prefix, so names of up to 253 encoded bytes pass;
            // characters outside ASCII take two or three bytes each.
            return bytes.size() > 255;
        } catch (IOException e) {
            // ByteArrayOutputStream should never throw IOException
            throw new RuntimeException(e);
        }
    }

    /**
     * Classifies the error by its message text alone; a null message matches nothing.
     */
    private static boolean isNameError(IOException fileNotFoundException) {
        final String message = Strings.nullToEmpty(fileNotFoundException.getMessage());
        return message.contains("Invalid argument")
                || message.contains("No such file or directory")
                || message.startsWith("Cannot create:")
                ;
    }
}
