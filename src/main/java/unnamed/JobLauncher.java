/*
 * Starts extract and copy jobs for the file manager activity and builds the dialogs and listeners
 * shown around job errors. extract and copyFiles record an analytics event per source extension
 * and fill an ExtractJob or MultiExtractTask. They then hand it to the JobExecutor from the
 * activity's job dialog presenter. The static helpers show modal dialogs and chain them: an error
 * listener closes one dialog and opens a detailed one with report and cancel buttons. For a
 * MultiExtractTask these paths call finishJob on the presenter. getErrorMessage turns known
 * failure string ids into multi-line advice.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.common.base.Joiner;

import org.b1.android.filemanager.R;
import org.openintents.filemanager.FileManagerActivity;

/**
 * Utility class to run background jobs.
 * 
 */
public class JobLauncher {
    
    /**
     * Supplies the analytics context, the job executor and the context passed to execute.
     */
    private FileManagerActivity activity;
    
    public JobLauncher(FileManagerActivity activity) {
        this.activity = activity;
    }
    
    public void extract(File source, String target, String path,
            String[] nameList, boolean isOnScreenKeyboardExtraction, String password) {
        Analytics.getInstance().trackExtract(activity, FileUtils.getExtension(source.getName()));
        ExtractJob job = new ExtractJob();
        // The id is the current time in milliseconds cast to int, keeping its low 32 bits.
        job.setId((int) System.currentTimeMillis());
        job.setSource(source.getPath());
        job.setTarget(target);
        job.setPath(path);
        job.setOpen(isOnScreenKeyboardExtraction);
        if (nameList != null) {
            job.getNameList().addAll(Arrays.asList(nameList));
        }
        JobExecutor client = activity.getJobDialogPresenter().getJobExecutor();
        // The password is registered under the job's id before execute is called.
        if (password != null) {
          client.setPassword(job.getId(), password);  
        }
        client.execute(job, activity);        
    }

    public void copyFiles(List<File> sources, String target, boolean isMoving) {
        MultiExtractTask job = new MultiExtractTask();
        for (File source : sources) {
            Analytics.getInstance().trackExtract(activity, FileUtils.getExtension(source.getName()));
            job.getSources().add(source.getPath());
        }
        job.setTarget(target);
        // Moving sets skipErrors to true; copying leaves it false.
        job.setSkipErrors(isMoving);
        activity.getJobDialogPresenter().getJobExecutor().execute(job, activity);
    }
    
