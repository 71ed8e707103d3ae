package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;

/**
 * The community list a filter switches: it shows that a switch runs, then the list of the kind.
 */
public interface SwitchContext {
	/**
	 * beginSwitch and endSwitch bracket a running switch; setData hands over the list of the
	 * chosen kind.
	 */
	void beginSwitch();

	void endSwitch();

	void setData(ContribProvider.ContribType contribType, ContribList contribList);

	void updateRefreshTime();

	void setHeadTitle(String title);
}
