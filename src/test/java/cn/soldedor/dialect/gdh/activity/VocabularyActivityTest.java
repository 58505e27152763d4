/*
 * Robolectric tests that drive VocabularyActivity through its category list, a category's word
 * list, the search suggestions and the single-word view. They check which pane is visible, the
 * star drawables, the toasts and the favourites read back through DatabaseHelper. collect plants
 * favourites by inserting straight into gdh_vocabulary, and a pause and resume of the controller
 * then shows whether the activity reads them again. Sound taps are checked by waiting for the
 * named mp3 under SOUNDS, and back presses are checked one pane at a time down to the quit dialog.
 */
package cn.soldedor.dialect.gdh.activity;

import static cn.soldedor.dialect.gdh.activity.BackendJobsTest.string;
import static cn.soldedor.dialect.gdh.activity.DailyActivityTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.AppHost;
import cn.soldedor.dialect.gdh.data.DatabaseHelper;
import cn.soldedor.dialect.gdh.model.ThreeFieldRow;

import ikey.ayukyo.yueyuxd.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VocabularyActivityTest extends AppHost {

    /**
     * JUnit makes a new instance for each test, so every test gets its own unstarted controller.
     * open() runs it through to resume and makes it visible, so the lists lay out children that
     * row can read.
     */
    private ActivityController<VocabularyActivity> controller = Robolectric.buildActivity(VocabularyActivity.class);

    private VocabularyActivity open() {
        return controller.setup().visible().get();
    }

    static void collect(String id, String categoryId, String categoryName, String line) {
        // The line is a tab-separated record: id, word, meaning, a romanised reading, category id
        // and category name. Sentence rows may leave both category columns null.
        DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_vocabulary(id,categoryId,categoryName,vocabularyContent) VALUES(?,?,?,?)",
                new Object[] { id, categoryId, categoryName, line });
    }

    static View row(android.widget.ListView list, int position) {
        // Idling the main looper runs posted layout work, so the list has children. getChildAt
        // counts visible children, not adapter positions.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aCategoryShowsItsWordsWithStarsThatToggleAndAreReadAgainOnResume() {
        VocabularyActivity activity = open();
        // Categories come in a fixed order from the app's data; 饮食 at position 1 is the c2 that
        // the planted rows use.
        assertEquals("称呼", ((ThreeFieldRow) activity.categoryAdapter.getItem(0)).getSecond());
        assertEquals("饮食", ((ThreeFieldRow) activity.categoryAdapter.getItem(1)).getSecond());
        // Planting v202 before opening 饮食 checks that an existing favourite is starred when the
        // words are listed.
        collect("v202", "c2", "饮食", "v202\t菠萝包\t菠萝面包\tbo1lo4baau1\tc2\t饮食");
        shadowOf(activity.vocabularyList).performItemClick(1);
        assertEquals(View.VISIBLE, activity.multipleList.getVisibility());
        assertEquals(View.GONE, activity.vocabularyList.getVisibility());
        assertEquals(4, activity.multipleAdapter.getCount());
        View first = row(activity.multipleList, 0);
        // The word is followed by a no-break space and U+FFFC, the placeholder character that
        // carries an image span.
        assertEquals("饮茶\u00a0\uFFFC", text(first, R.id.vocabulary_multiple_text_c));
        assertEquals("喝早茶", text(first, R.id.vocabulary_multiple_text_f));
        // star01 marks a word that is not a favourite, and star02 marks one that is.
        assertEquals(R.drawable.star01, image(first.findViewById(R.id.vocabulary_multiple_collect)));
        assertEquals(R.drawable.star02, image(row(activity.multipleList, 1).findViewById(R.id.vocabulary_multiple_collect)));

        View star = first.findViewById(R.id.vocabulary_multiple_collect);
        // One click stars the word, and the drawable, the toast and the c2 count all change
        // together. queryVocabularyList gives "count:categoryId:categoryName", so the count goes
        // from 1 (v202) to 2.
        star.performClick();
        assertEquals(R.drawable.star02, image(star));
        assertEquals(string(R.string.collected), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("2:c2:饮食"), DatabaseHelper.queryVocabularyList());
        assertEquals("饮茶", ((cn.soldedor.dialect.gdh.model.VocabularyItem) DatabaseHelper.queryVocabularyByCategory("c2").get(0)).getWord());
        star.performClick();
        assertEquals(R.drawable.star01, image(star));
        assertEquals(string(R.string.uncollected), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1:c2:饮食"), DatabaseHelper.queryVocabularyList());

        collect("v203", "c2", "饮食", "v203\t叉烧\t叉烧肉\tcaa1siu1\tc2\t饮食");
        // v203 is planted while the list is open; after pause and resume its row shows star02, so
        // the stars are read again on resume.
        controller.pause().resume();
        assertEquals(R.drawable.star02, image(row(activity.multipleList, 2).findViewById(R.id.vocabulary_multiple_collect)));

        // Tapping a row's view fetches its sound, written as tong4seoi2.mp3 under SOUNDS.
        row(activity.multipleList, 3).findViewById(R.id.vocabulary_multiple_view).performClick();
        waitFor(() -> new File(SOUNDS, "tong4seoi2.mp3").exists());

        back(activity);
        assertEquals(View.VISIBLE, activity.vocabularyList.getVisibility());
        // A category whose third field names voc_none.txt must not switch panes: the category list
        // stays visible.
        ThreeFieldRow empty = new ThreeFieldRow();
        empty.setThird("voc_none.txt");
        activity.categoryAdapter.setItems(Arrays.asList(empty));
        shadowOf(activity.vocabularyList).performItemClick(0);
        assertEquals(View.VISIBLE, activity.vocabularyList.getVisibility());
        assertEquals(View.GONE, activity.multipleList.getVisibility());
    }

    @Test
    public void typingSuggestsAndAPickedSuggestionShowsAlone() {
        VocabularyActivity activity = open();
        // Suggestions match meanings too: 谢谢 lists two entries, the first being 唔该, whose meaning
        // reads 谢谢（请人帮忙时）.
        activity.searchInput.setText("谢谢");
        assertEquals(View.VISIBLE, activity.suggestionList.getVisibility());
        assertEquals(2, activity.suggestionAdapter.getCount());
        assertEquals("唔该", text(row(activity.suggestionList, 0), R.id.vocabulary_c));
        // Picking a suggestion copies its word into the box, hides the suggestions and opens the
        // single view, with one image span after the word.
        shadowOf(activity.suggestionList).performItemClick(0);
        assertEquals("唔该", activity.searchInput.getText().toString());
        assertEquals(View.VISIBLE, activity.singleView.getVisibility());
        assertEquals(View.GONE, activity.suggestionList.getVisibility());
        Spanned word = (Spanned) ((TextView) activity.findViewById(R.id.vocabulary_text_c)).getText();
        assertEquals(1, word.getSpans(0, word.length(), ImageSpan.class).length);
        assertEquals("谢谢（请人帮忙时）", ((TextView) activity.findViewById(R.id.vocabulary_text_f)).getText().toString());
        assertEquals(R.drawable.star01, image(activity.findViewById(R.id.vocabulary_collect)));

        activity.searchInput.setText("");
        assertEquals(View.VISIBLE, activity.vocabularyList.getVisibility());
        assertEquals(View.GONE, activity.singleView.getVisibility());
    }

    @Test
    public void searchShowsTheExactWordByButtonEnterOrCentreKeyAndToastsAMiss() {
        VocabularyActivity activity = open();
        // 0 stands for a click on the search button, and the two key codes go to the box as
        // ACTION_UP events. Each of the three must open 多谢 as s03.
        int[] keys = { 0, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER };
        for (int key : keys) {
            activity.searchInput.setText("多谢");
            if (key == 0) {
                activity.searchButton.performClick();
            } else {
                activity.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
            assertEquals(View.VISIBLE, activity.singleView.getVisibility());
            assertEquals("s03", activity.currentItem.getId());
            back(activity);
        }
        // Search needs the whole word: 谢, part of 多谢, only toasts search_fail.
        activity.searchInput.setText("谢");
        activity.searchButton.performClick();
        assertEquals(string(R.string.search_fail), ShadowToast.getTextOfLatestToast());
        activity.searchInput.setText("");
        // After the reset, the assertion can only pass on a toast made by the empty search.
        ShadowToast.reset();
        activity.searchButton.performClick();
        assertEquals(string(R.string.search_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissedSearchKeepsTheShownWordForItsStarAndResume() {
        VocabularyActivity activity = open();
        activity.searchInput.setText("拜拜");
        activity.searchButton.performClick();
        activity.searchInput.setText("拜拜啦");
        activity.searchButton.performClick();
        assertEquals(string(R.string.search_fail), ShadowToast.getTextOfLatestToast());
        // The miss leaves the single view and currentItem on 拜拜, so the star stores "id\t拜拜" in
        // the form querySentences returns.
        assertEquals(View.VISIBLE, activity.singleView.getVisibility());
        activity.findViewById(R.id.vocabulary_collect).performClick();
        assertEquals(Arrays.asList(activity.currentItem.getId() + "\t拜拜"), DatabaseHelper.querySentences());
        // The star stays star02 after resume, so the reread uses the kept item and not the missed
        // search text.
        controller.pause().resume();
        assertEquals(R.drawable.star02, image(activity.findViewById(R.id.vocabulary_collect)));
    }

    @Test
    public void theSingleWordsStarTogglesItsFavouriteAndItsTextPlaysItsSound() {
        VocabularyActivity activity = open();
        activity.searchInput.setText("多谢");
        activity.searchButton.performClick();
        View star = activity.findViewById(R.id.vocabulary_collect);
        star.performClick();
        assertEquals(R.drawable.star02, image(star));
        assertEquals(string(R.string.collected), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("s03\t多谢"), DatabaseHelper.querySentences());
        star.performClick();
        assertEquals(R.drawable.star01, image(star));
        assertTrue(DatabaseHelper.querySentences().isEmpty());
        // A planted s03 row with null categories turns the single view's star on after resume.
        collect("s03", null, null, "s03\t多谢\t谢谢（收到礼物时）\tdo1ze6");
        controller.pause().resume();
        assertEquals(R.drawable.star02, image(star));

        activity.findViewById(R.id.vocabulary_text_c).performClick();
        waitFor(() -> new File(SOUNDS, "do1ze6.mp3").exists());
    }

    @Test
    public void backClosesTheTopPaneFirstThenAsksBeforeQuitting() {
        VocabularyActivity activity = open();
        activity.searchInput.setText("多谢");
        activity.searchButton.performClick();
        // The sound fetch shows the waiting view. Each back then closes one layer: the waiting
        // view (left INVISIBLE), the single view, the suggestions, and finally the quit
        // confirmation appears.
        activity.findViewById(R.id.vocabulary_text_c).performClick();
        View waiting = activity.findViewById(R.id.requstingWaitView);
        assertEquals(View.VISIBLE, waiting.getVisibility());
        back(activity);
        assertEquals(View.INVISIBLE, waiting.getVisibility());
        assertEquals(View.VISIBLE, activity.singleView.getVisibility());
        back(activity);
        assertEquals(View.GONE, activity.singleView.getVisibility());
        assertEquals(View.VISIBLE, activity.vocabularyList.getVisibility());

        activity.searchInput.setText("谢");
        assertEquals(View.VISIBLE, activity.suggestionList.getVisibility());
        back(activity);
        assertEquals(View.GONE, activity.suggestionList.getVisibility());
        assertEquals(View.VISIBLE, activity.vocabularyList.getVisibility());
        back(activity);
        assertEquals(string(R.string.quit_confirmation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
