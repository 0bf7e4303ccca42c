/*
 * Gathers the executor choice in one place; params pass unchanged to the task's doInBackground.
 */
package cz.jalmevel.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks in parallel on the shared pool rather than one after another.
 */
public class AsyncTasks {

    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
