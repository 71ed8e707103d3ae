package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.manager.AppClipManager;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.manager.AppResBuilder;
import com.dormevio.zhiyue.android.model.manager.ArticleManager;
import com.dormevio.zhiyue.android.model.manager.CardMetaBuilder;
import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.manager.CuttUserDataManager;
import com.dormevio.zhiyue.android.model.manager.MpMembersManager;
import com.dormevio.zhiyue.android.model.manager.MyLikedManager;
import com.dormevio.zhiyue.android.model.manager.OrderManagers;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.manager.SpManagers;
import com.dormevio.zhiyue.android.model.manager.UserFeedManager;
import com.dormevio.zhiyue.android.model.manager.UserFollowManager;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.message.UserMessages;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessages;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpException;

/**
 * The data of one app for its screens: each part is kept by a manager over the ZhiyueApi.
 */
public class ZhiyueModel {
	/**
	 * Passed to the one ArticleAbstractTransform that every builder below shares, so all summaries
	 * use this length.
	 */
	static final int SUMMARY_LENGTH = 60;
	/**
	 * 60 * 1000 = 60000 ms, one minute: both the first delay of the log poster and its period.
	 */
	static final long POST_PERIOD = 60 * 1000;

	final ZhiyueApi api;
	final SystemManagers systemManagers;
	final PortalAppsManager portalAppsManager;
	final AppClipManager appClipManager;
	final UserManager userManager;
	final AppCountsManager appCountsManager;
	final ArticleManager articleManager;
	final ClipManager clipManager;
	final UserFeedManager userFeedManager;
	final MyLikedManager myLikedManager;
	final CuttUserDataManager cuttUserDataManager;
	final UserFollowManager userFollowManager;
	final SpManagers spManagers;
	final MpMembersManager mpMembersManager;
	final OrderManagers orderManagers;
	final HtmlParserImpl htmlParserImpl;
	/**
	 * A field initializer runs before the constructor body, so every manager built there gets this
	 * same instance.
	 */
	final ArticleAbstractTransform articleAbstractTransform = new ArticleAbstractTransform(SUMMARY_LENGTH);
	BuildParam buildParam;
	/**
	 * Replaced only by a successful startup that carries resources; a startup without them keeps
	 * the previous one.
	 */
	AppResource appResource;
	/**
	 * Guarded by this: log adds under the lock, and tryPost copies and removes under it.
	 */
	final List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
	/**
	 * Created by the first log and cleared by stopBackgroundPost; a later log starts a new one.
	 */
	Timer backgroundPoster;

	public ZhiyueModel(ZhiyueApi api, UserSettings userSettings, SystemManagers systemManagers,
			HtmlParserImpl htmlParserImpl) {
		this.api = api;
		this.systemManagers = systemManagers;
		this.htmlParserImpl = htmlParserImpl;
		// Managers are built in dependency order, each taking only ones assigned above it; as the
		// fields are final, moving one above what it takes fails to compile.
		portalAppsManager = new PortalAppsManager(api);
		appClipManager = new AppClipManager();
		userManager = new UserManager(api, userSettings, appClipManager);
		appCountsManager = new AppCountsManager(api, userSettings);
		articleManager = new ArticleManager();
		// Screen width in pixels at construction; the managers keep this int, so a later rotation
		// does not change what they got.
		int width = getMaxArticleImageWidth();
		clipManager = new ClipManager(api, appCountsManager, userManager, appClipManager, articleManager,
				articleAbstractTransform, htmlParserImpl, width);
		userFeedManager = new UserFeedManager(api, appClipManager, clipManager, articleManager,
				articleAbstractTransform, htmlParserImpl, width, true);
		// Shared by myLikedManager and cuttUserDataManager and not kept as a field.
		CardMetaBuilder cardMetaBuilder = new CardMetaBuilder(articleManager, appClipManager, clipManager,
				articleAbstractTransform, htmlParserImpl, width);
		myLikedManager = new MyLikedManager(api, userManager, articleManager, cardMetaBuilder, true);
		cuttUserDataManager = new CuttUserDataManager(api, cardMetaBuilder, true);
		userFollowManager = new UserFollowManager(api, appClipManager);
		spManagers = new SpManagers(api);
		mpMembersManager = new MpMembersManager(api);
		orderManagers = new OrderManagers(api, userManager, userSettings);
	}

	public PortalAppsManager getPortalAppsManager() {
		return portalAppsManager;
	}

	public User getUser() {
		return userManager.getUser();
	}

	public String getUserId() {
		return userManager.getUserId();
	}

	/**
	 * The app's navigation clips; null before the startup gave them.
	 */
	public ClipMetaList getAppClips() {
		return appClipManager.getAppClips();
	}

	/**
	 * The build of this app; null until queryBuildParam has loaded it.
	 */
	public BuildParam getBuildParam() {
		return buildParam;
	}

