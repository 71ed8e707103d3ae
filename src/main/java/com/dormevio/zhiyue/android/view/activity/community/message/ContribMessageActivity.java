/*
 * Lists notices about the user's posts, one line per message, page by page. load(null) fetches the
 * first page, and each page's next token is kept in the next field. When the list asks for more,
 * load is called with that token. texts backs the adapter, so every page is appended to it. The
 * first page also clears the community's news count and wakes the new-message checker.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.message.UserMessages;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The news on the user's posts (who liked which), page by page; opening it marks them read.
 */
public class ContribMessageActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	ZhiyueModel zhiyueModel;
	LoadMoreListView listView;
	final List<String> texts = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	/**
	 * Token of the next page: null before any page arrives, and null or "-1" when there is no
	 * more.
	 */
	String next;

	public static void start(Context context) {
		context.startActivity(new Intent(context, ContribMessageActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_message);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		new TitleSetter(this).setHeaderTitle("我的消息");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts);
		listView = (LoadMoreListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		load(null);
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	void load(final String next) {
		new AsyncTask<Void, Void, UserMessages>() {
			@Override
			protected UserMessages doInBackground(Void... params) {
				try {
					return zhiyueModel.getContribMessages(next);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception becomes null, which onPostExecute treats as a failed load.
					return null;
				}
			}

			@Override
			protected void onPostExecute(UserMessages page) {
				if (page == null) {
					notice("加载失败");
				} else {
					// Only the first page, asked for with a null token, counts as opening the
					// news.
					if (next == null) {
						// Read: the community's news count is cleared, as the server's is
						zhiyueModel.getAppCountsManager().removeContriLabel(zhiyueModel.getUserId());
						((ZhiyueApplication) getApplication()).wakeUpNewMessageChecker();
					}
					for (Message message : page.getItems()) {
						// The sender's name runs straight into the text, with no separator.
						texts.add(message.getFromName() + message.getText());
					}
					adapter.notifyDataSetChanged();
					ContribMessageActivity.this.next = page.getNext();
				}
				// Reads the field, not the parameter: after a failed page the old token stays and
				// more is offered again. After a failed first load it is null and the list shows
				// no data. E.g. a page of 5 with next "-1" shows no more data.
				if (ContribMessageActivity.this.next != null && !"-1".equals(ContribMessageActivity.this.next)) {
					listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
						@Override
						public boolean onLoadMore() {
							// Takes the token stored when the list scrolls to its end.
							load(ContribMessageActivity.this.next);
							return true;
						}
					});
				} else if (texts.isEmpty()) {
					listView.setNoData();
				} else {
					listView.setNoMoreData();
				}
			}
		}.execute();
	}
}
