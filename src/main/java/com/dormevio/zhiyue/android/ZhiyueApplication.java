package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.MessageNotifyServiceImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The portal application. One app is current at a time, the portal's own (app_id) by default or
 * a sub-app opened from it; each app has its own model, and a sub-app's build gives its name and
 * navigation flags.
 */
public class ZhiyueApplication extends Application {
	/**
	 * Sixty thousand milliseconds: the checker posts itself again one minute after each run.
	 */
	static final long NEW_MESSAGE_CHECK_PERIOD = 60 * 1000;

	SystemManagers systemManagers;
	UserSettings userSettings;
	final HtmlParserImpl htmlParserImpl = new HtmlParserImpl();
	String appId;
	/**
	 * Keyed by app id. Switching back to an app reuses its model, and nothing in this class ever
	 * removes an entry.
	 */
	final Map<String, ZhiyueModel> models = new HashMap<String, ZhiyueModel>();
	final Map<String, QQSession> qqSessions = new HashMap<String, QQSession>();
	final Map<String, DraftManager> draftManagers = new HashMap<String, DraftManager>();
	boolean appStartupSuccess;
	boolean appClipsExist;
	/**
	 * A type gets its list on the first add and keeps it even after it is emptied.
	 */
	final Map<BadgeRequestFactory.Type, List<BadgeRefreshable>> badges = new HashMap<BadgeRequestFactory.Type, List<BadgeRefreshable>>();
	/**
	 * Bound to the main looper, so the checker and the badge refreshes run on the UI thread
	 * whichever thread posts them.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	final Runnable newMessageChecker = new Runnable() {
		@Override
		public void run() {
			checkNewMessage();
			// Posting itself again after each check keeps the loop going until removeCallbacks
			// stops it.
			handler.postDelayed(this, NEW_MESSAGE_CHECK_PERIOD);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		systemManagers = new SystemManagers(this);
		userSettings = new UserSettings(this);
		// The id must be set before any model is asked for, since every per-app map is keyed on
		// it.
		reset2DefaultAppId();
		// Registered at creation so the activity tracking covers the first activity too.
		registerActivityLifecycleCallbacks(inUserActivityTracker);
	}

	public void reset2DefaultAppId() {
		appId = getString(R.string.app_id);
	}

	/**
	 * Makes the app with this id current.
	 */
	public void setAppId(String appId) {
		// Nothing is built here. The next getZhiyueModel, getQqSession or getDraftManager makes or
		// reuses the object for this id.
		this.appId = appId;
	}

	public boolean isSubApp() {
		// This is true for any id other than the portal's, including a null one.
		return !getString(R.string.app_id).equals(appId);
	}

