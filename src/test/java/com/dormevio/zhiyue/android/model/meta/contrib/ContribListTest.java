/*
 * Builds ContribList pages from JSON and checks the list's rules. A post repeated across pages is
 * held as one shared object, and posts can be removed by post id or by writer. delete reports
 * whether anything was removed, and the static lookup ContribList.get forgets removed posts. A
 * null page gives an empty list, and a post sent without a stat can still be liked.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import org.junit.Test;

/**
 * The rules of the community's lists: one object per post, and the removals.
 */
public class ContribListTest extends AppTestBase {

	/** A page of posts given as id:writer. */
	static ContribWithUserBvo page(String next, String... posts) throws Exception {
		// Every page lists the same two writers, u1 and u2. Each post's text is its id, and its
		// stat starts at one like.
		StringBuilder json = new StringBuilder("{\"next\":\"" + next
				+ "\",\"createrMap\":{\"u1\":{\"name\":\"小王\"},\"u2\":{\"name\":\"阿美\"}},\"contribs\":[");
		for (String post : posts) {
			String[] parts = post.split(":");
			// A comma goes before each post except the first, found by the last character still
			// being the opening bracket.
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"id\":\"" + parts[0]
					+ "\",\"creator\":\"" + parts[1] + "\",\"text\":\"" + parts[0] + "\",\"stat\":{\"likes\":1}}");
		}
		// e.g. page("2", "r1:u1") gives
		// {"next":"2",...,"contribs":[{"id":"r1","creator":"u1","text":"r1","stat":{"likes":1}}]}.
		return JsonParser.getValueEx(json.append("]}").toString(), ContribWithUserBvo.class);
	}

	@Test
	public void postsAreOneObjectRemovedByIdOrByWriter() throws Exception {
		// The second page repeats the first one's last post, as after a new post.
		ContribList list = new ContribList(page("2", "r1:u1", "r2:u2"), 480);
		// The list now holds r1, r2, r2, r3: the repeated r2 takes two slots that point to the
		// same object.
		list.add(page("-1", "r2:u2", "r3:u1"));
		assertSame(list.get(1), list.get(2));
		// Removing by id drops both r2 slots, leaving r1 and r3.
		list.remove("r2");
		assertEquals(2, list.size());
		// The static lookup returns the very object the list holds.
		assertSame(list.get(0), ContribList.get("r1"));
		// r1 and r3 are both by u1, so the list empties.
		list.removeContribByUser("u1");
		assertTrue(list.isEmpty());

		list = new ContribList(page("-1", "d1:u1", "d2:u1"), 480);
		// delete returns true when it removed the post and false for an id that is already gone.
		assertTrue(list.delete("d1"));
		assertFalse(list.delete("d1"));
		assertEquals("d2", list.get(0).getId());
		// A deleted post is no longer found by the static lookup.
		assertNull(ContribList.get("d1"));
	}

	@Test
	public void aPageOrAStatTheServerLeftOutCountsAsEmpty() throws Exception {
		assertTrue(new ContribList(null, 480).isEmpty());
		// This post has no text or stat, and its writer has no name.
		ContribItem post = new ContribList(JsonParser.getValueEx("{\"next\":\"-1\",\"createrMap\":{\"u1\":{}},"
				+ "\"contribs\":[{\"id\":\"s1\",\"creator\":\"u1\"}]}", ContribWithUserBvo.class), 480).get(0);
		// With no stat sent, toggling the like goes from zero to one.
		post.likeNegation();
		assertEquals(1, post.getStat().getLikeCount());
	}
}
