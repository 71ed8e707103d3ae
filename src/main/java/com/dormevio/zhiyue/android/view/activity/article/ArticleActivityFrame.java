/*
 * Shows one article and lets the user like it and share it. onCreate looks up the article in the
 * model's article manager by the intent's id, and closes at once when it is missing. Intent flags
 * decide whether the like and share buttons show. reportTaps swaps Linkify's link spans for ones
 * that report each tap before acting. toggleLike runs the like or unlike request in the
 * background, sets `changed` when the server accepts it, and redraws the counts. The finish
 * override turns `changed` into the result code.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.os.Bundle;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;

import java.util.ArrayList;
import java.util.List;

/**
 * The article screen: the article's title, picture and text (its phone numbers and links reported
 * when tapped), its likes, and the like button when it may be liked; the header's share button,
 * when it may be shared, opens the share dialog. Opened for a result, it reports RESULT_OK when the
 * like changed.
 */
public class ArticleActivityFrame extends FrameActivity implements FrameActivity.FrameHeader2btn {

	/**
	 * Opens an article from a list.
	 */
	public interface GotoArticle {
		void gotoArticle(CardMetaAtom cardMetaAtom);
	}

	ZhiyueModel zhiyueModel;
	Article article;
	/**
	 * Set only after a like or unlike the server accepted; finish reads it.
	 */
	boolean changed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		article = zhiyueModel.getArticleManager().get(ArticleActivityFactory.getArticleId(getIntent()));
		// The screen closes before any layout is set, and the return keeps the rest of onCreate
		// away from the null article. finish then reports RESULT_CANCELED.
		if (article == null) {
			finish();
			return;
		}
		setContentView(R.layout.article);
		((TextView) findViewById(R.id.header_title)).setText(ArticleActivityFactory.getTitle(getIntent()));
		((TextView) findViewById(R.id.article_title)).setText(article.getTitle());
		((TextView) findViewById(R.id.article_content)).setText(article.getContent());
		// Runs after the content text is set, because Linkify scans the text the view holds at
		// that moment.
		reportTaps((TextView) findViewById(R.id.article_content));
		if (StringUtils.isNotBlank(article.getImageId())) {
			// The picture's width is capped at the model's maximum article image width; height 0
			// leaves it free.
			application.createScopedImageFetcher().loadImage(article.getImageId(),
					zhiyueModel.getMaxArticleImageWidth(), 0, (ImageView) findViewById(R.id.article_image), null);
		}
		View like = findViewById(R.id.btn_like);
		like.setVisibility(ArticleActivityFactory.isLikeable(getIntent()) ? View.VISIBLE : View.GONE);
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLike();
			}
		});
		showLikes();
		findViewById(R.id.btn_header_right_0).setVisibility(
				ArticleActivityFactory.isShare(getIntent()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * The phone numbers and links of the text: a tap opens the dialler or the browser and is
	 * reported with the article.
	 */
	void reportTaps(TextView content) {
		// addLinks returns false when nothing matched, leaving no spans to replace.
		if (!Linkify.addLinks(content, Linkify.PHONE_NUMBERS | Linkify.WEB_URLS)) {
			return;
		}
		final UserClickCommiter commiter = new UserClickCommiter(zhiyueModel);
		// After Linkify has added links, the view's text is Spannable, which the cast relies on.
		Spannable text = (Spannable) content.getText();
		for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
			// Each link span is replaced by a subclass at the same start, end and flags, and the
			// old span is removed. For "tel:12345", "12345" is committed and the dialler gets the
			// full URL. Any other link commits its URL and opens through URLSpan's own click.
			text.setSpan(new URLSpan(link.getURL()) {
				@Override
				public void onClick(View widget) {
					if (getURL().startsWith("tel:")) {
						commiter.commitTel(getURL().substring("tel:".length()), article.getId(), null);
						ViewUtils.startTelephone(ArticleActivityFrame.this, getURL());
					} else {
						commiter.commitUrlClick(getURL(), article.getId());
						super.onClick(widget);
					}
				}
			}, text.getSpanStart(link), text.getSpanEnd(link), text.getSpanFlags(link));
			text.removeSpan(link);
		}
	}

	void showLikes() {
		((TextView) findViewById(R.id.article_likes)).setText(article.getLikes() + " 人喜欢");
		((TextView) findViewById(R.id.btn_like)).setText(article.isLiked() ? "取消喜欢" : "喜欢");
	}

	void toggleLike() {
		// The action is chosen from the state at tap time: liked means unlike.
		final boolean like = !article.isLiked();
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					// An exception is returned as the result so that onPostExecute can tell it
					// apart from an ActionMessage.
					return like ? zhiyueModel.likeArticle(article) : zhiyueModel.unlikeArticle(article);
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// Only an ActionMessage with code 0 counts as success; showLikes then redraws from
				// the article.
				if (result instanceof ActionMessage && ((ActionMessage) result).getCode() == 0) {
					changed = true;
					showLikes();
				} else {
					// A refused action shows the server's message. An exception or any other
					// result shows "操作失败".
					notice(result instanceof ActionMessage ? ((ActionMessage) result).getMessage() : "操作失败");
				}
			}
		}.execute();
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View header) {
		// With no image id, an empty image list is shared.
		List<ImageInfo> images = StringUtils.isBlank(article.getImageId()) ? new ArrayList<ImageInfo>()
				: ShareInfo.buildSingleImageList(article.getImageId());
		// When the summary is blank, the content is used as the share text.
		ShareInfo shareInfo = new ShareInfo(null, article.getTitle(), article.getId(),
				StringUtils.isBlank(article.getSummary()) ? article.getContent() : article.getSummary(), 0,
				ZhiyueUrl.genArticlePageUrl(article.getId()), images, null);
		ShareAction shareAction = new ShareAction(this, shareInfo,
				((ZhiyueApplication) getApplication()).createScopedImageFetcher(), zhiyueModel,
				new ArticleContentTransform(this, zhiyueModel.getMaxArticleImageWidth()));
		shareAction.setWeiboNotBindOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {
			@Override
			public void onNotBind(ShareInfo shareInfo) {
				notice("请先绑定社交站账号");
			}
		});
		shareAction.getDialog().show();
	}

	@Override
	public void finish() {
		// Set before super.finish so the caller receives it. Any accepted like or unlike gives
		// RESULT_OK, even if a later one undid it.
		setResult(changed ? RESULT_OK : RESULT_CANCELED);
		super.finish();
	}
}
