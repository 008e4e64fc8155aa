/*
 * Serves one file of a background job over HTTP on the loopback interface, so a local client can
 * stream it by URL with byte-range support. prepareUrl() records the job, path and resumability in
 * fields shared by all requests and returns the URL. serve() reads those fields, asks
 * RangeResponder for the status and headers, and streams the requested bytes from the job session
 * that JobExecutor2 looks up. After each response is sent, ReleasingResponse resets that session.
 * A later prepareUrl() replaces the fields, so requests are served from the latest prepared file.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import fi.iki.elonen.NanoHTTPD;
import com.google.common.hash.Hashing;
import com.google.common.hash.HashCode;
import com.google.common.collect.ImmutableList;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class LocalHttpServer extends NanoHTTPD {

    private static LocalHttpServer instance;
    private static final MimeTypeRegistry mimeTypes = new MimeTypeRegistry();

    private long startTime;
    private boolean resumable;
    private int jobIndex;
    private String fileId;
    private String filePath;
    private long fileSize = 0;
    private boolean started = false;
    private Context context;


    public LocalHttpServer() throws IOException {
        // Port 0 lets the system pick a free port; getListeningPort() reports it for the URL.
        super("127.0.0.1", 0);
        start();
    }

    public static LocalHttpServer getInstance() throws IOException {
        if (instance == null) {
            instance = new LocalHttpServer();
        }
        return instance;
    }

    /**
     * Cuts the string at its first NUL character, so "a.mp4\0x" becomes "a.mp4"; a string without
     * one is returned as it is.
     */
    private String trimAtNull(String str) {
        if (str.indexOf(0) == -1) {
            return str;
        }
        return str.substring(0, str.indexOf(0));
    }

    public synchronized String prepareUrl(Context ctx, NetGetOpenTask job, boolean resumable) {
        context = ctx;
        // The start time goes into the URL path, so each prepared file gets a distinct URL even
        // when the path is the same.
        startTime = (new Date()).getTime();
        jobIndex = job.getTaskId();
        fileId = job.getPath();
        filePath = job.getTarget();
        // Reset so that serve() looks the size up again for the newly prepared job.
        fileSize = 0;
        this.resumable = resumable;
        return "http://127.0.0.1:" + getListeningPort() + "/" + startTime + "/" + trimAtNull(filePath);
    }

    @Override
    public Response serve(final IHTTPSession session) {

        // NanoHTTPD keys request headers in lower case, hence the lowercasing; a missing header
        // becomes an empty list.
        RangeResponder helper = new RangeResponder() {
            @Override
            protected ImmutableList<String> getRequestHeaders(String name) {
                String val = session.getHeaders().get(name.toLowerCase());
                return val == null ? ImmutableList.<String>of() : ImmutableList.of(val);
            }
        };
        ReleasingResponse response = new ReleasingResponse("Empty");
        try {
            synchronized (this) {
                // The size is fetched once per prepared file, under the lock because serve() can
                // run on several connection threads; a size of 0 is fetched again on every
                // request.
                if (fileSize == 0) {
                    fileSize = JobExecutor2.getSessionById(context, jobIndex).getFileSize(fileId, filePath);
                }
            }
            // The ETag is an MD5 over the job id, path, target and size, so it changes whenever
            // any of them changes, and the client's If-Range and If-None-Match tags then stop
            // matching.
            HashCode hash = Hashing.md5().newHasher().putInt(jobIndex).putUnencodedChars(fileId).putUnencodedChars(filePath).putLong(fileSize).hash();
            // True whenever content should be written, for 200 as well as 206; false for 304, 412
            // and 416.
            boolean isPartial = helper.prepareResponse(fileSize,hash.toString(), resumable);
            response.setStatus(helper.getStatus());

            Iterator iterator = helper.getHeaders().entries().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                response.addHeader(entry.getKey(), entry.getValue());

            }

            if (isPartial) {
                response.setMimeType(mimeTypes.getMimeType(trimAtNull(filePath)));
                InputStream stream;
                Log.d("LocalHttpServer", "Chunk start = " + helper.getRangeStart() + ", end = " + helper.getRangeEnd() + ", size =  " + (helper.getRangeEnd() - helper.getRangeStart()));
                // The bounds come from RangeResponder, where the end is exclusive: a request for
                // bytes=10-20 asks for 10 to 21.
                stream = JobExecutor2.getSessionById(context, jobIndex).openInputStream(helper.getRangeStart(), helper.getRangeEnd(), fileId, filePath);
                // When the session yields no stream, the answer becomes a 404.
                if (stream == null) {
                    response.setStatus(Response.Status.NOT_FOUND);
                }
                else {
                    response.setData(stream);
                }
            }
            else {
                // 304, 412 and 416 go without the "Empty" body: a 304 must have none, and a
                // keep-alive client would read it as the start of the next response.
                response.setData(null);
            }
        }
        catch (Exception ex) {
            // Any failure is logged and the "Empty" response is returned with an error status.
            Log.e("LocalHttpServer", ex.getMessage(), ex);
            response.setStatus(Response.Status.INTERNAL_ERROR);
        }
        return response;
    }

    // Content-Length and ranges count the plain bytes, so answers are never gzipped.
    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    /**
     * send() releases the job session's content after the base call returns. A failed
     * release is only logged.
     */
    class ReleasingResponse extends Response {
        public ReleasingResponse(String msg) {
            // Starts as an OK HTML body reading "Empty". serve() replaces the status and data, but
            // the body stays for 404 and for 500 after an exception.
            super(Response.Status.OK, MIME_HTML, new ByteArrayInputStream(msg.getBytes()), msg.getBytes().length);
        }

        @Override
        protected void send(OutputStream outputStream) {
            super.send(outputStream);
            try {
                JobExecutor2.getSessionById(context, jobIndex).resetSession();
                Log.d("LocalHttpServer", "Released content after Send command");
            } catch (IOException e) {
                Log.e("LocalHttpServer", e.getMessage(), e);
            }
            
        }

        // NanoHTTPD 2.3.1 logs send failures itself and has no hook for them, so nothing calls
        // this; send() above releases the content in either case.
        protected void onSendFailed(Exception e) {
            Log.e("LocalHttpServer", e.getMessage(), e);
            try {
                JobExecutor2.getSessionById(context, jobIndex).resetSession();
                Log.d("LocalHttpServer", "Released content after Exception");
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.e("LocalHttpServer", e.getMessage(), e1);
            }

        }
    }
}