    public static AlertDialog showDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog; the back key is handled by
        // DismissOnBackKeyListener.INSTANCE.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(DismissOnBackKeyListener.INSTANCE);
        dialog.show();
        return dialog;
    }

    private static final Joiner newlineJoiner = Joiner.on('\n');

    /**
     * result is the string resource id of the failure; an unknown id gives "", so the error view
     * message then begins with an empty line before the job text.
     */
    private static String getErrorMessage(Activity context, int result) {
        String message;
        switch (result) {
        case R.string.file_is_not_an_archive:
            message = buildMessage(context,
                R.string.we_detected_not_archive,
                R.string.impossible_extract_unknown_structure,
                R.string.likely_download_error,
                R.string.download_again);
            break;
        case R.string.file_is_html:
            message = buildMessage(context,
                R.string.we_detected_html,
                R.string.impossible_extract_no_files,
                R.string.likely_download_error,
                R.string.download_again);
            break;
        case R.string.no_space_left_on_device:
            message = buildMessage(context,
                R.string.we_detected_no_space,
                R.string.impossible_extract_or_copy,
                R.string.clean_up_and_delete_old_files);
            break;
        case R.string.read_only_file_system:
            message = buildMessage(context,
                R.string.we_detected_read_only_fs,
                R.string.impossible_extract_or_copy,
                R.string.choose_another_directory);
            break;
        case R.string.cannot_overwrite_file:
        // Both overwrite failures share the same advice.
        case R.string.cannot_overwrite_folder:
            message = buildMessage(context,
                R.string.tried_to_overwrite_existing,
                R.string.just_repeat_extraction_to_new_folder,
                R.string.there_will_be_no_file_folder_with_same_name);
            break;
        case R.string.cannot_find_file:
            message = buildMessage(context,
                R.string.split_archives_consist_of_several_files,
                R.string.to_extract_original_files_you_need_all_of_them,
                R.string.we_cannot_find_some_parts_of_the_archive);
            break;
        default:
            message = "";
        }
        return message;
    }
    public static DialogInterface.OnClickListener createCancelListener(final FileManagerHost delegate,
        final Job job, final boolean showAd) {
        return new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a MultiExtractTask that has not reached COMPLETE is handed to finishJob;
                // other job types and null are skipped.
                if (job != null && job instanceof MultiExtractTask && job.getState() != TaskState.COMPLETE) {
                    delegate.getJobDialogPresenter().finishJob(job);
                }
                dialog.cancel();
                // The ad is shown only when checkProStatus returns true and showAd is set, on a
                // screen that has a navigator (the cloud screen has none).
                if (MainController.checkProStatus(delegate.getActivity()) && showAd && delegate.getNavigator() != null) {
                    delegate.getNavigator().reloadExtractAd();
                }
            }
        };
    }
    
    /**
     * Each id is translated, then a blank line, the report hint and a final empty entry are added;
     * ids A and B give "A\nB\n\nhint\n".
     */
    private static String buildMessage(Context context, Integer... messages) {
        List<String> translations = new ArrayList<>();
        for (Integer message : messages) {
            translations.add(context.getString(message));
        }    
        translations.add("");
        translations.add(context.getString(R.string.if_mistake_send_report));
        translations.add("");
        return newlineJoiner.join(translations);
    }

    /**
     * @param job can be null in case of exception
     */
    private static DialogInterface.OnClickListener createReportListener(
        final FileManagerHost delegate, final Job job) {
        return new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed first; a null job, as after an exception, only closes it,
                // while a MultiExtractTask is finished before FeedbackTask sends the report.
                dialog.cancel();
                if (job != null) {
                    if (job instanceof MultiExtractTask) {
                        delegate.getJobDialogPresenter().finishJob(job);
                    }
                    new FeedbackTask(delegate, job).execute();
                }
            }
        };
    }

    public static DialogInterface.OnClickListener createErrorDialogListener(
        final FileManagerHost delegate,
        final String title, final Job job) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Closes the dialog that was clicked and opens another with job.getText(), so job
                // must not be null here. Both buttons call dialog.cancel(), which also runs the
                // OnCancelListener below. For a MultiExtractTask, finishJob can therefore be
                // reached from both the button listener and onCancel.
                dialogInterface.cancel();
                showDialog(new AlertDialog.Builder(delegate.getActivity())
                    .setTitle(title)
                    .setMessage(job.getText())
                    .setPositiveButton(R.string.send_report,
                        createReportListener(delegate, job))
                    .setNegativeButton(R.string.bookmarks_cancel,
                        createCancelListener(delegate, job, true)))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (job instanceof MultiExtractTask) {
                                delegate.getJobDialogPresenter().finishJob(
                                    job);
                            }
                        }
                    });
            }
        };
    }
    
    public static View.OnClickListener createErrorViewListener(
        final FileManagerHost delegate,
        final DialogInterface parentDialog, final int messageId, final String title, final Job job) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes parentDialog, then shows the advice for messageId followed by the job
                // text, with the same report and cancel listeners as createErrorDialogListener.
                parentDialog.cancel();
                showDialog(new AlertDialog.Builder(delegate.getActivity())
                    .setTitle(title)
                    .setMessage(newlineJoiner.join(
                        getErrorMessage(delegate.getActivity(), messageId), job.getText()))
                    .setNegativeButton(R.string.bookmarks_cancel,
                        createCancelListener(delegate, job, true))
                    .setPositiveButton(R.string.send_report,
                        createReportListener(delegate, job)))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (job instanceof MultiExtractTask) {
                                delegate.getJobDialogPresenter().finishJob(
                                    job);
                            }
                        }
                    });
            }
        };       
    }
}
