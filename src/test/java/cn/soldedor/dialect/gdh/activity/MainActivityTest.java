package cn.soldedor.dialect.gdh.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.AppHost;
import cn.soldedor.dialect.gdh.model.DailyContent;

import ikey.ayukyo.yueyuxd.R;

import java.util.Calendar;

import org.junit.Test;

public class MainActivityTest extends AppHost {

    @Test
    public void startRegistersFourTabsAndOpensTodaysQuiz() throws Exception {
        MainActivity main = startMain();
        TabHost tabs = main.getTabHost();
        String[] tags = { "tab_tag_daily", "tab_tag_dialog", "tab_tag_vocabulary", "tab_tag_collect" };
        Class[] screens = { DailyActivity.class, DialogActivity.class, VocabularyActivity.class, CollectActivity.class };
        for (int i = 0; i < tags.length; i++) {
            assertEquals(screens[i].getName(), shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent()
                    .getComponent().getClassName());
        }

        DailyActivity daily = (DailyActivity) startTab(tabs);
        Calendar today = Calendar.getInstance();
        assertEquals((today.get(Calendar.MONTH) + 1) + " 月 " + today.get(Calendar.DAY_OF_MONTH) + " 日",
                text(daily, R.id.dailyTitleText));
        DailyContent entry = BackendJobsTest.todaysEntry();
        assertEquals(entry.getOptionA().substring(2), text(daily, R.id.ansA_text));
        assertEquals(entry.getOptionB().substring(2), text(daily, R.id.ansB_text));
        assertEquals(entry.getOptionC().substring(2), text(daily, R.id.ansC_text));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
