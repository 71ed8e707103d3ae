/*
 * Serves the app's model with server content as typed meta objects. Most calls send one request
 * through ZhiyueService and either read the JSON answer with JsonParser.getValueEx or pass on the
 * ActionMessage the service already parsed. Follow and unfollow go through a UserFollowProvider
 * built around the same service. Reads that can be cached go through load. It hands a
 * ContentProviderTemplateMethod the hooks to fetch, parse, store and read the text, and that
 * template's execute uses the ExcuteType to decide which hooks run. Cached text lives in one file
 * per key, in a folder per kind under the app cache dir and app id. updateSpStatus and
 * updateSpItemList write the same files that the status and item reads use.
 */
package com.dormevio.zhiyue.android.api;

import android.util.Base64;

import com.dormevio.zhiyue.android.api.io.disk.DiskStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.UserFollowProvider;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUsers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.message.UserMessages;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessages;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.model.meta.sp.SpCats;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The server's content for the model: requests go through the service, and cached content through
 * a disk store under the app cache dir in the order the ExcuteType gives.
 */
public class ZhiyueApi {
	/**
	 * Sends every request, and its app id names the cache folder in storage.
	 */
	final ZhiyueService zhiyueService;
	/**
	 * Gives the app cache dir used by storage, and is handed to each ContentProviderTemplateMethod
	 * built in load.
	 */
	final SystemManagers systemManagers;
	final UserFollowProvider userFollowProvider;

	public ZhiyueApi(ZhiyueService zhiyueService, SystemManagers systemManagers) {
		this.zhiyueService = zhiyueService;
		this.systemManagers = systemManagers;
		// The provider is built from the same managers and service, so follow calls go out with
		// this instance's app and device ids.
		this.userFollowProvider = new UserFollowProvider(systemManagers, zhiyueService);
	}

