/*
 * Opens the photo grid for four pictures p0 to p3 written to a DCIM folder. Their paths go
 * straight to PhotoActivity.startForResult, so the media store is not used. Tests tap grid cells
 * and strip entries, read the order badges, hit the maximum, and read the result through
 * ZhiyueBundle. The assertSame checks show that the screen hands back the very list it was given,
 * so the tests inspect the selected field directly.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.view.activity.sub.img.Pictures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PhotoActivityTest extends AppTestBase {
	/**
	 * Paths p0 to p3 in order; grid cell i shows paths.get(i).
	 */
	final ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Passed into the screen and edited there in place, as the assertSame checks prove, so it
	 * always shows the live choice.
	 */
	final List<ImageDraftImpl> selected = new ArrayList<ImageDraftImpl>();
	PhotoActivity activity;

	@Before
	public void pictures() throws Exception {
		for (int i = 0; i < 4; i++) {
			paths.add(Pictures.write(Pictures.dir("DCIM"), "p" + i + ".png"));
		}
	}

	/** Opens the folder's photos as the albums do. */
	void start(int max) throws Exception {
		Activity albums = Robolectric.buildActivity(Activity.class).setup().get();
		// max caps how many pictures can be chosen; "DCIM" comes back as the header title.
		PhotoActivity.startForResult(albums, max, selected, 2, paths, "DCIM");
		Intent intent = shadowOf(albums).getNextStartedActivityForResult().intent;
		activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		// The cells fill in later, so the test waits for all four children.
		waitUntil("grid", () -> grid().getChildCount() == 4);
	}

	GridView grid() {
		return (GridView) activity.findViewById(R.id.photo_grid);
	}

	void tap(View cell) throws Exception {
		cell.findViewById(R.id.photo_item).performClick();
		// Waits until no layout is pending, so that the badges read after a tap already show the
		// new state.
		waitUntil("layout", () -> !grid().isLayoutRequested());
	}

	/** The badges of the cells, null where hidden. */
	List<String> badges() {
		List<String> badges = new ArrayList<String>();
		for (int i = 0; i < grid().getChildCount(); i++) {
			TextView number = (TextView) grid().getChildAt(i).findViewById(R.id.photo_number);
			// Gives null for a hidden badge, so an unchosen cell reads as null and not as stale
			// text.
			badges.add(number.getVisibility() == View.VISIBLE ? number.getText().toString() : null);
		}
		return badges;
	}

	ViewGroup strip() {
		return (ViewGroup) activity.findViewById(R.id.post_img_holder);
	}

	String stripNumber(int i) {
		return ((TextView) strip().getChildAt(i).findViewById(R.id.photo_number)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	List<ImageDraftImpl> result(int resultCode) {
		assertEquals(resultCode, shadowOf(activity).getResultCode());
		// Same hand-off as the albums: a long id under SELECTED_IMAGES, with the list peeked from
		// ZhiyueBundle.
		long id = shadowOf(activity).getResultIntent().getLongExtra(PhotoActivity.SELECTED_IMAGES, 0);
		return (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(id);
	}

	static ImageDraftImpl local(String path) {
		// The true flag marks a local picture; drafts compare equal by path.
		return new ImageDraftImpl(path, true);
	}

	@Test
	public void tapsSelectInOrderWithNumbersAndBackReturnsTheChoice() throws Exception {
		// A maximum of 9 keeps these two taps clear of the limit.
		start(9);
		assertEquals("DCIM", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
		waitUntil("pictures", () -> ((ImageView) grid().getChildAt(3).findViewById(R.id.photo_img)).getDrawable() != null);
		tap(grid().getChildAt(2));
		tap(grid().getChildAt(0));
		// Badges follow tap order: cell 2, tapped first, shows 1 and cell 0 shows 2.
		assertEquals(Arrays.asList("2", null, "1", null), badges());
		assertEquals(2, strip().getChildCount());
		// The strip numbers its entries the same way as the grid.
		assertEquals("2", stripNumber(1));

		// The header's left button returns RESULT_OK and the choice in tap order.
		activity.findViewById(R.id.btn_header_left).performClick();
		assertSame(selected, result(Activity.RESULT_OK));
		assertEquals(Arrays.asList(local(paths.get(2)), local(paths.get(0))), selected);
	}

	@Test
	public void maximumRenumberingAfterRemovalAndEqualityByPath() throws Exception {
		// p1 is chosen before the screen opens, as a draft object of its own; with max 2 only one
		// more can be added.
		selected.add(local(paths.get(1)));
		start(2);
		// The badge for the chosen picture shows up after loading, hence the wait.
		waitUntil("badge", () -> "1".equals(badges().get(1)));
		assertEquals(1, strip().getChildCount());

		tap(grid().getChildAt(3));
		tap(grid().getChildAt(0));
		// Tapping p0 would make three picks against a maximum of 2, so a toast refuses it and the
		// badges stay p1=1, p3=2.
		assertEquals("图片不能大于2张", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(null, "1", null, "2"), badges());

		// The chosen-before picture is a draft of its own: deselecting goes by its path.
		tap(grid().getChildAt(1));
		assertEquals(Arrays.asList(local(paths.get(3))), selected);
		// Removing p1 renumbers p3 from 2 to 1, both in the grid and in the strip.
		assertEquals(Arrays.asList(null, null, null, "1"), badges());
		assertEquals("1", stripNumber(0));

		// Tapping the last strip entry empties the choice and clears every badge.
		tap(strip().getChildAt(0));
		assertEquals(0, selected.size());
		assertEquals(Arrays.asList(null, null, null, null), badges());

		activity.findViewById(R.id.btn_header_right).performClick();
		// The header's right button ends with PhotoActivity.JUMP and the same list, now empty.
		assertSame(selected, result(PhotoActivity.JUMP));
	}
}
