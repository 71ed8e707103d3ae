/*
 * Robolectric tests of the portal: its category tab bar, an "all" list with each category's first
 * apps, a grid per category, app slots that open their splash, and the notice on a failed load.
 * Helpers read the tabs as children of the category container, treat a tab as selected when its
 * border is visible, and read the content area as the first child of the dt container. That child
 * is the list for "all" and a grid for a single category.
 */
package com.dormevio.zhiyue.android.view.activity.mommy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MommyActivityTest extends AppTestBase {

	MommyActivity start() throws Exception {
		final MommyActivity activity = Robolectric.buildActivity(MommyActivity.class).setup().get();
		// The tabs come from the server, so the test waits until at least one is inflated.
		waitUntil("categories", () -> tabs(activity).getChildCount() > 0);
		return activity;
	}

	static ViewGroup tabs(MommyActivity activity) {
		return (ViewGroup) activity.findViewById(R.id.category);
	}

	static String tabName(MommyActivity activity, int i) {
		return ((TextView) tabs(activity).getChildAt(i).findViewById(R.id.name)).getText().toString();
	}

	static boolean selected(MommyActivity activity, int i) {
		// Selection is read only from the border's visibility.
		return tabs(activity).getChildAt(i).findViewById(R.id.border).getVisibility() == View.VISIBLE;
	}

	static View content(MommyActivity activity) {
		return ((ViewGroup) activity.findViewById(R.id.dt)).getChildAt(0);
	}

	static String name(View slot) {
		return ((TextView) slot.findViewById(R.id.app_name)).getText().toString();
	}

	@Test
	public void tabBarShowsAllAndEachCategoryFromTheServer() throws Exception {
		MommyActivity activity = start();
		// Four tabs: "all" first, then the server's three categories.
		assertEquals(4, tabs(activity).getChildCount());
		assertEquals("全部", tabName(activity, 0));
		assertEquals("生活", tabName(activity, 1));
		assertEquals("社区", tabName(activity, 3));
		assertEquals(true, selected(activity, 0));
		// The progress view is hidden once the load ends.
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void allListShowsFirstAppsOfEachCategoryAndMoreSelectsItsTab() throws Exception {
		MommyActivity activity = start();
		ListView list = (ListView) content(activity).findViewById(R.id.list);
		// One row per category; row 0 shows the first apps of its category, and the last row's
		// middle slot is left invisible.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("生活", ((TextView) row.findViewById(R.id.category_name)).getText().toString());
		assertEquals("美食天地", name(row.findViewById(R.id.app_left)));
		assertEquals("周末去哪", name(row.findViewById(R.id.app_right)));
		View community = list.getAdapter().getView(2, null, list);
		assertEquals(View.INVISIBLE, community.findViewById(R.id.app_mid).getVisibility());

		// A row header selects its category's tab, which sits one place after the row because
		// "all" is tab 0; row 1 picks tab 2 and its grid of 2 apps.
		list.getAdapter().getView(1, null, list).findViewById(R.id.header).performClick();
		assertEquals(true, selected(activity, 2));
		assertEquals(false, selected(activity, 0));
		assertEquals(2, ((GridView) content(activity)).getAdapter().getCount());
	}

	@Test
	public void tabTapShowsThatCategoryAndTappingItAgainChangesNothing() throws Exception {
		MommyActivity activity = start();
		tabs(activity).getChildAt(1).performClick();
		GridView grid = (GridView) content(activity);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("二手市场", name(grid.getAdapter().getView(3, null, grid)));

		tabs(activity).getChildAt(3).performClick();
		// Switching from one category to another keeps the same grid and only changes its data: 4
		// apps, then 1.
		assertSame(grid, content(activity));
		assertEquals(1, grid.getAdapter().getCount());
		// Tapping the selected tab again keeps its selection and its grid.
		tabs(activity).getChildAt(3).performClick();
		assertEquals(true, selected(activity, 3));
		assertEquals(false, selected(activity, 1));
		assertEquals("邻里圈", name(grid.getAdapter().getView(0, null, grid)));
	}

	@Test
	public void appSlotShowsIconNameDescAndOpensTheAppsSplash() throws Exception {
		MommyActivity activity = start();
		tabs(activity).getChildAt(2).performClick();
		GridView grid = (GridView) content(activity);
		final View slot = grid.getAdapter().getView(1, null, grid);
		assertEquals("交通路况", name(slot));
		assertEquals("出行早知道", ((TextView) slot.findViewById(R.id.app_desc)).getText().toString());
		// The icon loads after the slot is built, so the test waits for a drawable.
		waitUntil("icon", () -> ((ImageView) slot.findViewById(R.id.app_img)).getDrawable() != null);

		// A slot click starts that app's splash, passing the app id as an extra.
		slot.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals("202", next.getStringExtra("appId"));
		assertEquals("com.dormevio.zhiyue.android.view.activity.SquareSplashActivity",
				next.getComponent().getClassName());
	}

	@Test
	public void failedLoadShowsItsNotice() throws Exception {
		serverDown();
		final MommyActivity activity = Robolectric.buildActivity(MommyActivity.class).setup().get();
		waitUntil("notice", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		// After the failed load, a notice is toasted and no tab is built.
		assertEquals(0, tabs(activity).getChildCount());
	}
}