	public PortalAll getPortalAll(ContentProviderTemplateMethod.ExcuteType excuteType)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		// Cached as the file all in the portal folder. The fetch only runs when execute calls
		// getContentFromInternet, since load reaches the fetcher through no other hook.
		return load(excuteType, "portal", "all", PortalAll.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getPortalAllContent();
			}
		});
	}

	public BuildParam getBuildParam() throws HttpException, DataParserException {
		// Not cached: each call makes a fresh request and nothing is stored.
		return JsonParser.getValueEx(zhiyueService.getBuildParamContent(), BuildParam.class);
	}

	public AppStartup appStartup(String version) throws HttpException, DataParserException {
		return JsonParser.getValueEx(zhiyueService.getAppStartupContent(version), AppStartup.class);
	}

	public AppCounts getAppCounts(String lastChatTime) throws HttpException, DataParserException {
		return JsonParser.getValueEx(zhiyueService.getAppCountsContent(lastChatTime), AppCounts.class);
	}

	public VoUserMe userMe(ContentProviderTemplateMethod.ExcuteType excuteType) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		// The current user is stored as user/me, in the same folder where getUser names files by
		// user id, so a user id of "me" would share this file.
		return load(excuteType, "user", "me", VoUserMe.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getUserMeContent();
			}
		});
	}

	public VoUserMe getUser(final String userId, ContentProviderTemplateMethod.ExcuteType excuteType)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		// Each user gets a file of its own, user/<userId>. The fetcher closes over userId, which
		// is why the parameter is final.
		return load(excuteType, "user", userId, VoUserMe.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getUserContent(userId);
			}
		});
	}

	public BindUser userBind(String provider, String user, String openId, String token, String expireTime)
			throws HttpException, DataParserException {
		// The third-party account's ids, token and expiry are sent once, and the answer is read as
		// BindUser without touching the store.
		return JsonParser.getValueEx(zhiyueService.userBind(provider, user, openId, token, expireTime),
				BindUser.class);
	}

	/**
	 * The contact of this device while no user is logged in.
	 */
	public Contact contactGet() throws HttpException, DataParserException, IOException,
			NetworkUnusableException {
		// Passes null as the user id and skips load, so nothing in the contact folder is read or
		// written.
		return JsonParser.getValueEx(zhiyueService.getContactContent(null), Contact.class);
	}

	public Contact contactGet(final String userId, ContentProviderTemplateMethod.ExcuteType excuteType)
			throws HttpException, DataParserException, IOException, NetworkUnusableException {
		// Stored as contact/<userId>, which the no-argument form leaves alone.
		return load(excuteType, "contact", userId, Contact.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getContactContent(userId);
			}
		});
	}

	public Contact contactUpdate(String name, String address, String phone) throws HttpException,
			DataParserException, IOException, NetworkUnusableException, JsonFormaterException {
		// Only the parsed answer is returned. The contact/<userId> file is not rewritten here.
		return JsonParser.getValueEx(zhiyueService.contactUpdate(name, address, phone), Contact.class);
	}

	public VoUserFeeds getUserFeeds(final String next, ContentProviderTemplateMethod.ExcuteType excuteType)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// next is not part of the key, so every page of the feed shares the one file feed/user.
		// Which page is in that file depends on the ExcuteType the callers pass.
		return load(excuteType, "feed", "user", VoUserFeeds.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getUserFeedsContent(next);
			}
		});
	}

	public ClipItemPage getMyLiked(final String userId, final String next,
			ContentProviderTemplateMethod.ExcuteType excuteType) throws NetworkUnusableException,
			IOException, HttpException, DataParserException {
		// Stored as liked/<userId>. next only shapes the request, so all pages for one user share
		// that file.
		return load(excuteType, "liked", userId, ClipItemPage.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getUserLikedContent(userId, next);
			}
		});
	}

	public ClipItemPage getUserLiked(String userId, String next,
			ContentProviderTemplateMethod.ExcuteType excuteType) throws NetworkUnusableException,
			IOException, HttpException, DataParserException {
		// Uses the same request and the same liked/<userId> file as getMyLiked.
		return getMyLiked(userId, next, excuteType);
	}

	public ClipItemPage getUserCommentArticles(final String userId, final String next,
			ContentProviderTemplateMethod.ExcuteType excuteType) throws NetworkUnusableException,
			IOException, HttpException, DataParserException {
		// Stored as usercommented/<userId>. next is again left out of the key.
		return load(excuteType, "usercommented", userId, ClipItemPage.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getUserCommentedContent(userId, next);
			}
		});
	}

	public ClipItemPage getClipItems(final String clipId, final String next,
			ContentProviderTemplateMethod.ExcuteType excuteType) throws NetworkUnusableException,
			IOException, HttpException, DataParserException {
		// Stored per clip as clip/<clipId>. The fetcher sends next along with the clip id.
		return load(excuteType, "clip", clipId, ClipItemPage.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getClipItemsContent(clipId, next);
			}
		});
	}

	public List<ArticleComment> getArticleComments(String articleId, String next)
			throws DataParserException, HttpException {
		// Arrays.asList gives a fixed-size list backed by the parsed array, so add and remove on
		// it throw UnsupportedOperationException. It is not cached.
		return Arrays.asList(JsonParser.getValueEx(zhiyueService.getArticleCommentsContent(articleId, next),
				ArticleComment[].class));
	}

	public ActionMessage likeArticle(String articleId) throws DataParserException, HttpException {
		// The service posts the action and parses the ActionMessage itself, so this and the other
		// calls here that return its ActionMessage unchanged do no parsing.
		return zhiyueService.likeArticle(articleId);
	}

	public ActionMessage unlikeArticle(String articleId) throws DataParserException, HttpException {
		return zhiyueService.unlikeArticle(articleId);
	}

	public ActionMessage userFollow(String type, String targetId) throws DataParserException, HttpException {
		// Goes through userFollowProvider rather than straight to the service, unlike the like and
		// block calls.
		return userFollowProvider.userFollow(type, targetId);
	}

	public ActionMessage userUnFollow(String type, String targetId) throws DataParserException,
			HttpException {
		return userFollowProvider.userUnFollow(type, targetId);
	}

	public UserFollowMetaList getUserFollowMetaList(String userId,
			ContentProviderTemplateMethod.ExcuteType excuteType) throws HttpException, IOException,
			DataParserException, NetworkUnusableException {
		// A new UserFollowMetaList is filled with the provider's entries, so callers always get
		// that type whatever collection the provider hands back.
		UserFollowMetaList list = new UserFollowMetaList();
		list.addAll(userFollowProvider.getUserFollowMetaList(userId, excuteType));
		return list;
	}

	public ResultMessage updateUserName(String name) throws DataParserException, HttpException {
		// The name answer is parsed here as a ResultMessage, while updateUserDesc gets an
		// ActionMessage parsed inside the service.
		return JsonParser.getValueEx(zhiyueService.updateUserName(name), ResultMessage.class);
	}

	public ActionMessage updateUserDesc(String desc) throws DataParserException, HttpException {
		return zhiyueService.updateUserDesc(desc);
	}

	public ActionMessage updateUserAvatar(String imageId) throws DataParserException, HttpException {
		return zhiyueService.updateUserAvatar(imageId);
	}

	/**
	 * A page of the user's messages of a type; the store keeps the first page of each type.
	 */
	public UserMessages getUserMessages(String userId, final String type, final String next,
			ContentProviderTemplateMethod.ExcuteType excuteType) throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// The key joins userId and type. For user 42 and a type named reply, the file is
		// messages/42-reply and the template's file type is messages-42-reply. next is left out,
		// so each type's pages share one file.
		return load(excuteType, "messages", userId + "-" + type, UserMessages.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getUserMessagesContent(type, next);
			}
		});
	}

	public ActionMessage replyComment(String articleId, String commentId, String text) throws DataParserException,
			HttpException {
		return zhiyueService.replyComment(articleId, commentId, text);
	}

	public CommentMessages getUserComments(String userId, String next) throws DataParserException, HttpException {
		return JsonParser.getValueEx(zhiyueService.getUserCommentsContent(userId, next), CommentMessages.class);
	}

	public ActionMessage blockUser(String userId) throws DataParserException, HttpException {
		return zhiyueService.blockUser(userId);
	}

	public ActionMessage unblockUser(String userId) throws DataParserException, HttpException {
		return zhiyueService.unblockUser(userId);
	}

	public List<ChattingMessage> getChattingMessages(String taskId) throws DataParserException, HttpException {
		// A fixed-size list over the parsed array, as in getArticleComments, and not cached.
		return Arrays.asList(JsonParser.getValueEx(zhiyueService.getChattingMessagesContent(taskId),
				ChattingMessage[].class));
	}

	public ActionMessage sendChattingText(String taskId, String text) throws DataParserException, HttpException {
		return zhiyueService.sendChattingText(taskId, text);
	}

	public List<ChattingTask> getChattingTasks() throws DataParserException, HttpException {
		return Arrays.asList(JsonParser.getValueEx(zhiyueService.getChattingTasksContent(), ChattingTask[].class));
	}

	public DiscoverUsers getMpMembers(String groupId, String next, String size) throws DataParserException,
			HttpException {
		// next and size are passed on as text, as the service takes them.
		return JsonParser.getValueEx(zhiyueService.getMpMembersContent(groupId, next, size), DiscoverUsers.class);
	}

	public GroupMeta mpGroup(String groupId) throws DataParserException, HttpException {
		return JsonParser.getValueEx(zhiyueService.getMpGroupContent(groupId), GroupMeta.class);
	}

	public ActionMessage mpApply(String groupId) throws DataParserException, HttpException {
		return zhiyueService.mpApply(groupId);
	}

	public ActionMessage mpDelete(String taskId, String type) throws DataParserException, HttpException {
		return zhiyueService.mpDelete(taskId, type);
	}

	public ActionMessage mpClear(String taskId) throws DataParserException, HttpException {
		return zhiyueService.mpClear(taskId);
	}

	public ActionMessage mpRemove(String msgId) throws DataParserException, HttpException {
		return zhiyueService.mpRemove(msgId);
	}

	public ActionMessage mpSetPush(String taskId, String on) throws DataParserException, HttpException {
		return zhiyueService.mpSetPush(taskId, on);
	}

	/**
	 * A page of the community's posts of a kind; the store keeps the first page of each kind (and
	 * user).
	 */
	public ContribWithUserBvo getContribs(final ContribProvider.ContribType type, final String userId,
			final String next, ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		// Only the first page (next null) follows the caller's ExcuteType. Any later page is
		// forced to REMOTE_ONLY because the key <type name>-<userId> has no next, so a stored read
		// would return the first page's file. A null userId gives the key <type name>-null.
		return load(next == null ? excuteType : ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, "contrib",
				type.name() + "-" + userId, ContribWithUserBvo.class, new Fetcher() {
					@Override
					public String fetch() throws HttpException {
						return zhiyueService.getContribsContent(type.name(), userId, next);
					}
				});
	}

	public ActionMessage commitUserShow(String type, String id) throws DataParserException, HttpException {
		return zhiyueService.commitUserShow(type, id);
	}

	public ActionMessage postLog(String events) throws DataParserException, HttpException {
		return zhiyueService.postLog(events);
	}

	public ActionMessage memberSendSms(int type, String phone) throws DataParserException, HttpException {
		return zhiyueService.memberSendSms(type, phone);
	}

	public ActionMessage memberVerify(String phone, String code) throws DataParserException, HttpException {
		return zhiyueService.memberVerify(phone, code);
	}

	public AppStartup memberCreate(String phone, String name, String password, String code, String avatar)
			throws DataParserException, HttpException {
		// The create answer is read as AppStartup, the same type appStartup returns, rather than
		// as an ActionMessage.
		return JsonParser.getValueEx(zhiyueService.memberCreate(phone, name, password, code, avatar),
				AppStartup.class);
	}

	public ActionMessage memberLogin(String name, String password) throws DataParserException, HttpException {
		return zhiyueService.memberLogin(name, password);
	}

	public ActionMessage memberLogout() throws DataParserException, HttpException {
		return zhiyueService.memberLogout();
	}

	public ActionMessage memberSetPwd(String phone, String code, String password) throws DataParserException,
			HttpException {
		return zhiyueService.memberSetPwd(phone, code, password);
	}

	public ActionMessage memberChgPwd(String old, String password) throws DataParserException, HttpException {
		return zhiyueService.memberChgPwd(old, password);
	}

	public ActionMessage memberBind(String phone, String name, String password, String code)
			throws DataParserException, HttpException {
		return zhiyueService.memberBind(phone, name, password, code);
	}

	public ImageInfo uploadImage(File image) throws IOException, DataParserException, HttpException {
		// The whole file is read into memory before the request.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileUtils.copy(new FileInputStream(image), bytes);
		// NO_WRAP keeps line breaks out of the Base64 text that becomes a form value. Base64 turns
		// every 3 bytes into 4 characters, so a 300000-byte picture becomes a 400000-character
		// string before form encoding.
		return JsonParser.getValueEx(zhiyueService.uploadImage(Base64.encodeToString(bytes.toByteArray(),
				Base64.NO_WRAP)), ImageInfo.class);
	}

	public ActionMessage likeContrib(String contribId) throws DataParserException, HttpException {
		return zhiyueService.likeContrib(contribId);
	}

	public ActionMessage unlikeContrib(String contribId) throws DataParserException, HttpException {
		return zhiyueService.unlikeContrib(contribId);
	}

	/**
	 * A page of the news on the user's posts (likes).
	 */
	public UserMessages getContribMessages(String next) throws DataParserException, HttpException {
		// Read as UserMessages, the type getUserMessages uses, but never stored.
		return JsonParser.getValueEx(zhiyueService.getContribMessagesContent(next), UserMessages.class);
	}

	/**
	 * A page of the users the current user (userId) blocks; the store keeps the first page.
	 */
	public BlockedUsers getBlockedUsers(String userId, final String next,
			ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// As in getContribs, later pages bypass the store by forcing REMOTE_ONLY, because the key
		// blocks/<userId> has no next. userId only names the file: the fetcher sends next alone.
		return load(next == null ? excuteType : ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, "blocks",
				userId, BlockedUsers.class, new Fetcher() {
					@Override
					public String fetch() throws HttpException {
						return zhiyueService.getBlockedUsersContent(next);
					}
				});
	}

	public ActionMessage shareToSns(String articleId, String targets, String text, String imageId)
			throws DataParserException, HttpException {
		return zhiyueService.shareToSns(articleId, targets, text, imageId);
	}

	/**
	 * The single remote step load needs. Each caller passes an anonymous class that closes over
	 * its final arguments, so load itself knows nothing about the request.
	 */
	interface Fetcher {
		String fetch() throws HttpException;
	}

	/**
	 * Loads the content that fetcher gets, stored as file key in the app's folder dir.
	 */
	<T> T load(ContentProviderTemplateMethod.ExcuteType excuteType, final String dir, final String key,
			final Class<T> cls, final Fetcher fetcher) throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// Made once before the template, so every hook below reads and writes the same dir folder.
		// The folder is created by getRootDir on each store or read.
		final DiskStorage storage = storage(dir);
		// load only supplies the five hooks. execute(excuteType) decides which of them run and in
		// what order, and its result or exception is what load returns.
		return new ContentProviderTemplateMethod<T>(systemManagers) {
			@Override
			protected T parseContent(String content) throws DataParserException {
				// One parse serves text from both the store and the internet. Files written by
				// updateSpStatus and updateSpItemList must therefore be JSON that cls can read.
				return JsonParser.getValueEx(content, cls);
			}

			@Override
			protected String getFileType() {
				// dir and key joined by a dash, e.g. spitems-liked for getSpLikedList. The file on
				// disk is just key inside the dir folder.
				return dir + "-" + key;
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(key, content);
			}

			@Override
			protected String getContentFromInternet() throws HttpException {
				return fetcher.fetch();
			}

			@Override
			protected String readContentFromStore() throws IOException {
				// DiskStorage.read gives null when no file exists under key, and that null is what
				// execute receives as the stored content.
				return storage.read(key);
			}
		}.execute(excuteType);
	}

	/**
	 * The key under which the liked services are stored beside the categories' items.
	 */
	public static final String SP_LIKED = "liked";

	public SpCatList getSpCats(ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		SpCats cats = load(excuteType, "sp", "cats", SpCats.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getSpCatsContent();
			}
		});
		// A null from load is passed on as null instead of being wrapped in a SpCatList.
		return cats == null ? null : new SpCatList(cats);
	}

	/**
	 * A page of a category's services; the store keeps the category's first page.
	 */
	public SpItemList getSpItemList(ContentProviderTemplateMethod.ExcuteType excuteType, final String catId,
			final String next) throws NetworkUnusableException, IOException, DataParserException, HttpException {
		// Same spitems/<catId> file that updateSpItemList writes, so a local update is what the
		// next stored read returns. next is not part of the key.
		return load(excuteType, "spitems", catId, SpItemList.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getSpItemsContent(catId, next);
			}
		});
	}

	public SpItemList getSpLikedList(ContentProviderTemplateMethod.ExcuteType excuteType, final String next)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// SP_LIKED is a key in the spitems folder next to the category ids, so a category whose id
		// is "liked" would share this file.
		return load(excuteType, "spitems", SP_LIKED, SpItemList.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getSpLikedContent(next);
			}
		});
	}

	/**
	 * The like status ("1" liked, "0" not) of each id, stored under key.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getSpStatus(ContentProviderTemplateMethod.ExcuteType excuteType, String key,
			final List<String> ids) throws NetworkUnusableException, IOException, DataParserException,
			HttpException {
		// The raw HashMap.class is why the method suppresses unchecked warnings: the parsed map is
		// returned as Map<String, String> without checking its entries. The file is
		// spstatus/<key>, but the fetcher sends only ids, so key and ids must describe the same
		// items for the stored map to match. updateSpStatus writes this folder by category id.
		return load(excuteType, "spstatus", key, HashMap.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getSpStatusContent(ids);
			}
		});
	}

	/**
	 * Local only: stores a category's statuses.
	 */
	public void updateSpStatus(String catId, Map<String, String> status) throws JsonFormaterException,
			IOException {
		// The map is written as JSON so that getSpStatus can parse it back with HashMap. Failing
		// to write JSON surfaces as JsonFormaterException and a disk failure as IOException.
		storage("spstatus").store(catId, JsonWriter.writeValue(status));
	}

	/**
	 * Local only: stores a category's services.
	 */
	public void updateSpItemList(String catId, SpItemList list) throws JsonFormaterException, IOException {
		// Overwrites spitems/<catId>, the file getSpItemList reads for that category.
		storage("spitems").store(catId, JsonWriter.writeValue(list));
	}

	public ActionMessage likeSpItem(String itemId) throws DataParserException, HttpException {
		return zhiyueService.likeSpItem(itemId);
	}

	public ActionMessage unlikeSpItem(String itemId) throws DataParserException, HttpException {
		return zhiyueService.unlikeSpItem(itemId);
	}

	public ActionMessage commitUserClick(String type, String num, String articleId, String imageId)
			throws DataParserException, HttpException {
		return zhiyueService.commitUserClick(type, num, articleId, imageId);
	}

	public OrderTypeMetas getOrderTypes() throws HttpException, DataParserException {
		return JsonParser.getValueEx(zhiyueService.getOrderTypesContent(), OrderTypeMetas.class);
	}

	public OrderDefaultsMeta getOrderDefaults(String type) throws HttpException, DataParserException {
		return JsonParser.getValueEx(zhiyueService.getOrderDefaultsContent(type), OrderDefaultsMeta.class);
	}

	/**
	 * A page of the order items the current user defined of that type.
	 */
	public OrderItemMetas getOrderItems(String type, String next, String size) throws HttpException,
			DataParserException {
		return JsonParser.getValueEx(zhiyueService.getOrderItemsContent(type, next, size), OrderItemMetas.class);
	}

	public OrderItemMeta getOrderItem(String itemId) throws HttpException, DataParserException {
		return JsonParser.getValueEx(zhiyueService.getOrderItemContent(itemId), OrderItemMeta.class);
	}

	public OrderItemMeta orderSimpleCreate(String type, String name, String tel, String qq, String email,
			String address, String memo, String field, String title, String desc, String imageId, String products,
			String clipId, String openTime, String closeTime, String msg, String pics) throws HttpException,
			DataParserException {
		// Maps onto the service's orderCreate. The arguments go in the service's parameter order,
		// so swapping two sends a value under the wrong form name.
		return JsonParser.getValueEx(zhiyueService.orderCreate(type, name, tel, qq, email, address, memo, field,
				title, desc, imageId, products, clipId, openTime, closeTime, msg, pics), OrderItemMeta.class);
	}

	public OrderItemMeta orderUpdate(String type, String name, String tel, String qq, String email,
			String address, String memo, String field, String title, String desc, String itemId, String imageId,
			String products, String clipId, String openTime, String closeTime, String msg, String pics)
			throws HttpException, DataParserException {
		// false picks the non-simple URL from genOrderUpdateUrl. orderSimpleUpdate sends the same
		// fields and differs only by passing true.
		return JsonParser.getValueEx(zhiyueService.orderUpdate(false, type, name, tel, qq, email, address, memo,
				field, title, desc, itemId, imageId, products, clipId, openTime, closeTime, msg, pics),
				OrderItemMeta.class);
	}

	public OrderItemMeta orderSimpleUpdate(String type, String name, String tel, String qq, String email,
			String address, String memo, String field, String title, String desc, String itemId, String imageId,
			String products, String clipId, String openTime, String closeTime, String msg, String pics)
			throws HttpException, DataParserException {
		return JsonParser.getValueEx(zhiyueService.orderUpdate(true, type, name, tel, qq, email, address, memo,
				field, title, desc, itemId, imageId, products, clipId, openTime, closeTime, msg, pics),
				OrderItemMeta.class);
	}

	public ActionMessage removeOrderItem(String itemId) throws HttpException, DataParserException {
		return zhiyueService.removeOrderItem(itemId);
	}

	/**
	 * A page of the order items listed in a clip, with the current user's order data.
	 */
	public OrderItemMetas getShopItems(String clipId, String next, String size) throws HttpException,
			DataParserException {
		return JsonParser.getValueEx(zhiyueService.getShopItemsContent(clipId, next, size), OrderItemMetas.class);
	}

	public OrderProductMeta createOrderProduct(String imageId, String name, String desc, String price)
			throws HttpException, DataParserException {
		return JsonParser.getValueEx(zhiyueService.createOrderProduct(imageId, name, desc, price),
				OrderProductMeta.class);
	}

	public OrderStatusManager.Status getOrderStatus(String itemId) throws HttpException, DataParserException {
		// Parsed into OrderStatusManager.Status, a type from the model manager rather than an api
		// meta class.
		return JsonParser.getValueEx(zhiyueService.getOrderStatusContent(itemId), OrderStatusManager.Status.class);
	}

	public ActionMessage likeOrder(String itemId) throws HttpException, DataParserException {
		return zhiyueService.likeOrder(itemId);
	}

	public ActionMessage unlikeOrder(String itemId) throws HttpException, DataParserException {
		return zhiyueService.unlikeOrder(itemId);
	}

	public OrderOrderMeta placeOrder(String itemId, String rev, String data, String products)
			throws HttpException, DataParserException {
		return JsonParser.getValueEx(zhiyueService.placeOrder(itemId, rev, data, products), OrderOrderMeta.class);
	}

	/**
	 * A page of the orders the user's shops received (type "0") or the user placed (else).
	 */
	public OrderOrderMetas getPlacedOrders(String type, String next, String size) throws HttpException,
			DataParserException {
		return JsonParser.getValueEx(zhiyueService.getPlacedOrdersContent(type, next, size), OrderOrderMetas.class);
	}

	public OrderOrderMeta getPlacedOrder(String orderId) throws HttpException, DataParserException {
		return JsonParser.getValueEx(zhiyueService.getPlacedOrderContent(orderId), OrderOrderMeta.class);
	}

	public OrderOrderMeta confirmPlacedOrder(String orderId) throws HttpException, DataParserException {
		return JsonParser.getValueEx(zhiyueService.confirmPlacedOrder(orderId), OrderOrderMeta.class);
	}

	/**
	 * A page of the order items the current user likes.
	 */
	public OrderItemMetas getLikedOrders(String next, String size) throws HttpException, DataParserException {
		return JsonParser.getValueEx(zhiyueService.getLikedOrdersContent(next, size), OrderItemMetas.class);
	}

	public String getArticleContent(String articleId) throws HttpException {
		// Returns the answer text as is, with no parse, so the caller deals with its format.
		return zhiyueService.getArticleContent(articleId);
	}

	public ActionMessage commitToken(String token, String type) throws DataParserException, HttpException {
		return zhiyueService.commitToken(token, type);
	}

	/**
	 * The app's folder dir under the cache dir.
	 */
	DiskStorage storage(final String dir) {
		return new DiskStorage(new StorageConfig() {
			@Override
			public File getRootDir() {
				// The path is <app cache dir>/<app id>/<dir>, e.g. <cache>/42/spitems for app id
				// 42, so content for different app ids stays in separate folders.
				File file = new File(systemManagers.getAppCacheDir(), zhiyueService.getAppId() + "/" + dir);
				// Runs on every getRootDir call, so the folder exists before DiskStorage opens a
				// file in it. The result is ignored because mkdirs also returns false when the
				// folder is already there.
				file.mkdirs();
				return file;
			}

			@Override
			public int getMaxItems() {
				// 0 is the StorageConfig value for no limit on the number of items.
				return 0;
			}
		});
	}

	public ActionMessage postArticle(String content, String imageId, String type, String title, String note,
			String loc, String clipId, int useContact) throws DataParserException, HttpException {
		// useContact is handed on as an int, and the service sends it as text under contact.
		return zhiyueService.postArticle(content, imageId, type, title, note, loc, clipId, useContact);
	}
}
