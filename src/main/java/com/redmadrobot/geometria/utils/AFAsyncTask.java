/*
 * Wraps one platform AsyncTask and forwards its four callbacks to methods that subclasses
 * override. Subclasses keep the usual AsyncTask shape, but every run goes to the parallel thread
 * pool. The inner task keeps no state of its own, and the outer instance owns it for life. An
 * AsyncTask runs at most once, so each AFAsyncTask does too.
 */
package com.redmadrobot.geometria.utils;

import android.os.AsyncTask;

/**
 * An AsyncTask whose runs go to the shared thread pool, so the app's loads run side by side
 * instead of waiting in one serial queue.
 */
public abstract class AFAsyncTask<Params, Progress, Result> {

    private final Task mTask = new Task();

    private class Task extends AsyncTask<Params, Progress, Result> {
        @Override
        protected void onPreExecute() {
            AFAsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return AFAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            AFAsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            AFAsyncTask.this.onPostExecute(result);
        }

        /**
         * AsyncTask.publishProgress is protected, and the outer class is no subclass, so it can
         * reach that method only through this one.
         */
        void progress(Progress... values) {
            publishProgress(values);
        }
    }

    public final void execute(Params... params) {
        // AsyncTask's rules still hold here: call this from the main thread, and a second call on
        // the same instance throws IllegalStateException.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mTask.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mTask.isCancelled();
    }

    protected final void publishProgress(Progress... values) {
        mTask.progress(values);
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }
}
