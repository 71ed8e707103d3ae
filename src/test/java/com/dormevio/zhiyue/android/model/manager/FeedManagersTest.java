/*
 * Drives the user feed, liked list and per-user data managers of a started model against server
 * data seeded in each test. The expected sizes show pages of 5: a first page of 5, then a getMore
 * that returns how many items it added, then -1 once nothing is left. For the liked list, getNew
 * serves the held copy while getNewRemote reloads from the server.
 */
package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.assertEquals;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.server.StubServer;

import java.util.List;

import org.junit.Test;

/**
 * Paging and caching of the feed managers.
 */
public class FeedManagersTest extends AppTestBase {

	/**
	 * The app id is set before startup, so appStartup loads that app's data.
	 */
	ZhiyueModel startApp() throws Exception {
		app().setAppId("101");
		ZhiyueModel model = app().getZhiyueModel();
		model.appStartup(null, true, false);
		return model;
	}

	@Test
	public void userFeedPagesToItsEndThenSaysSo() throws Exception {
		ZhiyueModel model = startApp();
		// Making the device's user follow clip c1 fills the feed with that clip's 7 articles.
		StubServer.strings(server.deviceUser(app().getUserSettings().getDeviceId()), "followClips").add("c1");
		UserFeedManager feed = model.getUserFeedManager();
		assertEquals(5, feed.getNew().size());
		// getMore returns the number of items added, here 2, and -1 once the feed is used up; the
		// data then holds 5 + 2 = 7.
		assertEquals(2, feed.getMore());
		assertEquals(-1, feed.getMore());
		assertEquals(7, feed.getData().size());
	}

	@Test
	public void likedListIsCachedUntilReloadedRemotely() throws Exception {
		ZhiyueModel model = startApp();
		List<Object> likes = StubServer.strings(server.deviceUser(app().getUserSettings().getDeviceId()), "likes");
		likes.add("a1");
		MyLikedManager liked = model.getMyLikedManager();
		// The first getNew loads a1 from the server. After a2 is added, getNew still returns the
		// held single item, and only getNewRemote reloads both.
		assertEquals(1, liked.getNew().size());
		likes.add("a2");
		assertEquals(1, liked.getNew().size());
		assertEquals(2, liked.getNewRemote().size());

		Article article = model.getArticleManager().get("a1");
		// Cancelling by item id drops a1 from the held data, leaving a2.
		liked.cancelLikeArticle(article.getItemId());
		assertEquals(1, liked.getData().size());
		// Liking the same article twice adds it once, so the list is back to 2.
		liked.likeArticle(article);
		liked.likeArticle(article);
		assertEquals(2, liked.getData().size());
	}

	@Test
	public void userDataKeepsOneCursorPerType() throws Exception {
		ZhiyueModel model = startApp();
		// Six likes are added, a2 to a7; 5 + 2 = 7 later shows that u2 already had one.
		List<Object> likes = StubServer.strings(server.find("users", "userId", "u2"), "likes");
		for (int i = 2; i <= 7; i++) {
			likes.add("a" + i);
		}
		CuttUserDataManager data = model.getCuttUserDataManager();
		assertEquals(5, data.getNew(CuttUserDataManager.DataType.LIKE, "u2").size());
		// COMMENT keeps its own cursor: an empty first page, and -1 from getMore even after LIKE
		// has been paged.
		assertEquals(0, data.getNew(CuttUserDataManager.DataType.COMMENT, "u2").size());
		assertEquals(2, data.getMore(CuttUserDataManager.DataType.LIKE, "u2"));
		assertEquals(-1, data.getMore(CuttUserDataManager.DataType.LIKE, "u2"));
		assertEquals(-1, data.getMore(CuttUserDataManager.DataType.COMMENT, "u2"));
	}
}
