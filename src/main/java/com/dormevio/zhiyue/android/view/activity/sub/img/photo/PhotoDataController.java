/*
 * Connects the picker's grid, a PhotoAdapter, with the row of chosen thumbnails, an
 * ImgListComponent, so both follow one selection list. The row is filled from the current
 * selection first. A grid click updates the adapter and then adds or removes the matching
 * thumbnail in the row. A row click removes the thumbnail and then passes the clicked view to
 * adapter.resetNumber. Grid cells and row thumbnails are sized alike, a quarter of the usable
 * width.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.com.ImgListComponent;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.NumberHolder;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.ArrayList;
import java.util.List;

class PhotoDataController {

    private final Activity                 activity;

    private final GridView                 grid;

    private final PhotoAdapter             adapter;

    private final ImgListComponent         imgListComponent;

    /**
     * Reads adapter only when a row thumbnail is clicked, by which time the constructor has
     * assigned it.
     */
    private final ImgClicker               clicker = new ImgClicker() {

                                                       @Override
                                                       public void click(View view) {
                                                           adapter.resetNumber(view);
                                                       }
                                                   };

    public PhotoDataController(Activity activity, ZhiyueScopedImageFetcher imageFetcher,
            ArrayList<String> allImages, List<ImageDraftImpl> selectedImages, int imgMaxSize) {
        this.activity = activity;
        // imgMaxSize here only sizes the row's bitmap cache.
        imgListComponent = new ImgListComponent(activity, imageFetcher, imgMaxSize);
        imgListComponent.addClicker(clicker);
        // Existing selections enter the row in list order, labelled 1 upward.
        for (ImageDraftImpl selectImage : selectedImages) {
            imgListComponent.addView(selectImage);
        }
        // Runs after PhotoAdapter.update has toggled the cell, so a label that is now visible
        // means the image was just added.
        ImgClicker imgClicker = new ImgClicker() {

            @Override
            public void click(View view) {
                NumberHolder holder = (NumberHolder) view.getTag();
                if (isAdd(holder.getNumber())) {
                    imgListComponent.addView(holder.getSrc());
                } else {
                    imgListComponent.deleteView(holder.getSrc());
                }
            }
        };
        adapter = new PhotoAdapter(activity, imageFetcher, allImages, selectedImages,
                new ImgSize(getSize()), imgMaxSize, imgClicker);

        grid = (GridView) activity.findViewById(R.id.photo_grid);
        grid.setAdapter(adapter);
    }

    public void recycle() {
        ImageWorker.recycleImageViewChilds(grid);
        imgListComponent.recycle();
    }

    /**
     * Opposite test to PhotoAdapter.isAdd because it reads the state after the toggle, not before
     * it.
     */
    private static boolean isAdd(View number) {
        return number.getVisibility() == View.VISIBLE;
    }

    /**
     * Same formula as in ImgListComponent, so grid cells and row thumbnails come out the same
     * size.
     */
    private int getSize() {
        int maxWidth = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel()
                .getMaxWidthPixels();
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.photo_padding);
        int rest = maxWidth - padding * 2;
        return rest / 4;
    }
}
