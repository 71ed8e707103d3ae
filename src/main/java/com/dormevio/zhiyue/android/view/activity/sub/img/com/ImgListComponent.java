/*
 * Maintains a row of chosen-image thumbnails inside the post_img_holder layout, each labelled with
 * its 1-based position, plus a footer view that can be collapsed and restored. addView inflates a
 * photo_item, keeps a ComImgHolder as its tag, numbers it and loads its bitmap. Clicking a
 * thumbnail first removes it through deleteView, then passes the clicked view to every registered
 * ImgClicker. Loaded bitmaps are kept in bitmapCache by image path, and recycle() frees them when
 * the owner is done.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ComImgHolder;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ImgFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImgListComponent {

    private final Activity                    activity;

    private final ViewGroup.LayoutParams      initLayoutParams;

    private final int                         initHeight;

    private final ImgSize                     imgSize;

    private final ZhiyueScopedImageFetcher    imageFetcher;

    /**
     * Path-to-bitmap map filled by the image-load callbacks; entries stay after recycle(), which
     * is why loadData checks isRecycled before reusing one.
     */
    private final HashMap<String, Bitmap>      bitmapCache;

    /**
     * Listeners run in the order added, after the clicked thumbnail has already left the row.
     */
    private final ArrayList<ImgClicker>       clickers = new ArrayList<ImgClicker>(4);

    private final LinearLayout                imgList;

    private final View                        footer;

    /**
     * maxSize only sets the cache's starting capacity; it does not cap how many thumbnails can be
     * added.
     */
    public ImgListComponent(Activity activity, ZhiyueScopedImageFetcher imageFetcher, int maxSize) {
        this.activity = activity;
        this.imageFetcher = imageFetcher;
        this.footer = activity.findViewById(R.id.footer);
        bitmapCache = new HashMap<String, Bitmap>(maxSize);
        imgList = (LinearLayout) activity.findViewById(R.id.post_img_holder);
        imgSize = new ImgSize(getSize());
        // Kept so show() can restore the footer's original layout after hide() forced its height
        // to 0; hide() changes this same object, so the height is kept apart.
        initLayoutParams = footer.getLayoutParams();
        initHeight = initLayoutParams.height;
    }

    public void addClicker(ImgClicker clicker) {
        clickers.add(clicker);
    }

    /**
     * Recycles each cached bitmap not already recycled but keeps the map entries, so a later
     * loadData for that path falls through to a fresh load.
     */
    public void recycle() {
        for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
            final Bitmap bitmap = entry.getValue();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 添加图片
     */
    public void addView(final ImageDraftImpl src) {
        final View view = createImgView();
        final ComImgHolder holder = (ComImgHolder) view.getTag();
        holder.setSrc(src);
        // The label is the position the view takes once appended; e.g. with two children already
        // present it reads "3".
        holder.getNumber().setText(imgList.getChildCount() + 1 + "");
        holder.getItem().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The thumbnail leaves the row before the clickers run, so they see the already
                // shortened list.
                deleteView(holder.getSrc());
                // 替换tag
                view.setTag(holder);
                // Clickers cast the clicked view's tag to ComImgHolder, which is why the holder is
                // put on the item view itself just above.
                for (ImgClicker clicker : clickers) {
                    clicker.click(view);
                }
            }
        });
        holder.getItem().setLayoutParams(new RelativeLayout.LayoutParams(imgSize.getWidth(), imgSize.getHeight()));
        view.setPadding(8, 0, 8, 0);
        loadData(view);
        // Appending last keeps the label set above equal to the child's index plus one.
        imgList.addView(view);
    }

    public void deleteAll() {
        imgList.removeAllViews();
    }

    /**
     * 删除图片
     */
    public void deleteView(ImageDraftImpl src) {
        int index = getIndex(src);
        if (-1 != index) {
            // Only the first matching child is removed; resetNumbers then closes the gap from that
            // index onward.
            imgList.removeViewAt(index);
            resetNumbers(index);
        }
    }

    public void hide() {
        footer.setVisibility(View.INVISIBLE);
        // Edits the height in place on the footer's current params object; show() puts it back
        // from initHeight.
        footer.getLayoutParams().height = 0;
    }

    public void show() {
        footer.setVisibility(View.VISIBLE);
        initLayoutParams.height = initHeight;
        // setLayoutParams makes the footer lay out again with the restored height.
        footer.setLayoutParams(initLayoutParams);
    }

    private void resetNumbers(int index) {
        // Example: removing index 1 from four thumbnails leaves three; children 1 and 2 are
        // relabelled "2" and "3", child 0 keeps "1".
        for (int i = index; i < imgList.getChildCount(); i++) {
            View view = imgList.getChildAt(i);
            ComImgHolder holder = (ComImgHolder) view.getTag();
            holder.getNumber().setText(i + 1 + "");
        }
    }

    /**
     * 如果找不到，返回-1
     */
    private int getIndex(ImageDraftImpl src) {
        // A null draft or null path counts as not found, so deleteView then does nothing.
        if (src == null || src.getPath() == null) {
            return -1;
        } else {
            for (int i = 0; i < imgList.getChildCount(); i++) {
                View view = imgList.getChildAt(i);
                ComImgHolder holder = (ComImgHolder) view.getTag();
                // Only the argument's path is trimmed; the stored path is compared as it is.
                if (holder.getSrc() != null && holder.getSrc().getPath().equals(src.getPath().trim())) {
                    return i;
                }
            }
            return -1;
        }
    }

    private View createImgView() {
        // Inflated without a parent; addView attaches it to imgList afterwards.
        View view = activity.getLayoutInflater().inflate(R.layout.photo_item, null);
        final ComImgHolder holder = ImgFactory.createCom(view);
        view.setTag(holder);
        return view;
    }

    /**
     * Splits the usable width, the model's maximum pixel width minus photo_padding on both sides,
     * into four; e.g. 1080 px with 20 px padding gives (1080 - 40) / 4 = 260.
     */
    private int getSize() {
        int maxWidth = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getMaxWidthPixels();
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.photo_padding);
        int rest = maxWidth - padding * 2;
        return rest / 4;
    }

    private void loadData(final View view) {
        final ComImgHolder holder = (ComImgHolder) view.getTag();
        holder.getItem().setLayoutParams(new RelativeLayout.LayoutParams(imgSize.getWidth(), imgSize.getHeight()));
        if (holder.getSrc() != null) {
            // A cached bitmap that is still usable is shown straight away, without going through
            // the fetcher.
            final Bitmap bitmap = bitmapCache.get(holder.getSrc().getPath());
            if (bitmap != null && !bitmap.isRecycled()) {
                holder.getImg().setImageBitmap(bitmap);
            } else {
                // Local drafts are decoded from their path at thumbnail size; other drafts go
                // through a sized image URL built from the path.
                if (holder.getSrc().isLocal()) {
                    imageFetcher.loadLocalImage(holder.getSrc().getPath(), imgSize.getWidth(), imgSize.getHeight(),
                            holder.getImg(), new ImageWorker.ImageQuery.Callback() {

                                @Override
                                public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
                                    // Stored under the draft's path, the same key read above, so a
                                    // later thumbnail for that path reuses this bitmap.
                                    bitmapCache.put(holder.getSrc().getPath(), bitmap);
                                }
                            });
                } else {
                    String url = ZhiyueUrl.genImageUrl0(holder.getSrc().getPath(), imgSize.getWidth(),
                            imgSize.getHeight());
                    imageFetcher.loadImageByUrl(url, holder.getImg(), new ImageWorker.ImageQuery.Callback() {

                        @Override
                        public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
                            bitmapCache.put(holder.getSrc().getPath(), bitmap);
                        }
                    });
                }
            }
        }
    }
}
