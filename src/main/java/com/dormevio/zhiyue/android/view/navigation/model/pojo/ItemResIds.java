package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * The resources of a menu item's views.
 */
public class ItemResIds {
}
