/*
 * Parses a single HTTP Range header of the form bytes=first-last into nullable start and end
 * bounds. Only one range is accepted, so a list such as bytes=0-1,5-6 fails the pattern, and
 * parse() turns any rejection into null so callers treat it like an absent range.
 */
package unnamed;

import com.google.common.collect.ImmutableList;
import com.google.common.base.Strings;
import com.google.common.base.Preconditions;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteRange {
    private static final Pattern PATTERN =
            Pattern.compile("bytes=(\\d*)-(\\d*)");

    private static final Logger LOG =
            LoggerFactory.getLogger(ByteRange.class);


    public final Long start;

    public final Long end;


    /**
     * Rejects more than one header, a bad pattern, a start above the end, or two empty bounds.
     * Examples: bytes=10- gives start 10 and end null; bytes=-500 gives a suffix with start null
     * and end 500.
     */
    private ByteRange(ImmutableList<String> rangeHeaders) {
        Preconditions.checkArgument(rangeHeaders.size() == 1);

        String rangeHeader = rangeHeaders.get(0);

        Matcher matcher = PATTERN.matcher(rangeHeader);
        Preconditions.checkArgument(matcher.matches());

        start = parseBound(matcher.group(1));
        end = parseBound(matcher.group(2));

        Preconditions.checkArgument(start != null
                ? end == null || start <= end
                : end != null);
    }


    public static ByteRange parse(ImmutableList<String> rangeHeaders) {
		ByteRange byteRange = null;
		// Digits too long for a long make Long.valueOf throw NumberFormatException, which is an
		// IllegalArgumentException, so they also end up as null.
		try {
			if (!rangeHeaders.isEmpty()) {
				byteRange = new ByteRange(rangeHeaders);
			}
		} catch(IllegalArgumentException iae) {
			LOG.trace("Unsupported byte range {}", rangeHeaders, iae);
		}
        return byteRange;
    }

	private static Long parseBound(String bound) {
        return Strings.isNullOrEmpty(bound) ? null : Long.valueOf(bound);
    }
}
