/*
 * Tests the picture source dialog and the crop request. A PictureDialogController is built for a
 * plain activity with request codes 6 for the camera and 7 for the albums. PictureDialogBuilder
 * shows its two-entry dialog, and tapping an entry starts a screen for result on the caller. Each
 * test feeds that screen's result back through controller.onActivityResult and checks the list of
 * ImageDraftImpl it returns; cropping is driven through ImageCrop directly.
 */
package com.dormevio.zhiyue.android.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.view.activity.sub.img.Pictures;
import com.dormevio.zhiyue.android.view.activity.sub.img.album.AlbumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PictureDialogTest extends AppTestBase {
	Activity caller;
	PictureDialogController controller;

	@Before
	public void caller() {
		caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The two ints are the request codes for the camera and the albums, which the tests assert
		// as 6 and 7.
		controller = new PictureDialogController(caller, app().getSystemManager(), 6, 7);
	}

	/** Shows the dialog as the callers do and taps one of its two entries. */
	ShadowActivity.IntentForResult choose(int item, List<ImageDraftImpl> selected) {
		// The 1 reaches the album screen as its maximum number of picks (see getMax below).
		new PictureDialogBuilder(caller, controller).show(false, 1, selected);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		shadowOf(dialog).clickOnItem(item);
		// Gives the screen the tapped entry started for a result, or null if it started none.
		return shadowOf(caller).getNextStartedActivityForResult();
	}

	@Test
	public void takeAPictureStartsTheCameraAndGivesItsPicture() throws Exception {
		ShadowActivity.IntentForResult camera = choose(0, new ArrayList<ImageDraftImpl>());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(6, camera.requestCode);
		// The camera is told to write to this file, which does not exist yet.
		File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A cancelled camera yields null, not an empty list.
		assertNull(controller.onActivityResult(6, Activity.RESULT_CANCELED, null));

		// The camera writes its picture where it was asked to.
		Pictures.write(file.getParentFile(), file.getName());
		// Once the file exists, an OK result with no intent yields one draft for that path,
		// because the camera writes to EXTRA_OUTPUT instead of returning data.
		assertEquals(Arrays.asList(new ImageDraftImpl(file.getPath(), true)),
				controller.onActivityResult(6, Activity.RESULT_OK, null));
	}

	@Test
	public void pickFromAlbumsGivesTheAlbumsChoice() throws Exception {
		// Writes a.png into DCIM so the album screen lists it.
		String chosen = Pictures.write(Pictures.dir("DCIM"), "a.png");
		// Passing the picture as already selected opens the albums with it chosen, so confirming
		// returns it unchanged.
		ShadowActivity.IntentForResult albums = choose(1, Arrays.asList(new ImageDraftImpl(chosen, true)));
		assertEquals(AlbumActivity.class.getName(), albums.intent.getComponent().getClassName());
		assertEquals(7, albums.requestCode);
		assertEquals(1, AlbumActivity.getMax(albums.intent));

		AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, albums.intent).setup().get();
		// The header's right button confirms the choice and sets the album's result.
		activity.findViewById(R.id.btn_header_right).performClick();
		// The album's result code and intent are handed back as the system would deliver them.
		assertEquals(Arrays.asList(new ImageDraftImpl(chosen, true)), controller.onActivityResult(7,
				shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()));
	}

	@Test
	public void cropAsksTheCropScreenForTheCallersSizeAndRequestCode() {
		Uri src = Uri.fromFile(new File("/sdcard/DCIM/a.jpg"));
		// The short form asks for a 60 by 60 crop under request code 3, with return-data on, so
		// the cropped picture comes back in the result intent.
		ImageCrop.cropImageUri(caller, src, 60, 60, 3);
		ShadowActivity.IntentForResult crop = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(src, crop.intent.getData());
		assertEquals(60, crop.intent.getIntExtra("outputX", 0));
		assertEquals(true, crop.intent.getBooleanExtra("return-data", false));
		assertEquals(3, crop.requestCode);

		Uri dst = Uri.fromFile(new File("/sdcard/crop-1"));
		// The form with a destination writes the crop to dst through EXTRA_OUTPUT, here at 1080 by
		// 1080.
		ImageCrop.cropImageUri(caller, src, dst, 1080, 1080, 9);
		crop = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(dst, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(1080, crop.intent.getIntExtra("outputY", 0));
		assertEquals(9, crop.requestCode);
	}
}
