/*
 * Stores article a8 with a phone number and a link in its content, opens clip c2's feed and taps
 * its first article row. The test then checks that the article text turns both into URLSpans, and
 * that clicking them starts a dial intent and a view intent and posts two "clicks" records to the
 * server.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A phone number or a link tapped in an article's text is opened and reported.
 */
public class ArticleTapsTest extends AppTestBase {

	@Test
	public void aPhoneNumberOrALinkTappedInTheTextIsOpenedAndReported() throws Exception {
		// The content is set on the server before startup, so the article loads with it.
		server.find("articles", "id", "a8").put("content", "<p>订餐电话 13800001234，菜单 http://example.com/menu</p>");
		app().setAppId("101");
		app().getZhiyueModel().appStartup(null, true, false);
		MainMeta meta = new MainMeta();
		meta.setDataType(IReLoadableMainActivity.DataType.CLIP_FEED);
		meta.setClipId("c2");
		final MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class,
				MainActivityFactory.buildIntent(app(), meta, false, null)).setup().get();
		final ListView list = ((LoadMoreListView) frame.findViewById(R.id.list)).getRefreshableView();
		// Waits until the feed holds at least one article row beyond its headers and footers.
		waitUntil("feed", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		((ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).getChildAt(0).performClick();
		// The row's tap starts the article screen, which is built from that intent.
		ArticleActivityFrame article = Robolectric.buildActivity(ArticleActivityFrame.class,
				shadowOf(frame).getNextStartedActivity()).setup().get();

		TextView content = (TextView) article.findViewById(R.id.article_content);
		// Spans come back in text order, so the phone number is first and the link second.
		URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
		assertEquals(2, links.length);
		links[0].onClick(content);
		Intent dial = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		links[1].onClick(content);
		assertEquals("http://example.com/menu", shadowOf(article).getNextStartedActivity().getDataString());
		// The click reports are sent in the background, so this waits for both.
		waitUntil("reports", () -> server.list("clicks").size() == 2);
		// The phone report carries the number in "num" and the article id; the link report uses
		// "num" for its URL.
		Map<String, Object> tel = server.list("clicks").get(0);
		assertEquals("tel", tel.get("type"));
		assertEquals("13800001234", tel.get("num"));
		assertEquals("a8", tel.get("articleId"));
		assertEquals("url", server.list("clicks").get(1).get("type"));
		assertEquals("http://example.com/menu", server.list("clicks").get(1).get("num"));
	}
}
