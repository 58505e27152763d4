/*
 * Covers the tab host activity: which screen each of the four tabs launches, the sliding indicator
 * and icons on a tab tap, the what's-new dialog, the banner timing, the spaced interstitial
 * requests, and page tracking on every screen. Timing is driven by advancing the main looper's
 * clock with idleFor, except the interstitial spacing, which the test waits out in real time. The
 * text and image helpers are shared with other tests.
 */
package cn.soldedor.dialect.gdh.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.appx.BDBannerAd;

import cn.soldedor.dialect.gdh.AppHost;
import cn.soldedor.dialect.gdh.model.DailyContent;

import ikey.ayukyo.yueyuxd.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppHost {

    @Test
    public void startRegistersFourTabsAndOpensTodaysQuiz() throws Exception {
        MainActivity main = startMain();
        TabHost tabs = main.getTabHost();
        String[] tags = { "tab_tag_daily", "tab_tag_dialog", "tab_tag_vocabulary", "tab_tag_collect" };
        Class[] screens = { DailyActivity.class, DialogActivity.class, VocabularyActivity.class, CollectActivity.class };
        // Each tag's intent must name the matching screen class, in tab order.
        for (int i = 0; i < tags.length; i++) {
            assertEquals(screens[i].getName(), shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent()
                    .getComponent().getClassName());
        }

        DailyActivity daily = (DailyActivity) startTab(tabs);
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, so March (2) shows as 3 月; the title follows today's date
        // rather than a fixed one.
        assertEquals((today.get(Calendar.MONTH) + 1) + " 月 " + today.get(Calendar.DAY_OF_MONTH) + " 日",
                text(daily, R.id.dailyTitleText));
        DailyContent entry = BackendJobsTest.todaysEntry();
        // Each option is shown without its first two characters.
        assertEquals(entry.getOptionA().substring(2), text(daily, R.id.ansA_text));
        assertEquals(entry.getOptionB().substring(2), text(daily, R.id.ansB_text));
        assertEquals(entry.getOptionC().substring(2), text(daily, R.id.ansC_text));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by whole seconds and runs whatever becomes due.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aTappedTabGetsTheSlidingIndicatorThenItsScreenAndPressedIcon() throws Exception {
        MainActivity main = startMain();
        RelativeLayout bar = (RelativeLayout) main.findViewById(R.id.root);
        main.tab3View.performClick();
        // Leaving the first tab removes the view tagged first from layout1, and the indicator
        // tagged move gets the slide animation.
        assertNull(main.findViewById(R.id.layout1).findViewWithTag("first"));
        ImageView indicator = (ImageView) bar.findViewWithTag("move");
        Animation slide = indicator.getAnimation();
        // One second is enough for the slide to finish; its end state is read from the
        // transformation at start time plus duration.
        idle(1);
        Transformation end = new Transformation();
        slide.getTransformation(slide.getStartTime() + slide.getDuration(), end);
        float[] matrix = new float[9];
        end.getMatrix().getValues(matrix);
        View layout3 = main.findViewById(R.id.layout3);
        // matrix[2] is the x translation, so the indicator ends centred on tab 3. For example,
        // layout3 at 200 and tab3 at 10 with width 60 and an indicator 20 wide give 200 + 10 + 30
        // - 10 = 230.
        assertEquals(layout3.getLeft() + main.tab3View.getLeft() + main.tab3View.getWidth() / 2 - indicator.getWidth() / 2,
                indicator.getLeft() + (int) matrix[2]);
        assertEquals("tab_tag_vocabulary", main.getTabHost().getCurrentTabTag());
        // Only the selected tab uses its _p icon; the others show _n.
        int[] icons = { image(main.tab1View), image(main.tab2View), image(main.tab3View), image(main.tab4View) };
        assertArrayEquals(new int[] { R.drawable.radio_dictionary_n, R.drawable.radio_memo_n, R.drawable.radio_translation_p,
                R.drawable.radio_more_n }, icons);

        // Tapping the current tab again starts no new slide.
        main.tab3View.performClick();
        assertSame(slide, indicator.getAnimation());
        main.tab1View.performClick();
        idle(1);
        assertEquals("tab_tag_daily", main.getTabHost().getCurrentTabTag());
        assertEquals(R.drawable.radio_dictionary_p, image(main.tab1View));
    }

    static int image(ImageView view) {
        return DailyActivityTest.image(view);
    }

    @Test
    public void whatsNewShowsUpdateTextWithTheInstalledVersion() throws Exception {
        MainActivity main = startMain();
        // Menu item 3 opens the what's-new dialog, whose text starts with the app name and version
        // 1.1.0 on its own line; the positive button closes it.
        shadowOf(main).clickMenuItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.update_content), shadowOf(dialog).getTitle().toString());
        String shown = ((TextView) dialog.findViewById(R.id.help_lable)).getText().toString();
        assertTrue(shown.startsWith(main.getString(R.string.app_name) + " 1.1.0\n"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theBannerComesAfterFiveSecondsAndCyclesAndTheInterstitialIsSpaced() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        // The banner is added to the decor view as one more child, so the child count shows when
        // it arrives.
        int children = decor.getChildCount();
        // Nothing is added by 4 seconds; at 5 seconds the banner ad view appears with its second
        // child visible.
        idle(4);
        assertEquals(children, decor.getChildCount());
        idle(1);
        RelativeLayout ad = (RelativeLayout) decor.getChildAt(children);
        assertTrue(ad.getChildAt(0) instanceof BDBannerAd);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, ad.getChildAt(1).getVisibility());
        // The cycle seen here: shown for 7 seconds, hidden for 120 (still hidden after 119,
        // visible one second later), then shown and hidden again after 7 seconds.
        idle(7);
        assertEquals(View.GONE, ad.getVisibility());
        idle(119);
        assertEquals(View.GONE, ad.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, ad.getVisibility());
        idle(7);
        assertEquals(View.GONE, ad.getVisibility());
        // Cleared so that only entries logged under c_2 from here on are counted.
        ShadowLog.clear();

        // the spacing runs on the wall clock: restart until the last request is 20 seconds old
        for (int i = 0; i < 22 && ShadowLog.getLogsForTag("c_2").isEmpty(); i++) {
            // Twenty-two tries one second apart leave room for the 20-second gap to pass.
            Thread.sleep(1000);
            controller.pause().stop().start().resume();
        }
        assertEquals(1, ShadowLog.getLogsForTag("c_2").size());
        // An immediate second restart logs nothing more, while five more looper seconds bring the
        // second entry.
        controller.pause().stop().start().resume();
        assertEquals(1, ShadowLog.getLogsForTag("c_2").size());
        idle(5);
        assertEquals(2, ShadowLog.getLogsForTag("c_2").size());
    }

    @Test
    public void everyScreenReachesTheAnalyticsAgentOnResumeAndOnPause() {
        // Each screen is set up, which resumes it, and then paused; each must log onResume and
        // onPause followed by its simple class name under PageTracker.
        Class[] screens = { MainActivity.class, DailyActivity.class, DialogActivity.class, VocabularyActivity.class, CollectActivity.class };
        for (Class screen : screens) {
            Robolectric.buildActivity(screen).setup().pause();
        }
        List<String> visits = ShadowLog.getLogsForTag("PageTracker").stream().map(log -> log.msg).collect(Collectors.toList());
        for (Class screen : screens) {
            assertTrue(visits.contains("onResume " + screen.getSimpleName()));
            assertTrue(visits.contains("onPause " + screen.getSimpleName()));
        }
    }
}
