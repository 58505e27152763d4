/*
 * Exercises the dialog screen: a list of groups where a tap opens that group's dialogs as pages in
 * a ViewPager. Each page has a counter and a favourite star, tapping a line fetches its sound, and
 * a swipe guide is shown once. Each test builds the screen with dialogs(), acts through views and
 * Robolectric shadows, and then checks both what the views show and what the favourites tables
 * hold.
 */
package cn.soldedor.dialect.gdh.activity;

import static cn.soldedor.dialect.gdh.activity.BackendJobsTest.string;
import static cn.soldedor.dialect.gdh.activity.DailyActivityTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import cn.soldedor.dialect.gdh.AppHost;
import cn.soldedor.dialect.gdh.data.DatabaseHelper;

import ikey.ayukyo.yueyuxd.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogActivityTest extends AppHost {

    private static DialogActivity dialogs() {
        return Robolectric.buildActivity(DialogActivity.class).setup().visible().get();
    }

    @Test
    public void aGroupOpensItsDialogsAsPagesInANewPagerEachTime() {
        DialogActivity activity = dialogs();
        // Each list item is a ThreeFieldRow whose second field is the group name, in the order 问路
        // then 饮茶.
        assertEquals(Arrays.asList("问路", "饮茶"), Arrays.asList(activity.listAdapter.getItem(0), activity.listAdapter.getItem(1))
                .stream().map(row -> ((cn.soldedor.dialect.gdh.model.ThreeFieldRow) row).getSecond()).collect(java.util.stream.Collectors.toList()));
        // Group 1 has three dialogs, so the counter starts at 1 / 3 and the list gives way to the
        // pagination area.
        shadowOf(activity.listView).performItemClick(1);
        assertEquals("饮茶", activity.titleView.getText().toString());
        assertEquals("1 / 3", activity.pageTitleText.getText().toString());
        assertEquals(3, activity.pagerAdapter.getCount());
        assertEquals(View.VISIBLE, activity.backButton.getVisibility());
        assertEquals(View.GONE, activity.listView.getVisibility());
        assertEquals(View.VISIBLE, activity.paginationView.getVisibility());

        // Back detaches the pager. Reopening a group must build a new pager, and the pagination
        // area then holds exactly two children, so nothing is left behind from the first visit.
        Object first = activity.viewPager;
        activity.backButton.performClick();
        assertEquals(string(R.string.dialog_title_text), activity.titleView.getText().toString());
        assertEquals(View.GONE, activity.backButton.getVisibility());
        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        assertEquals(-1, activity.paginationView.indexOfChild(activity.viewPager));
        shadowOf(activity.listView).performItemClick(0);
        assertNotSame(first, activity.viewPager);
        assertEquals("问路", activity.titleView.getText().toString());
        assertEquals("1 / 2", activity.pageTitleText.getText().toString());
        assertEquals(1, activity.paginationView.getChildCount() - 1);
    }

    @Test
    public void swipingUpdatesTheCounterAndTheStarAndTheStarTogglesTheFavourite() {
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class).setup().visible();
        DialogActivity activity = controller.get();
        // d22 is saved only after setup, yet the opened group shows it as saved.
        DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_dialog(parentId,dialogId,parentName,fileName) VALUES(?,?,?,?)",
                new Object[] { "g2", "d22", "饮茶", "dlg_tea.txt" });
        shadowOf(activity.listView).performItemClick(1);
        assertEquals(R.drawable.star01, image(activity.pageStarView));
        // Page 2 is d22, the saved one; pages 1 and 3 show the empty star01.
        activity.viewPager.setCurrentItem(1);
        assertEquals("2 / 3", activity.pageTitleText.getText().toString());
        assertEquals(R.drawable.star02, image(activity.pageStarView));
        activity.viewPager.setCurrentItem(2);
        assertEquals(R.drawable.star01, image(activity.pageStarView));

        // Saving page 3 adds g2:d23 and raises the group count to 2; unsaving it leaves only
        // g2:d22.
        activity.pageStarView.performClick();
        assertEquals(R.drawable.star02, image(activity.pageStarView));
        assertEquals(string(R.string.collected), ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseHelper.queryCollectedDialogs().contains("g2:d23"));
        assertEquals(Arrays.asList("2:g2:饮茶:dlg_tea.txt"), DatabaseHelper.queryDialogs());
        activity.pageStarView.performClick();
        assertEquals(R.drawable.star01, image(activity.pageStarView));
        assertEquals(string(R.string.uncollected), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("g2:d22"), DatabaseHelper.queryCollectedDialogs());

        // The same row written directly to the table shows as saved after a resume.
        DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_dialog(parentId,dialogId,parentName,fileName) VALUES(?,?,?,?)",
                new Object[] { "g2", "d23", "饮茶", "dlg_tea.txt" });
        controller.pause().resume();
        assertEquals(R.drawable.star02, image(activity.pageStarView));
    }

    @Test
    public void aTappedLinePlaysItsSoundAndBackClosesTheWaitingViewFirst() {
        DialogActivity activity = dialogs();
        shadowOf(activity.listView).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView lines = (ListView) activity.viewPager.getChildAt(0);
        shadowOf(lines).performItemClick(1);
        assertEquals(View.VISIBLE, activity.waitView.getVisibility());
        // At first, back only hides the waiting view and keeps the pages open.
        back(activity);
        assertEquals(View.INVISIBLE, activity.waitView.getVisibility());
        assertEquals(View.VISIBLE, activity.paginationView.getVisibility());

        shadowOf(lines).performItemClick(1);
        // Waits for both the saved file and the hidden waiting view; the last request's q
        // parameter names the sound that was fetched.
        waitFor(() -> new File(SOUNDS, "d11b.mp3").exists() && activity.waitView.getVisibility() == View.INVISIBLE);
        assertEquals("d11b", backend.received("/mp3.php").get(backend.received("/mp3.php").size() - 1).get("q"));

        // Further presses of back step out from the pages to the group list, then to the quit
        // question.
        back(activity);
        assertEquals(View.GONE, activity.paginationView.getVisibility());
        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        back(activity);
        assertEquals(string(R.string.quit_confirmation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theSwipeGuideShowsOnceAndATapOrBackHidesItForGood() {
        DialogActivity activity = dialogs();
        shadowOf(activity.listView).performItemClick(0);
        // The guide shows on the first group opened, and a tap hides it. Neither a later group nor
        // a new screen instance shows it again, so the hidden state outlives the activity.
        assertEquals(View.VISIBLE, activity.guideView.getVisibility());
        activity.guideView.performClick();
        assertEquals(View.GONE, activity.guideView.getVisibility());
        back(activity);
        shadowOf(activity.listView).performItemClick(1);
        assertEquals(View.GONE, activity.guideView.getVisibility());

        DialogActivity second = dialogs();
        shadowOf(second.listView).performItemClick(1);
        assertEquals(View.GONE, second.guideView.getVisibility());
    }
}
