/*
 * Builds the whole menu view once, in the constructor. It holds an account entry, one row per app
 * clip, then eight fixed rows that each call their IMenuAction method. Clip rows are recorded in
 * two parallel lists so that refresh can pair each badge with its clip. refresh rereads the login
 * state and the counts and must be called again whenever they change. Each tap closes the sliding
 * menu once one has been set.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.model.setter.PictureSetter;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of the current app: the user's entry (log in, or out), then one item per entry of its
 * navigation, with its picture and its count of news on a badge. A tap runs the item's menu action
 * and closes the menu.
 */
public class MainMenuController {
	/**
	 * The badge-count key of the user's feed.
	 */
	static final String USER_FEED_KEY = "1001";

	final MenuAdapterContext context;
	final View view;
	final ViewGroup items;
	final TextView account;
	/**
	 * holders and clips grow together in addItem, so index i in one belongs to index i in the
	 * other; system rows are in neither list.
	 */
	final List<MenuAdapterViewHolder> holders = new ArrayList<MenuAdapterViewHolder>();
	final List<ClipMeta> clips = new ArrayList<ClipMeta>();
	SlidingMenu slidingMenu;

	public MainMenuController(MenuAdapterContext context) {
		this.context = context;
		view = context.getInflater().inflate(R.layout.main_menu, null);
		items = (ViewGroup) view.findViewById(R.id.menu_items);
		account = (TextView) view.findViewById(R.id.menu_account);
		account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decided at tap time, so the action follows the current login state even if the
				// label has not been refreshed.
				if (context.getZhiyueModel().isUserAnonymous()) {
					context.getMenuAction().gotoLogin();
				} else {
					context.getMenuAction().logout();
				}
				closeMenu();
			}
		});
		ClipMetaList appClips = context.getZhiyueModel().getAppClips();
		// With no clips, the menu still gets the account entry and the system rows.
		if (appClips != null) {
			for (ClipMeta clip : appClips) {
				addItem(clip);
			}
		}
		addSystemItem(R.drawable.menu_vip, R.string.vip_center, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.getMenuAction().gotoVipCenter();
			}
		});
		addSystemItem(R.drawable.menu_vip, R.string.vip_bind_phone_num, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.getMenuAction().gotoBindPhone();
			}
		});
		addSystemItem(R.drawable.menu_share, R.string.share_app, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.getMenuAction().shareApp();
			}
		});
		addSystemItem(R.drawable.menu_post, R.string.tougao_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.getMenuAction().gotoTougao();
			}
		});
		addSystemItem(R.drawable.menu_sp, R.string.sp_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.getMenuAction().gotoSp();
			}
		});
		addSystemItem(R.drawable.menu_order, R.string.order_types_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.getMenuAction().gotoOrderTypes();
			}
		});
		addSystemItem(R.drawable.menu_order, R.string.order_publish_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.getMenuAction().gotoOrderPublish();
			}
		});
		addSystemItem(R.drawable.menu_order, R.string.order_mine, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.getMenuAction().gotoMyOrders();
			}
		});
		refresh();
	}

	public View getView() {
		return view;
	}

	/**
	 * The menu a tap closes.
	 */
	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	private void addItem(final ClipMeta clip) {
		View item = context.getInflater().inflate(R.layout.main_menu_item, items, false);
		items.addView(item);
		MenuAdapterViewHolder holder = new MenuAdapterViewHolder();
		holder.img = (ImageView) item.findViewById(R.id.menu_item_img);
		holder.name = (TextView) item.findViewById(R.id.menu_item_name);
		// The clip's type is an ordinal of ColumnType; a value outside its range throws here, and
		// the menu is not built.
		holder.dataType = ClipMeta.ColumnType.values()[clip.getType()];
		holder.name.setText(clip.getName());
		// The badge is attached to the item's image with empty text; refresh later sets its
		// number.
		holder.badge = new BadgeRefresher(ViewUtils.makeBadge(context.getContext(), holder.img, ""));
		PictureSetter.set(holder, clip, context.getImgResIds(), context.getImageFetcher(), context.getImgSize(),
				context.isForceDefaultIm());
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Contrib, chatting and order columns open their own screens. Every other type,
				// normal and feed among them, opens as a feed through gotoClip.
				if (clip.getType() == ClipMeta.ColumnType.contrib.ordinal()) {
					context.getMenuAction().gotoCommunity(clip);
				} else if (clip.getType() == ClipMeta.ColumnType.chatting.ordinal()) {
					context.getMenuAction().gotoChatting();
				} else if (clip.getType() == ClipMeta.ColumnType.order.ordinal()) {
					context.getMenuAction().gotoShops(clip);
				} else {
					context.getMenuAction().gotoClip(clip);
				}
				closeMenu();
			}
		});
		holders.add(holder);
		clips.add(clip);
	}

	/**
	 * A system item after the navigation's: its picture, its name and what a tap opens.
	 */
	private void addSystemItem(int imgResId, int nameResId, final View.OnClickListener action) {
		View item = context.getInflater().inflate(R.layout.main_menu_item, items, false);
		items.addView(item);
		((ImageView) item.findViewById(R.id.menu_item_img)).setImageResource(imgResId);
		((TextView) item.findViewById(R.id.menu_item_name)).setText(nameResId);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.onClick(v);
				closeMenu();
			}
		});
	}

	private void closeMenu() {
		// Toggling only when the menu is showing keeps a tap from opening a closed menu; before
		// setSlidingMenu nothing happens.
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		}
	}

	/**
	 * Shows the user's entry and each item's count: a clip's or the user's feed news, the
	 * contributions' feedback, the chats' new messages.
	 */
	public void refresh() {
		// The label shows login for a guest and logout otherwise.
		account.setText(context.getZhiyueModel().isUserAnonymous() ? R.string.login : R.string.logout);
		String userId = context.getZhiyueModel().getUserId();
		// Without a user id the server counts are skipped, so contrib and chatting badges show
		// zero.
		AppCounts counts = userId == null ? null : context.getAppCountsManager().getAppCounts(userId);
		for (int i = 0; i < holders.size(); i++) {
			MenuAdapterViewHolder holder = holders.get(i);
			int count = 0;
			switch (holder.dataType) {
			case normal:
				// Normal and feed columns show only whether their content changed, as 1 or 0, not
				// how many items are new.
				count = context.getAppCountsManager().isClipModified(clips.get(i).getId()) ? 1 : 0;
				break;
			case feed:
				count = context.getAppCountsManager().isClipModified(USER_FEED_KEY) ? 1 : 0;
				break;
			case contrib:
				if (counts != null && counts.getContrib() != null) {
					// For example, 2 comments, 1 reply and 3 stars give a badge of 6.
					count = counts.getContrib().getComment() + counts.getContrib().getReply()
							+ counts.getContrib().getStar();
				}
				break;
			case chatting:
				if (counts != null && counts.getTasks() != null) {
					// Sums every chat task's count; for example, tasks with 2 and 5 new messages
					// give 7.
					for (int taskCount : counts.getTasks().values()) {
						count += taskCount;
					}
				}
				break;
			// Other column types keep 0, which BadgeRefresher shows as a hidden badge.
			default:
				break;
			}
			holder.badge.refresh(count);
		}
	}
}
