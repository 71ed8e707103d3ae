package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

/**
 * The base of the app's screens that show no frame (no menu), such as the photo picker.
 */
public class ZhiyueActivity extends Activity {
}
