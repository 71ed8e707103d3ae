/*
 * The intent carries the article id, the text and the image id as extras. onCreate fills the text
 * field, loads the picture and builds ShareController from the user's vendor target string.
 * Binding a site runs under REQUEST_BIND plus the site's tag, and onActivityResult turns the code
 * back into that tag. The right header button validates a draft and sends it at most once at a
 * time on a background task, closing with RESULT_OK on success.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.sub.ShareController;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares an article, or the app, to the social sites: the text (editable) and picture, and the
 * sites chosen among the user's bound ones (ShareController; an unbound one is bound first). Sent,
 * the share is posted to those sites through the server.
 */
public class ShareActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	static final String ARTICLE_ID = "articleId";
	static final String TEXT = "text";
	static final String IMAGE_ID = "imageId";
	/**
	 * Used by startForAppShareResult; the caller receives RESULT_OK after a successful share.
	 */
	static final int REQUEST_APP_SHARE = 1;
	/** The request code of binding a site: this plus the site's id. */
	static final int REQUEST_BIND = 100;

	ZhiyueModel zhiyueModel;
	ShareController shareController;
	/**
	 * True while a send task runs; set and cleared on the main thread, so further taps do nothing
	 * until onPostExecute.
	 */
	boolean sending;

	/**
	 * A null list or an index at or past the list's end shares without a picture.
	 */
	public static void start(Context context, String articleId, String text, int imageIndex, List<ImageInfo> images) {
		context.startActivity(buildIntent(context, articleId, text,
				images != null && imageIndex < images.size() ? images.get(imageIndex).getImageId() : null));
	}

	/**
	 * The app's picture is imageUrl's; the images are not offered.
	 */
	public static void startForAppShareResult(Context context, String text, String imageUrl, List<ImageInfo> images) {
		// A blank URL shares without a picture; otherwise the URL is turned into an image id, the
		// same form article shares carry.
		Intent intent = buildIntent(context, null, text,
				StringUtils.isBlank(imageUrl) ? null : ArticleContentTransform.getImageId(imageUrl));
		// Only an Activity can receive a result; any other context just starts the screen and gets
		// nothing back.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_APP_SHARE);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Null values are stored as null extras and read back as null, which later steps treat as no
	 * article or no picture.
	 */
	static Intent buildIntent(Context context, String articleId, String text, String imageId) {
		return new Intent(context, ShareActivity.class).putExtra(ARTICLE_ID, articleId).putExtra(TEXT, text)
				.putExtra(IMAGE_ID, imageId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		new TitleSetter(this).setHeaderTitle("分享到社交站");
		((EditText) findViewById(R.id.share_text)).setText(getIntent().getStringExtra(TEXT));
		String imageId = getIntent().getStringExtra(IMAGE_ID);
		if (StringUtils.isNotBlank(imageId)) {
			// Width and height 0 load the image at its own size.
			application.createScopedImageFetcher().loadImage(imageId, 0, 0, (ImageView) findViewById(R.id.share_image));
		}
		// Without vendors the controller starts from an empty target string.
		Vendors vendors = zhiyueModel.getVendors();
		shareController = new ShareController(this, (ImageView) findViewById(R.id.sns_sina),
				(ImageView) findViewById(R.id.sns_tengxun), (ImageView) findViewById(R.id.sns_qq),
				(ImageView) findViewById(R.id.sns_renren), zhiyueModel, vendors == null ? "" : vendors.getTarget())
				.setCallback(new ShareController.Callback() {
					@Override
					public void onUpdateTargets(String targets) {
					}

					@Override
					public int getRequestCode(String tag) {
						// Tags are parsed as numbers, e.g. tag "2" binds under request code 102,
						// and onActivityResult subtracts 100 to get "2" back.
						return REQUEST_BIND + Integer.parseInt(tag);
					}
				}).initShareController();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only codes above REQUEST_BIND are bind results, so REQUEST_APP_SHARE (1) is skipped; a
		// cancelled or failed bind leaves the site unbound.
		if (requestCode > REQUEST_BIND && resultCode == RESULT_OK) {
			shareController.bindVenderSuccess(String.valueOf(requestCode - REQUEST_BIND));
		}
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	/**
	 * Sends the share once; it needs a text or picture, and a site.
	 */
	@Override
	public void btnActionHeaderRight0(View header) {
		// Read again from the intent, so the picture sent is the one the screen loaded.
		final String imageId = getIntent().getStringExtra(IMAGE_ID);
		List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
		if (StringUtils.isNotBlank(imageId)) {
			images.add(new ImageDraftImpl(imageId, false));
		}
		// The draft only validates the input: its text comes from the field and its targets from
		// the controller.
		final PostDraft draft = new PostDraft(0, shareController.getTargets(),
				((EditText) findViewById(R.id.share_text)).getText().toString(), images, null);
		if (PostDraft.isEmpty(draft)) {
			notice("分享内容不能为空");
		} else if (StringUtils.isBlank(draft.getTargets())) {
			notice("请选择要分享到的网站");
		} else if (!sending) {
			sending = true;
			new AsyncTask<Void, Void, ActionMessage>() {
				@Override
				protected ActionMessage doInBackground(Void... params) {
					try {
						// Runs off the main thread; any exception becomes null, which
						// onPostExecute reports as a failure.
						return zhiyueModel.shareToSns(getIntent().getStringExtra(ARTICLE_ID), draft.getTargets(),
								draft.getPostText(), imageId);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}

				@Override
				protected void onPostExecute(ActionMessage message) {
					// Cleared first, so the user can send again after a failure.
					sending = false;
					// Code 0 means success; RESULT_OK then reaches a caller that started this
					// screen for a result.
					if (message != null && message.getCode() == 0) {
						notice("分享成功");
						setResult(RESULT_OK);
						finish();
					} else {
						// The server's message is shown when it is not blank, otherwise the
						// generic failure text.
						notice(message != null && StringUtils.isNotBlank(message.getMessage()) ? message.getMessage()
								: "分享失败");
					}
				}
			}.execute();
		}
	}
}
