/*
 * Sets up a two-pane screen where a category list drives a content area, both fed by the
 * application's shared model. The content controller is built first because the category
 * controller takes it as its target. The back link is then set through setCategoryNav, and the
 * first selection is made with switchToAll. The application is reset to its default app id on
 * every create and resume, and image views under the content area are recycled when the activity
 * is destroyed.
 */
package com.dormevio.zhiyue.android.view.activity.mommy;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;

public class MommyActivity extends FrameActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZhiyueApplication zhiyueApp = (ZhiyueApplication) getApplication();
        zhiyueApp.reset2DefaultAppId();

        setContentView(R.layout.mommy_favorite);

        ZhiyueModel zhiyueModel = zhiyueApp.getZhiyueModel();

        ZhiyueScopedImageFetcher imageFetcher = zhiyueApp.createScopedImageFetcher();

        ViewGroup content = (ViewGroup) findViewById(R.id.dt);
        ContentViewController contentView = new ContentViewController(content, zhiyueModel, getLayoutInflater(),
                imageFetcher);
        ViewGroup category = (ViewGroup) findViewById(R.id.category);
        ProgressBar categoryProgress = (ProgressBar) findViewById(R.id.progress);
        CategoryViewController categoryView = new CategoryViewController(category, categoryProgress, zhiyueModel,
                getLayoutInflater(), contentView);

        contentView.setCategoryNav(categoryView);
        categoryView.switchToAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZhiyueApplication zhiyueApp = (ZhiyueApplication) getApplication();
        // Repeated here because onCreate runs only once per instance, so each return to the
        // foreground resets the app id again.
        zhiyueApp.reset2DefaultAppId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageWorker.recycleImageViewChilds(findViewById(R.id.dt));
    }

}
