/*
 * Runs app startup on a background thread during the splash screen and reports the outcome to a
 * callback. doInBackground sets up event tracing and calls the model's appStartup unless the app
 * is a sub app with no build parameter. It then records success or failure on the application and
 * in the trace, and reads the app clips. The Callback's doInBackground* hooks run on that worker
 * thread, while handle runs on the main thread from onPostExecute with the collected Result.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

public class SplashInitTask extends
		AsyncTask<Void, Integer, SplashInitTask.Result> {

	final ZhiyueApplication application;
	final Activity context;
	Callback callback;
	final static String TAG = "SplashInitTask";

	public SplashInitTask(Activity context, ZhiyueApplication application) {
		super();
		this.application = application;
		this.context = context;
	}

	public SplashInitTask setCallback(Callback callback) {
		this.callback = callback;

		return this;
	}

	@Override
	protected SplashInitTask.Result doInBackground(Void... params) {
		ZhiyueEventTrace.init(context);
		SplashInitTask.Result result = new SplashInitTask.Result();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		long startTime = System.currentTimeMillis();
		Log.d(TAG, "doInBackground");

		if (callback != null)
			callback.doInBackgroundBeforeAppStartup();

		// Startup runs when a build parameter exists or the app is not a sub app. It is skipped
		// only for a sub app with no build parameter, which leaves appStartup null and leads to
		// the failure branch below.
		boolean canDoStartup = true;
		BuildParam build = zhiyueModel.getBuildParam();
		if (build != null) {
			canDoStartup = true;
		} else if (build == null && !application.isSubApp()) {
			canDoStartup = true;
		} else {
			canDoStartup = false;
		}

		if (canDoStartup) {
			try {
				result.appStartup = zhiyueModel.appStartup(
						application.appStartupArgs(), application.isNav(),
						application.isFixNav());
				Log.d(TAG, "get startup");
			} catch (Exception e) {
				result.e = e;
				ZhiyueEventTrace.startException(context,
						"appStartup - " + e.getMessage());
			}
		}

		long cost = System.currentTimeMillis() - startTime;
		Log.d(TAG, "appStatup cost = " + cost);

		// Success means a non-null appStartup, not merely no exception, so a null return without
		// an error also counts as a failure. The cost is traced in whole seconds by integer
		// division: 2500 ms gives "success cost 2".
		if (result.appStartup != null) {
			ZhiyueEventTrace.startupSuccess(context, "success cost "
					+ (cost / 1000));
			application.setAppStartupSuccess(true);
		} else {
			ZhiyueEventTrace.startupSuccess(context, "failed cost "
					+ (cost / 1000));
			application.setAppStartupSuccess(false);
			onStartupFailed();
		}

		// Clips are read after either outcome, and doInBackgroundOnStartupSuccess below is called
		// on every run once they have been read.
		result.appClips = zhiyueModel.getAppClips();
		if (null != result.appClips)
			application.setAppclipsExist(true);
		else
			application.setAppclipsExist(false);
		if (callback != null)
			callback.doInBackgroundOnStartupSuccess();

		return result;
	}

	/**
	 * Called from doInBackground on the worker thread, so the callback's failure hook must not
	 * touch views.
	 */
	protected void onStartupFailed() {
		if (callback != null)
			callback.doInBackgroundOnStartupFailed();
	}

	@Override
	protected void onPostExecute(SplashInitTask.Result result) {
		Log.d(TAG, "onPostExecute");
		super.onPostExecute(result);

		Log.d(TAG, "Start successfull");
		if (callback != null)
			callback.handle(result);

	}

	public static interface Callback {
		public void handle(SplashInitTask.Result result);

		public void doInBackgroundOnStartupSuccess();

		public void doInBackgroundBeforeAppStartup();

		public void doInBackgroundOnStartupFailed();
	}

	/**
	 * appStartup is null on failure, and e holds the startup exception only if one was thrown.
	 * appClips is filled no matter how startup ended.
	 */
	public class Result {
		public AppStartup appStartup;

		public ClipMetaList appClips;

		public Exception e;
	}

}
