package com.dormevio.zhiyue.android.view.activity;

/**
 * The base of the screens with the app's sliding menu and no frame header of their own (their
 * layout has its back button and title).
 */
public class ZhiyueSlideActivity extends FrameActivityBase {
}
