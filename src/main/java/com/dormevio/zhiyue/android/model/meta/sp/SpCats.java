/*
 * Holds the flat category list that SpCatList turns into a tree.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import java.util.List;

public class SpCats {
	List<SpCatItem> cate;

	public List<SpCatItem> getCate() {
		return cate;
	}
	
}