	public BuildParam queryBuildParam() throws HttpException, DataParserException {
		// An exception leaves the previous buildParam in place, since the assignment never
		// happens.
		buildParam = api.getBuildParam();
		return buildParam;
	}

	/**
	 * Starts the app on the server: its resources, then the current user with the app's clips.
	 * Null when the server refuses the startup.
	 */
	public AppStartup appStartup(String version, boolean nav, boolean fixNav) throws Exception {
		AppStartup appStartup = api.appStartup(version);
		// A null answer and a non-zero result both give null; the refusal's message is not passed
		// on.
		if (appStartup == null || appStartup.getResult() != 0) {
			return null;
		}
		if (appStartup.getResource() != null) {
			// Built with the screen width read now, not the one the managers got.
			appResource = new AppResBuilder(articleAbstractTransform, htmlParserImpl,
					getMaxArticleImageWidth()).build(appStartup.getResource());
		}
		// REMOTE_FIRST lets a stored user stand in when the server cannot be reached. Any other
		// failure throws out of appStartup after appResource has already been replaced.
		userManager.queryUser(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, nav, fixNav);
		return appStartup;
	}

	/**
	 * The splash and headlines of the last startup, or null.
	 */
	public AppResource getAppResource() {
		return appResource;
	}

	public int getMaxArticleImageWidth() {
		// The same value as getMaxWidthPixels.
		return systemManagers.getDisplayMetrics().widthPixels;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public AppCountsManager getAppCountsManager() {
		return appCountsManager;
	}

	public ArticleManager getArticleManager() {
		return articleManager;
	}

	public ClipManager getClipManager() {
		return clipManager;
	}

	public UserFeedManager getUserFeedManager() {
		return userFeedManager;
	}

	public MyLikedManager getMyLikedManager() {
		return myLikedManager;
	}

	public CuttUserDataManager getCuttUserDataManager() {
		return cuttUserDataManager;
	}

	public UserFollowManager getUserFollowManager() {
		return userFollowManager;
	}

	/**
	 * Renames the current user on the server.
	 */
	public ResultMessage updateUserName(String name) throws Exception {
		return api.updateUserName(name);
	}

	/**
	 * Stores the user's description on the server, then on the current user.
	 */
	public ActionMessage updateUserDesc(String desc) throws Exception {
		ActionMessage message = api.updateUserDesc(desc);
		// The local user changes only after the server accepts; with no user loaded only the
		// server changes.
		if (message.getCode() == 0 && getUser() != null) {
			getUser().setDesc(desc);
		}
		return message;
	}

	/**
	 * Makes the uploaded image the user's avatar on the server, then on the current user.
	 */
	public ActionMessage updateUserAvatar(String imageId) throws Exception {
		ActionMessage message = api.updateUserAvatar(imageId);
		if (message.getCode() == 0 && getUser() != null) {
			// The avatar becomes the uploaded image's id, as uploadImage answered it.
			getUser().setAvatar(imageId);
		}
		return message;
	}

	/**
	 * A page of the user's messages of a type ("-1": all, "3": comments).
	 */
	public UserMessages getUserMessages(String userId, String type, String next,
			ContentProviderTemplateMethod.ExcuteType excuteType) throws Exception {
		return api.getUserMessages(userId, type, next, excuteType);
	}

	/**
	 * Answers a comment of the article.
	 */
	public ActionMessage replyComment(String articleId, String commentId, String text) throws Exception {
		return api.replyComment(articleId, commentId, text);
	}

	/**
	 * A page of the comments a user wrote.
	 */
	public CommentMessages getUserComments(String userId, String next) throws Exception {
		return api.getUserComments(userId, next);
	}

	/**
	 * The current user no longer sees that user's posts and messages.
	 */
	public ActionMessage blockUser(String userId) throws Exception {
		return api.blockUser(userId);
	}

	public ActionMessage unblockUser(String userId) throws Exception {
		return api.unblockUser(userId);
	}

	/**
	 * The messages of the current user's chat (with a user: the user's id; of a group: its id),
	 * oldest first.
	 */
	public List<ChattingMessage> getChattingMessages(String taskId) throws Exception {
		return api.getChattingMessages(taskId);
	}

	public ActionMessage sendChattingText(String taskId, String text) throws Exception {
		return api.sendChattingText(taskId, text);
	}

	/**
	 * The current user's chats, newest first, then the groups to join.
	 */
	public List<ChattingTask> getChattingTasks() throws Exception {
		return api.getChattingTasks();
	}

	public MpMembersManager getMpMembersManager() {
		return mpMembersManager;
	}

	public GroupMeta mpGroup(String groupId) throws Exception {
		return api.mpGroup(groupId);
	}

	/**
	 * The current user joins the group.
	 */
	public ActionMessage mpApply(String groupId) throws Exception {
		return api.mpApply(groupId);
	}

	/**
	 * The chat leaves the current user's list, its messages too (type: a TaskType ordinal).
	 */
	public ActionMessage mpDelete(String taskId, String type) throws Exception {
		return api.mpDelete(taskId, type);
	}

	/**
	 * The chat's messages so far are gone for the current user.
	 */
	public ActionMessage mpClear(String taskId) throws Exception {
		return api.mpClear(taskId);
	}

	/**
	 * The message is gone for the current user.
	 */
	public ActionMessage mpRemove(String msgId) throws Exception {
		return api.mpRemove(msgId);
	}

	/**
	 * Whether the group's messages are pushed to the current user ("1") or not ("0").
	 */
	public ActionMessage mpSetPush(String taskId, String on) throws Exception {
		return api.mpSetPush(taskId, on);
	}

	/**
	 * Likes the article on the server, then counts it and adds it to the liked list.
	 */
	public ActionMessage likeArticle(Article article) throws Exception {
		ActionMessage message = api.likeArticle(article.getId());
		if (message.getCode() == 0) {
			// Local state changes only when the server accepts; the article's flag is set before
			// the liked list is updated.
			article.setLiked(true);
			myLikedManager.likeArticle(article);
		}
		return message;
	}

	public ActionMessage unlikeArticle(Article article) throws Exception {
		ActionMessage message = api.unlikeArticle(article.getId());
		if (message.getCode() == 0) {
			article.setLiked(false);
			// The server call takes the article's id, but the liked list drops it by its item id.
			myLikedManager.cancelLikeArticle(article.getItemId());
		}
		return message;
	}

	public ActionMessage commitUserShow(String type, String id) throws Exception {
		return api.commitUserShow(type, id);
	}

	/**
	 * Queues an event; the queue is posted to the server by the background poster every minute,
	 * or by tryPost.
	 */
	public synchronized void log(LoggerProvider.Type type, LoggerProvider.Action action, String id,
			LoggerProvider.Target target, LoggerProvider.Result result) {
		// LinkedHashMap keeps the keys in insertion order for whoever iterates the event.
		Map<String, String> event = new LinkedHashMap<String, String>();
		// String.valueOf turns a null enum into "null" instead of throwing; id is stored as given,
		// null included.
		event.put("type", String.valueOf(type));
		event.put("action", String.valueOf(action));
		event.put("id", id);
		event.put("target", String.valueOf(target));
		event.put("result", String.valueOf(result));
		// Milliseconds since the epoch, as text.
		event.put("time", "" + System.currentTimeMillis());
		logs.add(event);
		if (backgroundPoster == null) {
			// Timer(true) runs on a daemon thread, so it never keeps the process alive; the first
			// post comes a minute after the first event.
			backgroundPoster = new Timer(true);
			backgroundPoster.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						tryPost();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, POST_PERIOD, POST_PERIOD);
		}
	}

