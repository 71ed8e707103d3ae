/*
 * Creates one of each order-related manager from the shared API, user manager and user settings,
 * and returns them through getters so callers share the same cached state. clear resets the
 * defined-list, placed-list, product, like and status managers; the type and shop managers keep
 * their data.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.utils.UserSettings;

public class OrderManagers {
	OrderTypesManager orderTypesManager;
	OrderDefinedListManager orderDefinedListManager;
	OrderPlacedListManager orderPlacedListManager;
	OrderProductManager orderProductManager;
	OrderShopsManager orderShopsManager;
	OrderLikeManager orderLikeManager;
	    //订单状态
	OrderStatusManager orderStatusManager;
	
	/**
	 * Each manager gets only what it needs; the placed-list and shop managers also take the user
	 * manager and settings.
	 */
	public OrderManagers(final ZhiyueApi api, final UserManager userManager
				, final UserSettings userSettings) {
		orderTypesManager = new OrderTypesManager(api);
		orderDefinedListManager = new OrderDefinedListManager(api);
		orderPlacedListManager = new OrderPlacedListManager(api, userManager, userSettings);
		orderProductManager = new OrderProductManager(api);
		orderShopsManager = new OrderShopsManager(api, userManager, userSettings);
		orderLikeManager = new OrderLikeManager(api);
		orderStatusManager = new OrderStatusManager(api);
	}
	
	public void clear() {
		orderDefinedListManager.clear();
		orderPlacedListManager.clear();
		orderProductManager.clear();
		orderLikeManager.clear();
		orderStatusManager.clear();
	}
	public OrderStatusManager getOrderStatusManager() {
		return orderStatusManager;
	}
	public OrderLikeManager getOrderLikeManager() {
		return orderLikeManager;
	}
	public OrderShopsManager getOrderShopsManager() {
		return orderShopsManager;
	}
	public OrderTypesManager getOrderTypesManager() {
		return orderTypesManager;
	}



	public OrderDefinedListManager getOrderDefinedListManager() {
		return orderDefinedListManager;
	}



	public OrderPlacedListManager getOrderPlacedListManager() {
		return orderPlacedListManager;
	}



	public OrderProductManager getOrderProductManager() {
		return orderProductManager;
	}
	

}
