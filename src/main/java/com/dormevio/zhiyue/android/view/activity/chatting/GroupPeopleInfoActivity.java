/*
 * Shows a paged list of a group's members, where each row opens the member's profile or a
 * one-to-one chat. onCreate builds the adapter with no data, starts the first load and sets the
 * footer. Each load hands the adapter's current DiscoverUsers to MpAsyncTask and, on success,
 * replaces the adapter's data with the object returned. resetFooter then uses that data to pick
 * one of three footers: no data, no more data, or a load-more listener that calls load again. load
 * and resetFooter keep calling each other this way until the data reports noMore.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ZhiyueSlideActivity;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public class GroupPeopleInfoActivity extends ZhiyueSlideActivity {

	/**
	 * The keys come from GroupPeopleInfoActivityFactory, which onCreate also uses to read them
	 * back.
	 */
	public static void start(Context current, String groupId, String groupName) {
		Intent intent = new Intent(current, GroupPeopleInfoActivity.class);
		intent.putExtra(GroupPeopleInfoActivityFactory.GROUP_ID, groupId).putExtra(
				GroupPeopleInfoActivityFactory.GROUP_NAME, groupName);
		current.startActivity(intent);
	}

	ZhiyueScopedImageFetcher scopedImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_peoples);
		initSlidingMenu();

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// Kept in a field so onDestroy can reach the same fetcher the adapter uses.
		scopedImageFetcher = application.createScopedImageFetcher();
		LayoutInflater inflater = getLayoutInflater();

		int avatarSize = application.getSystemManager().getDimensionPixelSize(
				R.dimen.chatting_task_item_img_size);

		String groupId = GroupPeopleInfoActivityFactory
				.getGroupId(getIntent());
		String groupName = GroupPeopleInfoActivityFactory
				.getGroupName(getIntent());
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(groupName);

		final LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.dt);
		listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		listView.cleareScrollListener();
		listView.setLoadMoreText(getFooterText());
		listView.setNoDataText("暂无数据");

		// The adapter starts with null data, so it reports zero rows until the first load returns.
		final GroupPeopleInfoAdapter adapter = new GroupPeopleInfoAdapter(
				getActivity(), inflater, scopedImageFetcher, null, avatarSize,
				application);
		listView.setAdapter(adapter);

		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		load(zhiyueModel, listView, adapter, groupId);
		// Runs before the load's callback, while the adapter holds no data, so the footer first
		// shows the no-data state; the callback calls resetFooter again with the loaded data.
		resetFooter(zhiyueModel, listView, adapter, groupId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the fetcher created in onCreate to exit its image tasks early now that the screen
		// is gone.
		scopedImageFetcher.setExitTasksEarly(true);
	}

	private void load(final ZhiyueModel zhiyueModel,
			final LoadMoreListView listView,
			final GroupPeopleInfoAdapter adapter, final String groupId) {
		MpAsyncTask mpAsyncTask = new MpAsyncTask(zhiyueModel);
		// The adapter's current data goes in with the request; the DiscoverUsers given to the
		// callback replaces it whole rather than being appended here.
		mpAsyncTask.loadMoreGroupMembers(groupId, adapter.getDiscoverUsers(),
				new MpAsyncTask.MpMembersCallback() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception ex, DiscoverUsers users) {
						// The header progress is hidden on every outcome, success or failure.
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						if (ex == null) {
							if (users != null) {
								adapter.setDiscoverUsers(users);
							} else {
								// No exception but no data: the adapter keeps its old list and
								// only a notice appears.
								notice("没了");
							}
						} else {
							notice("加载失败");
						}
						// Runs after every outcome, so a failed load still leaves a footer that
						// matches the data kept.
						resetFooter(zhiyueModel, listView, adapter, groupId);
					}
				});
	}

	private void resetFooter(final ZhiyueModel zhiyueModel,
			final LoadMoreListView listView,
			final GroupPeopleInfoAdapter adapter, final String groupId) {
		DiscoverUsers discoverUsers = adapter.getDiscoverUsers();
		if (discoverUsers != null) {
			List<VoUserMe> items = discoverUsers.getItems();
			// A null or empty list counts as no data; a non-empty one shows either the end marker
			// or a load-more hook, depending on noMore.
			if (items != null && items.size() > 0) {
				if (discoverUsers.noMore()) {
					listView.setNoMoreData();
				} else {
					listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
						@Override
						public boolean onLoadMore() {
							// The guard keeps a second request from starting while one is in
							// flight; returning false tells the list nothing was started.
							if (!listView.isLoadingMore()) {
								load(zhiyueModel, listView, adapter, groupId);
								return true;
							}
							return false;
						}
					});
				}
			} else {
				listView.setNoData();
			}
		} else {
			listView.setNoData();
		}
	}

	private String getFooterText() {
		return "下一批";
	}

	static class GroupPeopleInfoAdapter extends BaseAdapter {

		final Context context;
		final LayoutInflater layoutInflater;

		final ZhiyueScopedImageFetcher scopedImageFetcher;
		final int avatarSize;
		DiscoverUsers discoverUsers;
		final String userId;

		GroupPeopleInfoAdapter(Context context, LayoutInflater layoutInflater,
				ZhiyueScopedImageFetcher scopedImageFetcher,
				DiscoverUsers discoverUsers, int avatarSize,
				ZhiyueApplication application) {
			this.context = context;
			this.layoutInflater = layoutInflater;
			this.scopedImageFetcher = scopedImageFetcher;
			this.avatarSize = avatarSize;
			this.discoverUsers = discoverUsers;
			this.userId = application.getZhiyueModel().getUser().getId();
		}

		public DiscoverUsers getDiscoverUsers() {
			return discoverUsers;
		}

		public void setDiscoverUsers(DiscoverUsers discoverUsers) {
			this.discoverUsers = discoverUsers;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Zero rows while either the DiscoverUsers or its item list is null.
			return discoverUsers != null && discoverUsers.getItems() != null ? discoverUsers
					.getItems().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return discoverUsers != null && discoverUsers.getItems() != null ? discoverUsers
					.getItems().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (discoverUsers != null && discoverUsers.getItems() != null) {
				final VoUserMe item = discoverUsers.getItems().get(position);
				if (convertView != null) {
					// A recycled row is first cleared of the images its ImageViews held, then
					// rebound below through the ViewHolder tag set in createView.
					ImageWorker.recycleImageViewChilds(convertView);
				} else {
					view = createView();
				}

				final ViewHolder viewHolder = (ViewHolder) view.getTag();
				setView(viewHolder, item);
			}
			return view;
		}

		private void setView(ViewHolder holder, final VoUserMe user) {
			holder.name.setText(user.getName());
			holder.desc.setText(user.getDesc());
			// A blank avatar URL gets the placeholder drawable, so a recycled row never keeps the
			// previous user's picture.
			if (StringUtils.isNotBlank(user.getAvatar())) {
				scopedImageFetcher.loadImage(user.getAvatar(), avatarSize,
						avatarSize, holder.avatar);
			} else
				holder.avatar.setImageResource(R.drawable.texture_dark);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfoActivityFactory.start(context, user.getUserId(),
							user.getAvatar(), user.getName(), false);
				}
			};
			// Both the text block and the avatar open the same profile screen.
			holder.userDescRoot.setOnClickListener(listener);
			holder.avatar.setOnClickListener(listener);
			// userId was taken from the logged-in user when the adapter was built, so this branch
			// marks the viewer's own row.
			if (StringUtils.equals(userId, user.getUserId())) {
				holder.sendMsg.setTextColor(context.getResources().getColor(
						R.color.font_gray));
				holder.userItem.setFocusable(true);
				// The empty listener replaces any chat listener left on a recycled row, so tapping
				// send on one's own row does nothing.
				holder.sendMsg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			} else {
				// Other members get the active colour and a listener that opens a user-type chat
				// with them.
				holder.userItem.setFocusable(false);
				holder.sendMsg.setTextColor(context.getResources().getColor(
						R.color.user_info_btn_send_background));
				holder.sendMsg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ChattingActivityFactory.startChatting(context,
								user.getName(), user.getUserId(),
								ChattingTask.TaskType.USER.ordinal());
					}
				});
			}
		}

		private View createView() {
			// Inflated without a parent; the ViewHolder set as the tag lets getView skip
			// findViewById when a row is reused.
			View view = layoutInflater.inflate(R.layout.group_people_item, null);
			view.setTag(new ViewHolder(view));
			return view;
		}

		private class ViewHolder {
			final View root;
			final ImageView avatar;
			final TextView name;
			final TextView desc;
			final View userDescRoot;
			final View userItem;
			final TextView sendMsg;

			private ViewHolder(View root) {
				this.root = root;
				this.avatar = (ImageView) root.findViewById(R.id.img);
				this.name = (TextView) root.findViewById(R.id.name);
				this.desc = (TextView) root.findViewById(R.id.text);
				this.userDescRoot = root.findViewById(R.id.user_desc);
				this.sendMsg = (TextView) root.findViewById(R.id.send);
				this.userItem = root.findViewById(R.id.user_item);
			}
		}
	}
}
