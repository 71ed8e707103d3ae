/*
 * Album picker screen that collects selected images and returns them to its caller. Image lists
 * are passed as a long id stored in the ZhiyueBundle singleton rather than placed directly in an
 * Intent. This holds both for startForResult, for the result from PhotoActivity, and for the list
 * returned by the jumper. onCreate loads the list and hands that same list object to the header
 * and data controllers. The footer strip is redrawn from selectedImages whenever a result comes
 * back without a jump.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.com.ImgListComponent;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.BaseImgHolder;
import com.dormevio.zhiyue.android.view.activity.sub.img.photo.PhotoActivity;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends FrameActivityBase {

    private static final int REQUEST_CODE = 2;

    private static final String NEEDMAX = "needMax";

    /**
     * Initial capacity of the empty list created when no images were passed in.
     */
    private static final int NEED_SIZE = 9;

    public static final String IMAGES = "image";

    private List<ImageDraftImpl> selectedImages;

    private ImgListComponent imgListComponent;

    private AlbumDataController dataController;

    /**
     * Removes the tapped footer image's source from selectedImages. The footer views are not
     * rebuilt here.
     */
    private final ImgClicker clicker = new ImgClicker() {
        @Override
        public void click(View v) {
            BaseImgHolder holder = (BaseImgHolder) v.getTag();
            selectedImages.remove(holder.getSrc());
        }
    };

    private AlbumHeaderController headerController;

    /**
     * Finishes with RESULT_OK, putting the bundle id of the current selectedImages under IMAGES.
     */
    private final AlbumHeaderController.Jumper jumper = new AlbumHeaderController.Jumper() {

        @Override
        public void to() {
            Intent intent = new Intent();
            long id = ZhiyueBundle.getInstance().put(selectedImages);
            intent.putExtra(IMAGES, id);
            setResult(RESULT_OK, intent);
            AlbumActivity.this.finish();
        }
    };

    public AlbumActivity() {

    }

    /**
     * Stores a copy of the caller's list, so changes made in this screen do not alter the caller's
     * own list.
     */
    public static void startForResult(Activity activity,int needMax, List<ImageDraftImpl> image,
                                      int requestCode) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        List<ImageDraftImpl> newImages = new ArrayList<>(image);
        long id = ZhiyueBundle.getInstance().put(newImages);
        intent.putExtra(IMAGES, id);
        intent.putExtra(NEEDMAX, needMax);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Falls back to 1 when NEEDMAX was not set.
     */
    public static int getMax(Intent intent) {
        return intent.getIntExtra(NEEDMAX, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album);

        // Must run first, because the controllers below take the selectedImages reference.
        initData();
        headerController = new AlbumHeaderController(this, selectedImages, jumper);

        int max = getMax(getIntent());
        dataController = new AlbumDataController(this, selectedImages, REQUEST_CODE, max);

        imgListComponent = new ImgListComponent(this, ((ZhiyueApplication) getApplication())
                .createScopedImageFetcher(), max);

        imgListComponent.addClicker(clicker);
        buildFooter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, for example after backing out, leaves the selection and footer
        // unchanged.
        if (data == null)
            return;

        // Every result that carries data is handled this way, whatever its requestCode. The list
        // stored under the returned id replaces selectedImages. JUMP finishes straight away with
        // it, and any other result code redraws the footer.
        long id = data.getLongExtra(PhotoActivity.SELECTED_IMAGES, 0);
        selectedImages = (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(id);
        // 获取预览的图片成功
        if (resultCode == PhotoActivity.JUMP) {
            jumper.to();
        } else {
            buildFooter();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {

        // Releases the footer's image resources and cancels any running load before the activity
        // is torn down.
        imgListComponent.recycle();
        dataController.cancelTask();
        super.onDestroy();
    }

    /**
     * A missing extra reads as id 0. If the bundle has nothing under the id, selectedImages
     * becomes a new empty list, so it is never null afterwards.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            long id = intent.getLongExtra(IMAGES, 0);
            selectedImages = (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(id);
        }

        if (selectedImages == null) {
            selectedImages = new ArrayList<>(NEED_SIZE);
        }
    }

    /**
     * An empty selection hides the footer. Otherwise the footer is cleared and every selected
     * image is added again, in list order.
     */
    private void buildFooter() {
        if (selectedImages == null || selectedImages.size() == 0) {
            imgListComponent.hide();
            return;
        }
        imgListComponent.show();
        imgListComponent.deleteAll();

        for (ImageDraftImpl selectImage : selectedImages) {
            imgListComponent.addView(selectImage);
        }

    }

}
