/*
 * Shows a sub-app's splash screen, then hands off to the sub-app's main frame. onCreate makes the
 * intent's app id the application's current app and reads the model. It then runs SplashInitTask,
 * whose background hook queries the build parameters before startup. The task's result either ends
 * the screen with a notice or goes to showSplash. showSplash fills in the picture and headlines
 * from the model's AppResource, then posts one delayed runnable. That runnable opens the main
 * frame, opens the draft box if the intent names a draft, and closes this screen.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.ayncio.SplashInitTask;
import com.dormevio.zhiyue.android.view.ayncio.UserShowCommiter;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;

/**
 * The splash of a sub-app: makes the app current, starts it on the server, shows its splash
 * picture and headlines for the splash time and then opens its main frame on its first feed (and,
 * started from a failed draft's notice, the draft box on that draft).
 */
public class SquareSplashActivity extends FrameActivityBase {
	static final String TAG = "SquareSplashActivity";

	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		application = (ZhiyueApplication) getApplication();
		// The app id is set first, ahead of the model lookup and the init task, so everything
		// after runs for the app named in the intent.
		application.setAppId(SquareSplashActivityFactory.getAppId(getIntent()));
		zhiyueModel = application.getZhiyueModel();
		new SplashInitTask(this, application).setCallback(new SplashInitTask.Callback() {
			@Override
			public void doInBackgroundBeforeAppStartup() {
				try {
					// A failing build-parameter query is only logged at debug level, so startup
					// goes on without it.
					zhiyueModel.queryBuildParam();
				} catch (Exception e) {
					Log.d(TAG, "build " + e);
				}
			}

			@Override
			public void doInBackgroundOnStartupSuccess() {
			}

			@Override
			public void doInBackgroundOnStartupFailed() {
			}

			@Override
			public void handle(SplashInitTask.Result result) {
				// A null appStartup counts as a failed start: the user gets a notice and the
				// screen closes without opening anything.
				if (result.appStartup == null) {
					notice("启动失败，请稍后再试");
					finish();
				} else {
					showSplash(result.appClips);
				}
			}
		}).execute();
	}

	void showSplash(final ClipMetaList clips) {
		AppResource resource = zhiyueModel.getAppResource();
		// This stays 0 when the model has no AppResource, so the runnable below runs on the next
		// turn of the main loop with nothing shown.
		int splashTime = 0;
		if (resource != null) {
			splashTime = resource.getSplashTime();
			// The picture is loaded at its own size (0, 0) and its showing is committed only when
			// the splash id is not blank.
			if (StringUtils.isNotBlank(resource.getSplash())) {
				application.createScopedImageFetcher().loadImage(resource.getSplash(), 0, 0,
						(ImageView) findViewById(R.id.splash_image), null);
				new UserShowCommiter(zhiyueModel).commitSplash(resource.getSplash(), null);
			}
			// Each headline becomes a plain TextView appended under the splash image, in the
			// resource's order.
			if (resource.getHeadLines() != null) {
				LinearLayout headlines = (LinearLayout) findViewById(R.id.splash_headlines);
				for (HeadLine headLine : resource.getHeadLines()) {
					TextView title = new TextView(this);
					title.setText(headLine.getTitle());
					headlines.addView(title);
				}
			}
		}
		// The delay is in milliseconds from seconds, computed as a long: a splash time of 3 gives
		// 3000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openMainFrame(clips);
				// Zero means the splash was not started from a draft. Otherwise the draft box is
				// started after the main frame, so it opens on top of it.
				long draftTime = SplashActivityFactory.getDraftTime(getIntent());
				if (draftTime != 0) {
					DraftActivityFactory.start(SquareSplashActivity.this, draftTime);
				}
				finish();
			}
		}, splashTime * 1000L);
	}

	/**
	 * The first feed of the app's navigation; the user's feed when there is none.
	 */
	void openMainFrame(ClipMetaList clips) {
		// Walks the clips in order and goes to the first one MenuAction can find a feed for. Null
		// clips, or no clip with a feed, fall through to the user-feed reload.
		if (clips != null) {
			for (ClipMeta clip : clips) {
				if (MenuAction.feedOf(clip) != null) {
					new MenuAction(this).gotoClip(clip);
					return;
				}
			}
		}
		new Reloader(this).reload(application.getDefaultShowType(), application.getAppChName(),
				IReLoadableMainActivity.DataType.USER_FEED, null, 0, false, false, false, null, true);
	}
}
