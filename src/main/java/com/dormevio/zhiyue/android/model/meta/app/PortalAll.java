package com.dormevio.zhiyue.android.model.meta.app;

import java.util.ArrayList;

/**
 * The portal's categories in order.
 */
public class PortalAll extends ArrayList<PortalAllItem> {
	/**
	 * ArrayList is Serializable, so the id is fixed here.
	 */
	private static final long serialVersionUID = 1L;
}
