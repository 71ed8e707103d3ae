/*
 * Starts the article screen for a CardMetaAtom. Both starters build the intent through
 * buildIntent, then add the share flag and start the screen. buildIntent keeps the atom's article
 * in the model's ArticleManager and puts only its id, the title and the likeable flag in the
 * intent. The getters read these extras back on the screen's side, with false when a flag is
 * missing.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;

/**
 * Opens the article screen on an atom's article (share: it may be shared); false when the atom
 * holds no article.
 */
public class ArticleActivityFactory {
	static final String ARTICLE_ID = "articleId";
	static final String TITLE = "title";
	static final String LIKEABLE = "likeable";
	static final String SHARE = "share";

	public static boolean start(Activity activity, String title, CardMetaAtom atom, boolean likeable,
			boolean share, boolean isHref, boolean cmtAble, boolean fromList, int action) {
		Intent intent = buildIntent(activity, title, atom, likeable);
		// A null intent means the atom has no article: nothing starts and the caller gets false.
		if (intent == null) {
			return false;
		}
		activity.startActivity(intent.putExtra(SHARE, share));
		return true;
	}

	public static boolean startForResult(Activity activity, String title, CardMetaAtom atom, boolean likeable,
			boolean share, boolean isHref, boolean cmtAble, boolean fromList, int action, int requestCode) {
		Intent intent = buildIntent(activity, title, atom, likeable);
		if (intent == null) {
			return false;
		}
		// The screen's answer comes back to the caller's onActivityResult under requestCode.
		activity.startActivityForResult(intent.putExtra(SHARE, share), requestCode);
		return true;
	}

	/**
	 * The article is kept in the model's ArticleManager and the screen finds it there by id.
	 */
	private static Intent buildIntent(Activity activity, String title, CardMetaAtom atom, boolean likeable) {
		// Either a null atom or an atom without an article ends here.
		if (atom == null || atom.getArticle() == null) {
			return null;
		}
		((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getArticleManager()
				.put(atom.getArticle());
		// Title and likeable go with the id; the callers add the share flag afterwards.
		return new Intent(activity, ArticleActivityFrame.class).putExtra(ARTICLE_ID, atom.getArticle().getId())
				.putExtra(TITLE, title).putExtra(LIKEABLE, likeable);
	}

	public static String getArticleId(Intent intent) {
		return intent.getStringExtra(ARTICLE_ID);
	}

	public static String getTitle(Intent intent) {
		return intent.getStringExtra(TITLE);
	}

	public static boolean isLikeable(Intent intent) {
		// A missing flag reads as false, as does a missing share flag below.
		return intent.getBooleanExtra(LIKEABLE, false);
	}

	public static boolean isShare(Intent intent) {
		return intent.getBooleanExtra(SHARE, false);
	}
}
