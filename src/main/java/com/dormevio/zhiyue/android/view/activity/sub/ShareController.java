/*
 * Builds the share-target picker from four vendor image buttons and keeps a comma-terminated
 * string of selected vendor ids in step with what the buttons show. initShareController reads the
 * vendors from the model, then shows or hides each button and sets its icon and click action.
 * Clicks either toggle a bound vendor in or out of targets, or open a bind page for an unbound
 * one. After bindVenderSuccess, the vendors are reloaded remotely and the buttons are rebuilt.
 * Every change to targets is reported through Callback.onUpdateTargets.
 */
package com.dormevio.zhiyue.android.view.activity.sub;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class ShareController {

    private Activity activity;

    private final ImageView sinaWeiBoBtn;

    private final ImageView tengXunWeiBoBtn;

    private final ImageView qqBtn;

    private final ImageView renrenBtn;

    private final ZhiyueModel zhiyueModel;

    /**
     * Vendor ids selected for sharing, each followed by a comma, e.g. "a,b,". Lookups always
     * search for id + ",". Must not be null, since it is searched without a null check.
     */
    private String targets;

    Callback callback;

    /**
     * Supplied by the host. onUpdateTargets gets the whole targets string after a change.
     * getRequestCode gives the request code used when a vendor's bind page is opened.
     */
    public interface Callback {

        public void onUpdateTargets(String targets);

        public int getRequestCode(String tag);

    }

    public ShareController(Activity activity, ImageView sinaWeiBoBtn, ImageView tengXunWeiBoBtn, ImageView qqBtn,
                           ImageView renrenBtn, ZhiyueModel zhiyueModel, String targets) {
        this.activity = activity;
        this.sinaWeiBoBtn = sinaWeiBoBtn;
        this.tengXunWeiBoBtn = tengXunWeiBoBtn;
        this.qqBtn = qqBtn;
        this.renrenBtn = renrenBtn;
        this.zhiyueModel = zhiyueModel;
        this.targets = targets;
    }

    public String getTargets() {
        return targets;
    }

    public ShareController setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * When the model has no Vendors, the buttons are left as they are. Returns this so it can be
     * chained after setCallback.
     */
    public ShareController initShareController() {
        Vendors vendors = zhiyueModel.getVendors();
        if (vendors != null) {
            Vender sinaVendor = vendors.getVendor(Vender.SINA_WEIBO_TAG);
            initImageView(sinaVendor, sinaWeiBoBtn);
            Vender txVendor = vendors.getVendor(Vender.TENGXUN_WEIBO_TAG);
            initImageView(txVendor, tengXunWeiBoBtn);
            Vender qqVendor = vendors.getVendor(Vender.QQ_TAG);
            initImageView(qqVendor, qqBtn);
            Vender renrenVendor = vendors.getVendor(Vender.RENREN_TAG);
            initImageView(renrenVendor, renrenBtn);
        }
        return this;
    }

    /**
     * 绑定成功回调
     */
    public void bindVenderSuccess(String tag) {
        // 1.更新
        updateTargets(tag, true);
        // The tag is added to targets before the reload. When the reload finishes,
        // initShareController finds it listed and, if the vendor now reports bound, renders it
        // active instead of removing it.
        updateVenders();
    }

    private void updateVenders() {
        new InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE).execute();
    }

    private class InnerVenderLoader extends VenderLoader {

        public InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType type) {
            super(zhiyueModel, type, ((ZhiyueApplication) activity.getApplication()).isNav(), ((ZhiyueApplication) activity.getApplication()).isFixNav());
        }

        /**
         * Rebuilds all four buttons from the model once the remote vendor load completes.
         */
        protected void onPostExecute(Vendors voVendors) {
            super.onPostExecute(voVendors);
            initShareController();
        }

    }

    /**
     * A null button is skipped. A vendor missing from the model hides its button. A vendor is
     * active only if it is both listed in targets and bound. For example, with targets "a,b,", a
     * bound and b unbound: a is shown active, and b is removed, leaving "a,".
     */
    private void initImageView(Vender vender, ImageView imageView) {
        if (imageView != null) {
            if (vender == null) {
                imageView.setVisibility(View.GONE);
            } else {
                boolean active = false;
                boolean binded = vender.isBinded();
                String tag = vender.getId();
                String target = tag + ",";
                // 默认会分享到targets里面的列表
                if (targets.contains(target)) {
                    if (binded) {
                        active = true;
                    }
                }
                // 初始化界面
                updateImageView(imageView, vender, active, binded);
                // 更新tar
                updateTargets(tag, active);
            }
        }
    }

    /**
     * Each state change passes through here, so the icon and the click action always switch
     * together.
     */
    private void updateImageView(ImageView imageView, Vender vender, Boolean active, Boolean binded) {
        int resourceId = getImageResourceId(vender.getId(), active);
        imageView.setImageResource(resourceId);
        bindListener(imageView, vender, active, binded);
    }

    /**
     * Edits targets and notifies the callback only when the requested state differs from the
     * current one. Adding "c" to "a," gives "a,c,", and removing "a" from "a,c," gives "c,".
     * Repeated calls with the same state leave it unchanged.
     */
    private void updateTargets(String tag, Boolean active) {
        // 更新tar
        String target = tag + ",";
        Boolean oldActive = targets.contains(target);
        if (active != oldActive) {
            if (active) {
                targets += tag + ",";
            } else {
                targets = targets.replaceAll(target, "");
            }
            if (callback != null) {
                callback.onUpdateTargets(targets);
            }
        }
    }

    /**
     * Three click behaviours: an active vendor is switched off, a bound but inactive vendor is
     * switched on, and an unbound vendor opens its bind page.
     */
    private void bindListener(final ImageView imageVew, final Vender vender, final boolean active, final boolean binded) {
        // 2.设置监听器
        if (active) {
            // 取消
            imageVew.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateImageView((ImageView) v, vender, false, true);
                    updateTargets(vender.getId(), false);
                }
            });
        } else if (binded) {
            // 添加
            imageVew.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateImageView((ImageView) v, vender, true, true);
                    updateTargets(vender.getId(), true);
                }
            });
        } else {
            // 绑定
            imageVew.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no callback, clicking an unbound vendor does nothing. Otherwise the
                    // current targets are reported first, then the internal browser opens the
                    // vendor's URL for a result, using the request code the callback gives for
                    // this vendor id.
                    if (callback != null) {
                        callback.onUpdateTargets(targets);
                        InternalBrowserFactory.startForResult(activity,
                                "绑定" + vender.getName(), vender.getUrl(), callback.getRequestCode(vender.getId()), vender.needCookie());
                    }

                }
            });
        }
    }

    /**
     * Maps the four known vendor tags to their active or inactive icon. Any other tag yields -1.
     */
    private int getImageResourceId(String tag, boolean active) {
        int id = -1;
        if (Vender.SINA_WEIBO_TAG.equals(tag)) {
            if (active) {
                id = R.drawable.sns_sina_active__ios7;
            } else {
                id = R.drawable.sns_sina__ios7;
            }
        } else if (Vender.TENGXUN_WEIBO_TAG.equals(tag)) {
            if (active) {
                id = R.drawable.sns_tengxun_active__ios7;
            } else {
                id = R.drawable.sns_tengxun__ios7;
            }
        } else if (Vender.QQ_TAG.equals(tag)) {
            if (active) {
                id = R.drawable.sns_qq_active__ios7;
            } else {
                id = R.drawable.sns_qq__ios7;
            }
        } else if (Vender.RENREN_TAG.equals(tag)) {
            if (active) {
                id = R.drawable.sns_renren_active__ios7;
            } else {
                id = R.drawable.sns_renren__ios7;
            }
        }
        return id;
    }

}
