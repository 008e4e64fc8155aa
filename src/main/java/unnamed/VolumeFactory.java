package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Volume names of the B1 format. A single-volume archive is the file itself; a split one is
 * "name.part1.b1", "name.part2.b1", ... (the pattern FirstVolumeFinder looks for). Volume numbers
 * start at 1.
 */
public class VolumeFactory {

    private static final Pattern partPattern = Pattern.compile("(.*\\.part)(\\d+)(\\.b1)", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

    private static final String EXTENSION = ".b1"; //$NON-NLS-1$

    /**
     * Lists the volumes of the set the matcher's name belongs to: numbers are probed from 1 on
     * until one is not found. getNameAt gives null past the last volume found.
     */
    public NameTable createFinder(final NameMatcher matcher) {
        final List<String> names = new ArrayList<String>();
        String name = matcher.getName();
        Matcher m = partPattern.matcher(name);
        if (m.matches()) {
            String digits = m.group(2);
            // A zero-padded name ("part01") keeps its width for every volume.
            int width = digits.startsWith("0") ? digits.length() : 1; //$NON-NLS-1$
            for (long number = 1; ; number++) {
                String volumeName = m.group(1) + pad(number, width) + m.group(3);
                if (!matcher.matches(volumeName)) {
                    break;
                }
                names.add(volumeName);
            }
        } else if (matcher.matches(name)) {
            names.add(name);
        }
        return new NameTable() {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public String getNameAt(long position) {
                return (position >= 1 && position <= names.size()) ? names.get((int) (position - 1)) : null;
            }
        };
    }

    /**
     * getLength 0 gives the name itself for volume 1; 1 gives the ".partN.b1" names of a split set.
     */
    public VolumeNamer createAllocator(final NamedLength archive) {
        final String path = archive.getName();
        final boolean split = archive.getLength() != 0;
        return new VolumeNamer() {
            @Override
            public String getVolumeName(long volumeNumber) {
                if (!split) {
                    if (volumeNumber != 1) {
                        throw new IllegalStateException("Volume " + volumeNumber + " of a single-volume archive: " + path);
                    }
                    return path;
                }
                String base = path;
                if (new File(base).getName().toLowerCase().endsWith(EXTENSION)) {
                    base = base.substring(0, base.length() - EXTENSION.length());
                }
                return base + ".part" + volumeNumber + EXTENSION; //$NON-NLS-1$
            }
        };
    }

    private static String pad(long number, int width) {
        String s = Long.toString(number);
        while (s.length() < width) {
            s = "0" + s; //$NON-NLS-1$
        }
        return s;
    }
}