	/**
	 * Posts the queued events; they stay queued when the post fails.
	 */
	public void tryPost() throws Exception {
		List<Map<String, String>> events;
		// Copy under the lock and post outside it, so log is not blocked during the request.
		synchronized (this) {
			if (logs.isEmpty()) {
				return;
			}
			events = new ArrayList<Map<String, String>>(logs);
		}
		// A non-zero answer keeps every event queued; an exception propagates, and the timer task
		// catches it.
		if (api.postLog(JsonWriter.writeValue(events)).getCode() == 0) {
			synchronized (this) {
				// Removing only the copy keeps the events logged during the post for the next one.
				logs.removeAll(events);
			}
		}
	}

	public synchronized void stopBackgroundPost() {
		if (backgroundPoster != null) {
			// Cancelling stops only the timer: queued events stay, and the next log starts a new
			// timer.
			backgroundPoster.cancel();
			backgroundPoster = null;
		}
	}

	/**
	 * The width of the screen in pixels.
	 */
	public int getMaxWidthPixels() {
		return systemManagers.getDisplayMetrics().widthPixels;
	}

	/**
	 * The service catalogue: its categories, their items and the liked items.
	 */
	public SpManagers getSpManagers() {
		return spManagers;
	}

	/**
	 * Reports a tap: a service's phone ("sp"), a phone number ("tel") or a link ("url") in an
	 * article.
	 */
	public ActionMessage commitUserClick(String type, String num, String articleId, String imageId)
			throws Exception {
		return api.commitUserClick(type, num, articleId, imageId);
	}

	/**
	 * No user yet, or a guest.
	 */
	public boolean isUserAnonymous() {
		User user = getUser();
		// A missing user counts as anonymous.
		return user == null || user.isAnonymous();
	}

	public Vendors getVendors() {
		return userManager.getVendors();
	}

