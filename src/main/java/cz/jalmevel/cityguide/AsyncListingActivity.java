/*
 * Replaces the synchronous onLoadData with a background load. onLoadAsyncData runs off the main
 * thread, then onAsyncDataLoaded and afterLoadAsyncData run in that order on the main thread with
 * its result.
 */
package cz.jalmevel.cityguide;

import android.os.AsyncTask;

import cz.jalmevel.cityguide.util.AsyncResult;
import cz.jalmevel.util.AsyncTasks;

/**
 * A list whose data is loaded in the background by onLoadAsyncData and shown by
 * onAsyncDataLoaded on the main thread.
 */
public abstract class AsyncListingActivity extends BaseListActivity {

    @Override
    public void onLoadData() {
        loadAsyncData();
    }

    /**
     * Arguments pass unchanged to onLoadAsyncData. Calling this again, e.g. to refresh, starts
     * another task.
     */
    public void loadAsyncData(Object... args) {
        AsyncTasks.executeAsyncTask(new AsyncTask<Object, Void, AsyncResult>() {
            @Override
            protected AsyncResult doInBackground(Object... params) {
                return onLoadAsyncData(params);
            }

            @Override
            protected void onPostExecute(AsyncResult result) {
                onAsyncDataLoaded(result);
                afterLoadAsyncData(result);
            }
        }, args);
    }

    /**
     * Must not touch views, because it runs on a worker thread.
     */
    public abstract AsyncResult onLoadAsyncData(Object... args);

    public void onAsyncDataLoaded(AsyncResult result) {
    }

    public void afterLoadAsyncData(AsyncResult result) {
    }
}
