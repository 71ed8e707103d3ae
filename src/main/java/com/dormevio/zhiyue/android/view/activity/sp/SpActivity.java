/*
 * Browses services in three modes that share one LoadMoreListView: the category tree (catId null,
 * liked false), one leaf category's services (catId set) and the liked services (liked true).
 * SpTask does all the loading and answers through CatsCallback and ItemsCallback, which check
 * these fields to decide whether their answer still fits the screen. The like status of each
 * service lives in statuses; showItems fills it lazily and like changes it. Both adapters read the
 * activity's fields when they draw, and onBackPressed walks back from services to the tree and
 * then up the tree.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.SpItemsManager;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.MapTask;
import com.dormevio.zhiyue.android.view.ayncio.SpTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The service catalogue: the category tree one level at a time, a category's services page by
 * page, and the services the user likes. A service shows whether it is liked, which its button
 * changes, and its phone, which a tap dials and reports. A pull reloads from the server.
 */
public class SpActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	ZhiyueModel zhiyueModel;
	SpTask spTask;
	/**
	 * Reports dialed calls to services.
	 */
	UserClickCommiter clickCommiter;
	LoadMoreListView listView;
	/**
	 * The category whose sons the tree shows.
	 */
	SpCatList cat;
	/**
	 * The category whose services show, null while the tree or the liked services show.
	 */
	String catId;
	/**
	 * True while the liked services show; entering that mode sets catId to null.
	 */
	boolean liked;
	/**
	 * Like status by service id. A key with a null value means the status is being asked for, so
	 * it is not asked twice; a pull in a category clears the map so every status is asked again.
	 */
	final Map<String, String> statuses = new HashMap<String, String>();
	/**
	 * The two adapters stay fixed; a change of mode only swaps which one the list shows.
	 */
	final CatAdapter catAdapter = new CatAdapter();
	final ItemAdapter itemAdapter = new ItemAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		spTask = new SpTask(zhiyueModel);
		clickCommiter = new UserClickCommiter(zhiyueModel);
		listView = (LoadMoreListView) findViewById(R.id.list);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});
		new TitleSetter(this).setHeaderTitle(R.string.sp_title);
		// The stored tree first, then the server's once, which expires the categories it changed.
		spTask.querySpCats(new CatsCallback());
		spTask.updateSpCats(false, new CatsCallback());
	}

	/**
	 * Reloads what shows from the server.
	 */
	void refresh() {
		// Liked is checked first, then a category; with neither, the tree reloads.
		if (liked) {
			spTask.getLikedNew(true, new ItemsCallback());
		} else if (catId != null) {
			// Clearing the statuses makes showItems ask for each service's status again once the
			// new page arrives.
			statuses.clear();
			spTask.getNew(catId, true, new ItemsCallback());
		} else {
			spTask.updateSpCats(true, new CatsCallback());
		}
	}

	void showCats() {
		// The root has no parent and shows the screen's own title; any deeper level shows its own
		// name.
		new TitleSetter(this).setHeaderTitle(cat.getParent() == null ? getString(R.string.sp_title) : cat.getName());
		catAdapter.cats = cat.getSons();
		listView.setAdapter(catAdapter);
		// The tree has no paging, so the footer only tells an empty level from a complete one.
		if (cat.sonCount() == 0) {
			listView.setNoData();
		} else {
			listView.setNoMoreData();
		}
	}

	void openCat(SpCatList son) {
		// A category with sons opens as a deeper tree level; a leaf opens its services.
		if (son.sonCount() > 0) {
			cat = son;
			showCats();
		} else {
			catId = son.getId();
			new TitleSetter(this).setHeaderTitle(son.getName());
			listView.setAdapter(itemAdapter);
			// The list empties at once, with no load-more footer, until getNew answers through an
			// ItemsCallback bound to this catId.
			showItems(null, true);
			spTask.getNew(catId, false, new ItemsCallback());
		}
	}

	/**
	 * Shows the services and, in the footer, whether more may follow; asks for the like status of
	 * the services not yet known.
	 */
	void showItems(SpItemList list, boolean noMore) {
		// The adapter takes its own copy, so later changes to the loaded list do not reach the
		// screen before the next showItems.
		itemAdapter.items = list == null ? new ArrayList<SpItem>() : new ArrayList<SpItem>(list.getItems());
		itemAdapter.notifyDataSetChanged();
		// The footer shows nothing loaded, everything loaded, or a load-more hook that asks for
		// the next page.
		if (itemAdapter.items.isEmpty()) {
			listView.setNoData();
		} else if (noMore) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					// The mode is read when the user reaches the end of the list, not when the
					// hook was set.
					if (liked) {
						spTask.getLikedMore(new ItemsCallback());
					} else {
						spTask.getMore(catId, new ItemsCallback());
					}
					return true;
				}
			});
		}
		// Liked services hide the like button, so their status is never asked for.
		if (!liked) {
			for (SpItem item : itemAdapter.items) {
				if (!statuses.containsKey(item.getId())) {
					// The request is marked pending before it starts, so a second showItems before
					// the answer does not ask again.
					statuses.put(item.getId(), null);
					spTask.getStatus(catId, item.getId(), new MapTask.MapCallback() {
						@Override
						public void handle(Exception e, Map<String, String> map) {
							// A failed request leaves the null mark, so the service shows "like"
							// and is not asked again until a pull clears statuses.
							if (map != null) {
								statuses.putAll(map);
								itemAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		}
	}

	void like(final SpItem item) {
		// Any status other than Liked, including null or pending, counts as not liked, so the tap
		// likes; a tap on a liked service unlikes it.
		final boolean like = !SpItemsManager.Liked.equals(statuses.get(item.getId()));
		ActionTask.ActionCallback callback = new ActionTask.ActionCallback() {
			@Override
			public void handle(Exception e, ActionMessage message) {
				// Only code 0 changes the status, and the new value follows the action sent, with
				// no reload.
				if (message != null && message.getCode() == 0) {
					statuses.put(item.getId(), like ? SpItemsManager.Liked : SpItemsManager.Unliked);
					itemAdapter.notifyDataSetChanged();
				} else {
					notice(message != null ? message.getMessage() : getString(R.string.sp_action_fail));
				}
			}
		};
		if (like) {
			spTask.like(catId, item, callback);
		} else {
			spTask.unlike(catId, item, callback);
		}
	}

	/**
	 * Dials the service and reports the call; a liked service is reported with no category.
	 */
	void call(SpItem item) {
		// Dials first, then reports; whatever the report's outcome, its answer only redraws the
		// list.
		ViewUtils.startTelephone(this, "tel:" + item.getPhone());
		clickCommiter.commitSpTel(item.getPhone(), item.getId(), liked ? "" : catId, item,
				new UserClickCommiter.UserClickCommiterCallback() {
					@Override
					public void handle(Exception e, ActionMessage message) {
						itemAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		onBackPressed();
	}

	/**
	 * The liked services.
	 */
	@Override
	public void btnActionHeaderRight0(View header) {
		// Entering liked mode clears catId, so later answers for a category are dropped; cat is
		// kept for the way back.
		liked = true;
		catId = null;
		new TitleSetter(this).setHeaderTitle(R.string.sp_liked);
		listView.setAdapter(itemAdapter);
		showItems(null, true);
		spTask.getLikedNew(true, new ItemsCallback());
	}

	/**
	 * Back from services to the tree, and up the tree to its root.
	 */
	@Override
	public void onBackPressed() {
		// Leaving services returns to the tree level in cat. If no tree has loaded yet, cat is
		// null, and back closes the screen.
		if (cat != null && (liked || catId != null)) {
			liked = false;
			catId = null;
			showCats();
		} else if (cat != null && cat.getParent() != null) {
			// Looks up the parent through find and shows its sons.
			cat = cat.find(cat.getParent());
			showCats();
		} else {
			finish();
		}
	}

	class CatsCallback implements SpTask.SpCatsCallback {
		@Override
		public void onBegin() {
		}

		/**
		 * A new tree keeps the level shown when that category is still in it.
		 */
		@Override
		public void handle(Exception e, SpCatList list) {
			// Both requests made in onCreate answer here, so the second tree replaces the first.
			listView.onRefreshComplete();
			// An error is noticed, yet a tree that came with it is still used.
			if (e != null) {
				notice(R.string.sp_load_fail);
			}
			if (list != null) {
				// Example: while category X shows, a new tree that still holds X stays on X and
				// shows its new sons; a tree without X falls back to its root.
				SpCatList shown = cat == null ? null : list.find(cat.getId());
				cat = shown != null ? shown : list;
				// While services show, the new tree is only kept for the way back.
				if (catId == null && !liked) {
					showCats();
				}
			}
		}
	}

	/**
	 * Shows the services loaded when the screen still shows where they were asked for.
	 */
	class ItemsCallback implements SpTask.SpItemsCallback {
		/**
		 * Field initializers run when the callback is built, so these fields record the mode at
		 * the time of the request.
		 */
		final String forCat = catId;
		final boolean forLiked = liked;

		@Override
		public void onBegin() {
		}

		@Override
		public void handle(Exception e, SpItemList list, int count, boolean noMore) {
			// Example: a category's services are asked for, then back is pressed; catId is now
			// null, so the late answer is dropped and the tree stays. A switch to or from liked
			// mode is caught the same way.
			if (forLiked != liked || (forCat == null ? catId != null : !forCat.equals(catId))) {
				return;
			}
			listView.onRefreshComplete();
			if (e != null) {
				notice(R.string.sp_load_fail);
			}
			showItems(list, noMore);
		}
	}

	class CatAdapter extends BaseAdapter {
		List<SpCatList> cats = new ArrayList<SpCatList>();

		@Override
		public int getCount() {
			return cats.size();
		}

		@Override
		public Object getItem(int position) {
			return cats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SpCatList son = cats.get(position);
			// Each row is a new standard one-line text view, and its tap opens that son.
			TextView view = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			view.setText(son.getName());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCat(son);
				}
			});
			return view;
		}
	}

	class ItemAdapter extends BaseAdapter {
		List<SpItem> items = new ArrayList<SpItem>();

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SpItem item = items.get(position);
			View view = getLayoutInflater().inflate(R.layout.sp_item, parent, false);
			((TextView) view.findViewById(R.id.sp_item_name)).setText(item.getName());
			((TextView) view.findViewById(R.id.sp_item_times)).setText(getString(R.string.sp_times, item.getTimes()));
			TextView call = (TextView) view.findViewById(R.id.sp_item_call);
			call.setText(item.getPhone());
			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call(item);
				}
			});
			TextView like = (TextView) view.findViewById(R.id.sp_item_like);
			// Liked mode hides the like button; otherwise its label reads unlike only for a status
			// of Liked.
			like.setVisibility(liked ? View.GONE : View.VISIBLE);
			like.setText(SpItemsManager.Liked.equals(statuses.get(item.getId())) ? R.string.sp_unlike : R.string.sp_like);
			like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					like(item);
				}
			});
			return view;
		}
	}
}
