/*
 * Shows a product's details in a full-screen dialog: name, price, description, a count control
 * wired to the caller's callback, and a swipeable pager of its images. createDialog inflates the
 * layout, fills it through initBigImageItem and initImageView, sizes the window to the display,
 * and shows it. Tapping the cancel button or the preview area dismisses the dialog. Dismissal
 * recycles every image view under the root. The context must be an Activity, since it is cast to
 * reach the window manager and the application.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker.ImageQuery;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView.CountViewCallback;
import com.dormevio.zhiyue.android.view.widget.PagerImages;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodDetailDialog {

    public static void createDialog(final Context context, final LayoutInflater layoutInflater,
                                    final OrderProductMeta good, Integer count, CountViewCallback countCallBack) {
        // The layout set here is overridden below, where the window width is taken from the
        // display.
        final Dialog dialog = new Dialog(context, R.style.order_good_dialog);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        final View root = layoutInflater.inflate(R.layout.order_product_place_detail_preview, null);

        initBigImageItem(context, root, good, count, countCallBack);
        root.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        root.findViewById(R.id.lay_preview).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ImageWorker.recycleImageViewChilds(root);
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        // The preview area's minimum size equals the display, so the tappable background covers
        // the whole screen even when the content is short.
        root.findViewById(R.id.lay_preview).setMinimumHeight(d.getHeight());
        root.findViewById(R.id.lay_preview).setMinimumWidth(d.getWidth());
        dialog.setContentView(root);
        // Outside touches do not close the dialog; only the cancel button and the preview area,
        // both wired above, do.
        dialog.setCanceledOnTouchOutside(false);
        LayoutParams p = dialogWindow.getAttributes();
        // Forcing the window width to the display width, for example 1080 px on a 1080 by 1920
        // screen, makes the dialog span the full screen.
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);
        dialog.show();
    }

    private static void initBigImageItem(final Context context, final View root, OrderProductMeta product,
            Integer count, CountViewCallback countCallBack) {

        ((TextView) root.findViewById(R.id.text_product_name)).setText(product.getName());
        // The numeric price is rounded to two decimals, so 12.5 shows as 12.50. If getDoublePrice
        // throws for any reason, the raw getPrice text is shown unformatted instead.
        try {
            double price = product.getDoublePrice();

            ((TextView) root.findViewById(R.id.text_product_price)).setText("\uffe5 " + String.format("%.2f", price));
        } catch (Exception e) {
            ((TextView) root.findViewById(R.id.text_product_price)).setText("\uffe5 " + product.getPrice());
        }
        ((TextView) root.findViewById(R.id.text_product_desc)).setText(product.getDesc());

        ((TextView) root.findViewById(R.id.text_product_desc)).setText(product.getDesc());

        // A blank description hides the whole description row rather than leaving an empty label.
        if (StringUtils.isBlank(product.getDesc()))
            root.findViewById(R.id.lay_product_desc).setVisibility(View.GONE);

        root.findViewById(R.id.count_manager).setEnabled(false);
        ((IncreaseDecreaseCountView) root.findViewById(R.id.count_manager)).setCount(count);
        ((IncreaseDecreaseCountView) root.findViewById(R.id.count_manager)).setCallBack(countCallBack);

        final LinearLayout images = (LinearLayout) root.findViewById(R.id.images_root);
        // The image area is square, both sides equal to the screen width in pixels, for example
        // 720 by 720 on a 720-pixel-wide screen.
        int needWidth = ((ZhiyueApplication) ((Activity) context).getApplication()).getDisplayMetrics().widthPixels;
        int needHeight = needWidth;
        initImageView(context, root, images, product.getImages(), needWidth, needHeight);
    }

    private static void initImageView(Context context, final View root, final LinearLayout images,
            List<ImageInfo> list, int needWidth, int needHeight) {
        // For a null or empty list, the placeholder text and frame are shown instead of a pager
        // and the progress bar is hidden. The frame's height is set to the display width so it
        // stays square like the pager area.
        if (list == null || list.size() == 0) {
            root.findViewById(R.id.text_no_text).setVisibility(View.VISIBLE);
            root.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            FrameLayout layImageList = (FrameLayout) root.findViewById(R.id.small_img_frame);
            layImageList.setVisibility(View.VISIBLE);

            WindowManager m = ((Activity) context).getWindowManager();
            Display d = m.getDefaultDisplay();
            layImageList.getLayoutParams().height = d.getWidth();
            return;
        }
        // Both pager callbacks are empty, so page scrolls and taps trigger nothing in this dialog.
        PagerImages pagerImages = new PagerImages(context, needWidth, needHeight, ((ZhiyueApplication) ((Activity) context)
                .getApplication()).createScopedImageFetcher(), new PagerImages.Listerner() {
            @Override
            public void onPageScrollStateChanged(int state, int currentPosition) {
            }

            @Override
            public void onPageClick() {
            }
        });
        // Only non-null image infos become drafts, so the pager may get fewer entries than the
        // product lists.
        pagerImages.setData(toImageDraft(list));
        images.addView(pagerImages.getView());

    }

    public interface ConfirmCallback {
        void onClick(View v);
    }

    /**
     * Converts image infos into drafts for the pager, skipping null entries. A null list yields
     * null, and an empty list yields an empty list.
     */
    private static List<ImageDraftImpl> toImageDraft(List<ImageInfo> list) {
        if (list == null)
            return null;
        List<ImageDraftImpl> ret = new ArrayList<ImageDraftImpl>(list.size());
        for (ImageInfo imageInfo : list) {
            if (imageInfo != null) {
                ret.add(new ImageDraftImpl(imageInfo));
            }
        }
        return ret;
    }

    /**
     * Loads one image by id into an image view at the requested size and does nothing for a blank
     * id. Once a non-null bitmap arrives, both the view's width and height are set to needWidth.
     */
    private static void initImageView(Context context, final ImageView imageView, String imageId, final int needWidth,
            int needHeight) {
        if (!StringUtils.isBlank(imageId)) {
            String imageUrl = ZhiyueUrl.genImageUrl0(imageId, needWidth, needHeight);
            ZhiyueApplication app = (ZhiyueApplication) ((Activity) context).getApplication();
            ZhiyueScopedImageFetcher fetcher = app.createScopedImageFetcher();
            fetcher.loadImageByUrl(imageUrl, imageView, new ImageQuery.Callback() {
                @Override
                public void handle(ImageQuery q, Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.getLayoutParams().width = needWidth;
                        imageView.getLayoutParams().height = needWidth;
                    }
                }
            });
        }
    }
}
