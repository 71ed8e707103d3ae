/*
 * Binds one community post to a list row and handles its taps. The adapter builds one per row view
 * and calls setData for each post it shows there. The listeners set in the constructor read the
 * item field, so they act on the post last bound. toggleLike asks the model to like or unlike on a
 * background task. On code 0 it flips the post's own like state and redraws the row if the row
 * still shows that post.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.main.CommunityContext;

/**
 * One post of a community list: its writer, text and likes. A tap opens it as an article; the like
 * button likes it, or takes the like back, on the server.
 */
public class CommunityItemView {

	/**
	 * What the community's views share: the screen, the model and the community's title.
	 */
	public static class Context extends CommunityContext {
		/**
		 * The community's title, as passed to CommunityActivityFactory.
		 */
		final String supperTitle;

		public Context(Activity activity, ZhiyueApplication application, ZhiyueModel zhiyueModel,
				String supperTitle) {
			super(activity, application, zhiyueModel);
			this.supperTitle = supperTitle;
		}

		public String getSupperTitle() {
			return supperTitle;
		}
	}

	final Context context;
	final View view;
	final TextView like;
	/**
	 * Replaced by each setData as the row is reused for other posts.
	 */
	ContribItem item;

	public CommunityItemView(Context context, View view) {
		this.context = context;
		this.view = view;
		like = (TextView) view.findViewById(R.id.item_like);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The atom carries the post, turned into an article, under its item id.
				CommunityItemView.this.context.gotoArticle(new CardMetaAtom(item.getItemId(), item.toArticle(), null));
			}
		});
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLike(item);
			}
		});
	}

	public void setData(ContribItem item) {
		this.item = item;
		((TextView) view.findViewById(R.id.item_name)).setText(item.getCreaterName());
		((TextView) view.findViewById(R.id.item_text)).setText(item.getContent().getSummary());
		// E.g. liked 1 and 12 likes gives the liked label and 12; any other liked value gives the
		// plain label.
		like.setText((item.getUserStat().getLiked() == 1 ? "已赞 " : "赞 ") + item.getStat().getLikeCount());
	}

	void toggleLike(final ContribItem item) {
		// The state at the tap picks the call; the item's own flag flips only after the server
		// agrees.
		final boolean liked = item.getUserStat().getLiked() == 1;
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					return liked ? context.getZhiyueModel().unlikeContrib(item.getId())
							: context.getZhiyueModel().likeContrib(item.getId());
				} catch (Exception e) {
					// The exception is returned as the result, so onPostExecute on the UI thread
					// deals with it.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof ActionMessage && ((ActionMessage) result).getCode() == 0) {
					// likeNegation changes the item itself, so the new state stays when the post
					// is bound to a row again.
					item.likeNegation();
					// The row may have been reused for another post while the request ran; it is
					// redrawn only if it still shows this one.
					if (CommunityItemView.this.item == item) {
						setData(item);
					}
				} else {
					// A server answer with a non-zero code shows its message; an exception or
					// other result gets the generic notice.
					Notice.notice(context.context, result instanceof ActionMessage
							? ((ActionMessage) result).getMessage() : "操作失败");
				}
			}
		}.execute();
	}
}
