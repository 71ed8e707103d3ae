/*
 * Drives the album screen the way a caller starts it, over three pictures put in the media store
 * before each test: a.png and b.png in a DCIM folder and c.png in a Camera folder. start() replays
 * the intent built by AlbumActivity.startForResult and then waits for the list's adapter. The
 * helpers list(), album(), open(), strip() and result() all read the activity field, so start()
 * must run first. The tests check the rows (name, count and cover), the strip of chosen pictures,
 * the hand-off to the photo screen, and the chosen list handed back through ZhiyueBundle.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.view.activity.sub.img.Pictures;
import com.dormevio.zhiyue.android.view.activity.sub.img.photo.PhotoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AlbumActivityTest extends AppTestBase {
	/**
	 * Holds the DCIM paths in the order the media store lists them, newest first.
	 */
	final List<String> dcim = new ArrayList<String>();
	String camera;
	AlbumActivity activity;

	@Before
	public void pictures() throws Exception {
		// The provider has to be registered before Pictures.add inserts into it.
		Pictures.mediaStore();
		// Inserts go a, c, b, and the provider puts each new one in front, so it lists b, c, a.
		// Putting b at index 0 below makes dcim [b, a], the DCIM part of that order.
		dcim.add(Pictures.add(Pictures.dir("DCIM"), "a.png"));
		camera = Pictures.add(Pictures.dir("Camera"), "c.png");
		dcim.add(0, Pictures.add(Pictures.dir("DCIM"), "b.png"));
	}

	/** Opens the albums as the picture dialog does, with the pictures chosen before. */
	void start(List<ImageDraftImpl> selected) throws Exception {
		// A plain activity acts as the caller, so that the intent it starts can be taken from its
		// shadow and replayed into AlbumActivity.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		AlbumActivity.startForResult(caller, 2, selected, 7);
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
		// The adapter is not yet in place right after setup, so the test polls for it.
		waitUntil("albums", () -> list().getAdapter() != null);
	}

	ListView list() {
		return (ListView) activity.findViewById(R.id.album_list);
	}

	/** The row of the named album. */
	View album(String name) {
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			// Builds a fresh row for each position, with no view to reuse, so the row is not one
			// on screen; its texts and its cover can still be read.
			View row = list().getAdapter().getView(i, null, list());
			if (name.equals(((TextView) row.findViewById(R.id.album_name)).getText().toString())) {
				return row;
			}
		}
		// Fails the test instead of returning null when no row has that name.
		throw new AssertionError("no album " + name);
	}

	/** Taps the named album and gives the photo screen it starts. */
	ShadowActivity.IntentForResult open(String name) {
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			// Matches on AlbumItem.getName rather than the row's text. With no break, every album
			// with that name gets clicked.
			if (name.equals(((AlbumItem) list().getAdapter().getItem(i)).getName())) {
				// A null view is enough here; the position is passed as the id as well.
				list().performItemClick(null, i, i);
			}
		}
		// Gives null if the tap started nothing.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	ViewGroup strip() {
		return (ViewGroup) activity.findViewById(R.id.post_img_holder);
	}

	@SuppressWarnings("unchecked")
	List<ImageDraftImpl> result() {
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The chosen list does not travel in the intent: only a long id does, with 0 as the
		// default, and the list is peeked out of ZhiyueBundle by that id.
		long id = shadowOf(activity).getResultIntent().getLongExtra(AlbumActivity.IMAGES, 0);
		return (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(id);
	}

	@Test
	public void listsFoldersWithCoverNameAndCountAndStripTapRemovesAPicture() throws Exception {
		// Starting with the Camera picture already chosen makes the strip begin with one entry.
		start(Arrays.asList(new ImageDraftImpl(camera, true)));
		assertEquals(2, list().getAdapter().getCount());
		final View row = album("DCIM");
		assertEquals("2张", ((TextView) row.findViewById(R.id.album_count)).getText().toString());
		assertEquals("1张", ((TextView) album("Camera").findViewById(R.id.album_count)).getText().toString());
		// The cover loads after the row is built, so the test polls the same row view.
		waitUntil("cover", () -> ((ImageView) row.findViewById(R.id.album_cover)).getDrawable() != null);

		assertEquals(1, strip().getChildCount());
		// Tapping a strip entry drops that picture from the choice.
		strip().getChildAt(0).findViewById(R.id.photo_item).performClick();
		assertEquals(0, strip().getChildCount());

		ShadowActivity.IntentForResult photos = open("DCIM");
		assertEquals(PhotoActivity.class.getName(), photos.intent.getComponent().getClassName());
		// The photo screen gets the folder's paths in media-store order, which for DCIM is [b, a].
		assertEquals(dcim, photos.intent.getStringArrayListExtra("albumImages"));
		activity.findViewById(R.id.btn_header_right).performClick();
		// The result is empty because the one chosen picture was removed through the strip.
		assertEquals(0, result().size());
	}

	@Test
	public void footerComesBackWithThePhotosChoiceAndJumpReturnsAtOnce() throws Exception {
		start(new ArrayList<ImageDraftImpl>());
		View footer = activity.findViewById(R.id.footer);
		// The footer starts at zero height while nothing is chosen.
		assertEquals(0, footer.getLayoutParams().height);

		ShadowActivity.IntentForResult photos = open("Camera");
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, photos.intent).setup().get();
		final ViewGroup grid = (ViewGroup) photo.findViewById(R.id.photo_grid);
		waitUntil("grid", () -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.photo_item).performClick();
		photo.finish();
		// The photo screen's code and intent are fed back to the album screen by hand through
		// receiveResult.
		shadowOf(activity).receiveResult(photos.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertTrue(footer.getLayoutParams().height != 0);
		assertEquals(1, strip().getChildCount());

		photos = open("DCIM");
		photo = Robolectric.buildActivity(PhotoActivity.class, photos.intent).setup().get();
		photo.findViewById(R.id.btn_header_right).performClick();
		// The code is set to PhotoActivity.JUMP instead of being read from the photo screen. The
		// album screen then finishes at once with the choice it already holds.
		shadowOf(activity).receiveResult(photos.intent, PhotoActivity.JUMP, shadowOf(photo).getResultIntent());
		assertTrue(activity.isFinishing());
		// ImageDraftImpl is compared with equals, so a new draft with the same path and flag
		// matches.
		assertEquals(Arrays.asList(new ImageDraftImpl(camera, true)), result());
	}
}