	/**
	 * The model of the current app.
	 */
	public synchronized ZhiyueModel getZhiyueModel() {
		ZhiyueModel model = models.get(appId);
		if (model == null) {
			model = new ZhiyueModel(new ZhiyueApi(new ZhiyueService(appId, userSettings.getDeviceId()),
					systemManagers), userSettings, systemManagers, htmlParserImpl);
			models.put(appId, model);
		}
		return model;
	}

	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		return new ZhiyueScopedImageFetcher(this);
	}

	public SystemManagers getSystemManager() {
		return systemManagers;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public HtmlParserImpl getHtmlParserImpl() {
		return htmlParserImpl;
	}

	/**
	 * What the startup tells the server of this client: its version.
	 */
	public String appStartupArgs() {
		try {
			// Callers get null both when the package is not found and when it has no version name.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The current app's name: its build's, else this application's.
	 */
	public String getAppChName() {
		BuildParam build = getZhiyueModel().getBuildParam();
		return build != null ? build.getName() : getString(R.string.app_name);
	}

	public CardLink.ShowType getDefaultShowType() {
		return CardLink.ShowType.list;
	}

	public boolean isNav() {
		BuildParam build = getZhiyueModel().getBuildParam();
		return build != null && build.isNav();
	}

	public boolean isFixNav() {
		BuildParam build = getZhiyueModel().getBuildParam();
		return build != null && build.isFixNav();
	}

	public void setAppStartupSuccess(boolean appStartupSuccess) {
		this.appStartupSuccess = appStartupSuccess;
	}

	public void setAppclipsExist(boolean appClipsExist) {
		this.appClipsExist = appClipsExist;
	}

	/**
	 * Checks the current user's new messages now, then every minute until stopped.
	 */
	public void wakeUpNewMessageChecker() {
		// Removing first keeps at most one run pending, so repeated wake-ups never start parallel
		// loops. Posting with no delay makes the first check immediate.
		handler.removeCallbacks(newMessageChecker);
		handler.post(newMessageChecker);
	}

	public void stopNewMessageChecker() {
		handler.removeCallbacks(newMessageChecker);
	}

	/**
	 * Reloads the current user's badge counts and pushes their total to the counts badges.
	 */
	void checkNewMessage() {
		// The model and user are captured now, so a later switch of app or user does not change
		// whose counts this task reloads.
		final ZhiyueModel model = getZhiyueModel();
		final String userId = model.getUserId();
		// With no logged-in user nothing is checked, but the loop still posts itself again.
		if (userId != null) {
			new AsyncTask<Void, Void, AppCounts>() {
				@Override
				protected AppCounts doInBackground(Void... params) {
					try {
						return model.getAppCountsManager().reloadAppCounts(userId);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}

				@Override
				protected void onPostExecute(AppCounts counts) {
					if (counts != null) {
						BadgeRequestFactory.sendBadge(ZhiyueApplication.this, total(counts),
								BadgeRequestFactory.Type.counts);
					}
				}
			}.execute();
		}
	}

	/**
	 * Missing sections count as zero. For example, contrib 2+1+0, user 3+0+1 and tasks {4, 1} give
	 * 12.
	 */
	static int total(AppCounts counts) {
		int total = 0;
		if (counts.getContrib() != null) {
			total += counts.getContrib().getComment() + counts.getContrib().getReply() + counts.getContrib().getStar();
		}
		if (counts.getUser() != null) {
			total += counts.getUser().getComments() + counts.getUser().getMessages() + counts.getUser().getMsg();
		}
		if (counts.getTasks() != null) {
			for (int tasks : counts.getTasks().values()) {
				total += tasks;
			}
		}
		return total;
	}

	public void addBadgeUpdateRefreshable(BadgeRefreshable refreshable, BadgeRequestFactory.Type type) {
		// Adding the same refreshable twice keeps it twice, and it is then refreshed twice.
		if (!badges.containsKey(type)) {
			badges.put(type, new ArrayList<BadgeRefreshable>());
		}
		badges.get(type).add(refreshable);
	}

	public void removeBadgeUpdateRefreshable(BadgeRefreshable refreshable, BadgeRequestFactory.Type type) {
		// Removes one occurrence. An unknown type or refreshable changes nothing.
		if (badges.containsKey(type)) {
			badges.get(type).remove(refreshable);
		}
	}

	/**
	 * Shows the count on the badges of its type, on the main thread.
	 */
	public void updateBadge(final BadgeRequestFactory.Type type, final int count) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (badges.containsKey(type)) {
					// Iterates over a copy, so a refresh may add or remove badges without a
					// ConcurrentModificationException.
					for (BadgeRefreshable refreshable : new ArrayList<BadgeRefreshable>(badges.get(type))) {
						refreshable.refresh(count);
					}
				}
			}
		});
	}

	/**
	 * The current user changed (logged in or out, renamed): the previous user's liked articles and
	 * orders are dropped, and the user's counts are checked now, which refreshes the menus.
	 */
	public void onUserChanged() {
		// This clears only the current app's model; other apps' models keep their data.
		getZhiyueModel().getMyLikedManager().clear();
		getZhiyueModel().getOrderManagers().clear();
		wakeUpNewMessageChecker();
	}

	/**
	 * Whether the app has its own accounts (name and password) beside the other sites' sign-in.
	 */
	public boolean isVipSystem() {
		return getResources().getBoolean(R.bool.vip_system);
	}

	/**
	 * The QQ sign-in of the current app; null when its build has no QQ key.
	 */
	public synchronized QQSession getQqSession() {
		BuildParam build = getZhiyueModel().getBuildParam();
		// A missing or blank key returns before anything is cached, so such an app never holds a
		// session.
		if (build == null || StringUtils.isBlank(build.getQqKey())) {
			return null;
		}
		// One session per app id, kept once made, even if the build's key later changes.
		QQSession qqSession = qqSessions.get(appId);
		if (qqSession == null) {
			qqSession = new QQSession(this, build.getQqKey());
			qqSessions.put(appId, qqSession);
		}
		return qqSession;
	}

	/**
	 * The screen's size and density.
	 */
	public DisplayMetrics getDisplayMetrics() {
		return getSystemManager().getDisplayMetrics();
	}

	/**
	 * The screen the app's home is: the main frame.
	 */
	public Class<?> getCurMainActivity() {
		return MainFrameActivity.class;
	}

	/**
	 * The id of the current app.
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * The current app's WeChat key; blank when its build has none.
	 */
	public String getWxKey() {
		BuildParam build = getZhiyueModel().getBuildParam();
		return build != null ? build.getWxKey() : null;
	}

	/**
	 * The current app's QQ key; blank when its build has none.
	 */
	public String qqKey() {
		BuildParam build = getZhiyueModel().getBuildParam();
		return build != null ? build.getQqKey() : null;
	}

	MessageNotifyServiceImpl noticeService;
	/**
	 * Volatile because the main-thread lifecycle callbacks write it, while it may be read from
	 * other threads.
	 */
	volatile Activity inUserActivity;
	final ActivityLifecycleCallbacks inUserActivityTracker = new ActivityLifecycleCallbacks() {
		@Override
		public void onActivityResumed(Activity activity) {
			inUserActivity = activity;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// Clears only if the paused activity is the tracked one, so a late pause of an older
			// activity does not blank the one resumed after it.
			if (inUserActivity == activity) {
				inUserActivity = null;
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	/**
	 * The notices of the push messages; made on first use, on the main thread (a receiver's).
	 */
	public synchronized MessageNotifyServiceImpl getNoticeServiceImpl() {
		if (noticeService == null) {
			noticeService = new MessageNotifyServiceImpl(this, getUserSettings());
		}
		return noticeService;
	}

	/**
	 * Whether the pushes of an app are shown here: the portal's and the current app's.
	 */
	public boolean inchargeAppId(String appId) {
		// The parameter shadows the field; this.appId is the current app. The argument must not be
		// null.
		return appId.equals(this.appId) || appId.equals(getString(R.string.app_id));
	}

	public AppPackage getAppPackage() {
		return new AppPackage(this);
	}

	/**
	 * What the notices are posted from.
	 */
	public AppPackage getAppContext() {
		return getAppPackage();
	}

	/**
	 * The activity in front, the user's; null when the app is not in use.
	 */
	public Activity getInUserActivity() {
		return inUserActivity;
	}

	public boolean isAppInUse() {
		return inUserActivity != null;
	}

	/**
	 * Whether the chat in front is the chat (a user's or a group's) of this task id.
	 */
	public boolean isChattingWith(String taskId) {
		// Read once into a local, so the type check and the cast see the same activity.
		Activity activity = inUserActivity;
		return activity instanceof ChattingActivity && ((ChattingActivity) activity).isChattingWith(taskId);
	}

	/**
	 * The chat in front loads its messages again.
	 */
	public void onNewChattingMessage() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// This runs on the main thread, where the field is also written, so it cannot
				// change between the check and the cast.
				if (inUserActivity instanceof ChattingActivity) {
					((ChattingActivity) inUserActivity).load();
				}
			}
		});
	}

	/**
	 * One push service runs at a time and the other is stopped; the stand-in push services (no
	 * push service is contacted) run none, so there is none to stop.
	 */
	public void stopUnusedPush() {
	}

	/**
	 * The draft box of the current app, read from its file on first use.
	 */
	public synchronized DraftManager getDraftManager() {
		// One box per app id, kept in the files dir. For example, app "42" uses drafts_42.json.
		DraftManager draftManager = draftManagers.get(appId);
		if (draftManager == null) {
			draftManager = new DraftManager(new File(getFilesDir(), "drafts_" + appId + ".json"));
			draftManagers.put(appId, draftManager);
		}
		return draftManager;
	}
}
