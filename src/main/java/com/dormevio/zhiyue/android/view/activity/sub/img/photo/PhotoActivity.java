/*
 * Hosts the photo picker: it receives the album's image paths, the current selection and a
 * selection limit, hands them to PhotoDataController and PhotoHeaderController, and reports the
 * selection back to the caller. The selection list does not travel inside the Intent; it is put
 * into ZhiyueBundle and only the returned long id goes as an extra, both on the way in and on the
 * way out. The same list object is passed down to the controllers, so whatever they add or remove
 * is what gets returned. Any finish() yields RESULT_OK, while the header's jump yields JUMP.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends ZhiyueActivity {

    public static final String     SELECTED_IMAGES   = "selectedImage";

    private static final String    ALBUM_IMAGES      = "albumImages";

    private static final String    ALBUM_NAME        = "albumName";

    private static final String    NEEDMAX            = "needMax";

    /**
     * Used when the caller's Intent carries no needMax extra.
     */
    private static final int       DEFAULT_MAX_SIZE  = 9;

    private PhotoDataController    dataController;

    private PhotoHeaderController  headerController;

    private ArrayList<String>      albumImages;

    private List<ImageDraftImpl>   selectedImages;

    /**
     * Result code sent by toArticlePage, distinct from RESULT_OK so the caller can tell the two
     * exits apart.
     */
    public static final int        JUMP              = 100;

    public static void startForResult(Activity context, int needMax, List<ImageDraftImpl> image, int requestCode,
            ArrayList<String> allImgs, String albumName) {
        Intent intent = new Intent(context, PhotoActivity.class);
        long id = ZhiyueBundle.getInstance().put(image);
        intent.putExtra(SELECTED_IMAGES, id);
        intent.putExtra(NEEDMAX, needMax);
        intent.putStringArrayListExtra(ALBUM_IMAGES, allImgs);
        intent.putExtra(ALBUM_NAME, albumName);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo);

        final Intent intent = getIntent();
        albumImages = intent.getStringArrayListExtra(ALBUM_IMAGES);
        long id = intent.getLongExtra(SELECTED_IMAGES, 0l);
        // Unchecked cast: the stored object is taken to be the list put there by startForResult.
        selectedImages = (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(id);
        ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
        int imgMaxSize = intent.getIntExtra(NEEDMAX, DEFAULT_MAX_SIZE);
        dataController = new PhotoDataController(this, imageFetcher, albumImages, selectedImages, imgMaxSize);
        PhotoHeaderController.Jumper jumper = createToArticlePage();
        headerController = new PhotoHeaderController(this, intent.getStringExtra(ALBUM_NAME), jumper);
    }

    /**
     * Every finish() call is routed through toAlbum, so the caller always gets RESULT_OK with the
     * current selection id.
     */
    @Override
    public void finish() {
        toAlbum();
    }

    private void toAlbum() {
        Intent intent = new Intent();
        long id = ZhiyueBundle.getInstance().put(selectedImages);
        intent.putExtra(SELECTED_IMAGES, id);
        setResult(Activity.RESULT_OK, intent);
        // super.finish() is required here; calling finish() would re-enter the override above and
        // recurse without end.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the grid's and the thumbnail row's bitmaps once the activity is torn down.
        dataController.recycle();
    }

    private void toArticlePage() {
        Intent intent = new Intent();
        // Same hand-back as toAlbum, but the caller receives the JUMP result code instead of
        // RESULT_OK.
        long id = ZhiyueBundle.getInstance().put(selectedImages);
        intent.putExtra(SELECTED_IMAGES, id);
        setResult(JUMP, intent);
        super.finish();
    }

    /**
     * Wraps toArticlePage so the header controller can trigger it without reaching this activity's
     * private methods.
     */
    private PhotoHeaderController.Jumper createToArticlePage() {
        return new PhotoHeaderController.Jumper() {

            @Override
            public void to() {
                toArticlePage();
            }
        };
    }
}
