/*
 * Background task that follows redirects by hand. Each step makes a GET request and takes the next
 * URL from a 3xx Location header, or else from a document.location.replace call in the HTML body.
 * It stops when no next URL is found, a market link is reached or the step limit runs out.
 * onRedirect runs before each fetch and onFailure runs on any exception; the task's result is
 * always null.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An AsyncTask that follow html link redirects
 *
 */
public class RedirectFollowingTask extends AsyncTask {

    private static final String LOG_TAG = RedirectFollowingTask.class.getSimpleName();
    /**
     * The body's lines are joined without separators and .* is greedy, so group 1 runs to the last
     * closing sequence in the whole body.
     */
    private final Pattern redirectPattern = Pattern.compile("document.location.replace\\('(.*)'\\)\"");
    private String url;
    private Map<String, String> headers;
    private int timeoutMs;

    
    @SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    protected Object doInBackground(Object[] x) {
        return followRedirects();
    }


    public RedirectFollowingTask(String urlStr, Map<String, String> headerParams, int timeoutMs) {
        this.url = urlStr;
        this.headers = headerParams;
        this.timeoutMs = timeoutMs;
    }

    protected String followRedirects(Void... params) {
        // The counter is checked after it is incremented, so at most 16 fetches run: the 16th
        // leaves it at 16, which ends the loop.
        int numRedirects = 0;
        String location = url;
        try {
            // A location that starts with "market" in any letter case is returned by a fetch but
            // never fetched itself.
            do {
                onRedirect(location);
                location = fetchLocation(location, timeoutMs, headers);
                numRedirects++;
            } while (numRedirects <= 15 && location != null && ! location.toLowerCase().startsWith("market"));

            return null;
        } catch (Exception e) {
            // location still holds the URL whose fetch threw, because the assignment in the loop
            // did not complete.
            onFailure(location, e);
            return null;
        }
    }

    private String fetchLocation(String urlStr, int timeoutMs, Map<String, String> headerParams) throws IOException {
        URL url;
        HttpURLConnection conn;
        url = new URL(urlStr);
        conn = (HttpURLConnection) url.openConnection();
        // With automatic redirects off, the 3xx status and its Location header reach this code
        // instead of being followed silently.
        conn.setInstanceFollowRedirects(false);
        conn.setUseCaches(false);
        if (timeoutMs > 0) {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
        }

        if (headerParams != null) {
            for (Map.Entry<String, String> headerParam : headerParams.entrySet()) {
                conn.setRequestProperty(headerParam.getKey(), headerParam.getValue());
            }
        }
        conn.setRequestMethod("GET");
        String location = null;

        final int responseCode = conn.getResponseCode();
        if (responseCode >= 300 && responseCode < 400) {
            location = conn.getHeaderField("Location");
            if (location != null) {
                try {
                    // Resolves a relative Location against the requested URL; for example, a
                    // path-only value becomes a full URL on the same host.
                    location = new URL(url, location).toString();
                } catch (MalformedURLException e) {
                    // Kept as given, e.g. a market link with no URL handler.
                }
            }
        }

        // The body is read even after a redirect status; for error statuses HttpURLConnection's
        // getInputStream throws IOException, which ends the chain through onFailure.
        BufferedReader in = null;
        StringBuilder response = new StringBuilder();
        try {
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);
        } finally {
            if (in != null) {
                in.close();
            }
        }

        // The body is searched only when no usable Location header was found.
        if (location == null) {
            String body = response.toString();
            location = extractRedirectUrl(body);
        }

        return location;

    }

    private String extractRedirectUrl(String body) {
        String location = null;

        Matcher matcher = redirectPattern.matcher(body);
        if (matcher.find()){
            location = matcher.group(1);
        }

        return location;
    }

    protected void onFailure(String url, Exception e) {
        Log.e(LOG_TAG, "Failed in Async GET", e);
    }

    protected void onRedirect(String url) {
        Log.e(LOG_TAG, "url: " + url);
    }


}
