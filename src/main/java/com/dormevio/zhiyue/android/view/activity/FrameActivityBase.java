package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

/**
 * The base of the app's screens.
 */
public class FrameActivityBase extends Activity {
}
