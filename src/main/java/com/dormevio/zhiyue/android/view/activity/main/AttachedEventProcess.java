/*
 * Turns the text of a push message into navigation. process parses the text with MetaParser, maps
 * its type to a NoticeType and dispatches on it. Article pushes are loaded and built into an
 * Article here, then handed to the subclass's gotoArticle. Chat, system message, comment reply and
 * contribution pushes go through gotoCheckVender, which passes the push to checkCallback2:
 * directly for a logged-in user, or via VenderLoader.checkAnonymous otherwise. All collaborators
 * are fixed in the constructor.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public abstract class AttachedEventProcess {
	VenderLoader.AnonymousCheckCallback2 checkCallback2;
	Activity activity;
	ZhiyueApplication application;
	MetaParser metaParser;

	public AttachedEventProcess(MetaParser metaParser, Activity activity,
			ZhiyueApplication application,
			VenderLoader.AnonymousCheckCallback2 checkCallback2) {
		this.metaParser = metaParser;
		this.application = application;
		this.activity = activity;
		this.checkCallback2 = checkCallback2;
	}


	// 解析消息
	public void process(String s) {

		// A parse failure is swallowed and leaves push null, so a malformed message produces no
		// action.
		PushVO push = null;

		try {
			push = metaParser.toPushVo(s);
		} catch (DataParserException e) {
		}

		if (push != null) {
			// The push type is an ordinal of NoticeType, or -1 for merged comment replies of mixed
			// types (Notice), which go as comment replies. Types without a case below are ignored.
			if (push.getType() == -1)
				push.setType(NoticeType.SYSTEM_COMMENT_REPLY.ordinal());
			NoticeType noticeType = NoticeType.values()[push.getType()];


			switch (noticeType) {
			case ARTICLE:
				gotoArticle(push.getArticleContent());
				
				break;

			case CHATTING:
				gotoChatting(push);
				break;

			case SYSTEM_MESSAGE:
			case SYSTEM_COMMENT_REPLY:
				gotoUserCenter(push);
				break;
			case CONTRIB:
				gotoContrib(push);
				break;
			}
		}
	}

	/**
	 * 处理投稿消息
	 * 
	 * @param push
	 */
	private void gotoContrib(PushVO push) {
		// Same as gotoUserCenter and gotoChatting: the type is not examined again here, so any
		// per-type handling is left to checkCallback2.
		gotoCheckVender(push);
	}

	/**
	 * 处理系统消息和评论回复
	 * 
	 * @param push
	 */
	private void gotoUserCenter(PushVO push) {
		gotoCheckVender(push);
	}

	/**
	 * 进聊天页
	 * 
	 * @param push
	 */
	private void gotoChatting(PushVO push) {
		gotoCheckVender(push);

	}


	/**
	 * 已登录用户直接处理，否则先做匿名检查
	 * 
	 * @param push
	 */
	private void gotoCheckVender(PushVO push) {

		// The user is read from the model at each call rather than cached, so a login after
		// construction is taken into account.
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		User loginUser = zhiyueModel.getUser();

		// Anonymous or missing users go through VenderLoader.checkAnonymous, which hands the push
		// on once the server says the user is logged in.
		if (loginUser == null || loginUser.isAnonymous())
			VenderLoader.checkAnonymous(zhiyueModel, activity, checkCallback2,
					push,
					application.isNav(), application.isFixNav());
		else {
			checkCallback2.onNotAnonymous(push);
		}

	}

	/**
	 * 跳到 文章页
	 * 
	 * @param articleMeta
	 */
	private void gotoArticle(String articleMeta) {
		// Two stages, and each can end the method quietly: the loader may return null or throw
		// DataParserException, and the builder may return null or throw. Only a builder exception
		// is traced.
		VoArticleDetail articleDetail = null;
		try {
			articleDetail = new ArticleInfoLoader(application.getZhiyueModel())
					.loadArticle(articleMeta);
			if (articleDetail == null) {
				return;
			}
		} catch (DataParserException e) {
			return;
		}

		Article article = null;
		try {
			article = ArticleBuilder.make(articleDetail, null,
					application.getHtmlParserImpl(),
					application.getZhiyueModel().getMaxArticleImageWidth());
			if (article == null) {
				return;
			}
		} catch (Exception e) {
			// articleDetail is non-null at this point, because the first stage returns on null.
			if (articleDetail != null) {
				ZhiyueEventTrace.foundArticleMakeException(
						articleDetail.getId(), e);
			}
			return;
		}

		// The card is keyed by the article's own item id and passed to the abstract overload,
		// which decides how to open it.
		CardMetaAtom cardMetaAtom = new CardMetaAtom(article.getItemId(),
				article, null);
		gotoArticle(cardMetaAtom);

	}

	// 跳到文章页方法交给子类实现
	public abstract void gotoArticle(CardMetaAtom cardMetaAtom);
}
