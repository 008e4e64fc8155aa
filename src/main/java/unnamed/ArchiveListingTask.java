package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a saved SelectionState from file on a background thread and hands it to the callback on
 * the UI thread.
 */
public class ArchiveListingTask extends AsyncTask<Void, Object, SelectionState> {
    private Exception error;

    private final File file;
    private final PasswordCallback<SelectionState> callback;

    public ArchiveListingTask(File file, PasswordCallback<SelectionState> callback) {
        this.file = file;
        this.callback = callback;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p/>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected SelectionState doInBackground(Void... params) {
        return loadListing(params);
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p/>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(SelectionState result) {
        deliverResult(result);
    }

    protected SelectionState loadListing(Void[] params) {
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                DataInputStream dataIn = new DataInputStream(in);
                SelectionState state = new SelectionState(FileSystemEntrySerializer.read(dataIn));
                // The trailing flag and name are optional. If the file ends right after the entry
                // tree, the state keeps its defaults and is still returned.
                try {
                    state.selected = dataIn.readBoolean();
                    state.name = dataIn.readUTF();
                } catch (IOException e) {
                    Log.d(getClass().getSimpleName(), "Cannot list archive", e);
                }
                return state;
            } finally {
                // The stream is closed on every path, including the early return and a failed
                // read.
                in.close();
            }
        } catch (IOException e) {
            // A read failure is stored rather than returned. deliverResult then rethrows it on the
            // UI thread instead of passing null to the callback.
            error = new RuntimeException(e);
            return null;
        }
    }

    protected void deliverResult(SelectionState result) {
        // The callback is never invoked when an error was recorded.
        if (error != null) {
            throw new RuntimeException(error);
        }
        callback.onResult(result);
    }
}
