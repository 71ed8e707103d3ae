/*
 * Hosts one MainFeedEvent at a time. onCreate sets up the sliding menu, the badge hookup, the
 * MainFrameContext and the clip action dialog before show builds the first event, because show and
 * the dialog callbacks use them. reload destroys the current event and shows a new MainMeta in the
 * same list, and the lifecycle calls go to whichever event is current. onActivityResult acts on
 * REQUEST_ARTICLE_STAT_CHANGE, the request code handed to MainFrameContext, and onDestroy undoes
 * the receiver and badge registrations made in onCreate.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.HomeKeyEventBroadCastReceiver;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTasksActivity;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;

import java.util.List;

/**
 * The main frame of an app: the feed its MainMeta names, the app's menu with its badge counts, and a
 * header whose 'more' button opens a clip feed's actions. A push message handed with the intent is
 * processed once the frame is up.
 */
public class MainFrameActivity extends FrameActivity implements IReLoadableMainActivity, IFrameLoadingView,
		FrameActivity.FrameHeader2btn {
	/**
	 * A RESULT_OK under this code makes the current event reload from the server.
	 */
	static final int REQUEST_ARTICLE_STAT_CHANGE = 11;

	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	MainFrameContext mainFrameContext;
	ClipActionDialogController clipActionDialogController;
	MainMeta meta;
	/**
	 * Replaced by each show. onResume, onPause and onDestroy assume show has run, which onCreate
	 * ensures.
	 */
	IMainFrameEvent event;
	MainMenuController menuController;
	BadgeRefreshable countsBadge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame);
		application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		MenuSetter menuSetter = new MenuSetter(this);
		// menu is the frame's field, set here before the menu button's listener can toggle it.
		menu = menuSetter.initSlidingMenu();
		menuController = menuSetter.getMenuController();
		findViewById(R.id.btn_header_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
		final BadgeRefresher menuBadge = new BadgeRefresher(ViewUtils.makeBadge(this,
				findViewById(R.id.btn_header_menu), ""));
		// A counts update sets the menu button's badge and refreshes the menu's own entries; it is
		// removed again in onDestroy.
		countsBadge = new BadgeRefreshable() {
			@Override
			public void refresh(int count) {
				menuBadge.refresh(count);
				menuController.refresh();
			}
		};
		application.addBadgeUpdateRefreshable(countsBadge, BadgeRequestFactory.Type.counts);
		mainFrameContext = new MainFrameContext(this, application, application.createScopedImageFetcher(),
				getLayoutInflater(), zhiyueModel, getResources(), REQUEST_ARTICLE_STAT_CHANGE, menuController, this);
		clipActionDialogController = new ClipActionDialogController(this, zhiyueModel, this,
				new ClipActionDialogController.Callback() {
					@Override
					public void onRequestRefresh(View v) {
						// event is read at click time, so after a reload this refreshes the feed
						// now shown.
						event.refresh(false);
					}

					@Override
					public void onRequestFollow(View v) {
						clipActionDialogController.process();
					}
				});
		// Registered once per frame and unregistered in onDestroy.
		HomeKeyEventBroadCastReceiver.register(getApplicationContext());
		// getMainMeta must return a MainMeta, since show reads its title at once.
		show(MainActivityFactory.getMainMeta(getIntent()), MainActivityFactory.isRemote(getIntent()));

		String push = MainActivityFactory.getPush(getIntent());
		// Only intents built with a push string reach here; the starters in MainActivityFactory
		// pass none.
		if (push != null) {
			// An opened notice: the pushes merged into the next notices start again
			application.getNoticeServiceImpl().clearHistory();
			new AttachedEventProcess(new MetaParser(new JsonParser()), this, application,
					new VenderLoader.AnonymousCheckCallback2() {
						/**
						 * A chat's push opens the chat (the chats when merged from several), a
						 * contribution's the community's messages, the others the account centre's.
						 */
						@Override
						public void onNotAnonymous(PushVO push) {
							// Types are matched by NoticeType ordinal, so the push's type number
							// must follow that enum's order.
							if (push.getType() == NoticeType.CHATTING.ordinal() && push.getTaskid() == null) {
								startActivity(new Intent(getActivity(), ChattingTasksActivity.class));
							} else if (push.getType() == NoticeType.CHATTING.ordinal()) {
								ChattingActivityFactory.startChatting(getActivity(), "聊天", push.getTaskid());
							} else if (push.getType() == NoticeType.CONTRIB.ordinal()) {
								ContribMessageActivity.start(getActivity());
							} else {
								VipCenterActivity.start(getActivity(), push, 0);
							}
						}
					}) {
				@Override
				public void gotoArticle(CardMetaAtom cardMetaAtom) {
					// Articles reached from the push open against the current meta, as the feed's
					// own articles do.
					mainFrameContext.gotoArticle(cardMetaAtom, meta);
				}
			}.process(push);
		}
	}

	void show(MainMeta meta, boolean remote) {
		this.meta = meta;
		new TitleSetter(this).setHeaderTitle(meta.title);
		// The right button shows only for a clip feed, so btnActionHeaderRight0 always has a clip
		// feed's meta.clipId to work with.
		findViewById(R.id.btn_header_right_0).setVisibility(
				meta.dataType == DataType.CLIP_FEED ? View.VISIBLE : View.GONE);
		// Every show makes a new event on the same list; a caller replacing one must destroy it
		// first, as reload does.
		event = new MainFeedEvent(mainFrameContext, meta, (LoadMoreListView) findViewById(R.id.list), remote);
		event.load(true, false);
	}

	@Override
	public void reload(CardLink.ShowType showType, String title, DataType dataType, String clipId, int sub,
			boolean lbs, boolean privated, boolean remote, List<ClipMeta.Tag> tags, boolean isMain) {
		// Destroyed first so the old event's pending loads do not redraw over the new feed.
		event.destroy(true);
		// Only the listed fields are set, so the new meta carries no userId.
		MainMeta meta = new MainMeta();
		meta.setShowType(showType);
		meta.setTitle(title);
		meta.setDataType(dataType);
		meta.setClipId(clipId);
		meta.setSub(sub);
		meta.setLbs(lbs);
		meta.setPrivated(privated);
		meta.setTags(tags);
		meta.setMain(isMain);
		show(meta, remote);
	}

	@Override
	public void onBeginLoading() {
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
	}

	@Override
	public void onEndLoading() {
		findViewById(R.id.loading).setVisibility(View.GONE);
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	/**
	 * The clip feed's actions: refresh, and follow or unfollow when the clip is one of the app's.
	 */
	@Override
	public void btnActionHeaderRight0(View header) {
		ClipMeta clip = zhiyueModel.getAppClips() == null ? null : zhiyueModel.getAppClips().getClip(meta.clipId);
		// A null app clip list or an unknown clip makes the clip not followable. Following is true
		// for any non-zero getFollowing().
		clipActionDialogController.start(this, meta.clipId, clip != null, clip != null && clip.getFollowing() != 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded to whichever event show made last.
		event.onResume();
		application.wakeUpNewMessageChecker();
	}

	@Override
	protected void onPause() {
		super.onPause();
		event.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK under the article code counts; other codes and cancels are ignored after
		// the super call.
		if (requestCode == REQUEST_ARTICLE_STAT_CHANGE && resultCode == RESULT_OK) {
			event.onArticleStatChanged();
		}
	}

	/**
	 * A clip feed answers whether its follow changed, with the clip id.
	 */
	@Override
	public void finish() {
		// meta is checked for null because finish may run before show has set it. The result code
		// is whatever getFollowChanged returns, with the clip id under clipId.
		if (meta != null && meta.dataType == DataType.CLIP_FEED) {
			setResult(clipActionDialogController.getFollowChanged(), new Intent().putExtra("clipId", meta.clipId));
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// destroy(false) stops pending loads from touching the list before the event's own
		// onDestroy runs.
		event.destroy(false);
		event.onDestroy();
		HomeKeyEventBroadCastReceiver.unresister(getApplicationContext());
		// Must pass the same object and type as the add in onCreate.
		application.removeBadgeUpdateRefreshable(countsBadge, BadgeRequestFactory.Type.counts);
		super.onDestroy();
	}
}
