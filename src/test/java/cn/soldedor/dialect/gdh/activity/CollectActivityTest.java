/*
 * Drives CollectActivity under Robolectric against rows written straight into the favourites
 * database. It checks that the expandable list groups saved items by kind and that each child
 * opens a detail view. The helpers seed rows, open the screen and tap children the way a user
 * would. Each test then checks the detail view's title, controls and sound download, and that back
 * or a resume returns to the list. Groups appear in the order daily, vocabulary, sentence, dialog,
 * and kinds with no rows are left out, so a group index depends on what was seeded.
 */
package cn.soldedor.dialect.gdh.activity;

import static cn.soldedor.dialect.gdh.activity.BackendJobsTest.string;
import static cn.soldedor.dialect.gdh.activity.DailyActivityTest.image;
import static cn.soldedor.dialect.gdh.activity.VocabularyActivityTest.collect;
import static cn.soldedor.dialect.gdh.activity.VocabularyActivityTest.row;
import static cn.soldedor.dialect.gdh.activity.VocabularyActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.AppHost;
import cn.soldedor.dialect.gdh.data.DataManager;
import cn.soldedor.dialect.gdh.data.DatabaseHelper;
import cn.soldedor.dialect.gdh.model.SearchResult;

import ikey.ayukyo.yueyuxd.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class CollectActivityTest extends AppHost {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own controller; calling
     * pause().resume() on it re-runs the screen's resume handling so it reads the database again.
     */
    private ActivityController<CollectActivity> controller = Robolectric.buildActivity(CollectActivity.class);

    /**
     * Seeds one saved item of every kind: the 0305 daily entry with the content DataManager loads
     * for it, two words in category c1, one sentence with no category, and two dialogs in group
     * g2. This yields the four groups that open() and the group indexes below rely on. Word rows
     * are tab-separated fields.
     */
    private static void collectAll() {
        DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_daily(gdh_date,gdh_content) VALUES(?,?)",
                new Object[] { "0305", DataManager.loadDictEntry("0305").getContent() });
        collect("v101", "c1", "称呼", "v101\t老豆\t爸爸\tlou5dau6\tc1\t称呼");
        collect("v102", "c1", "称呼", "v102\t阿妈\t妈妈\taa3maa1\tc1\t称呼");
        collect("s05", null, null, "s05\t几多钱？\t多少钱？\tgei2do1cin2");
        collectDialog("d21");
        collectDialog("d23");
    }

    /**
     * Every dialog goes under group g2 with the same name and file, so repeated calls grow one
     * group's count; for example, d21 and d23 give the child label 饮茶(2).
     */
    private static void collectDialog(String dialogId) {
        DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_dialog(parentId,dialogId,parentName,fileName) VALUES(?,?,?,?)",
                new Object[] { "g2", dialogId, "饮茶", "dlg_tea.txt" });
    }

    /**
     * Rows are written before setup so that the first resume already finds all four kinds.
     */
    private CollectActivity open() {
        collectAll();
        return controller.setup().visible().get();
    }

    /**
     * Finds a group's header row. The group index is turned into a flat position, and subtracting
     * the first visible position turns that into an index among the rows the list has laid out.
     */
    private static View group(CollectActivity activity, int group) {
        ExpandableListView list = activity.collectListView;
        return row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)) - list.getFirstVisiblePosition());
    }

    // expands the group and taps its child, as a user does
    private static String openChild(CollectActivity activity, int group, int child) {
        ExpandableListView list = activity.collectListView;
        list.expandGroup(group);
        // The flat position counts every visible header and child above it; for example, expanding
        // group 1 while group 0 stays collapsed puts child (1, 0) at flat position 2.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View view = row(list, flat - list.getFirstVisiblePosition());
        // The label is captured before the click so the caller can compare it with what the opened
        // detail view shows.
        String shown = text(view, R.id.collect_item_text);
        list.performItemClick(view, flat, child);
        // Runs the work the click posted to the main looper, so the detail view is in place when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    private static String title(CollectActivity activity) {
        return activity.titleText.getText().toString();
    }

    @Test
    public void theListShowsTheEmptyViewOrOnlyTheKindsWithRowsAndArrowsFollowTheGroups() {
        // Nothing is seeded yet, so the screen starts on the empty view with the list hidden.
        CollectActivity activity = controller.setup().visible().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noCollectView).getVisibility());
        assertEquals(View.GONE, activity.collectListView.getVisibility());

        collect("s05", null, null, "s05\t几多钱？\t多少钱？\tgei2do1cin2");
        collectDialog("d21");
        // The rows were added after setup, so only the reload triggered by resume makes them
        // appear.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.noCollectView).getVisibility());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.collectListView.getExpandableListAdapter().getGroupCount(); i++) {
            titles.add(((SearchResult) activity.collectListView.getExpandableListAdapter().getGroup(i)).getTitle());
        }
        // Only the sentence and dialog kinds have rows, so exactly those two groups exist, in that
        // order.
        assertEquals(Arrays.asList(string(R.string.sentence), string(R.string.dialog)), titles);

        // Group 0 is collapsed, so group 1's header sits at flat position 1. The first tap expands
        // it and swaps in the expanded arrow; the second tap collapses it and restores the
        // collapse arrow.
        activity.collectListView.performItemClick(group(activity, 1), 1, 1);
        assertTrue(activity.collectListView.isGroupExpanded(1));
        assertEquals(R.drawable.expanded, image(group(activity, 1).findViewById(R.id.collect_image)));
        activity.collectListView.performItemClick(group(activity, 1), 1, 1);
        assertEquals(R.drawable.collapse, image(group(activity, 1).findViewById(R.id.collect_image)));
    }

    @Test
    public void aDailyChildOpensThatDaysQuizWhichWorksAsOnTheDailyTab() {
        CollectActivity activity = open();
        // Group 0 is the daily kind, and its child is labelled with the entry's month and day.
        assertEquals("3 月 5 日", openChild(activity, 0, 0));
        assertEquals(View.VISIBLE, activity.dailyContentView.getVisibility());
        assertEquals("3 月 5 日", title(activity));
        // Options are shown without their first two characters.
        assertEquals(DataManager.loadDictEntry("0305").getOptionB().substring(2), activity.ansBText.getText().toString());
        // Choosing B marks it as chosen and shows right or wrong depending on whether B is the
        // stored answer.
        activity.findViewById(R.id.ansBView).performClick();
        assertEquals(R.drawable.choose02, image(activity.findViewById(R.id.ansB_selectIV)));
        assertEquals("B".equals(DataManager.loadDictEntry("0305").getAnswer()) ? R.drawable.right : R.drawable.wrong,
                image(activity.findViewById(R.id.ansB_rightIV)));

        View speaker = activity.findViewById(R.id.daily_soundIv);
        speaker.performClick();
        // Playback has started once the speaker background becomes an animation; by then the sound
        // file is saved under SOUNDS.
        waitFor(() -> speaker.getBackground() instanceof AnimationDrawable);
        assertTrue(new File(SOUNDS, DataManager.loadDictEntry("0305").getSoundName() + ".mp3").exists());
        // a saved sound that fails to play is deleted, so the next tap downloads it again
        String saved = "/sdcard/.dialect.gdh//sound/" + DataManager.loadDictEntry("0305").getSoundName() + ".mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(saved), new IOException("corrupt"));
        speaker.performClick();
        assertFalse(new File(saved).exists());

        // The entry starts out collected, so the first tap empties the daily table and the second
        // tap writes 0305 back.
        assertEquals(R.drawable.collected, image(activity.dailyCollectButton));
        activity.dailyCollectButton.performClick();
        assertEquals(R.drawable.uncollected, image(activity.dailyCollectButton));
        assertTrue(DatabaseHelper.queryDaily().isEmpty());
        activity.dailyCollectButton.performClick();
        assertEquals(Arrays.asList("0305"), DatabaseHelper.queryDaily());

        // Back closes the quiz, shows the list again and restores the screen's own title.
        activity.backButton.performClick();
        assertEquals(View.GONE, activity.dailyContentView.getVisibility());
        assertEquals(View.VISIBLE, activity.collectListView.getVisibility());
        assertEquals(string(R.string.collect_title_text), title(activity));
    }

    @Test
    public void aVocabularyChildOpensTheCategorysCollectedWords() {
        CollectActivity activity = open();
        // A vocabulary child names the category followed by the number of words saved in it.
        assertEquals("称呼(2)", openChild(activity, 1, 0));
        assertEquals(View.VISIBLE, activity.vocabularyListView.getVisibility());
        assertEquals(string(R.string.vocabulary) + " - 称呼", title(activity));
        View first = row(activity.vocabularyListView, 0);
        // The first row shows 爸爸, the third field of the first seeded word row.
        assertEquals("爸爸", text(first, R.id.vocabulary_multiple_text_f));
        View star = first.findViewById(R.id.vocabulary_multiple_collect);
        // star02 marks a saved word. Tapping it unsaves the word and drops the c1 count from 2 to
        // 1, as the count:id:name string shows; a second tap brings the count back to 2.
        assertEquals(R.drawable.star02, image(star));
        star.performClick();
        assertEquals(R.drawable.star01, image(star));
        assertEquals(Arrays.asList("1:c1:称呼"), DatabaseHelper.queryVocabularyList());
        star.performClick();
        assertEquals(Arrays.asList("2:c1:称呼"), DatabaseHelper.queryVocabularyList());
        // Tapping the row body fetches the word's sound, saved under the name in the row's fourth
        // field.
        first.findViewById(R.id.vocabulary_multiple_view).performClick();
        waitFor(() -> new File(SOUNDS, "lou5dau6.mp3").exists());

        back(activity);
        assertEquals(View.GONE, activity.vocabularyListView.getVisibility());
        assertEquals(View.VISIBLE, activity.collectListView.getVisibility());
    }

    @Test
    public void aSentenceChildOpensItAloneAndClosesOnResumeOnceNoLongerCollected() {
        CollectActivity activity = open();
        // Group 2 is the sentence kind, and its child is the sentence text itself rather than a
        // category.
        assertEquals("几多钱？", openChild(activity, 2, 0));
        assertEquals(View.VISIBLE, activity.contentSingleView.getVisibility());
        assertEquals(string(R.string.sentence), title(activity));
        Spanned word = (Spanned) activity.vocabularyTextView.getText();
        // Besides its characters, the sentence text carries exactly one image span.
        assertEquals(1, word.getSpans(0, word.length(), ImageSpan.class).length);
        assertEquals("多少钱？", activity.vocabularyMeaning.getText().toString());
        assertEquals(R.drawable.star02, image(activity.vocabularyCollectButton));

        // The first tap starts a download and shows the waiting view. Back only dismisses that
        // view and leaves the sentence open; the second tap is left to finish.
        activity.vocabularyTextView.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.requstingWaitView).getVisibility());
        back(activity);
        assertEquals(View.VISIBLE, activity.contentSingleView.getVisibility());
        activity.vocabularyTextView.performClick();
        waitFor(() -> new File(SOUNDS, "gei2do1cin2.mp3").exists());

        // Unsaving removes the only sentence. On the next resume the single view closes and the
        // list returns with three groups, because the sentence kind has dropped out; at that top
        // level, back asks for quit confirmation.
        activity.vocabularyCollectButton.performClick();
        assertTrue(DatabaseHelper.querySentences().isEmpty());
        controller.pause().resume();
        assertEquals(View.GONE, activity.contentSingleView.getVisibility());
        assertEquals(View.VISIBLE, activity.collectListView.getVisibility());
        assertEquals(3, activity.collectListView.getExpandableListAdapter().getGroupCount());
        back(activity);
        assertEquals(string(R.string.quit_confirmation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aDialogViewClosedOnResumeLeavesNoPagerOrBackButtonForTheNextGroup() {
        // Only one dialog, in group g1, is saved, so the dialog kind is group 0 and the only
        // group.
        DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_dialog(parentId,dialogId,parentName,fileName) VALUES(?,?,?,?)",
                new Object[] { "g1", "d11", "问路", "dlg_road.txt" });
        CollectActivity activity = controller.setup().visible().get();
        assertEquals("问路(1)", openChild(activity, 0, 0));
        // Kept so the test can later confirm this pager is no longer inside the content view.
        View roadPager = activity.dialogPager;
        // Deleting every saved dialog empties the list, so the resume closes the open dialog view
        // and hides the back button.
        DatabaseHelper.execute("dictcn_gdh.ddb", "DELETE FROM gdh_dialog", new Object[0]);
        controller.pause().resume();
        assertEquals(View.GONE, activity.backButton.getVisibility());
        // The new group must open with its own title, and the earlier 问路 pager must be gone from
        // the content view.
        collectDialog("d21");
        controller.pause().resume();
        assertEquals("饮茶(1)", openChild(activity, 0, 0));
        assertEquals(string(R.string.dialog) + " - 饮茶", title(activity));
        assertEquals(-1, activity.dialogContentView.indexOfChild(roadPager));
    }

    @Test
    public void aDialogChildOpensTheGroupsCollectedDialogsAsPages() {
        CollectActivity activity = open();
        // Group 3 is the dialog kind. Its child opens d21 and d23 as two pages, and the counter
        // and star follow the current page.
        assertEquals("饮茶(2)", openChild(activity, 3, 0));
        assertEquals(View.VISIBLE, activity.dialogContentView.getVisibility());
        assertEquals(string(R.string.dialog) + " - 饮茶", title(activity));
        assertEquals("1 / 2", activity.paginationTitleText.getText().toString());
        assertEquals(R.drawable.star02, image(activity.paginationImage));
        activity.dialogPager.setCurrentItem(1);
        assertEquals("2 / 2", activity.paginationTitleText.getText().toString());

        // Page 2 is d23. Tapping the star unsaves it and leaves only g2:d21; tapping again saves
        // it and brings the group count back to 2.
        activity.paginationImage.performClick();
        assertEquals(R.drawable.star01, image(activity.paginationImage));
        assertEquals(Arrays.asList("g2:d21"), DatabaseHelper.queryCollectedDialogs());
        activity.paginationImage.performClick();
        assertEquals(Arrays.asList("2:g2:饮茶:dlg_tea.txt"), DatabaseHelper.queryDialogs());

        // Idling lets the pager build its pages before the first page's line list is tapped;
        // tapping that list's first line downloads the line's sound.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) activity.dialogPager.getChildAt(0)).performItemClick(0);
        waitFor(() -> new File(SOUNDS, "d21a.mp3").exists());

        // Back hides the dialog view and detaches the pager from it, which the -1 index confirms.
        back(activity);
        assertEquals(View.GONE, activity.dialogContentView.getVisibility());
        assertEquals(-1, activity.dialogContentView.indexOfChild(activity.dialogPager));
        assertEquals(View.VISIBLE, activity.collectListView.getVisibility());
    }
}
