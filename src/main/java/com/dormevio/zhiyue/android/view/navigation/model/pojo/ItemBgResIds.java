package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * The background resources of menu items.
 */
public class ItemBgResIds {
}
