/*
 * Turns job lifecycle events into Android dialogs for a file-manager screen: a reusable progress
 * dialog while a job runs, a stopping dialog, a password prompt, a result or error dialog when a
 * job ends, and an occasional rating prompt after successes. The JobExecutor reports to a
 * BufferedEventListener built around this presenter, so events reach the visit methods. The job
 * list they carry goes to handleJobs, which picks a dialog from the first job's TaskState. Dialog
 * buttons and cancel listeners hand control back by releasing jobs on the executor, starting
 * follow-up jobs, or calling the FileManagerHost. The host activity must forward onStart,
 * onResume, onPause and onStop. Default shared preferences hold the success, error and rated
 * values that decide the rating prompt.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import com.google.common.base.Strings;

import org.b1.android.filemanager.R;
import org.json.JSONException;
import org.openintents.filemanager.ArchiveViewActivity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobDialogPresenter implements EventVisitor {

	private static final Logger logger = LoggerFactory.getLogger(JobDialogPresenter.class);
	
	private final FileManagerHost delegate;
	
	/**
	 * Built around this presenter and handed to the executor, so executor events come back to the
	 * visit methods through it; onPause and onResume switch it between startBuffering and flush.
	 */
	private final BufferedEventListener callbacks = new BufferedEventListener(this);
	private final JobExecutor jobExecutor = new JobExecutor(callbacks);

	/**
	 * Created on the first progress update and reused for every later job; dismissDialogs hides it
	 * without dropping it, so its Background and Cancel buttons are set up only once.
	 */
	private CustomProgressDialog busyDialog;
	private ProgressDialog stoppingDialog;
	/**
	 * Holds whichever alert is current (busy notice, password, result, error or rating); each show
	 * method overwrites it, and the progress dialog refuses to appear while it is showing.
	 */
	private AlertDialog alertDialog;
	/**
	 * Id of the job whose title the progress dialog shows; starts at 0 and is compared on each
	 * progress update to decide whether the title must be reloaded.
	 */
	private int currentJobId;
	/**
	 * Set by a PathEvent so the next progress update reloads the title even when the job id is
	 * unchanged.
	 */
	private boolean needsRefresh;
	/**
	 * Intent action the host was opened with; showBusyDialog accepts only ACTION_VIEW and
	 * ACTION_GET_CONTENT.
	 */
	private String userAction;
	/**
	 * Unlike userAction, this flag is cleared when the user confirms the busy notice or a job is
	 * cancelled, after which handleJobs shows the job's own dialogs while userAction still
	 * controls the progress dialog's Back handling.
	 */
	private boolean hasUserAction;
	/**
	 * Set when a connect or account-name job is cancelled from the progress dialog; the next empty
	 * job list then finishes the activity.
	 */
	private boolean finishActivityOnCancel = false;
	/**
	 * True while a rating prompt is due; the next empty job list leaves dialogs open instead of
	 * dismissing them, then clears it.
	 */
	private boolean rateAppPending = false;
	/**
	 * Set by showJobResult for extract, multi-extract and compress jobs and passed to the OK
	 * listener only when no rating prompt is pending.
	 */
	private boolean keepDialogOpen = false;
	/**
	 * Star count picked in the rating dialog; starts at 5, keeps its last value across rating
	 * dialogs, and only 4 or more opens the store.
	 */
	private int rating = 5;
	
	/**
	 * Null until the first JobStartEvent. onResume checks for that, while progress updates and job
	 * cancellation expect it to be set.
	 */
	private JobList jobList;
	
	public JobDialogPresenter(FileManagerHost delegate) {
		this.delegate = delegate;
	}

	public FileManagerHost getDelegate() {
		return delegate;
	}
	
	public JobExecutor getJobExecutor() {
		return jobExecutor;
	}

	public void onStart() {
		this.jobExecutor.attach(delegate.getActivity());
	}
	
	/**
	 * Delivers events held during the pause first, then rebuilds the dialog for the current first
	 * job, since onPause dismissed every dialog.
	 */
	public void onResume() {
		this.callbacks.flush();
		if (jobList != null) {
			this.handleJobs(this.jobList.getJobs());
		}
	}

	/**
	 * Switches callbacks to buffering before dismissing the dialogs; onResume reverses both steps.
	 */
	public void onPause() {
		this.callbacks.startBuffering();
		dismissDialogs();
	}
	
	public void onStop() {
		this.jobExecutor.detach(delegate.getActivity());
	}
	
	/**
	 * A null action clears hasUserAction, so jobs then get their own dialogs rather than the busy
	 * notice.
	 */
	public void setUserAction(String userAction) {
		this.userAction = userAction;
		this.hasUserAction = userAction != null;
	}

	@Override
	public void visit(JobStartEvent event) {
		// Each start event replaces the whole list; a malformed JSON payload becomes an unchecked
		// RuntimeException.
		try {
			this.jobList = JobListJson.fromJson(event.getJobList());
		} catch (final JSONException e) {
			throw new RuntimeException(e);
		}
		this.handleJobs(this.jobList.getJobs());
	}

	@Override
	public void visit(PathEvent event) {
		// A path change clears the host selection and marks the progress title stale for the next
		// update.
		delegate.clearSelection();
        this.needsRefresh = true;
	}

	@Override
	public void visit(ProgressEvent event) {
		this.showProgressDialog(event.getJobId(), event.getProgress());
	}

	/**
	 * Requires jobList to have been set by visit(JobStartEvent). An unknown id is ignored.
	 */
	public void onJobCancelled(final int jobId) {
		// Releasing on the executor and removing from the local list happen together, and
		// hasUserAction is cleared so the next handleJobs call shows job dialogs rather than the
		// busy notice.
		final Job currentJob = this.jobList.findJob(jobId);
		if (currentJob != null) {
			this.jobExecutor.releaseJob(jobId);
			this.jobList.removeJob(jobId);
			this.hasUserAction = false;
		}
	}

	/**
	 * Called by the error dialogs of a multi-extract that did not complete: the job is released
	 * and dropped here at once, before its dialog closes.
	 */
	public void finishJob(final Job job) {
		// Delegates by id, so a job no longer in jobList is left untouched.
		onJobCancelled(job.getId());
	}
	
	/**
	 * Only the first job gets a dialog; more than one just logs a warning. Branch order matters: a
	 * pending user action hides every state behind the busy notice; otherwise LOCKED asks for a
	 * password, COMPLETE shows the result, FAILED the error, STOPPING the stopping dialog, and any
	 * other state shows progress starting at 0.
	 */
	private void handleJobs(final List<Job> jobs) {
		// Empty list resets the flags. A pending rating prompt keeps dialogs open this one time,
		// and a cancelled connect or account-name job finishes the activity.
		if (jobs.isEmpty()) {
			this.hasUserAction = false;
			if (!rateAppPending) {
				dismissDialogs();
			}
			rateAppPending = false;
			if (finishActivityOnCancel) {
				delegate.getActivity().finish();
			}
			this.finishActivityOnCancel = false;
		} else {
			// The host view is refreshed on every non-empty list before the dialog is chosen.
			this.delegate.refresh();
			if (jobs.size() > 1) {
				logger.warn("Jobs.size() = {}", jobs.size());
			}
			final Job job = jobs.iterator().next();
			if (this.hasUserAction) {
				showBusyDialog(job.getState());
			} else if (job.getState() == TaskState.LOCKED) {
				showPasswordDialog(job);
			} else if (job.getState() == TaskState.COMPLETE) {
				showJobResult(job);
			} else if (job.getState() == TaskState.FAILED) {
				showJobError(job);
			} else if (job.getState() == TaskState.STOPPING) {
				showStoppingDialog(job);
			}
			else {
				showProgressDialog(job.getId(), 0);
			}
		}
	}
	
	public boolean isDialogShowing() {
		return (busyDialog != null && busyDialog.isShowing()) 
				|| (stoppingDialog != null && stoppingDialog.isShowing())
				|| (alertDialog != null && alertDialog.isShowing());
	}
	
	/**
	 * Only dismisses; the dialog objects stay referenced, so the progress and stopping dialogs can
	 * be shown again without rebuilding.
	 */
	public void dismissDialogs() {
        if (busyDialog != null) {
        	busyDialog.dismiss();
        }
        if (stoppingDialog != null) {
        	stoppingDialog.dismiss();
        }
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
	}

	private void showProgressDialog(final int jobId, final int progress) {
	    // Progress is dropped while an alert (result, error, password, busy notice) is on screen,
	    // so a late progress event cannot cover it.
	    if (this.alertDialog != null && this.alertDialog.isShowing()) {
	        logger.warn("Cannot show progress dialog");
	        return;
	    }
        // Built once: the Background and Cancel buttons and the non-cancelable defaults are set
        // only here, while the Back button and key handling below are redone on every call.
        if (busyDialog == null) {
        	busyDialog = new CustomProgressDialog(delegate.getActivity());
        	busyDialog.setCancelable(false);
        	busyDialog.setCanceledOnTouchOutside(false);
        	
        	busyDialog.setIndeterminate(true);
        	busyDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	
        	// Background sends the user to the home screen with a HOME intent and leaves the job
        	// alone; a failure to start it is only logged.
        	busyDialog.setButton(AlertDialog.BUTTON_POSITIVE, delegate.getActivity().getResources().getString(R.string.background), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					
					try {
				        Intent intent = new Intent(Intent.ACTION_MAIN);
				        intent.addCategory(Intent.CATEGORY_HOME);
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        delegate.getActivity().startActivity(intent);
					} catch (Exception e) {
						logger.warn("Cannot send to background", e);
					}
				}
        		
        	});
        	
        	
        	// Cancel releases whichever job the dialog currently shows, read from currentJobId at
        	// click time.
        	busyDialog.setButton(AlertDialog.BUTTON_NEUTRAL, delegate.getActivity().getResources().getString(R.string.bookmarks_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// the dialog is reused across jobs, so look up the job it currently shows
					final Job currentJob = JobDialogPresenter.this.jobList.findJob(currentJobId);
                    // For connect and account-name jobs, the activity is finished once the job
                    // list next comes back empty.
                    if ((currentJob instanceof NetConnectTask) || (currentJob instanceof NetGetAccountNameTask)) {
                    	finishActivityOnCancel = true;
                    }
					jobExecutor.releaseJob(currentJobId);
				}
				
			});
        }

        // Fetched before setButton: AlertDialog returns null here until the dialog has been
        // created by a first show, so visibility is only toggled on reuse.
        final Button btnBack = busyDialog.getButton(AlertDialog.BUTTON_NEGATIVE);   		
        // Cancelable only when the host was launched for a user action.
        busyDialog.setCancelable(this.userAction != null);
        if (this.userAction != null) {
        	busyDialog.setButton(AlertDialog.BUTTON_NEGATIVE, delegate.getActivity().getResources().getString(R.string.back), createFinishClickListener());
            if (btnBack != null) {
                btnBack.setVisibility(View.VISIBLE);
            }
            busyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                    // Key code 4 is KeyEvent.KEYCODE_BACK, which finishes the host activity;
                    // returning true consumes every key, not just Back.
                    if (keyCode == 4) {
                        delegate.getActivity().finish();
                        dialog.dismiss();
                    }
                    return true;
                }
            });
        } else {
            if (btnBack != null) {
                btnBack.setVisibility(View.GONE);
            }
            busyDialog.setOnKeyListener(DismissOnBackKeyListener.INSTANCE);
        }
        
        // Title is reloaded only when the job id changes or a PathEvent set needsRefresh. The id
        // is stored and the flag cleared before the lookup, so if the job is missing the call
        // returns without showing, and later updates for the same id skip the lookup.
        if ((this.currentJobId != jobId) || needsRefresh) {
    		this.currentJobId = jobId;
            this.needsRefresh = false;
    		final Job job = this.jobList.findJob(jobId);
    		if (job == null) {
    			return;
    		}
	        
	        // JobTitleVisitor derives the message from the concrete job type; progress resets to 0
	        // for the new job.
	        final JobTitleVisitor visitor = new JobTitleVisitor(delegate.getActivity().getResources());
	        job.accept(visitor);
	        
	        busyDialog.setMessage(visitor.getTitle());
	        busyDialog.setProgress(0);
        }
        
        // Values above 1 switch to a determinate bar: progress 37 shows 37, while 0 or 1 keeps the
        // indeterminate bar, which is what the initial 0 from handleJobs gives.
        if (progress > 1) {
        	busyDialog.setIndeterminate(false);
        	busyDialog.setProgress(progress);
        }
        else {
        	busyDialog.setIndeterminate(true);
        }
        
        if (!busyDialog.isShowing()) {
        	busyDialog.show();
        }
	}
	
	/**
	 * Shown instead of job dialogs while the host was launched to open or pick a file. The title
	 * depends on the action, and any other action throws IllegalStateException.
	 */
	private void showBusyDialog(final TaskState state) {
		dismissDialogs();
		final AlertDialog.Builder builder = new AlertDialog.Builder(delegate.getActivity());
		if (Intent.ACTION_VIEW.equals(this.userAction)) {
			builder.setTitle(R.string.busy_cannot_open);
		} else if (Intent.ACTION_GET_CONTENT.equals(this.userAction)) {
			builder.setTitle(R.string.busy_cannot_select);
		} else {
			throw new IllegalStateException(userAction);
		}
		
		// States that wait on the user (password, result, error) get the attention message;
		// running and stopping jobs get the in-progress one.
		if (state == TaskState.LOCKED || state == TaskState.COMPLETE || state == TaskState.FAILED) {
			builder.setMessage(R.string.busy_task_requires_attention);
		} else {
			builder.setMessage(R.string.busy_task_in_progress);
		}
		
		builder.setCancelable(true);
		// Two layouts. When the activity was not started with FLAG_ACTIVITY_NEW_TASK, or is the
		// task root, OK drops the busy notice and shows the real job dialog while Back cancels.
		// Otherwise only OK exists, and it cancels, which finishes the activity.
		if ((delegate.getActivity().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0
				|| delegate.getActivity().isTaskRoot()) {
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// Clearing hasUserAction before re-running handleJobs is what lets the job's
					// own dialog appear instead of this notice again.
					hasUserAction = false;
					dismissDialogs();
					if (jobList != null) {
						handleJobs(jobList.getJobs());
					}
				}
			}).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					alertDialog.cancel();
				}
			});
		} else {
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					alertDialog.cancel();
				}
			});
		}
		// Every cancel, including the Back key since the builder is cancelable, finishes the host
		// activity.
		this.alertDialog = builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(final DialogInterface dialog) {
				delegate.getActivity().finish();
			}
		}).show();
	}
	
	private void showPasswordDialog(final Job job) {
		final int jobId = job.getId();
		dismissDialogs();
		Analytics.getInstance().trackScreen(this.delegate.getActivity(), "DIALOG_PASSWORD");
		// On a password the dialog closes, a list-archive password is remembered under the job id
		// as a string, and the password goes to the executor for that job; cancelling releases the
		// job without touching any counter (null key).
		this.alertDialog = JobMessages.createPasswordDialog(delegate, job, new PasswordCallback<String>() {
			
			@Override
			public void onResult(final String password) {
				alertDialog.dismiss();
				if (job instanceof ListTask) {
					delegate.rememberArchivePassword(String.valueOf(jobId), password);
				}
				jobExecutor.setPassword(jobId, password);
			}
        }, createCountingCancelListener(job, null));
		this.alertDialog.show();
	}

	/**
	 * Dispatches on the concrete job type. Several types end without a dialog by acting on the
	 * host and releasing the job; only the rest show a success dialog.
	 */
	private void showJobResult(final Job job) {
		// Reset for each result, then set only for extract, multi-extract and compress jobs.
		keepDialogOpen = false;
		// An archive listing opens ArchiveViewActivity with request code 5, passing the job id and
		// archive path, and the job is released and dropped from the list at once instead of
		// showing a dialog.
		if (job instanceof ListTask) {
			final Intent archiveViewIntent = new Intent(this.delegate.getActivity(), ArchiveViewActivity.class);
			archiveViewIntent.putExtra("JOB_ID", job.getId());
			archiveViewIntent.putExtra("ARCHIVE", ((ListTask)job).getPath());
			this.delegate.getActivity().startActivityForResult(archiveViewIntent, 5);
			this.onJobCancelled(job.getId());
		} else {
			dismissDialogs();
			if (((job instanceof ExtractJob) || (job instanceof MultiExtractTask))) {
				keepDialogOpen = true;
                if (job instanceof ExtractJob) {
                 	final ExtractJob extractJob = (ExtractJob) job;
                    this.delegate.openPath(extractJob.getTarget());
                    // Extract-and-open launches each extracted path with an open intent, releases
                    // the job and shows no dialog; an extract without open falls through to the
                    // success dialog below.
                    if (extractJob.isOpen()) {
                        for (final String path : extractJob.getResultList()) {
                            final File file = new File(path);
                            this.delegate.launchIntentForFile(this.delegate.createOpenIntent(file), file);                              
                        }
                        jobExecutor.releaseJob(job.getId());
                        return;
                    }
                }
			}
			
			if (job instanceof CompressJob) {
				keepDialogOpen = true;
			}
			
			if (job instanceof DownloadJob) {
				final DownloadJob downloadJob = (DownloadJob) job;
				final File file = new File(downloadJob.getTarget());
				// The host navigates to the download target and opens its parent folder; a target
				// with no parent skips the openPath call.
				this.delegate.navigateTo(new File(downloadJob.getTarget()), true);
				if (file.getParentFile() != null) {
					this.delegate.openPath(file.getParentFile().getPath());
				}
					
				jobExecutor.releaseJob(job.getId());
			} else if (job instanceof NetConnectTask) {
				final NetConnectTask netConnectJob = (NetConnectTask) job;
				this.delegate.setHighlightedFile(netConnectJob.getFile());
                this.delegate.openPath(netConnectJob.getPath());     
				jobExecutor.releaseJob(job.getId());
			} else if (job instanceof NetDisconnectTask) {
				this.delegate.updateTitle();
				jobExecutor.releaseJob(job.getId());
			} else {
				if (job instanceof NetCreateDirTask) {
					final NetCreateDirTask netCreateDirJob = (NetCreateDirTask) job;
					this.delegate.openPath(netCreateDirJob.getPath() + netCreateDirJob.getTarget());				
				}
                if (job instanceof NetDeleteTask) {
                    delegate.clearSelection();                                        
                }
                if (job instanceof NetRenameTask) {
                    delegate.clearSelection();                                        
                }
                if (job instanceof NetCopyTask) {
                    final NetCopyTask netCopyJob = (NetCopyTask) job;
                    // A copy clears the selection only when its source id is 0.
                    if (netCopyJob.getSourceId() == 0) {
                    	delegate.clearSelection();
                    }
                }
				if (job instanceof NetGetLinkTask) {
					final NetGetLinkTask netGetLinkJob = (NetGetLinkTask) job;					
					this.delegate.shareLink(netGetLinkJob.getTarget());
					jobExecutor.releaseJob(job.getId());
				} else if (job instanceof NetGetAccountNameTask) {
					final NetGetAccountNameTask netGetAccountNameJob = (NetGetAccountNameTask) job;					
					this.delegate.setSubtitle(netGetAccountNameJob.getTarget());
					jobExecutor.releaseJob(job.getId());
				} else if (job instanceof NetGetOpenTask) {
					final NetGetOpenTask netOpenJob = (NetGetOpenTask) job;					
					// trimAtNull is applied to the target before the remote file is opened.
					this.delegate.openRemoteFile(netOpenJob.getSource(), NetworkSession.trimAtNull(netOpenJob.getTarget()));
					jobExecutor.releaseJob(job.getId());
				} else {
					final JobMessageBuilder visitor = new JobMessageBuilder(delegate.getActivity());
					job.accept(visitor);
					// Only job types accepted by MainController.isSupportedJob count toward the
					// rating prompt, and only they skip the media-sync note below.
					final boolean askRate = MainController.isSupportedJob(job);
					
					final SharedPreferences settings = getPreferences();
					boolean isAppRated = settings.getBoolean("appRated", false);
					long errorCount = settings.getLong("errorCount", 0);
					long successCount = settings.getLong("successCount", 0);
					// Incremented locally only for the check below; the stored value is raised by
					// the cancel listener when the dialog closes, so a stored 1 means this is the
					// second success.
					successCount++;

                    final String mainMessage = visitor.getMessage();
					// The default cancel listener releases the job and, for rating-eligible jobs,
					// increments successCount.
					final AlertDialog.Builder builder = new AlertDialog.Builder(delegate.getActivity()).setTitle(mainMessage).setOnCancelListener(createCountingCancelListener(job, askRate ? "successCount" : null));
					if (askRate && PlayStoreChecker.isAvailable(this.delegate.getActivity())) {
					    final int rateSuccessCount1 = 2;
					    final int rateSuccessCount2 = 10;
					    final int rateSuccessCountMax = 15;
					    final PackageManager packageManager = delegate.getActivity().getPackageManager();
					    // A missing PackageManager yields an empty installer, which fails the
					    // store check.
					    final String installer = packageManager == null ? "" : packageManager.getInstallerPackageName(delegate.getActivity().getPackageName());
					    if (("com.android.vending".equals(installer) || "com.google.android.feedback".equals(installer))) {
					        // The prompt needs: never rated, no recorded error, and exactly the
					        // 2nd or 10th success. Example: stored successCount 9 becomes 10 here,
					        // so with errorCount 0 the prompt is queued; at 11 it is not.
					        if (!isAppRated && (errorCount == 0) && (successCount == rateSuccessCount1 || successCount == rateSuccessCount2) && successCount <= rateSuccessCountMax) {
	                            // Set before the OK listener is built, so keepDialogOpen is not
	                            // passed while the rating prompt is pending.
	                            rateAppPending = true;
					            // Replaces the counting listener: the rate listener does the same
					            // release and increment, then opens the rating dialog.
					            builder.setOnCancelListener(createRateCancelListener(job, askRate ? "successCount" : null));
					        }
					    }
					}
					builder.setPositiveButton(R.string.ok, JobLauncher.createCancelListener(this.delegate, job, !rateAppPending && keepDialogOpen));
					final Analytics analytics = Analytics.getInstance();
					analytics.trackScreen(this.delegate.getActivity(), "DIALOG_SUCCESS");
					this.alertDialog = JobLauncher.showDialog(builder);

                    final MediaScannerFacade mediaScannerFacade = this.delegate.getMediaScannerFacade();
                    // Media-sync note only for jobs that rebuild media and are not
                    // rating-eligible. The listener rewrites the message when the scanner reports,
                    // is removed when the dialog is dismissed, and runs at once if scanning is
                    // already active.
                    if (job.isRebuildMedia() && !askRate) {
						final Runnable listener = new Runnable() {
                            @Override
                            public void run() {
                                alertDialog.setMessage(mainMessage + "\n\n" + delegate.getActivity().getString(mediaScannerFacade.isActive() ? R.string.media_library_will_be_in_sync : R.string.media_library_should_be_in_sync));
                            }
                        };
                        this.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                mediaScannerFacade.removeListener(listener);
                            }
                        });
                        mediaScannerFacade.addListener(listener);
                        if (mediaScannerFacade.isActive()) {
                        	listener.run();
                        }
					}
				}
			}
		}
	}

	/**
	 * Like the counting listener without the connect-job handling, followed by the rating dialog;
	 * rateAppPending keeps handleJobs from dismissing that dialog when an empty job list next
	 * arrives.
	 */
	private DialogInterface.OnCancelListener createRateCancelListener(final Job job, final String key) {
		return new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				jobExecutor.releaseJob(job.getId());
				if (key != null) {
					final SharedPreferences settings = getPreferences();
					final long successCount = settings.getLong(key, 0) + 1;
					settings.edit().putLong(key, successCount).commit();
				}
				showRateDialog(job);
			}
		};
	}
	
	private void showRateDialog(final Job job) {
	    dismissDialogs();

	    Analytics.getInstance().trackAskRating(delegate.getActivity());
	    
        AlertDialog.Builder builder = new AlertDialog.Builder(delegate.getActivity());
        String appName = delegate.getActivity().getString(R.string.app_name);
        builder.setTitle(delegate.getActivity().getString(org.b1.android.filemanager.R.string.rate, appName).toString());
        // The button label is the same rate string framed by two star characters.
        String rate_b1 = "\u2606 " + delegate.getActivity().getString(org.b1.android.filemanager.R.string.rate, appName).toString() + " \u2606";
        
        LayoutInflater inflater = LayoutInflater.from(delegate.getActivity());
        final View view = inflater.inflate(R.layout.dialog_rate, null);
        
        TextView textMessage = (TextView) view.findViewById(R.id.message);
        textMessage.setText(delegate.getActivity().getString(org.b1.android.filemanager.R.string.rate_in_google_play, appName).toString());

        ImageView imageViewOne = (ImageView) view.findViewById(R.id.one);
        ImageView imageViewTwo = (ImageView) view.findViewById(R.id.two);
        ImageView imageViewThree = (ImageView) view.findViewById(R.id.three);
        ImageView imageViewFour = (ImageView) view.findViewById(R.id.four);
        ImageView imageViewFive = (ImageView) view.findViewById(R.id.five);
        final ImageView imageViews[] = {imageViewOne, imageViewTwo, imageViewThree, imageViewFour, imageViewFive};

        // Each star resets all five to grey, maps its view id to a rating from 1 to 5, then
        // colours stars 1 to rating yellow; tapping the third star colours indices 0, 1 and 2.
        for (ImageView imageView : imageViews) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < imageViews.length; i++) {
                        imageViews[i].setImageDrawable(delegate.getActivity().getResources().getDrawable(R.drawable.star_grey));
                    }
                    switch(v.getId()) {
                        case R.id.one:  rating=1; break;
                        case R.id.two:  rating=2; break;
                        case R.id.three:  rating=3; break;
                        case R.id.four:  rating=4; break;
                        case R.id.five:  rating=5; break;
                        default: break;
                    }
                    for (int i = 0; i <= rating - 1; i++) {
                        imageViews[i].setImageDrawable(delegate.getActivity().getResources().getDrawable(R.drawable.star_yellow));
                    }
                }
            });

        }

        builder.setView(view);

        // No thanks releases the job and adds one to successCount through
        // createNegativeCancelListener.
        builder.setNegativeButton(R.string.no_thanks, createNegativeCancelListener(job, "successCount"));
        final SharedPreferences settings = getPreferences();
        builder.setPositiveButton(rate_b1, createRateClickListener(settings));
        
        alertDialog = builder.create();
        // Outside touches are ignored; the buttons or the shared back-key listener close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(DismissOnBackKeyListener.INSTANCE);

        alertDialog.show();
    }

    /**
     * Closes the dialog first; ratings below 4 do nothing more. For 4 or 5 the market: URI is
     * tried, and if starting it throws, the https store page is tried, with a second failure only
     * logged.
     */
    private DialogInterface.OnClickListener createRateClickListener(final SharedPreferences settings) {
	    return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (rating >= 4) {
                    try {
                        openStoreUri(settings, "market://details?id=" + delegate.getActivity().getPackageName());
                    } catch (Exception e) {
                        try {
                            openStoreUri(settings, "https://play.google.com/store/apps/details?id=" + delegate.getActivity().getPackageName());
                        } catch (Exception e1) {
                            logger.warn("Cannot open google play", e1);
                        }
                    }
                }
            }
        };
    }

    /**
     * appRated is written only after startActivity returns, so a failed launch leaves the prompt
     * eligible.
     */
    private void openStoreUri(final SharedPreferences settings, final String uri) {
        delegate.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        settings.edit().putBoolean("appRated", true).commit();
    }
	
	public static void showTooManyFilesToast(Context context) {
        Toast.makeText(context, R.string.error_too_many_files, Toast.LENGTH_SHORT).show();
    }

    /**
     * Three paths: account-name failures only set the subtitle, connect failures or an
     * expired-access-token key start a disconnect, and everything else gets an error dialog.
     */
    public void showJobError(final Job job) {
   		dismissDialogs();
   		final JobErrorListener visitor = new JobErrorListener(this.delegate.getActivity());
   		job.accept(visitor);
        
   		final String key = job.getMessageKey();
   		if (job instanceof NetGetAccountNameTask) {
			final NetGetAccountNameTask netGetAccountNameJob = (NetGetAccountNameTask) job;					
			this.delegate.setSubtitle(netGetAccountNameJob.getTarget());
			jobExecutor.releaseJob(job.getId());			
		} else if ((job instanceof NetConnectTask) || "expired_access_token".equals(key)) {
			int netId = ((NetTask)job).getTaskId();
			NetDisconnectTask netDisconnectJob = new NetDisconnectTask();
			netDisconnectJob.setTaskId(netId);
			getJobExecutor().execute(netDisconnectJob, delegate.getActivity());
			delegate.getNavigator().setResultCode(Activity.RESULT_FIRST_USER);
			delegate.updateTitle();
			
			jobExecutor.releaseJob(job.getId());
		} else {
			boolean isNoErrorMessage = false;
			boolean isKnownError = false;
			boolean isSkipErrors = false;
			final boolean isMultiExtract = (job instanceof MultiExtractTask);
			// Cancelling the error dialog releases the job and adds one to errorCount, which keeps
			// later rating prompts from being queued.
			final DialogInterface.OnCancelListener onCancelListener = createCountingCancelListener(job, "errorCount");
			
			if (Strings.isNullOrEmpty(key)) {
				final Analytics analytics = Analytics.getInstance();
				analytics.trackScreen(this.delegate.getActivity(), "DIALOG_UNKNOWN_ERROR");
				isNoErrorMessage = true;
			} else {
				final Analytics analytics = Analytics.getInstance();
				analytics.trackScreen(this.delegate.getActivity(), "DIALOG_ERROR");
			}
			
			if (isMultiExtract) {
				final MultiExtractTask multiExtractTask = (MultiExtractTask) job;
				isSkipErrors = multiExtractTask.isSkipErrors();
			}
			
			// An empty key falls back to the generic error string; otherwise the key is mapped to
			// a resource id, and the cases below mark errors with a known cause.
			int messageId = isNoErrorMessage ? R.string.error_occured : DiagnosticInfo.getResourceId(this.delegate.getActivity(), job.getMessageKey());
			if (!isNoErrorMessage) {
				// Known errors get the does-not-sound-right link; other errors get a Show details
				// button instead.
				switch (messageId) {
                    case R.string.no_space_left_on_device:
                    case R.string.cannot_overwrite_file:
                    case R.string.cannot_overwrite_folder:
                    case R.string.file_is_html:
                    case R.string.file_is_not_an_archive:
                    case R.string.read_only_file_system:
                    case R.string.cannot_find_file:
                        isKnownError = true;
                        break;
                    default:
                        break;
				}
			}
        		
			final View view = LayoutInflater.from(this.delegate.getActivity()).inflate(R.layout.dialog_known_error, null);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_execution_error_skip_errors_check_box);
			final LinearLayout fileNameLayout = (LinearLayout) view.findViewById(R.id.dialog_execution_error_name_layout);
			final TextView fileNameLabel = (TextView) view.findViewById(R.id.dialog_execution_error_name_label_text_view);
			final TextView fileName = (TextView) view.findViewById(R.id.dialog_execution_error_name_text_view);
			final TextView doesSoundRight = (TextView) view.findViewById(R.id.this_does_not_sound_right);
			doesSoundRight.setText(Html.fromHtml("<a href='#'>" + delegate.getActivity().getString(R.string.this_does_not_sound_right) + "</a>"));
			final TextView message = (TextView) view.findViewById(R.id.message);
			
			// The file name row shows only the last name of the error path, and is hidden when no
			// path is set.
			if (!Strings.isNullOrEmpty(job.getErrorPath())) {				
				fileNameLayout.setVisibility(View.VISIBLE);
				fileNameLabel.setText(delegate.getActivity().getResources().getString(R.string.file_name_2) + ": ");
				fileName.setText(FileUtils.getFileName(job.getErrorPath()));
			} else {
				fileNameLayout.setVisibility(View.GONE);
			}
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(this.delegate.getActivity());
			builder.setView(view);
			
			builder.setTitle(visitor.getErrorMessage());
			builder.setPositiveButton(R.string.ok, JobLauncher.createCancelListener(this.delegate, job, true));
			builder.setOnCancelListener(onCancelListener);
			
            // Unsupported archive versions get an upgrade hint appended; every other message is
            // formatted with the job's message parameters.
            if (messageId == R.string.archive_version_is_not_supported) {
                message.setText(delegate.getActivity().getString(messageId) + "\n\n" + delegate.getActivity().getString(org.b1.android.filemanager.R.string.archive_try_upgrading));
            } else {
                message.setText(delegate.getActivity().getString(messageId, job.getMessageParams().toArray()));
            }
			
			if (isMultiExtract) {
				final MultiExtractTask multiExtractJob = (MultiExtractTask) job;
				// With skipping on, exactly one skipped error is reported like a single failure,
				// and more than one is summarised as possibly broken archives with the file row
				// hidden; with skipping off, the user may continue with the remaining archives.
				if (isSkipErrors && (multiExtractJob.getSkippedErrors() == 1)) {
				    
					if (isKnownError) {
						doesSoundRight.setVisibility(View.VISIBLE);
					}
					else {
						doesSoundRight.setVisibility(View.GONE);
						builder.setNeutralButton(R.string.show_details, JobLauncher.createErrorDialogListener(this.delegate, visitor.getErrorMessage(), job));
					}
				} else if (isSkipErrors && (multiExtractJob.getSkippedErrors() > 1)) {
					builder.setTitle(org.b1.android.filemanager.R.string.some_archives_were_broken);
					message.setText(delegate.getActivity().getString(org.b1.android.filemanager.R.string.some_of_the_extracted_files_might_be_broken));
					fileNameLayout.setVisibility(View.GONE);
				} else if (!isSkipErrors) {
					// More than one source left: the skip-errors checkbox appears, Continue drops
					// the failed first source and restarts with the rest, and the positive button
					// becomes Abort.
					if (multiExtractJob.getSources().size() > 1 ) {
						checkBox.setVisibility(View.VISIBLE);
						
						builder.setNegativeButton(org.b1.android.filemanager.R.string.continue_extracting, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Removing the first source before continueMultiExtract copies the
								// list means that archive is not extracted again.
								multiExtractJob.getSources().remove(0);
								continueMultiExtract(multiExtractJob, checkBox.isChecked());
							}
						});
						builder.setPositiveButton(R.string.abort, JobLauncher.createCancelListener(this.delegate, job, true));
					}
						
					if (isKnownError) {
						doesSoundRight.setVisibility(View.VISIBLE);
					}
					else {
						doesSoundRight.setVisibility(View.GONE);
						builder.setNeutralButton(R.string.show_details, JobLauncher.createErrorDialogListener(this.delegate, visitor.getErrorMessage(), job));
					}
				}
			} else {
				if (isKnownError) {
					doesSoundRight.setVisibility(View.VISIBLE);
				}
				else {
					doesSoundRight.setVisibility(View.GONE);
					builder.setNeutralButton(R.string.show_details, JobLauncher.createErrorDialogListener(this.delegate, visitor.getErrorMessage(), job));
				}
			}
			
            // Too-long paths inside an archive offer a view-archive link; it cancels the dialog,
            // and the replacement cancel listener then lists the source archive.
            if (messageId == R.string.path_in_archive_too_long 
            		&& (job instanceof ExtractJob)) {
            	final TextView view_archive_link = (TextView) view.findViewById(R.id.view_archive_link);
                view_archive_link.setText(Html.fromHtml("<a href='#'>" + delegate.getActivity().getString(R.string.view_archive) + "</a>"));
                view_archive_link.setVisibility(View.VISIBLE);
                // This replaces the earlier cancel listener, so it calls that one explicitly to
                // keep the release and the errorCount update.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(final DialogInterface dialog) {
						onCancelListener.onCancel(dialog);
                        final ListTask listJob = new ListTask();
                        listJob.setPath(((ExtractJob) job).getSource());
                        jobExecutor.execute(listJob, delegate.getActivity());
					}
				});
                view_archive_link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();
                    }
                });
            }
						
			this.alertDialog = JobLauncher.showDialog(builder);
			// Attached after showDialog because the listener needs the shown dialog.
			doesSoundRight.setOnClickListener(JobLauncher.createErrorViewListener(this.delegate, this.alertDialog, messageId, visitor.getErrorMessage(), job));
		}
    }
    
	/**
	 * Releases the old job and starts a fresh multi-extract with the same target and a copy of its
	 * remaining sources, using the checkbox choice for skipErrors. Example: sources [a, b, c],
	 * with a failed and removed by the caller, become a new job over [b, c].
	 */
	public void continueMultiExtract(final MultiExtractTask multiExtractJob, final boolean skipErrors) {
	    getJobExecutor().releaseJob(multiExtractJob.getId());
	    final MultiExtractTask newMultiExtractJob = new MultiExtractTask();
	    newMultiExtractJob.setSkipErrors(skipErrors);
	    newMultiExtractJob.setTarget(multiExtractJob.getTarget());
	    for (String source : multiExtractJob.getSources()) {
            newMultiExtractJob.getSources().add(source);
        }
	    getJobExecutor().execute(newMultiExtractJob, delegate.getActivity());
	}
	
	private SharedPreferences getPreferences() {
	    return PreferenceManager.getDefaultSharedPreferences(delegate.getActivity());
    }
	
	private void showStoppingDialog(final Job job) {
		dismissDialogs();
        // Built once and reused; it cannot be cancelled and uses the shared back-key listener.
        if (stoppingDialog == null) {
            stoppingDialog = new ProgressDialog(delegate.getActivity());
            stoppingDialog.setCancelable(false);
            stoppingDialog.setCanceledOnTouchOutside(false);
            stoppingDialog.setMessage(delegate.getActivity().getResources().getString(R.string.stopping));
            stoppingDialog.setOnKeyListener(DismissOnBackKeyListener.INSTANCE);
        }
        stoppingDialog.show();
        // Network jobs also clear the host selection.
        if ((job instanceof NetTask) && (delegate != null)) {
        	delegate.clearSelection();
        }
	}
	
    /**
     * Button counterpart of the counting cancel listener: releases the job and adds one to the
     * stored value under key.
     */
    private DialogInterface.OnClickListener createNegativeCancelListener(final Job job, final String key) {
		return new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				jobExecutor.releaseJob(job.getId());
				if (key != null) {
					final SharedPreferences settings = getPreferences();
					final long errorCount = settings.getLong(key, 0) + 1;
					settings.edit().putLong(key, errorCount).commit();
				}
			}
		};
	}
    
	/**
	 * Releases the job, adds one to the stored value under key when key is not null (errorCount 2
	 * becomes 3), and for connect jobs reports RESULT_CANCELED to the navigator and refreshes the
	 * title.
	 */
	private DialogInterface.OnCancelListener createCountingCancelListener(final Job job, final String key) {
		return new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				jobExecutor.releaseJob(job.getId());
				if (key != null) {
					final SharedPreferences settings = getPreferences();
					final long errorCount = settings.getLong(key, 0) + 1;
					settings.edit().putLong(key, errorCount).commit();
				}
				if (job instanceof NetConnectTask) {
					delegate.getNavigator().setResultCode(Activity.RESULT_CANCELED);
					delegate.updateTitle();
				}
			}
		};
	}
	
	/**
	 * Back button of the user-action progress dialog: finishes the host activity.
	 */
	private DialogInterface.OnClickListener createFinishClickListener() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                delegate.getActivity().finish();
            }
        };
    }
}
