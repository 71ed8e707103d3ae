/*
 * Shows the users the current user has blocked. onCreate sets the layout and hands its refresh
 * view and list to a BlockListController, which loads and fills them; the screen itself only
 * handles the back button, which finishes it.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

/**
 * The users the current user blocks (BlockListController), each of whom can be unblocked.
 */
public class BlockListActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_list);
		new BlockListController(this, (RefreshView) findViewById(R.id.refresh),
				(LoadMoreListView) findViewById(R.id.list));
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}
}
