package com.dormevio.zhiyue.android.utils.bitmap;

/**
 * The app's background task: doInBackground on a worker thread, onPreExecute and onPostExecute on
 * the main looper, as the platform's AsyncTask does.
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Result> {
}
