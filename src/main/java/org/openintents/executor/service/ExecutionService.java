/*
 * Receives Messages through a Messenger binder and runs each one as a job. handleMessage uses
 * message.what as an index into JobType.values() to create a task, wraps the Message in a
 * JobRequest and executes the task against the one ExecutionState built in onCreate.
 */
package org.openintents.executor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import unnamed.ExecutionState;
import unnamed.JobNotifier;
import unnamed.JobRequest;
import unnamed.JobStateDispatcher;
import unnamed.JobTask;
import unnamed.JobType;

/**
 * Bound service that turns each incoming Message into a job task and runs it through one shared
 * ExecutionState.
 */
public class ExecutionService extends Service implements Handler.Callback {
    private ExecutionState dispatcher;

    public void onCreate() {
        JobStateDispatcher repository = new JobStateDispatcher(new JobNotifier(this));
        dispatcher = new ExecutionState(repository, this);
    }

    /**
     * Returning true asks the platform to call onRebind, not onBind, when clients bind again
     * later.
     */
    public boolean onUnbind(Intent intent) {
        return true;
    }

    public IBinder onBind(Intent intent) {
        return new Messenger(new Handler(this)).getBinder();
    }

    public boolean handleMessage(Message message) {
        // message.what must be a valid JobType ordinal, from 0 to values().length - 1; any other
        // value throws ArrayIndexOutOfBoundsException.
        JobTask task = JobType.values()[message.what].createTask();
        JobRequest request = new JobRequest(false, message);
        task.setRequest(request);
        task.execute(dispatcher);
        return true;
    }
}
