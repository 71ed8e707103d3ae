/*
 * Shows a share dialog for an article or for the app itself, then carries out the picked route:
 * Weixin friend or timeline, Weibo after a binding check, SMS, email, QQ, or the system chooser.
 * The constructor builds the item dialog, caches the app name and Weixin key, and registers with
 * the Weixin API. A static scan of ACTION_SEND handlers, shared by all instances, finds the two
 * Weixin share activities that gate Weixin sharing. Every route reads the same ShareInfo. Intent
 * routes attach an image file from genDestImage, while Weixin messages use a preview bitmap held
 * in toBeShareBitmap. Callers show the dialog from getDialog and must set a Weibo not-bound
 * callback before a Weibo share runs.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class ShareAction {

    private static final String TAG = "ShareAction";
    /**
     * Filled by initShareAppInfos and shared by every instance in the process; null means the scan
     * has not run yet.
     */
    private static List<ShareAppInfo> shareAppInfos;
    /**
     * The Weixin friend-share and timeline-share activities found by the scan. Each stays null if
     * no entry from that package carries the exact label matched, and shareToWeixin then reports
     * Weixin as not installed.
     */
    private static ShareAppInfo weixinFriendAppInfo = null;
    private static ShareAppInfo weixinZoneAppInfo = null;
    /**
     * Dialog items, whose positions must match the SHARE_TO_* indices. LIST_WITH_QQ maps positions
     * 0 through 6. LIST_WITHOUT_QQ drops the QQ entry, which moves its last item to position 5.
     */
    final static CharSequence[] LIST_WITH_QQ = {"微信好友", "微信朋友圈", "分享到社交站", "用短信分享", "用邮件分享", "QQ分享", "更多..."};
    final static CharSequence[] LIST_WITHOUT_QQ = {"微信好友", "微信朋友圈", "分享到社交站", "用短信分享", "用邮件分享", "更多..."};

    /**
     * Runs the scan only while shareAppInfos is still null. It is synchronized, so two instances
     * built at the same time cannot both scan and overwrite the shared fields.
     */
    private static synchronized void initShareAppInfos(Context context) {
        if (shareAppInfos == null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_TITLE, "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareAppInfos = ShareAppInfo.collectAppInfo(context, intent);
            for (ShareAppInfo appInfo : shareAppInfos) {
                // Entries are first filtered by a package-name fragment and then told apart only
                // by their exact visible labels; any other label from that package is ignored.
                if (appInfo.getPkgName().toLowerCase().contains("com.tencent.mm")) {
                    if (appInfo.getAppLabel().equals("发送给朋友")) {
                        weixinFriendAppInfo = appInfo;
                    } else if (appInfo.getAppLabel().equals("发送到朋友圈")) {
                        weixinZoneAppInfo = appInfo;
                    }
                }
            }
        }
    }

    private final Context context;
    private final ShareInfo shareInfo;
    /**
     * Taken from shareInfo at construction. True for sharing the app itself, which switches the
     * cached image to PNG, fetches the preview by URL, starts the app-share Weibo screen, and lets
     * SMS and email use their own texts.
     */
    private final boolean shareAppFlag;
    private final ZhiyueScopedImageFetcher imageFetcher;
    private final ZhiyueModel zhiyueModel;
    private final String appName;
    private final String wxKey;
    /**
     * Built once by initDialog and returned unchanged by every getDialog call.
     */
    private AlertDialog shareActionDialog;
    private ArticleContentTransform articleContentTransform;
    /**
     * Read when shareToWeibo runs and must be non-null by then, because onNotBinded calls it
     * directly.
     */
    private WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;

    public ShareAction(Context context, ShareInfo shareInfo, ZhiyueScopedImageFetcher imageFetcher, ZhiyueModel zhiyueModel, ArticleContentTransform articleContentTransform) {
        this.context = context;
        // getApplicationContext is cast to ZhiyueApplication, so the app must run under that
        // application class.
        ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
        this.shareInfo = shareInfo;
        this.shareAppFlag = shareInfo.isShareApp();
        this.imageFetcher = imageFetcher;
        this.zhiyueModel = zhiyueModel;
        this.articleContentTransform = articleContentTransform;
        // initDialog can run before appName is set, because its listener reads fields only when an
        // item is clicked. wxKey, however, must be assigned before registerToWx reads it.
        this.initDialog();
        this.appName = app.getAppChName();
        initShareAppInfos(context);
        wxKey = app.getWxKey();
        registerToWx();
    }

    private void registerToWx() {
        // Creates the API handle with the app's Weixin key and registers it. When the key is
        // blank, both message senders skip the API and launch the scanned Weixin activities
        // instead.
        wxApi = WXAPIFactory.createWXAPI(context, wxKey, true);
        wxApi.registerApp(wxKey);
    }

    // -- log

    private boolean isArticleShare() {
        // A share counts as an article share only when its article id is non-blank; shares without
        // an id are not logged.
        return StringUtils.isNotBlank(shareInfo.getArticleId());
    }

    /**
     * Logs at the moment an item is picked, before the share runs, so every caller passes
     * Result.unkown. The Weibo item is not logged here.
     */
    private void logArticleShare(LoggerProvider.Target target, LoggerProvider.Result result) {
        if (isArticleShare()) {
            zhiyueModel.log(LoggerProvider.Type.article, LoggerProvider.Action.share, shareInfo.getArticleId(), target, result);
        }
    }

    // -- init dialog

    private void initDialog() {
        // The item list depends on whether a QQ key is configured, and the click handler maps the
        // picked position through the SHARE_TO_* constants.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("分享到");
        final ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
        final String qqKey = app.qqKey();
        builder.setItems(StringUtils.isNotBlank(qqKey) ? LIST_WITH_QQ : LIST_WITHOUT_QQ, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case SHARE_TO_WEIXIN:
                        logArticleShare(LoggerProvider.Target.weixin, LoggerProvider.Result.unkown);
                        shareToWeixin(false);
                        break;
                    case SHARE_TO_WEIXIN_ZONE:
                        logArticleShare(LoggerProvider.Target.weixinzone, LoggerProvider.Result.unkown);
                        shareToWeixin(true);
                        break;
                    case SHARE_TO_SNS:
                        shareToWeibo();
                        break;
                    case SHARE_TO_MESSAGE:
                        logArticleShare(LoggerProvider.Target.textmsg, LoggerProvider.Result.unkown);
                        shareToMessage();
                        break;
                    case SHARE_TO_EMAIL:
                        logArticleShare(LoggerProvider.Target.email, LoggerProvider.Result.unkown);
                        shareToEmail();
                        break;
                    // Without a QQ key the list has no QQ item, and position 5 is its last item.
                    // In that case this branch skips its break and falls into default. For
                    // example, with LIST_WITHOUT_QQ, tapping position 5 with a blank qqKey opens
                    // the chooser.
                    case SHARE_TO_QQ:
                        if (StringUtils.isNotBlank(qqKey)) {
                            logArticleShare(LoggerProvider.Target.qq, LoggerProvider.Result.unkown);
                            shareToQQ();
                            break;
                        }
                    // Reached from position 6 of the full list or from the fall-through above. It
                    // builds a text share, attaches the image when one resolves, and sends it
                    // through a chooser.
                    default:
                        logArticleShare(LoggerProvider.Target.androidelse, LoggerProvider.Result.unkown);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intentSetText(intent);
                        intentSetImage(intent);
                        if (SystemManagers.intentCanBeHandled(context, intent)) {
                            context.startActivity(Intent.createChooser(intent, "分享"));
                        } else {
                            Notice.notice(context, "找不到任何分享组件");
                        }
                }
                // Runs after every branch, including the Weixin one that opens its own dialog, so
                // only that new dialog stays on screen.
                shareActionDialog.dismiss();
            }
        });
        shareActionDialog = builder.create();
        shareActionDialog.setInverseBackgroundForced(true);
        // Tapping outside closes the list without picking an item.
        shareActionDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Requires context to be an Activity, because the session call casts it. Without a QQ session,
     * the user gets a notice and nothing is sent.
     */
    private void shareToQQ() {
        ZhiyueApplication app = ((ZhiyueApplication) context.getApplicationContext());
        QQSession qqSession = app.getQqSession();
        if (qqSession == null) {
            Notice.notice(context, "暂不支持QQ分享");
            return;
        }
        // The title key is always present and is empty when ShareInfo has none. targetUrl is added
        // only for a non-blank share URL.
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        if (shareInfo.getTitle() == null) {
            bundle.putString("title", "");
        } else {
            bundle.putString("title", shareInfo.getTitle());
        }
        if (StringUtils.isNotBlank(shareInfo.getShareUrl())) {
            bundle.putString("targetUrl", shareInfo.getShareUrl());
        }
        // If image info exists but its local file name is blank, no image is added. Only a missing
        // image info falls back to the launcher icon.
        ShareInfo.ShareImageInfo shareImageInfo = shareInfo.loadCurrentShareImageInfo(articleContentTransform);
        if (shareImageInfo != null) {
            if (StringUtils.isNotBlank(shareImageInfo.imageLocalFileName)) {
                bundle.putString("imageUrl", shareImageInfo.imageLocalFileName);
            }
        } else {
            try {
                // The icon is written once to a fixed file in the app image directory and reused
                // on later shares, because the bundle carries a file path rather than a bitmap.
                Drawable dr = context.getResources().getDrawable(R.drawable.ic_launcher);
                if (dr instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
                    String icPath = app.getSystemManager().getAppImageDir().getAbsolutePath() + File.separator
                            + "copy-ic_launcher";
                    File f = new File(icPath);
                    if (!f.exists()) {
                        FileUtils.writeBitmapToFile(bitmap, f);
                    }
                    bundle.putString("imageUrl", icPath);
                }
            } catch (Exception e) {
            }
        }
        bundle.putString("appName", appName);
        bundle.putInt("cflag", 1);
        // Only errors that carry a message are shown to the user; completion and cancel are
        // silent.
        qqSession.shareToQQ((Activity) context, bundle, new IUiListener() {

            @Override
            public void onComplete(JSONObject response) {
            }

            @Override
            public void onError(UiError e) {
                if (e != null && StringUtils.isNotBlank(e.errorMessage)) {
                    Notice.notice(context, e.errorMessage);
                }
            }

            @Override
            public void onCancel() {
            }

        });
    }

    /**
     * Null title and text become empty strings. setFlags replaces any earlier flags. A later
     * intentSetImage call may change the type to an image type.
     */
    private void intentSetText(Intent intent) {
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getTitle() != null ? shareInfo.getTitle() : "");
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getShareText() != null ? shareInfo.getShareText() : "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Returns null when there is no image info, no image id, or neither a local file nor a bitmap
     * to write. The name comes from the image id. For example, id abc gives abc_share.jpg for an
     * article share and abc_share.png for an app share, under the .images disk cache directory.
     */
    private File genDestImage() {
        ShareInfo.ShareImageInfo imageInfo = shareInfo.loadCurrentShareImageInfo(articleContentTransform);
        if (imageInfo == null) {
            return null;
        }
        String imageId = imageInfo.imageId;
        if (StringUtils.isBlank(imageId)) {
            return null;
        }

        File desFileExt = ImageCache.getDiskCacheDir(context, ".images");
        String ext = ".jpg";
        if (shareAppFlag) {
            ext = ".png";
        }

        File desFile = new File(desFileExt, imageId + "_share" + ext);

        // An existing file is returned as it is, so later calls for the same id and type never
        // rewrite it.
        if (desFile.exists()) {
            return desFile;
        } else {
            String imageLocalFileName = imageInfo.imageLocalFileName;
            if (StringUtils.isNotBlank(imageLocalFileName)) {
                Log.d(TAG, "when post, try local file" + imageLocalFileName);
                File localFile = new File(imageLocalFileName);
                if (localFile.exists()) {
                    try {
                        Log.d(TAG, "when post, try local file" + imageLocalFileName + ", exist");
                        // A failed copy is only logged, and the method falls through to writing
                        // the in-memory bitmap.
                        FileUtils.copyFile(localFile, desFile);
                        return desFile;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (shareInfo.getShareBitmap() == null) {
                return null;
            } else {
                try {
                    FileUtils.writeBitmapToFile(shareInfo.getShareBitmap(), desFile);
                    return desFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }

    /**
     * Attaches the file and sets an image type only when genDestImage returns a file. Otherwise
     * the intent keeps its earlier type, which is text/plain after intentSetText.
     */
    private void intentSetImage(Intent intent) {
        File destImage = genDestImage();
        if (destImage != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(destImage));
            if (shareAppFlag) {
                intent.setType("image/png");
            } else {
                intent.setType("image/jpeg");
            }
        }
    }

    public AlertDialog getDialog() {
        return shareActionDialog;
    }

    public void setWeiboNotBindOnShareCallback(WeiboNotBindOnShareCallback callback) {
        this.weiboNotBindOnShareCallback = callback;
    }

    private class VendorLoaderCehckCallback implements VenderLoader.CheckCallbak {

        /**
         * Holds the callback that was current when shareToWeibo ran, so setting a new one later
         * does not affect a check already in flight.
         */
        final WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;

        public VendorLoaderCehckCallback(WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
            super();
            this.weiboNotBindOnShareCallback = weiboNotBindOnShareCallback;
        }

        @Override
        public void onBinded(Object context) {
            // The object passed back as context is the ShareInfo handed to VenderLoader.check,
            // which is why it is cast here.
            ShareInfo shareInfo = ((ShareInfo) context);
            if (!shareAppFlag) {
                // An article share opens the share screen with the message text, the chosen image
                // index and the candidate images. An app share opens it for a result with the
                // share text, image URL and QR image list.
                ShareActivity.start(ShareAction.this.context, shareInfo.getArticleId(), buildWeiboMessage(),
                        shareInfo.getShareImageIndex(), shareInfo.getCandiateImages());
            } else {

                ShareActivity.startForAppShareResult(ShareAction.this.context, shareInfo.getShareText(),
                        shareInfo.getImageUrl(), ShareInfo.buildQrImageList());
            }
        }

        @Override
        public void onNotBinded(Object context) {
            ShareInfo shareInfo = ((ShareInfo) context);
            weiboNotBindOnShareCallback.onNotBind(shareInfo);
        }
    }

    private void shareToWeibo() {
        ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
        final VendorLoaderCehckCallback checkCallback = new VendorLoaderCehckCallback(weiboNotBindOnShareCallback);
        // The check runs local-first, and its outcome arrives through checkCallback, which
        // receives shareInfo back as its context argument.
        VenderLoader.check(zhiyueModel, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 2, checkCallback,
                shareInfo, app.isNav(), app.isFixNav());
    }

    // -- sms share

    private void shareToMessage() {
        // An empty smsto: URI leaves the recipient open. The body goes in the sms_body extra, for
        // example the article URL plus the source suffix.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", buildMessageBody());
        if (SystemManagers.intentCanBeHandled(context, intent)) {
            context.startActivity(intent);
        } else {
            Notice.notice(context, "找不到任何分享组件");
        }
    }

    private void shareToEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String title = buildEmailTitle();
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, buildEmailBody());
        intentSetImage(intent);
        // The type is set after intentSetImage, so message/rfc822 replaces any image type chosen
        // there. Mail apps stay the handlers, and the file stays attached as EXTRA_STREAM.
        intent.setType("message/rfc822");
        if (SystemManagers.intentCanBeHandled(context, intent)) {
            context.startActivity(intent);
        } else {
            Notice.notice(context, "找不到任何分享组件");
        }
    }

    // -- wx

    private IWXAPI wxApi;

    /**
     * The lowest getWXAppSupportAPI value accepted for timeline sharing; below it, the timeline
     * item only shows a notice.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

    /**
     * Pairs a bitmap with whether this class owns it. Only owned bitmaps, those decoded from a
     * file or delivered by the fetcher, are recycled. Bitmaps from ShareInfo, the icon resource or
     * the view are left alone.
     */
    private class ShareBitmap {

        Bitmap bitmap;
        boolean needRecyle;

        private ShareBitmap(Bitmap bitmap, boolean needRecyle) {
            this.bitmap = bitmap;
            this.needRecyle = needRecyle;
        }

        /**
         * Clears the bitmap and the flag after the first recycle, so a second call does nothing.
         */
        void recycle() {
            if (needRecyle && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                needRecyle = false;
            }
        }

        boolean isValid() {
            return bitmap != null && !bitmap.isRecycled();
        }

    }

    // -- share image resource

    ShareBitmap toBeShareBitmap = null;

    /**
     * Positions in the dialog item lists. SHARE_TO_QQ also equals the last position of
     * LIST_WITHOUT_QQ, which the fall-through in initDialog relies on.
     */
    private static final int SHARE_TO_WEIXIN = 0;
    private static final int SHARE_TO_WEIXIN_ZONE = 1;
    private static final int SHARE_TO_SNS = 2;
    private static final int SHARE_TO_MESSAGE = 3;
    private static final int SHARE_TO_EMAIL = 4;
    private static final int SHARE_TO_QQ = 5;
    private static final int SHARE_MORE = 6;

    /**
     * Shows a preview dialog with the share text and an image, then sends to Weixin on confirm.
     * The image is tried in this order: the ShareInfo bitmap, the local file decoded to the view
     * size, an image fetch, and finally the launcher icon.
     */
    private void shareToWeixin(final boolean wxZone) {
        // Releases the bitmap left from an earlier call before a new one is chosen, since one
        // ShareAction can open this dialog many times.
        if (toBeShareBitmap != null) {
            toBeShareBitmap.recycle();
            toBeShareBitmap = null;
        }

        // Only the timeline needs the version check; friend sharing just needs the friend activity
        // found by the scan.
        int version = wxApi.getWXAppSupportAPI();
        if (wxZone) {
            if (weixinZoneAppInfo == null || weixinZoneAppInfo.getIntent() == null) {
                Notice.notice(context, "未检查到本机有安装微信");
                return;
            } else if (version < TIMELINE_SUPPORTED_VERSION) {
                Notice.notice(context, "当前微信版本不支持分享到朋友圈");
                return;
            }
        } else {
            if (weixinFriendAppInfo == null || weixinFriendAppInfo.getIntent() == null) {
                Notice.notice(context, "未检查到本机有安装微信");
                return;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.dialog_share_to_weichat, null);
        if (StringUtils.isBlank(shareInfo.getShareText())) {
            v.findViewById(R.id.share_text).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.share_text)).setText(shareInfo.getShareText());
        }
        ImageView iv = (ImageView) v.findViewById(R.id.share_image);

        // Measuring with unspecified specs gives the view's own size before it is attached. That
        // size is used as the decode and fetch target.
        iv.measure(0, 0);

        // The drawing cache lets the confirm handler capture whatever the view shows when no
        // bitmap was recorded.
        iv.setDrawingCacheEnabled(true);
        if (shareInfo.getCandiateImages() != null && !shareInfo.getCandiateImages().isEmpty()) {
            final ShareInfo.ShareImageInfo imageInfo = shareInfo.loadCurrentShareImageInfo(articleContentTransform);
            if (imageInfo != null) {
                Bitmap bitmap = shareInfo.getShareBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    Log.d(TAG, "bitmap use drawing cache");
                    toBeShareBitmap = new ShareBitmap(bitmap, false);
                    iv.setImageBitmap(bitmap);
                } else {
                    // A blank local path or a missing file just leaves bitmap null, and the
                    // fetcher below is tried.
                    String localFilePath = imageInfo.imageLocalFileName;
                    File localFile = new File(StringUtils.isBlank(localFilePath) ? "" : localFilePath);
                    Log.d(TAG, "try local image = " + localFilePath);
                    if (localFile.exists()) {
                        // The bitmap decoded here belongs to this class, so it is marked for
                        // recycling.
                        bitmap = ImageResizer.decodeSampledBitmapFromFile(localFile.getAbsolutePath(), iv.getMeasuredWidth(), iv.getMeasuredHeight());
                        toBeShareBitmap = new ShareBitmap(bitmap, true);
                        Log.d(TAG, "bitmap use local image file");

                    } else {
                        Log.d(TAG, "local image = " + localFilePath + ", not exist");
                    }
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    iv.setImageBitmap(bitmap);
                } else {
                    // The callback records the fetched bitmap as owned whenever it arrives.
                    // Article shares fetch by image id at the measured size, and app shares fetch
                    // by the image URL.
                    final ImageWorker.ImageQuery.Callback callback = new ImageWorker.ImageQuery.Callback() {
                        @Override
                        public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
                            toBeShareBitmap = new ShareBitmap(bitmap, true);
                        }
                    };
                    if (!shareAppFlag)
                        imageFetcher.loadImage(imageInfo.imageId, iv.getMeasuredWidth(), iv.getMeasuredHeight(), iv, callback);
                    else
                        imageFetcher.loadImageByUrl(shareInfo.getImageUrl(), iv, callback);
                }
            }
        }

        // When no usable bitmap exists yet, including while the fetcher has not called back, the
        // launcher icon is used. A later fetch callback replaces it.
        if (toBeShareBitmap == null || !toBeShareBitmap.isValid()) {
            try {
                Drawable dr = context.getResources().getDrawable(R.drawable.ic_launcher);
                if (dr instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
                    iv.setImageBitmap(bitmap);
                    toBeShareBitmap = new ShareBitmap(bitmap, false);
                }
            } catch (Exception e) {
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("分享给微信好友").setView(v).setPositiveButton(R.string.btn_share, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ImageView iv = (ImageView) v.findViewById(R.id.share_image);
                // On confirm, a missing bitmap is recovered from the view, first from its drawing
                // cache and then from its drawable. Both are marked as not owned.
                if ((toBeShareBitmap == null || !toBeShareBitmap.isValid()) && !shareInfo.getCandiateImages().isEmpty()) {
                    Bitmap bitmap = iv.getDrawingCache();
                    if (bitmap != null) {
                        toBeShareBitmap = new ShareBitmap(bitmap, false);
                    } else {
                        Drawable dr = iv.getDrawable();
                        if (dr instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) dr).getBitmap();
                            toBeShareBitmap = new ShareBitmap(bitmap, false);
                        }
                    }
                }
                // An image message needs a valid bitmap and API level 12 or above; otherwise a
                // text-only message is sent.
                if (toBeShareBitmap != null && toBeShareBitmap.isValid() && SystemManagers.sdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    shareImgMessageToWx(wxZone, toBeShareBitmap.bitmap);
                } else {
                    shareTextMessageToWx(wxZone);
                }
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        builder.create().show();
    }

    /**
     * With a Weixin key, sends a webpage message with a trimmed URL, title and description plus a
     * thumbnail, using the current time in milliseconds as the transaction id. With a blank key,
     * it launches the matching Weixin activity with text and the image file attached.
     */
    private void shareImgMessageToWx(boolean wxZone, Bitmap bitmap) {
        if (StringUtils.isNotBlank(wxKey)) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = wxZone ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = trimWxString(shareInfo.getShareUrl(), WX_MAX_URL_LEN);
            Log.d(TAG, "shareInfo.getShareUrl() = " + shareInfo.getShareUrl());

            String text = shareInfo.getShareText() != null ? shareInfo.getShareText() : "";
            WXMediaMessage wxMessage = new WXMediaMessage();

            wxMessage.mediaObject = webpage;
            wxMessage.description = trimWxString(text, WX_MAX_DESCRIPTION_LEN);
            wxMessage.title = trimWxString(shareInfo.getTitle() != null ? shareInfo.getTitle() : "", WX_MAX_TITLE_LEN);

            if (bitmap != null && !bitmap.isRecycled()) {
                setWxThumbImage(wxMessage, bitmap, true);
            }
            req.message = wxMessage;

            boolean success = wxApi.sendReq(req);
            // Only a false return from sendReq is reported here; any later response from Weixin is
            // not handled in this class.
            if (!success) {
                Notice.notice(context, "微信分享失败");
            }
        } else {
            Intent intent = null;
            // launch app
            if (wxZone) {
                // cloneFilter copies only the action, data, type, component and categories, so the
                // extras added below are the only ones sent.
                intent = weixinZoneAppInfo.getIntent().cloneFilter();
            } else {
                intent = weixinFriendAppInfo.getIntent().cloneFilter();
            }
            intentSetText(intent);
            intentSetImage(intent);// allow image share
            context.startActivity(intent);
        }
    }

    // scales the thumbnail down until its data fits the size limit
    private boolean setWxThumbImage(WXMediaMessage wxmsg, Bitmap bitmap, boolean recyleBitmap) {
        // The first call passes true and keeps the caller's bitmap. Each recursive call passes
        // false, so every intermediate thumbnail is recycled once it has been encoded. If scaling
        // returns null, the method returns false with thumbData still over the limit.
        wxmsg.setThumbImage(bitmap);
        if (wxmsg.thumbData.length > WX_THUMB_SIZE_BYTES_LIMITED) {
            // Each retry scales both sides by 0.8, for example 1000x800, then 800x640, then
            // 640x512. The area drops to 64 percent each time until the data is at most 32 KB.
            Bitmap thumb = thumBitmap(bitmap);
            if (thumb != null) {
                if (!recyleBitmap) {
                    bitmap.recycle();
                }
                return setWxThumbImage(wxmsg, thumb, false);
            } else {
                if (!recyleBitmap) {
                    bitmap.recycle();
                }
                return false;
            }
        } else {
            if (!recyleBitmap) {
                bitmap.recycle();
            }
            return true;
        }
    }

    private Bitmap thumBitmap(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.setScale(0.8f, 0.8f);
        return ImageResizer.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Byte limits that trimWxString applies to Weixin message fields. The thumbnail limit is
     * checked against the encoded thumbData length.
     */
    static final int WX_MAX_DESCRIPTION_LEN = 1024;
    static final int WX_MAX_TITLE_LEN = 512;
    static final int WX_MAX_URL_LEN = 10 * 1024;
    static final int WX_THUMB_SIZE_BYTES_LIMITED = 32 * 1024;

    /**
     * Null becomes an empty string. Otherwise the string is cut until its byte length in the
     * default charset falls below the limit; a length exactly equal to the limit is still cut.
     */
    private String trimWxString(String str, int bytesLimit) {
        if (str == null) {
            str = "";
        } else {
            int byteLen = str.getBytes().length;
            if (byteLen >= bytesLimit) {
                // 按每个字符最多三个字节估算截取长度
                int minLen = bytesLimit / 3;
                // Each pass keeps at most a third of the limit in characters, and always at least
                // one character fewer than before, so the recursion ends. For example, limit 512
                // with 300 three-byte characters (900 bytes) keeps 170 characters, or 510 bytes.
                minLen = Math.min(minLen, str.length() - 1);
                return trimWxString(str.substring(0, minLen), bytesLimit);
            }
        }
        return str;
    }

    /**
     * Routes like the image sender but without a thumbnail. The text object may use up to the URL
     * byte limit, while the description uses the shorter description limit. Without a key, the
     * Weixin activity is launched with text only.
     */
    private void shareTextMessageToWx(boolean wxZone) {
        if (StringUtils.isNotBlank(wxKey)) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = wxZone ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            WXTextObject textObj = new WXTextObject();
            String text = shareInfo.getShareText() != null ? shareInfo.getShareText() : "";
            textObj.text = trimWxString(text, WX_MAX_URL_LEN);

            WXMediaMessage wxMessage = new WXMediaMessage();
            wxMessage.mediaObject = textObj;
            wxMessage.description = trimWxString(text, WX_MAX_DESCRIPTION_LEN);
            wxMessage.title = trimWxString(shareInfo.getTitle() != null ? shareInfo.getTitle() : "", WX_MAX_TITLE_LEN);
            req.message = wxMessage;
            wxApi.sendReq(req);
        } else {
            Intent intent = null;
            // launch app
            if (wxZone) {
                intent = weixinZoneAppInfo.getIntent().cloneFilter();
            } else {
                intent = weixinFriendAppInfo.getIntent().cloneFilter();
            }
            intentSetText(intent);
            context.startActivity(intent);
        }

    }

    // -- content builder

    private String buildWeiboMessage() {
        // Blank share text becomes an empty message rather than null.
        return StringUtils.isBlank(shareInfo.getShareText()) ? "" : shareInfo.getShareText();
    }

    /**
     * For an article share with URL u, the body is u followed by the source suffix and the app
     * name. An app share uses its SMS text when non-null and otherwise the same form. A null URL
     * gives an empty body.
     */
    private String buildMessageBody() {
        if (!shareAppFlag) {
            return shareInfo.getShareUrl() == null ? "" : (shareInfo.getShareUrl() + " 来自" + appName);
        } else {
            return shareInfo.getSms() != null ? shareInfo.getSms() : (shareInfo.getShareUrl() == null ? "" : (shareInfo.getShareUrl() + " 来自" + appName));
        }
    }

    /**
     * A non-blank title is used as it is. Otherwise, share text longer than maxLen is cut to
     * maxLen - 1 characters plus three dots. For example, maxLen 20 and 30 characters give 19
     * characters and the dots. A null or blank result becomes an empty string.
     */
    private String buildSubTittle(int maxLen) {
        String sub = null;
        if (StringUtils.isBlank(shareInfo.getTitle())) {
            if (shareInfo.getShareText() != null) {
                if (shareInfo.getShareText().length() > maxLen) {
                    sub = shareInfo.getShareText().substring(0, maxLen - 1) + "...";
                } else {
                    sub = shareInfo.getShareText();
                }
            }
        } else {
            sub = shareInfo.getTitle();
        }
        if (StringUtils.isBlank(sub)) {
            sub = "";
        }
        return sub;
    }

    static final int MAX_TEXT_LENGTH_IN_EMAIL_TITLE = 20;
    static final int MAX_TEXT_LENGTH_IN_SHARE_CONTENT = 40;

    /**
     * App shares get the bare subtitle; article shares append a bracketed suffix with the app
     * name.
     */
    private String buildEmailTitle() {
        String sub = buildSubTittle(MAX_TEXT_LENGTH_IN_EMAIL_TITLE);
        if (!shareAppFlag) {
            sub += "【分享自" + appName + "】";
        }
        return sub;
    }

    /**
     * For an app share with non-blank email text, that text alone is the body. Otherwise the body
     * is HTML built from the title, detail and share text, each added only when non-blank,
     * followed by a link to the share URL. Either way the result goes through Html.fromHtml, so
     * markup in the email text is rendered too.
     */
    private Spanned buildEmailBody() {
        StringBuilder sb = new StringBuilder();
        boolean setBody = false;
        if (shareAppFlag) {
            if (StringUtils.isNotBlank(shareInfo.getEmail())) {

                sb.append(shareInfo.getEmail());
                setBody = true;
            }

        }
        if (!shareAppFlag || !setBody) {
            if (StringUtils.isNotBlank(shareInfo.getTitle())) {
                sb.append("<p><b>");
                sb.append(shareInfo.getTitle());
                sb.append("</b></p>");
            }
            if (StringUtils.isNotBlank(shareInfo.getDetail())) {
                sb.append("<p>" + shareInfo.getDetail() + "</p>");
            }
            if (StringUtils.isNotBlank(shareInfo.getShareText())) {
                sb.append("<p>" + shareInfo.getShareText() + "</p>");
            }
            sb.append("<br /><p><a href=\"");
            sb.append(shareInfo.getShareUrl());
            sb.append("\">查看原文</a></p>");
        }
        Spanned spanned = Html.fromHtml(sb.toString());
        Log.d(TAG, spanned.toString());
        return spanned;
    }

    /**
     * Implemented by the caller to handle a Weibo share when the binding check reports no bound
     * account. It receives the ShareInfo being shared.
     */
    public static interface WeiboNotBindOnShareCallback {

        void onNotBind(ShareInfo shareInfo);
    }
}
