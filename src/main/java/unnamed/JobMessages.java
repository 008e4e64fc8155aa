package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import org.b1.android.filemanager.R;

/**
 * Texts and the password dialog for a LOCKED job, one that waits for a password.
 */
public class JobMessages {
    private JobMessages() {
    }

    /**
     * "Incorrect password" when the job already ran with a wrong one, else "Password required".
     */
    public static String getMessage(Context context, Job job) {
        return context.getString(job.isIncorrectPassword()
                ? R.string.job_incorrect_password : R.string.job_password_required);
    }

    /**
     * Builds, without showing, a dialog asking for the job's password. OK passes the typed text to
     * the callback; Cancel, Back or a touch outside cancel the dialog.
     */
    public static AlertDialog createPasswordDialog(FileManagerHost delegate, Job job,
            final PasswordCallback<String> callback, DialogInterface.OnCancelListener cancelListener) {
        Context context = delegate.getActivity();
        final EditText passwordEdit = new EditText(context);
        passwordEdit.setHint(R.string.job_password_hint);
        passwordEdit.setSingleLine(true);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(context)
                .setTitle(getMessage(context, job))
                .setView(passwordEdit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(passwordEdit.getText().toString());
                    }
                })
                .setNegativeButton(R.string.bookmarks_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(cancelListener)
                .create();
    }
}
