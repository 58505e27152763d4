/*
 * Checks the daily quiz screen under Robolectric. It covers how a date maps to an entry, how
 * touching an option marks the choice, how the speaker reacts to playback and to failure, how the
 * favourite star writes the daily table, and how back first closes the waiting view and then asks
 * before quitting. The static image and background helpers report which drawable resource a view
 * was given, and other activity tests import them.
 */
package cn.soldedor.dialect.gdh.activity;

import static cn.soldedor.dialect.gdh.activity.BackendJobsTest.string;
import static cn.soldedor.dialect.gdh.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.soldedor.dialect.gdh.AppHost;
import cn.soldedor.dialect.gdh.data.DataManager;
import cn.soldedor.dialect.gdh.data.DatabaseHelper;
import cn.soldedor.dialect.gdh.model.DailyContent;

import ikey.ayukyo.yueyuxd.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class DailyActivityTest extends AppHost {

    /**
     * Returns the resource id the ImageView's current drawable was created from, so tests can
     * compare against R.drawable constants rather than drawable objects.
     */
    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Does the same lookup for a view's background, used where the screen sets a background rather
     * than an image.
     */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Created and resumed but not made visible, which is enough for click handling and
     * findViewById.
     */
    static DailyActivity daily() {
        return Robolectric.buildActivity(DailyActivity.class).setup().get();
    }

    @Test
    public void leapDayReadsTheFirstOfJanuary() {
        // Loading 0229 returns the entry dated 0101, options included.
        DailyContent leapDay = DataManager.loadDictEntry("0229");
        assertEquals("0101", leapDay.getDate());
        assertEquals(DataManager.loadDictEntry("0101").getOptionA(), leapDay.getOptionA());
    }

    @Test
    public void anOptionTouchedIsChosenAndShowsOnlyItsOwnMark() {
        DailyActivity daily = daily();
        String answer = BackendJobsTest.todaysEntry().getAnswer();
        String[] options = { "A", "B", "C" };
        int[] rows = { R.id.ansAView, R.id.ansBView, R.id.ansCView };
        int[] choices = { R.id.ansA_selectIV, R.id.ansB_selectIV, R.id.ansC_selectIV };
        int[] marks = { R.id.ansA_rightIV, R.id.ansB_rightIV, R.id.ansC_rightIV };
        for (int i = 0; i < 3; i++) {
            View row = daily.findViewById(rows[i]);
            // A down touch paints the row in the press colour; the up touch restores the fill
            // colour and chooses that option.
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertEquals(daily.getColor(R.color.press_color), ((ColorDrawable) row.getBackground()).getColor());
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            assertEquals(daily.getColor(R.color.daily_in_fill), ((ColorDrawable) row.getBackground()).getColor());
            // After each choice only the chosen row has the chosen circle and a visible mark; the
            // other marks are INVISIBLE, not GONE.
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j ? R.drawable.choose02 : R.drawable.choose01, image(daily.findViewById(choices[j])));
                assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, daily.findViewById(marks[j]).getVisibility());
            }
            // The visible mark shows right or wrong by comparing the option letter with the
            // entry's answer.
            assertEquals(options[i].equals(answer) ? R.drawable.right : R.drawable.wrong, image(daily.findViewById(marks[i])));
        }
    }

    @Test
    public void theSoundRowPlaysTheSoundAndAFailureStopsTheSpeaker() {
        DailyActivity daily = daily();
        View speaker = daily.findViewById(R.id.daily_soundIv);
        daily.findViewById(R.id.dailySoundView).performClick();
        waitFor(() -> speaker.getBackground() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) speaker.getBackground()).isRunning());

        // With no media info for any source, playback fails and the speaker returns to its still
        // sound01 image.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        speaker.performClick();
        assertEquals(R.drawable.sound01, background(speaker));
    }

    @Test
    public void theFavouriteToggleStoresTheEntryAndIsReadAgainOnResume() {
        ActivityController<DailyActivity> controller = Robolectric.buildActivity(DailyActivity.class).setup();
        DailyActivity daily = controller.get();
        View star = daily.findViewById(R.id.dailyCollect_Iv);
        // The first tap saves today's entry, both date and content, and shows the collected toast.
        star.performClick();
        assertEquals(R.drawable.collected, image(star));
        assertEquals(string(R.string.collected), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseHelper.queryDaily().size());
        String date = (String) DatabaseHelper.queryDaily().get(0);
        assertEquals(1, DatabaseHelper.count("dictcn_gdh.ddb", "SELECT * FROM gdh_daily WHERE gdh_date = ? AND gdh_content = ?",
                new String[] { date, DataManager.loadDictEntry(date).getContent() }));

        star.performClick();
        assertEquals(R.drawable.uncollected, image(star));
        assertEquals(string(R.string.uncollected), ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseHelper.queryDaily().isEmpty());

        // A row written directly to the table, whatever its content, is picked up on resume, and
        // the next tap deletes it by date.
        DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_daily(gdh_date,gdh_content) VALUES(?,?)", new Object[] { date, "x" });
        controller.pause().resume();
        assertEquals(R.drawable.collected, image(star));
        star.performClick();
        assertTrue(DatabaseHelper.queryDaily().isEmpty());
    }

    @Test
    public void backClosesTheWaitingViewThenAsksBeforeQuitting() throws Exception {
        MainActivity main = startMain();
        DailyActivity daily = daily();
        View waiting = daily.findViewById(R.id.requstingWaitView);
        // Requests are counted before the tap, so the wait below can detect the one this tap
        // sends.
        int requests = backend.received("/mp3.php").size();
        daily.findViewById(R.id.daily_soundIv).performClick();
        assertEquals(View.VISIBLE, waiting.getVisibility());
        // Back returns true and hides the waiting view while the request is still under way.
        assertTrue(back(daily));
        assertEquals(View.INVISIBLE, waiting.getVisibility());
        // The request still reaches the server. The short sleep and idle let its answer arrive and
        // be handled, and because the wait was cancelled, no sound file is saved.
        waitFor(() -> backend.received("/mp3.php").size() > requests);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(SOUNDS, BackendJobsTest.todaysSound() + ".mp3").exists());

        // With nothing waiting, back shows the quit question: declining keeps the main activity
        // running, and confirming finishes it.
        back(daily);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.quit_confirmation), shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(question.isShowing());
        assertFalse(main.isFinishing());

        back(daily);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
