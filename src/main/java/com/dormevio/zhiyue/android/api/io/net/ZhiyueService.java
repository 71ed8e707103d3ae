/*
 * Builds each server request as a URL from ZhiyueUrl and sends it either as a GET or as a posted
 * form, returning the answer body as text. Every public method picks one of three helpers. get is
 * for reads, post is for changes whose answer the caller parses into its own type, and action is
 * for changes whose answer is read here as an ActionMessage. All three end in request, which adds
 * appId and device to the query and sends the form if there is one. It also turns a non-200 status
 * or an IOException into HttpException. The instance holds only the two ids and a MetaParser, all
 * set at construction.
 */
package com.dormevio.zhiyue.android.api.io.net;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The app's HTTP client. Each request carries the current app id and the device id the server
 * knows the user by; the answers are JSON text, or an ActionMessage for actions.
 */
public class ZhiyueService {
	/**
	 * Sent as appId with every request, and used by ZhiyueApi to name its cache folder.
	 */
	final String appId;
	/**
	 * Sent as device with every request.
	 */
	final String deviceId;
	/**
	 * A MetaParser over a new JsonParser, made once per service and shared through getMetaParser.
	 */
	final MetaParser metaParser = new MetaParser(new JsonParser());

	public ZhiyueService(String appId, String deviceId) {
		this.appId = appId;
		this.deviceId = deviceId;
	}

	public String getAppId() {
		return appId;
	}

	public MetaParser getMetaParser() {
		return metaParser;
	}

	public String getPortalAllContent() throws HttpException {
		return get(ZhiyueUrl.genPortalAllUrl());
	}

	public String getBuildParamContent() throws HttpException {
		return get(ZhiyueUrl.genBuildParamUrl());
	}

	public String getAppStartupContent(String version) throws HttpException {
		return get(ZhiyueUrl.genAppStartupUrl(version));
	}

	public String getAppCountsContent(String lastChatTime) throws HttpException {
		return get(ZhiyueUrl.genAppCountsUrl(lastChatTime));
	}

	public String getUserMeContent() throws HttpException {
		return get(ZhiyueUrl.genUserMeUrl());
	}

	public String getUserContent(String userId) throws HttpException {
		return get(ZhiyueUrl.genUserUrl(userId));
	}

	public String userBind(String provider, String user, String openId, String token, String expireTime)
			throws HttpException {
		// The expiry goes under the form name expire. Any null value, such as a missing token, is
		// dropped from the form by post.
		return post(ZhiyueUrl.genUserBindUrl(), "provider", provider, "user", user, "openId", openId,
				"token", token, "expire", expireTime);
	}

	public String getContactContent(String userId) throws HttpException {
		// userId may be null, as from ZhiyueApi.contactGet(). It goes only into the URL.
		return get(ZhiyueUrl.genContactUrl(userId));
	}

	public String contactUpdate(String name, String address, String phone) throws HttpException {
		// Uses post rather than action because the caller reads the answer as a Contact.
		return post(ZhiyueUrl.genContactUpdateUrl(), "name", name, "address", address, "phone", phone);
	}

	public String getUserFeedsContent(String next) throws HttpException {
		return get(ZhiyueUrl.genUserFeedsUrl(next));
	}

	public String getUserLikedContent(String userId, String next) throws HttpException {
		return get(ZhiyueUrl.genUserLikedUrl(userId, next));
	}

	public String getUserCommentedContent(String userId, String next) throws HttpException {
		return get(ZhiyueUrl.genUserCommentedUrl(userId, next));
	}

	public String getUserFollowsContent(String userId) throws HttpException {
		return get(ZhiyueUrl.genUserFollowsUrl(userId));
	}

	public ActionMessage userFollow(String type, String followedUserId) throws DataParserException,
			HttpException {
		// The followed id goes under the form name id, and type is sent as given.
		return action(ZhiyueUrl.genUserFollowUrl(), "type", type, "id", followedUserId);
	}

	public ActionMessage userUnFollow(String type, String followedUserId) throws DataParserException,
			HttpException {
		return action(ZhiyueUrl.genUserUnFollowUrl(), "type", type, "id", followedUserId);
	}

	public String updateUserName(String name) throws HttpException {
		// Uses post rather than action because ZhiyueApi reads the name answer as a ResultMessage.
		return post(ZhiyueUrl.genUserNameUrl(), "name", name);
	}

