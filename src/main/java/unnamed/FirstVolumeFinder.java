/*
 * Maps any volume of a split archive to the first volume in the same folder. A three-digit numeric
 * extension is tried first, then .partN.rar, then .partN.b1; a name matching none of them, or
 * whose first volume does not exist, gives back the file itself.
 */
package unnamed;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirstVolumeFinder {

    private static final Pattern sevenZipPattern = Pattern.compile("(.*\\.)(\\d{3})", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
    private static final Pattern rarPattern = Pattern.compile("(.*\\.part)(\\d+)(\\.rar)", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
    private static final Pattern b1Pattern = Pattern.compile("(.*\\.part)(\\d+)(\\.b1)", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

    public static File getFirstVolume(File archive) {
        File firstVolume;

        firstVolume = findSevenZipFirstVolume(archive);
        if (firstVolume == null) {
            File firstRarVolume = findFirstVolumeByPattern(archive, rarPattern);
            if (firstRarVolume != null) firstVolume = firstRarVolume;
            else {
                File firstB1Volume = findFirstVolumeByPattern(archive, b1Pattern);
                if (firstB1Volume != null) firstVolume = firstB1Volume;
                else firstVolume = archive;
            }
        }

        return firstVolume;
    }

    // Search for the 7z.003 pattern
    private static File findSevenZipFirstVolume(File archive) {
        final File firstVolume;

        // Example: name.7z.003 gives name.7z.001; the match ignores case and needs exactly three
        // digits, and null is returned if that file does not exist.
        Matcher volumeMatcher = sevenZipPattern.matcher(archive.getName());

        if (volumeMatcher.matches()) {
            firstVolume = new File(archive.getParentFile(),
                    volumeMatcher.group(1) + "001"); //$NON-NLS-1$
            if (!firstVolume.isFile()) return null;
        } else {
            firstVolume = null;
        }
        return firstVolume;
    }


    /*
     * Some programs create volumes like:
     * - .part1.rar, .part2.rar, ..., .part10.rar, .part11.rar, etc.
     * - .part01.rar, .part02.rar, ..., .part10.rar, .part11.rar, etc.
     * - .part001.rar, .part002.rar, ..., .part010.rar, .part011.rar, etc.
     */

    private static File findFirstVolumeByPattern(File volume, Pattern pattern) {
        final Matcher m = pattern.matcher(volume.getName());

        if (!m.matches()) return null;

        final String prefix = m.group(1);
        final String numberPartDigitsStr = m.group(2);
        final String suffix = m.group(3);

        // Tries the first volume at the matched digit width and every shorter width, since padding
        // varies. Example: a.part010.rar tries a.part001.rar, a.part01.rar, then a.part1.rar,
        // returning the first that exists, or null.
        for (int digits = numberPartDigitsStr.length(); digits > 0; digits--) {
            String firstDotfile = "1"; //$NON-NLS-1$
            while (firstDotfile.length() < digits) {
                firstDotfile = "0" + firstDotfile; //$NON-NLS-1$
            }
            File firstPart = new File(volume.getParentFile(), prefix
                    + firstDotfile + suffix);
            if (firstPart.isFile()) return firstPart;
        }

        return null;
    }

}
