/*
 * Turns each server endpoint into a full URL string. Every gen method passes a fixed path and its
 * name/value pairs to build. build puts the address from getServer in front of the path and
 * appends each non-null value, encoded by encode. No state is kept, and getServer reads the system
 * property on every call, so setting zhiyue.server later changes every URL built after that.
 * Methods without arguments return the bare endpoint; in the others a null argument simply drops
 * its parameter.
 */
package com.dormevio.zhiyue.android.api.io.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the server's request URLs.
 */
public class ZhiyueUrl {

	/**
	 * The server's address: the system property zhiyue.server, else this machine.
	 */
	public static String getServer() {
		// The default applies only when the property is unset. The value is used as is, so a
		// trailing slash in it would put a double slash before each path, since every path starts
		// with '/'.
		return System.getProperty("zhiyue.server", "http://127.0.0.1:8080");
	}

	/**
	 * The server's path with its query parameters, given as name, value, ...; null values are left
	 * out.
	 */
	static String build(String path, String... params) {
		// The path is appended without encoding, so any id placed in it, as genImageUrl0 does,
		// goes into the URL raw.
		StringBuilder url = new StringBuilder(getServer()).append(path);
		// The first kept pair gets '?' and every later one '&'. The switch happens only after a
		// pair is appended, so skipped null values never leave a stray separator. Example:
		// ("/user/liked", "userId", "u1", "next", null) gives server + "/user/liked?userId=u1".
		char separator = '?';
		// params must hold an even count: with an odd count, params[i + 1] throws
		// ArrayIndexOutOfBoundsException after the last name. With no params the loop does nothing
		// and the bare path is returned.
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				// Only the value is encoded; names are written as given, and every caller here
				// passes plain letter names. A value of "a b" becomes "a+b".
				url.append(separator).append(params[i]).append('=').append(encode(params[i + 1]));
				separator = '&';
			}
		}
		return url.toString();
	}

	/**
	 * Form-encodes a query value: spaces become '+', and any character other than letters, digits
	 * and . - * _ is percent-encoded from its UTF-8 bytes.
	 */
	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * No params, so build returns the server address followed by the path alone.
	 */
	public static String genPortalAllUrl() {
		return build("/portal/all");
	}

	/**
	 * The image with this id scaled to width x height; 0 keeps its own size.
	 */
	public static String genImageUrl0(String imageId, int width, int height) {
		// Width and height are ints, so both are always added, even when 0. For example, ("abc",
		// 0, 200) gives server + "/img/abc?w=0&h=200". A null imageId puts the text "null" into
		// the path.
		return build("/img/" + imageId, "w", "" + width, "h", "" + height);
	}

	public static String genBuildParamUrl() {
		return build("/app/build");
	}

	public static String genAppStartupUrl(String version) {
		// A null version drops the query entirely, leaving server + "/app/startup".
		return build("/app/startup", "version", version);
	}

	public static String genAppCountsUrl(String lastChatTime) {
		// A null lastChatTime leaves server + "/app/counts" with no query.
		return build("/app/counts", "chat", lastChatTime);
	}

	public static String genUserMeUrl() {
		return build("/user/me");
	}

	public static String genUserUrl(String userId) {
		return build("/user/info", "userId", userId);
	}

	public static String genUserBindUrl() {
		return build("/user/bind");
	}

	public static String genContactUrl(String userId) {
		return build("/user/contact", "userId", userId);
	}

	public static String genContactUpdateUrl() {
		return build("/user/contact/update");
	}

	public static String genUserFeedsUrl(String next) {
		// Passing null for next omits that parameter, so the URL carries no next value at all.
		return build("/user/feeds", "next", next);
	}

	public static String genUserLikedUrl(String userId, String next) {
		return build("/user/liked", "userId", userId, "next", next);
	}

	public static String genUserCommentedUrl(String userId, String next) {
		return build("/user/commented", "userId", userId, "next", next);
	}

	public static String genUserFollowsUrl(String userId) {
		return build("/user/follows", "userId", userId);
	}

	public static String genUserFollowUrl() {
		return build("/user/follow");
	}

	public static String genUserUnFollowUrl() {
		return build("/user/unfollow");
	}

	public static String genUserNameUrl() {
		return build("/user/name");
	}

	public static String genUserDescUrl() {
		return build("/user/desc");
	}

	public static String genUserAvatarUrl() {
		return build("/user/avatar");
	}

	/**
	 * The user's messages of a type ("-1": all), the page after next.
	 */
	public static String genUserMessagesUrl(String type, String next) {
		return build("/user/messages", "type", type, "next", next);
	}

	public static String genCommentReplyUrl() {
		return build("/comment/reply");
	}

	public static String genUserCommentsUrl(String userId, String next) {
		return build("/user/comments", "userId", userId, "next", next);
	}

	public static String genUserBlockUrl() {
		return build("/user/block");
	}

	public static String genUserUnblockUrl() {
		return build("/user/unblock");
	}

	public static String genChattingMessagesUrl(String taskId) {
		return build("/chat/messages", "taskId", taskId);
	}

	public static String genChattingSendUrl() {
		return build("/chat/send");
	}

	public static String genChattingTasksUrl() {
		return build("/chat/tasks");
	}

	public static String genMpMembersUrl(String groupId, String next, String size) {
		// Each of the three values is dropped on its own when null. A call with only groupId set
		// gives server + "/mp/members?groupId=" plus the encoded id.
		return build("/mp/members", "groupId", groupId, "next", next, "size", size);
	}

	public static String genMpGroupUrl(String groupId) {
		return build("/mp/group", "groupId", groupId);
	}

	public static String genMpApplyUrl() {
		return build("/mp/apply");
	}

	public static String genMpDeleteUrl() {
		return build("/mp/delete");
	}

	public static String genMpClearUrl() {
		return build("/mp/clear");
	}

	public static String genMpRemoveUrl() {
		return build("/mp/remove");
	}

	public static String genMpSetPushUrl() {
		return build("/mp/push");
	}

	public static String genContribListUrl(String type, String userId, String next) {
		return build("/contrib/list", "type", type, "userId", userId, "next", next);
	}

	public static String genClipItemsUrl(String clipId, String next) {
		return build("/clip/items", "clipId", clipId, "next", next);
	}

	public static String genArticleCommentsUrl(String articleId, String next) {
		return build("/article/comments", "articleId", articleId, "next", next);
	}

	public static String genArticleLikeUrl() {
		return build("/article/like");
	}

	public static String genArticleUnlikeUrl() {
		return build("/article/unlike");
	}

	public static String genUserShowUrl() {
		return build("/stat/show");
	}

	public static String genLogUrl() {
		return build("/stat/log");
	}

	public static String genSpCatsUrl() {
		return build("/sp/cats");
	}

	public static String genSpItemsUrl(String catId, String next) {
		return build("/sp/items", "catId", catId, "next", next);
	}

	public static String genSpLikedUrl(String next) {
		return build("/sp/liked", "next", next);
	}

	public static String genSpStatusUrl(String ids) {
		// ids travels as a single value, so any separators inside it are percent-encoded; for
		// example "a,b" is sent as "ids=a%2Cb".
		return build("/sp/status", "ids", ids);
	}

	public static String genSpLikeUrl() {
		return build("/sp/like");
	}

	public static String genSpUnlikeUrl() {
		return build("/sp/unlike");
	}

	public static String genUserClickUrl() {
		return build("/stat/click");
	}

	public static String genMemberSendSmsUrl() {
		return build("/member/sms");
	}

	public static String genMemberVerifyUrl() {
		return build("/member/verify");
	}

	public static String genMemberCreateUrl() {
		return build("/member/create");
	}

	public static String genMemberLoginUrl() {
		return build("/member/login");
	}

	public static String genMemberLogoutUrl() {
		return build("/member/logout");
	}

	public static String genMemberSetPwdUrl() {
		return build("/member/password/reset");
	}

	public static String genMemberChgPwdUrl() {
		return build("/member/password/change");
	}

	public static String genMemberBindUrl() {
		return build("/member/bind");
	}

	public static String genImageUploadUrl() {
		return build("/upload/image");
	}

	/**
	 * The page where another site's account signs in (in the in-app browser, with the device's
	 * cookie).
	 */
	public static String genSnsLoginUrl(String vendorId) {
		return build("/sns/login", "vendor", vendorId);
	}

	/**
	 * Where a sign-in page of the server ends, with its result.
	 */
	public static String genSnsDoneUrl() {
		return build("/sns/done");
	}

	// The community: likes of posts, the news on the user's posts, the blocked users; shares

	public static String genContribLikeUrl() {
		return build("/contrib/like");
	}

	public static String genContribUnlikeUrl() {
		return build("/contrib/unlike");
	}

	public static String genContribMessagesUrl(String next) {
		return build("/contrib/messages", "next", next);
	}

	public static String genUserBlocksUrl(String next) {
		return build("/user/blocks", "next", next);
	}

	public static String genShareSnsUrl() {
		return build("/share/sns");
	}

	/**
	 * The page of the app with this id that an app share links to.
	 */
	public static String genAppPageUrl(String appId) {
		// Uses the same path as genArticlePageUrl; the two URLs differ only in the parameter name,
		// appId versus articleId.
		return build("/share/page", "appId", appId);
	}

	/**
	 * The page of the article that its shares link to.
	 */
	public static String genArticlePageUrl(String articleId) {
		return build("/share/page", "articleId", articleId);
	}

	public static String genOrderTypesUrl() {
		return build("/order/types");
	}

	public static String genOrderDefaultsUrl(String type) {
		return build("/order/defaults", "type", type);
	}

	public static String genOrderItemsUrl(String type, String next, String size) {
		return build("/order/items", "type", type, "next", next, "size", size);
	}

	public static String genOrderItemUrl(String itemId) {
		return build("/order/item", "itemId", itemId);
	}

	public static String genOrderCreateUrl() {
		return build("/order/create");
	}

	public static String genOrderUpdateUrl(boolean simple) {
		// Only the path changes with the flag; neither form carries query values.
		return build(simple ? "/order/simple/update" : "/order/update");
	}

	public static String genOrderRemoveUrl() {
		return build("/order/remove");
	}

	public static String genShopItemsUrl(String clipId, String next, String size) {
		return build("/order/shops", "clipId", clipId, "next", next, "size", size);
	}

	public static String genOrderProductCreateUrl() {
		return build("/order/product/create");
	}

	public static String genOrderStatusUrl(String itemId) {
		return build("/order/status", "itemId", itemId);
	}

	public static String genOrderLikeUrl() {
		return build("/order/like");
	}

	public static String genOrderUnlikeUrl() {
		return build("/order/unlike");
	}

	public static String genOrderPlaceUrl() {
		return build("/order/place");
	}

	/**
	 * type "0": the orders the user's shops received; else the orders the user placed.
	 */
	public static String genPlacedOrdersUrl(String type, String next, String size) {
		// Like the other paged lists, type, next and size are each left out when null. A null type
		// therefore sends no type at all, rather than any particular value.
		return build("/order/placed", "type", type, "next", next, "size", size);
	}

	public static String genPlacedOrderUrl(String orderId) {
		return build("/order/placed/item", "orderId", orderId);
	}

	public static String genPlacedOrderConfirmUrl() {
		return build("/order/placed/confirm");
	}

	public static String genLikedOrdersUrl(String next, String size) {
		return build("/order/liked", "next", next, "size", size);
	}

	public static String genArticleUrl(String articleId) {
		return build("/article/get", "articleId", articleId);
	}

	public static String genPushTokenUrl() {
		return build("/push/token");
	}

	public static String genArticlePostUrl() {
		return build("/article/post");
	}
}