	public ActionMessage updateUserDesc(String desc) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genUserDescUrl(), "desc", desc);
	}

	public ActionMessage updateUserAvatar(String imageId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genUserAvatarUrl(), "imageId", imageId);
	}

	public String getUserMessagesContent(String type, String next) throws HttpException {
		return get(ZhiyueUrl.genUserMessagesUrl(type, next));
	}

	public ActionMessage replyComment(String articleId, String commentId, String text) throws DataParserException,
			HttpException {
		return action(ZhiyueUrl.genCommentReplyUrl(), "articleId", articleId, "commentId", commentId, "text", text);
	}

	public String getUserCommentsContent(String userId, String next) throws HttpException {
		return get(ZhiyueUrl.genUserCommentsUrl(userId, next));
	}

	public ActionMessage blockUser(String userId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genUserBlockUrl(), "id", userId);
	}

	public ActionMessage unblockUser(String userId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genUserUnblockUrl(), "id", userId);
	}

	public String getChattingMessagesContent(String taskId) throws HttpException {
		return get(ZhiyueUrl.genChattingMessagesUrl(taskId));
	}

	public ActionMessage sendChattingText(String taskId, String text) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genChattingSendUrl(), "taskId", taskId, "text", text);
	}

	public String getChattingTasksContent() throws HttpException {
		return get(ZhiyueUrl.genChattingTasksUrl());
	}

	public String getMpMembersContent(String groupId, String next, String size) throws HttpException {
		return get(ZhiyueUrl.genMpMembersUrl(groupId, next, size));
	}

	public String getMpGroupContent(String groupId) throws HttpException {
		return get(ZhiyueUrl.genMpGroupUrl(groupId));
	}

	public ActionMessage mpApply(String groupId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genMpApplyUrl(), "groupId", groupId);
	}

	public ActionMessage mpDelete(String taskId, String type) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genMpDeleteUrl(), "taskId", taskId, "type", type);
	}

	public ActionMessage mpClear(String taskId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genMpClearUrl(), "taskId", taskId);
	}

	public ActionMessage mpRemove(String msgId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genMpRemoveUrl(), "msgId", msgId);
	}

	public ActionMessage mpSetPush(String taskId, String on) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genMpSetPushUrl(), "taskId", taskId, "on", on);
	}

	public String getContribsContent(String type, String userId, String next) throws HttpException {
		return get(ZhiyueUrl.genContribListUrl(type, userId, next));
	}

	public String getClipItemsContent(String clipId, String next) throws HttpException {
		return get(ZhiyueUrl.genClipItemsUrl(clipId, next));
	}

	public String getArticleCommentsContent(String articleId, String next) throws HttpException {
		return get(ZhiyueUrl.genArticleCommentsUrl(articleId, next));
	}

	public ActionMessage likeArticle(String articleId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genArticleLikeUrl(), "articleId", articleId);
	}

	public ActionMessage unlikeArticle(String articleId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genArticleUnlikeUrl(), "articleId", articleId);
	}

	public ActionMessage commitUserShow(String type, String id) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genUserShowUrl(), "type", type, "id", id);
	}

	public ActionMessage postLog(String events) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genLogUrl(), "events", events);
	}

	public String getSpCatsContent() throws HttpException {
		return get(ZhiyueUrl.genSpCatsUrl());
	}

	public String getSpItemsContent(String catId, String next) throws HttpException {
		return get(ZhiyueUrl.genSpItemsUrl(catId, next));
	}

	public String getSpLikedContent(String next) throws HttpException {
		return get(ZhiyueUrl.genSpLikedUrl(next));
	}

	/**
	 * The ids go as one comma-separated value.
	 */
	public String getSpStatusContent(List<String> ids) throws HttpException {
		StringBuilder value = new StringBuilder();
		for (String id : ids) {
			// Commas go only between ids. For [3, 7] the value is 3,7, an empty list gives an
			// empty value, and a null id is appended as the text null.
			value.append(value.length() > 0 ? "," : "").append(id);
		}
		return get(ZhiyueUrl.genSpStatusUrl(value.toString()));
	}

	public ActionMessage likeSpItem(String itemId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genSpLikeUrl(), "itemId", itemId);
	}

	public ActionMessage unlikeSpItem(String itemId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genSpUnlikeUrl(), "itemId", itemId);
	}

	public ActionMessage commitUserClick(String type, String num, String articleId, String imageId)
			throws DataParserException, HttpException {
		return action(ZhiyueUrl.genUserClickUrl(), "type", type, "num", num, "articleId", articleId, "imageId",
				imageId);
	}

	public ActionMessage memberSendSms(int type, String phone) throws DataParserException, HttpException {
		// The int type becomes text by concatenation, e.g. 2 gives "2".
		return action(ZhiyueUrl.genMemberSendSmsUrl(), "type", "" + type, "phone", phone);
	}

	public ActionMessage memberVerify(String phone, String code) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genMemberVerifyUrl(), "phone", phone, "code", code);
	}

	public String memberCreate(String phone, String name, String password, String code, String avatar)
			throws HttpException {
		return post(ZhiyueUrl.genMemberCreateUrl(), "phone", phone, "name", name, "password", password, "code",
				code, "avatar", avatar);
	}

	public ActionMessage memberLogin(String name, String password) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genMemberLoginUrl(), "name", name, "password", password);
	}

	public ActionMessage memberLogout() throws DataParserException, HttpException {
		// With no params the form is empty text. request still posts it because the form isn't
		// null, so this is a POST with an empty body.
		return action(ZhiyueUrl.genMemberLogoutUrl());
	}

	public ActionMessage memberSetPwd(String phone, String code, String password) throws DataParserException,
			HttpException {
		return action(ZhiyueUrl.genMemberSetPwdUrl(), "phone", phone, "code", code, "password", password);
	}

	public ActionMessage memberChgPwd(String old, String password) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genMemberChgPwdUrl(), "old", old, "password", password);
	}

	public ActionMessage memberBind(String phone, String name, String password, String code)
			throws DataParserException, HttpException {
		return action(ZhiyueUrl.genMemberBindUrl(), "phone", phone, "name", name, "password", password, "code",
				code);
	}

	public ActionMessage likeContrib(String contribId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genContribLikeUrl(), "id", contribId);
	}

	public ActionMessage unlikeContrib(String contribId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genContribUnlikeUrl(), "id", contribId);
	}

	public String getContribMessagesContent(String next) throws HttpException {
		return get(ZhiyueUrl.genContribMessagesUrl(next));
	}

	public String getBlockedUsersContent(String next) throws HttpException {
		return get(ZhiyueUrl.genUserBlocksUrl(next));
	}

	/**
	 * Posts the text (and picture) of a share to the sites targets names ("id," each).
	 */
	public ActionMessage shareToSns(String articleId, String targets, String text, String imageId)
			throws DataParserException, HttpException {
		return action(ZhiyueUrl.genShareSnsUrl(), "articleId", articleId, "targets", targets, "text", text,
				"imageId", imageId);
	}

	/**
	 * Uploads a picture (its bytes in Base64); the answer is its ImageInfo.
	 */
	public String uploadImage(String image) throws HttpException {
		// The Base64 text goes through the same form encoding as any other value.
		return post(ZhiyueUrl.genImageUploadUrl(), "image", image);
	}

	public String getOrderTypesContent() throws HttpException {
		return get(ZhiyueUrl.genOrderTypesUrl());
	}

	public String getOrderDefaultsContent(String type) throws HttpException {
		return get(ZhiyueUrl.genOrderDefaultsUrl(type));
	}

	public String getOrderItemsContent(String type, String next, String size) throws HttpException {
		return get(ZhiyueUrl.genOrderItemsUrl(type, next, size));
	}

	public String getOrderItemContent(String itemId) throws HttpException {
		return get(ZhiyueUrl.genOrderItemUrl(itemId));
	}

	public String orderCreate(String type, String name, String tel, String qq, String email, String address,
			String memo, String field, String title, String desc, String imageId, String products, String clipId,
			String openTime, String closeTime, String msg, String pics) throws HttpException {
		// Seventeen name/value pairs. post pairs them by position, so each name must stay right
		// before its value.
		return post(ZhiyueUrl.genOrderCreateUrl(), "type", type, "name", name, "tel", tel, "qq", qq, "email",
				email, "address", address, "memo", memo, "field", field, "title", title, "desc", desc, "imageId",
				imageId, "products", products, "clipId", clipId, "openTime", openTime, "closeTime", closeTime,
				"msg", msg, "pics", pics);
	}

	/**
	 * The simple update and the other one take the same fields.
	 */
	public String orderUpdate(boolean simple, String type, String name, String tel, String qq, String email,
			String address, String memo, String field, String title, String desc, String itemId, String imageId,
			String products, String clipId, String openTime, String closeTime, String msg, String pics)
			throws HttpException {
		// simple only picks the URL. The form is the orderCreate form plus itemId.
		return post(ZhiyueUrl.genOrderUpdateUrl(simple), "type", type, "name", name, "tel", tel, "qq", qq,
				"email", email, "address", address, "memo", memo, "field", field, "title", title, "desc", desc,
				"itemId", itemId, "imageId", imageId, "products", products, "clipId", clipId, "openTime",
				openTime, "closeTime", closeTime, "msg", msg, "pics", pics);
	}

	public ActionMessage removeOrderItem(String itemId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genOrderRemoveUrl(), "itemId", itemId);
	}

	public String getShopItemsContent(String clipId, String next, String size) throws HttpException {
		return get(ZhiyueUrl.genShopItemsUrl(clipId, next, size));
	}

	public String createOrderProduct(String imageId, String name, String desc, String price)
			throws HttpException {
		return post(ZhiyueUrl.genOrderProductCreateUrl(), "imageId", imageId, "name", name, "desc", desc,
				"price", price);
	}

	public String getOrderStatusContent(String itemId) throws HttpException {
		return get(ZhiyueUrl.genOrderStatusUrl(itemId));
	}

	public ActionMessage likeOrder(String itemId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genOrderLikeUrl(), "itemId", itemId);
	}

	public ActionMessage unlikeOrder(String itemId) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genOrderUnlikeUrl(), "itemId", itemId);
	}

	/**
	 * Places an order with the shop itemId: data is the buyer's answers and products the counts
	 * by product id, each as JSON.
	 */
	public String placeOrder(String itemId, String rev, String data, String products) throws HttpException {
		// rev is sent unchanged alongside the two JSON values.
		return post(ZhiyueUrl.genOrderPlaceUrl(), "itemId", itemId, "rev", rev, "data", data, "products", products);
	}

	public String getPlacedOrdersContent(String type, String next, String size) throws HttpException {
		return get(ZhiyueUrl.genPlacedOrdersUrl(type, next, size));
	}

	public String getPlacedOrderContent(String orderId) throws HttpException {
		return get(ZhiyueUrl.genPlacedOrderUrl(orderId));
	}

	public String confirmPlacedOrder(String orderId) throws HttpException {
		return post(ZhiyueUrl.genPlacedOrderConfirmUrl(), "orderId", orderId);
	}

	public String getLikedOrdersContent(String next, String size) throws HttpException {
		return get(ZhiyueUrl.genLikedOrdersUrl(next, size));
	}

	public String getArticleContent(String articleId) throws HttpException {
		return get(ZhiyueUrl.genArticleUrl(articleId));
	}

	public ActionMessage commitToken(String token, String type) throws DataParserException, HttpException {
		return action(ZhiyueUrl.genPushTokenUrl(), "token", token, "type", type);
	}

	ActionMessage action(String url, String... params) throws DataParserException, HttpException {
		// The answer is parsed only after request has seen status 200. A body that isn't an
		// ActionMessage therefore gives DataParserException even though the server accepted the
		// post.
		return JsonParser.getValueEx(post(url, params), ActionMessage.class);
	}

	String get(String url) throws HttpException {
		// A null form tells request to send no body, so the connection stays a GET.
		return request(url, null);
	}

	/**
	 * Posts the form given as name, value, ...; null values are left out.
	 */
	String post(String url, String... params) throws HttpException {
		// params must come as name, value pairs, since an odd count makes params[i + 1] run past
		// the end. Names go in as written and values through ZhiyueUrl.encode. For example,
		// ("name", "a", "phone", null) gives only name= followed by the encoded a.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			// A skipped pair adds no separator, because & is placed only once form already holds
			// text.
			if (params[i + 1] != null) {
				form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=')
						.append(ZhiyueUrl.encode(params[i + 1]));
			}
		}
		return request(url, form.toString());
	}

	private String request(String url, String form) throws HttpException {
		try {
			// The ids go after ? when the URL has no query yet and after & when it does. So .../x
			// becomes .../x?appId=...&device=..., and .../x?next=5 becomes .../x?next=5&appId=....
			HttpURLConnection connection = (HttpURLConnection) new URL(url
					+ (url.indexOf('?') < 0 ? "?" : "&") + "appId=" + ZhiyueUrl.encode(appId)
					+ "&device=" + ZhiyueUrl.encode(deviceId)).openConnection();
			try {
				if (form != null) {
					// setDoOutput makes HttpURLConnection send a POST. The UTF-8 form body is
					// written and closed before the response is read.
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
				}
				// Any status other than 200 is an error, including other 2xx codes. The message
				// carries the code and the URL without the added ids.
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new HttpException("HTTP " + code + " " + url);
				}
				return FileUtils.readText(connection.getInputStream());
			} finally {
				// Runs whether the body was read or an exception was thrown, so the connection is
				// released on every path.
				connection.disconnect();
			}
		} catch (IOException e) {
			// IOExceptions from opening, writing or reading become HttpException with the cause
			// kept, so callers catch one exception type for transport failures.
			throw new HttpException(url + ": " + e.getMessage(), e);
		}
	}

	public ActionMessage postArticle(String content, String imageId, String type, String title, String note,
			String loc, String clipId, int useContact) throws DataParserException, HttpException {
		// useContact goes as text under contact, e.g. 1 gives "1".
		return action(ZhiyueUrl.genArticlePostUrl(), "content", content, "imageId", imageId, "type", type, "title",
				title, "note", note, "loc", loc, "clipId", clipId, "contact", "" + useContact);
	}
}
