/*
 * Hosts the VIP profile screen and forwards its lifecycle to a controller. An optional notice type
 * travels in the INTENT_TYPE extra. onCreate rebuilds it as a Meta and hands it to the controller
 * on create and on the first resume only.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

public class VipCenterActivity extends FrameActivity {

	private static final String INTENT_TYPE = "INTENT_TYPE";

	Meta meta;

	public static void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, VipCenterActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start(Activity activity, Meta meta, int requestCode) {
		Intent intent = new Intent(activity, VipCenterActivity.class);
		// The extra is written only when the meta has a notice, so its presence alone tells
		// onCreate that there is one.
		if (meta != null && meta.hasNotice) {
			intent.putExtra(INTENT_TYPE, meta.type);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start(Activity activity, PushVO vo, int requestCode) {
		Intent intent = new Intent(activity, VipCenterActivity.class);
		// Launches from a push always carry the type, so they always arrive as a notice.
		intent.putExtra(INTENT_TYPE, vo.getType());
		activity.startActivityForResult(intent, requestCode);
	}

	VipCenterActivityController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_profile);
		meta = new Meta();
		meta.hasNotice = getIntent().hasExtra(INTENT_TYPE);
		if (meta.hasNotice) {
			// The default of 0 is not used here, because the extra is known to be present.
			meta.type = getIntent().getIntExtra(INTENT_TYPE, 0);
		}
		controller = new VipCenterActivityController(getActivity());

		// A false return from the controller closes the screen at once.
		if (!controller.onCreate(savedInstanceState, meta)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.onResume(meta, false);
		// Cleared after the first resume, so later resumes pass null and the notice is handed over
		// only once.
		meta = null;
	}

	@Override
	public void finish() {
		controller.finish();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		controller.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		controller.onActivityResult(requestCode, resultCode, data);
	}

	public static class Meta {

		int type;
		boolean hasNotice; // 是否有通知提示

		public Meta() {
			hasNotice = false;
		}

		/**
		 * Building with a type always marks a notice; the no-argument form has no notice and
		 * leaves type at 0.
		 */
		public Meta(int type) {
			hasNotice = true;
			this.type = type;
		}

	};
}
