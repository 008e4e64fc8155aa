/*
 * Decides the status, headers and byte span of a response from the file size, a content hash and
 * the request's conditional and Range headers, which a subclass supplies through
 * getRequestHeaders. prepareResponse() checks If-Match first, then If-None-Match, then the Range
 * header after filtering it by resumability and If-Range. It fills the status, the range and a
 * header builder, and the getters report that last call, so they are read only after it. The range
 * end is exclusive throughout, and Content-Length is the end minus the start.
 */
package unnamed;

import fi.iki.elonen.NanoHTTPD;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.base.MoreObjects;
import java.util.Iterator;

public abstract class RangeResponder {
	private NanoHTTPD.Response.Status status;
	private long rangeStart;
	private long rangeEnd;
	/**
	 * Created anew by each prepareResponse(); getHeaders() called before the first call finds it
	 * null.
	 */
	private ImmutableListMultimap.Builder<String, String> headers;

    protected RangeResponder() {
    }

    public NanoHTTPD.Response.Status getStatus() {
        return status;
    }

    public long getRangeStart() { return rangeStart; }

    public long getRangeEnd() { return rangeEnd; }


    public ImmutableMultimap<String, String> getHeaders() {
        return headers.build();
    }

	/**
	 * @return true if the content should be written
	 */
	public boolean prepareResponse(long fileSize, String fileHash, boolean resumable) {
        headers = ImmutableListMultimap.<String, String>builder();
        // The hash is quoted to form the ETag, and it is compared as a whole string with the tags
        // in the request.
        String etag = "\"" + fileHash + "\"";

        ImmutableList<String> ifMatch = getRequestHeaders("If-Match");
        if (!ifMatch.isEmpty() && !containsTag(ifMatch, etag)) {
			status = NanoHTTPD.Response.Status.PRECONDITION_FAILED;
			headers.put("ETag", etag);
			return false;
		}

        ImmutableList<String> ifNoneMatch = getRequestHeaders("If-None-Match");
        if (!ifNoneMatch.isEmpty() && containsTag(ifNoneMatch, etag)) {
			status = NanoHTTPD.Response.Status.NOT_MODIFIED;
			headers.put("ETag", etag);
			return false;
		}

		// read the Range header
        ImmutableList<String> rangeHeader = getRequestHeaders("Range");

        // A non-resumable file drops the Range header, so the whole content is sent with 200.
        if (!resumable) {
            rangeHeader = ImmutableList.of();
        }

        // ignore Range if an If-Range tag doesn't match the current ETag
        ImmutableList<String> ifRanges = getRequestHeaders("If-Range");
        Iterator<String> i = ifRanges.iterator();
        while (i.hasNext()) {
            String ifRange = i.next();
            // Any If-Range value that is not exactly the ETag, a date included, drops the range.
            if (!ifRange.equals(etag)) {
                rangeHeader = ImmutableList.of();
            }
        }

        ByteRange range = ByteRange.parse(rangeHeader);
        if (!isSatisfiable(range, fileSize)) {
			// an unsatisfiable range is reported only without If-Range and for non-empty files
            if (ifRanges.isEmpty() && fileSize > 0) {
                status = NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE;
                headers.put("Content-Range", "bytes */" + fileSize);
                return false;
            }

			// otherwise send the whole content
			range = null;
		}

		// good to write content
		setRange(range, fileSize);

		if (range == null) {
			status = NanoHTTPD.Response.Status.OK;
		} else {
			status = NanoHTTPD.Response.Status.PARTIAL_CONTENT;
			headers.put("Content-Range", contentRangeHeader(fileSize));
		}
        if (resumable) {
            // Accept-Ranges is left out only when a range was asked for but the whole content is
            // sent instead.
            if (rangeHeader.isEmpty() || range != null) {
                headers.put("Accept-Ranges", "bytes");
            }
        }
        headers.put("ETag", etag);

        headers.put("Content-Length",  String.valueOf(rangeEnd - rangeStart));

		return true;
	}

    protected abstract ImmutableList<String> getRequestHeaders(String name);

    /**
     * Matches an exact value or "*"; a comma-separated list inside one header value is not split.
     */
    private static boolean containsTag(ImmutableList<String> headerValues, String tag) {
        Iterator<String> i = headerValues.iterator();
        while (i.hasNext()) {
            String headerValue = i.next();

            if (headerValue.equals(tag) || headerValue.equals("*")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSatisfiable(ByteRange range, long fileSize) {
        // An absent range is satisfiable; an explicit start must lie inside the file, and a suffix
        // length must not be zero.
        return range == null || (range.start != null
                ? range.start < fileSize
                : range.end != 0);
    }

    /**
     * Example with fileSize 100: bytes=10-20 gives 10..21; bytes=10- gives 10..100 because the end
     * is clamped to 99 and then 1 is added; bytes=-30 gives 70..100. A suffix longer than the file
     * starts at 0.
     */
    private void setRange(ByteRange range, long fileSize) {
        if (range == null) {
            rangeStart = 0;
            rangeEnd = fileSize;
        } else {
            if (range.start != null) {
                rangeStart = range.start;
                rangeEnd = Math.min(MoreObjects.firstNonNull(range.end, Long.valueOf(Long.MAX_VALUE)).longValue(),
                        fileSize - 1) + 1;
            } else {
                // start is not specified so use end bytes from the end of the file
                long rangeLength = Math.min(range.end, fileSize);
                rangeStart = fileSize - rangeLength;
                rangeEnd = fileSize;
            }
        }
    }

    /**
     * Turns the exclusive end back into the inclusive last byte, so 10..100 becomes "bytes
     * 10-99/100".
     */
    private String contentRangeHeader(long fileSize) {
        return "bytes " + rangeStart + "-" + (rangeEnd - 1) + "/" + fileSize;
    }
}