	/**
	 * Sends an SMS code to the phone: type 0 to register it, 1 to bind it to the user, 2 to reset
	 * its password.
	 */
	public ActionMessage memberSendSms(int type, String phone) throws Exception {
		return api.memberSendSms(type, phone);
	}

	public ActionMessage memberVerify(String phone, String code) throws Exception {
		return api.memberVerify(phone, code);
	}

	/**
	 * Registers the account on the server, which logs this device in as it; then the new user is
	 * loaded.
	 */
	public AppStartup memberCreate(String phone, String nick, String password, String code, String avatar,
			boolean navi, boolean fixNav) throws Exception {
		AppStartup appStartup = api.memberCreate(phone, nick, password, code, avatar);
		if (appStartup != null && appStartup.getResult() == 0) {
			// REMOTE has no fallback, so a failed fetch throws instead of returning the user
			// stored before registering.
			userManager.queryUser(ContentProviderTemplateMethod.ExcuteType.REMOTE, navi, fixNav);
		}
		return appStartup;
	}

	/**
	 * Logs this device in as the account with that name or phone on the server.
	 */
	public ActionMessage memberLogin(String name, String password) throws Exception {
		// The current user is not reloaded here, unlike in memberCreate and memberBind.
		return api.memberLogin(name, password);
	}

	/**
	 * Logs this device out on the server: it becomes a new guest.
	 */
	public ActionMessage memberLogout() throws Exception {
		// The current user is not reloaded here either.
		return api.memberLogout();
	}

	public ActionMessage memberSetPwd(String phone, String code, String password) throws Exception {
		return api.memberSetPwd(phone, code, password);
	}

	public ActionMessage memberChgPwd(String old, String password) throws Exception {
		return api.memberChgPwd(old, password);
	}

	/**
	 * Binds the phone, with a password, to the current user; then the user is loaded again.
	 */
	public ActionMessage memberBind(String phone, String nick, String password, String code, boolean navi,
			boolean fixNav) throws Exception {
		ActionMessage message = api.memberBind(phone, nick, password, code);
		// A null answer counts as failure and is returned as it is.
		if (message != null && message.getCode() == 0) {
			userManager.queryUser(ContentProviderTemplateMethod.ExcuteType.REMOTE, navi, fixNav);
		}
		return message;
	}

	/**
	 * Binds another site's account to this device's user on the server; the user it answers
	 * becomes current.
	 */
	public User userBind(String type, String userId, String openId, String tokens, String expireTime)
			throws Exception {
		return userManager.userBind(type, userId, openId, tokens, expireTime);
	}

	public ImageInfo uploadImage(File image) throws Exception {
		return api.uploadImage(image);
	}

	// The community: its posts and the blocked users, the likes of posts and their news; shares

	ContribManagers contribManagers;

	public synchronized ContribManagers getContribManagers() {
		// Built on first use under the model's lock, the same one log takes, with the screen width
		// at that moment.
		if (contribManagers == null) {
			contribManagers = new ContribManagers(api, userManager, getMaxArticleImageWidth());
		}
		return contribManagers;
	}

	public ActionMessage likeContrib(String contribId) throws Exception {
		return api.likeContrib(contribId);
	}

	public ActionMessage unlikeContrib(String contribId) throws Exception {
		return api.unlikeContrib(contribId);
	}

	/**
	 * A page of the news on the user's posts; the first page marks them read.
	 */
	public UserMessages getContribMessages(String next) throws Exception {
		return api.getContribMessages(next);
	}

	/**
	 * Posts the share to the sites targets names ("id," each), which the user has bound.
	 */
	public ActionMessage shareToSns(String articleId, String targets, String text, String imageId)
			throws Exception {
		return api.shareToSns(articleId, targets, text, imageId);
	}

	/**
	 * The orders: their types, the user's defined orders, products, likes and placed orders.
	 */
	public OrderManagers getOrderManagers() {
		return orderManagers;
	}

	/**
	 * One order item as the server has it now.
	 */
	public OrderItemMeta getOrderItem(String itemId) throws Exception {
		return api.getOrderItem(itemId);
	}

	/**
	 * The JSON of an article as the server has it now.
	 */
	public String getArticleContent(String articleId) throws Exception {
		return api.getArticleContent(articleId);
	}

	/**
	 * Gives the server this device's push id; type names the push service ("1", or null for the
	 * other one).
	 */
	public ActionMessage commitToken(String token, String type) throws Exception {
		return api.commitToken(token, type);
	}

	/**
	 * Posts an article (a contribution) to the clip: its HTML content, first picture, title and place;
	 * with useContact 1 the user's contact goes with it.
	 */
	public ActionMessage postArticle(String content, String imageId, String type, String title, String note,
			String loc, String clipId, int useContact) throws HttpException, DataParserException {
		return api.postArticle(content, imageId, type, title, note, loc, clipId, useContact);
	}
}
