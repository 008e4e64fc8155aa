/*
 * Sends a user's feedback text to a support web service on a background thread and reacts to the
 * outcome on the UI thread. doInBackground posts the job's text as a form and turns any exception
 * into false. onPostExecute then either confirms success with a dialog, when the host is in
 * selection mode, or opens a support page in the browser with the same text in its query. Each
 * post uses its own HTTP client with five-second connect and read timeouts and shuts it down
 * afterwards.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.b1.android.filemanager.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic types: no input parameters, no progress values, and a Boolean telling whether the post
 * succeeded.
 */
public class FeedbackTask extends AsyncTask<Void, Void, Boolean> {
    private final FileManagerHost delegate;
    private final Job job;

    public FeedbackTask(FileManagerHost delegate, Job job) {
        this.delegate = delegate;
        this.job = job;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            postFeedback(job.getText());
            return true;
        } catch (Exception e) {
            // Every failure, including timeouts, HTTP error statuses, a body that is not JSON and
            // an ok flag of false, ends here and is only logged before false is reported.
            Log.w(getClass().getSimpleName(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On success a confirmation appears only in selection mode; otherwise nothing is shown.
        // MultiExtractTask jobs get no browser page when sending fails.
        if (result) {
            if (delegate.isSelectionMode()) {
                new AlertDialog.Builder(delegate.getActivity()).setMessage(R.string.report_sent)
                        .setPositiveButton(R.string.ok, JobLauncher.createCancelListener(delegate, job, true)).show();
            }
        } else {
            // sending failed: open the support page in the browser instead
            if (!(job instanceof MultiExtractTask)) {
                delegate.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, buildSupportUri(job.getText())));
            }
        }
    }

    private static void postFeedback(String message) throws IOException, JSONException {
        HttpParams params = new BasicHttpParams();
        // Both limits are 5000 ms: one for setting up the connection and one for waiting on
        // incoming data.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        HttpClient client = new DefaultHttpClient(params);

        HttpPost post = new HttpPost("http://support.example/rest/feedback/post");
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("subject", "Example App - My experience"));
        data.add(new BasicNameValuePair("from", "android@example.com"));
        data.add(new BasicNameValuePair("text", message));
        data.add(new BasicNameValuePair("build_id", "android"));
        // The four fields are sent form-encoded in UTF-8.
        post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));

        BasicResponseHandler responseHandler = new BasicResponseHandler();

        // BasicResponseHandler throws for status codes of 300 and above. The body must be a JSON
        // object with "ok" true, or Preconditions.checkState fails.
        try {
            JSONObject result = new JSONObject(client.execute(post, responseHandler));
            Preconditions.checkState(result.getBoolean("ok"));
        } finally {
            // Shutting down the connection manager in finally releases its connections whether the
            // request succeeded or threw.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Limits the URI length in two passes. For a 2000-character message whose URI comes out at
     * 2150 characters, tooLong is 150, so the message is cut to 1850 characters and the URI is
     * built again. Math.max keeps the substring end from going negative when the overflow exceeds
     * the message length.
     */
    private static Uri buildSupportUri(String message) {
        if (message.length() > 2000) {
            // keep the URI within 2000 characters
            message = message.substring(0, 2000);
        }
        Uri uri = buildBaseUri(message);
        int tooLong = uri.toString().length() - 2000;
        if (tooLong > 0) {
            uri = buildBaseUri(message.substring(0, Math.max(0, message.length() - tooLong)));
        }
        return uri;
    }

    /**
     * Uri.Builder percent-encodes the query values, so the URI can be much longer than the raw
     * message.
     */
    private static Uri buildBaseUri(String message) {
        return Uri.parse("http://support.example/support.jsp").buildUpon()
                .appendQueryParameter("build_id", "android")
                .appendQueryParameter("text", message).build();
    }
}
