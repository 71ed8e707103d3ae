/*
 * Carries out each menu action against one activity, mostly by starting a screen. Logging out and
 * opening chats run async work first and act in its callback. Guests are stopped in two places:
 * posting sends them to login for a result, and chats reload the user from the server and send a
 * guest to login. gotoClip reuses the activity when it can reload its own feed.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTasksActivity;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPublishActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderTypeActivity;
import com.dormevio.zhiyue.android.view.activity.sp.SpActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;

/**
 * The menu's actions from one screen: a feed opens in that screen when it is a main frame, else in
 * a new main frame; the login screen; logging out; the account centre; binding a phone; the orders;
 * the chats; the community; sharing the app; the shops of an order column.
 */
public class MenuAction implements IMenuAction {
	/**
	 * The login that gotoTougao asks for; the screen hands its result to
	 * TougaoActivity.onBindSnsActivityResult.
	 */
	public static final int REQUEST_CODE_TOUGAO_LOGIN = 901;

	/**
	 * The context for every screen started, every dialog shown and every application lookup.
	 */
	final Activity activity;

	public MenuAction(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The feed a navigation entry shows: its clip's articles, the user's feed or the liked
	 * articles; null for the other columns.
	 */
	public static IReLoadableMainActivity.DataType feedOf(ClipMeta clip) {
		// Compares the clip's type with ColumnType ordinals; a contrib clip, for example, matches
		// none and gives null.
		if (clip.getType() == ClipMeta.ColumnType.normal.ordinal()) {
			return IReLoadableMainActivity.DataType.CLIP_FEED;
		} else if (clip.getType() == ClipMeta.ColumnType.feed.ordinal()) {
			return IReLoadableMainActivity.DataType.USER_FEED;
		} else if (clip.getType() == ClipMeta.ColumnType.user.ordinal()) {
			return IReLoadableMainActivity.DataType.MYLIKE_FEED;
		}
		return null;
	}

	@Override
	public void gotoClip(ClipMeta clip) {
		IReLoadableMainActivity reloader = activity instanceof IReLoadableMainActivity
				? (IReLoadableMainActivity) activity : new Reloader(activity);
		// The feed type comes from feedOf, so a clip of any other column type passes null here.
		reloader.reload(((ZhiyueApplication) activity.getApplication()).getDefaultShowType(), clip.getName(),
				feedOf(clip), clip.getId(), clip.getSub(), false, false, false, null, true);
	}

	@Override
	public void gotoSp() {
		activity.startActivity(new Intent(activity, SpActivity.class));
	}

	@Override
	public void gotoLogin() {
		VipLoginActivity.start(activity);
	}

	@Override
	public void logout() {
		// The notice reports only whether the call threw; uinfo is not used here.
		new VipLogout(activity).setCallback(new Login.Callback() {
			@Override
			public void onResult(AppStartup uinfo, Exception ex) {
				Notice.notice(activity, ex == null ? "已退出登录" : "退出登录失败");
			}
		}).execute();
	}

	@Override
	public void gotoOrderTypes() {
		OrderTypeActivity.start(activity);
	}

	@Override
	public void gotoOrderPublish() {
		OrderPublishActivity.start(activity);
	}

	@Override
	public void gotoVipCenter() {
		VipCenterActivity.start(activity, 0);
	}

	@Override
	public void gotoBindPhone() {
		activity.startActivity(new Intent(activity, VipBindPhoneActivity.class));
	}

	@Override
	public void gotoCommunity(ClipMeta clip) {
		// Opens the community under the clip's name, for the current user's id.
		CommunityActivityFactory.start(activity, clip.getName(), true, true, false,
				((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUserId(),
				ContribProvider.ContribType.ALL, true);
	}

	/**
	 * Shares the app's page under its name.
	 */
	@Override
	public void shareApp() {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		ZhiyueModel model = application.getZhiyueModel();
		String name = application.getAppChName();
		// The share is built from the app name, the share_app_text string formatted with that
		// name, and the app page URL made from the app id; the other arguments are null.
		ShareAction shareAction = new ShareAction(activity, new ShareInfo(name, activity.getString(
				R.string.share_app_text, name), null, ZhiyueUrl.genAppPageUrl(application.getAppId()), null, null),
				application.createScopedImageFetcher(), model, new ArticleContentTransform(activity,
						model.getMaxArticleImageWidth()));
		// When sharing needs a bound weibo account the user lacks, only a notice is shown.
		shareAction.setWeiboNotBindOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {
			@Override
			public void onNotBind(ShareInfo shareInfo) {
				Notice.notice(activity, "请先绑定社交站账号");
			}
		});
		shareAction.getDialog().show();
	}

	@Override
	public void gotoTougao() {
		// Uses the model's own login state with no server round trip, unlike gotoChatting. A guest
		// goes to login for a result instead of to posting.
		if (((ZhiyueApplication) activity.getApplication()).getZhiyueModel().isUserAnonymous()) {
			VipLoginActivity.startForResult(activity, REQUEST_CODE_TOUGAO_LOGIN);
		} else {
			PublishActivityFactory.start(activity, null, null);
		}
	}

	@Override
	public void gotoChatting() {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		// checkAnonymous asks the server for the current user, so opening chats waits on the
		// network. If that query fails, nothing opens and no notice is shown.
		VenderLoader.checkAnonymous(application.getZhiyueModel(), activity, new VenderLoader.AnonymousCheckCallback2() {
			@Override
			public void onNotAnonymous(PushVO push) {
				activity.startActivity(new Intent(activity, ChattingTasksActivity.class));
			}
		}, null, application.isNav(), application.isFixNav());
	}

	@Override
	public void gotoMyOrders() {
		new AlertDialog.Builder(activity).setTitle(R.string.order_mine).setItems(
				new String[] { activity.getString(R.string.order_placed), activity.getString(R.string.order_received),
						activity.getString(R.string.order_liked_shops) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Items are indexed in the order given: 0 placed, 1 received, 2 liked
						// shops. Placed and received share one screen, whose flag is "1" for
						// placed and "0" for received.
						if (which == 2) {
							OrderListActivity.startLiked(activity);
						} else {
							OrderPlacedListActivity.start(activity, which == 0 ? "1" : "0");
						}
					}
				}).show();
	}

	@Override
	public void gotoShops(ClipMeta clip) {
		// The order column's clip id and name select the shops list and give its title.
		OrderListActivity.startShops(activity, clip.getId(), clip.getName());
	}
}
