/*
 * Posts a text message to a fixed channel through a Slack incoming webhook by handing a JSON
 * payload to an HttpPostTask on the shared thread pool. Posting is fire-and-forget: failures are
 * only written to the Android log.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts debug messages to a Slack channel.
 *
 */
public class SlackLogger {

    public void postToSlack(String message) {
        JSONObject slackMessageJson = new JSONObject();
        try {
            slackMessageJson.put("channel", "native-ads-debugger");
            // If building the payload throws, the error is logged and the payload built so far is
            // still sent.
            slackMessageJson.put("text", message);
        } catch (Exception e) {
            Log.e("Acme-SDK-Native", "Failed building slack message payload", e);
        }
        String slackWebhook = "https://hooks.slack.com/services/YOUR_WEBHOOK_PATH";
        new SlackTask(slackWebhook, slackMessageJson.toString(), null, 10000).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    static class SlackTask extends HttpPostTask {

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object o){
            onResult((String) o);
        }

        SlackTask(String url, String bodyRaw, Map<String, String> headerParams, int timeOut) {
            super(url, bodyRaw, headerParams, timeOut);
        }

        /**
         * Successful responses are ignored.
         */
        protected void onResult(String result) {

        }

        @Override
        protected void onFailure(Exception e) {
            Log.e("Acme-SDK-Native", "Failed sending debug message to Slack", e);
        }
    }
}
