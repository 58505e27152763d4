package cn.soldedor.dialect.gdh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.adapter.DialogLineAdapter;
import cn.soldedor.dialect.gdh.adapter.DialogListAdapter;
import cn.soldedor.dialect.gdh.adapter.DialogPagerAdapter;
import cn.soldedor.dialect.gdh.app.AppSettings;
import cn.soldedor.dialect.gdh.app.MyImageView;
import cn.soldedor.dialect.gdh.data.DataManager;
import cn.soldedor.dialect.gdh.data.DatabaseHelper;
import cn.soldedor.dialect.gdh.data.DialogUtil;
import cn.soldedor.dialect.gdh.data.HttpTask;
import cn.soldedor.dialect.gdh.data.PlaybackCallback;
import cn.soldedor.dialect.gdh.data.SoundPlayer;
import cn.soldedor.dialect.gdh.data.TaskCallback;
import cn.soldedor.dialect.gdh.data.UrlBuilder;
import cn.soldedor.dialect.gdh.model.DictEntry;
import cn.soldedor.dialect.gdh.model.ThreeFieldRow;

import com.talmetec.agent.PageTracker;

import ikey.ayukyo.yueyuxd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists dialog groups. Picking one shows its dialogs as swipeable pages, each with a favourite
 * star. The list and pager share the screen, and only one is visible at a time.
 */
public class DialogActivity extends Activity implements android.view.View.OnClickListener, PlaybackCallback, TaskCallback
{

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.dialog);
        waitView = findViewById(R.id.requstingWaitView);
        waitTipsView = (TextView)findViewById(R.id.requstingWaitTips);
        titleView = (TextView)findViewById(R.id.dialogTitleText);
        backButton = (ImageView)findViewById(R.id.dialogBackBtn);
        backButton.setOnClickListener(this);
        paginationView = (LinearLayout)findViewById(R.id.dialogPaginationView);
        BitmapDrawable bitmapdrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.daily_content_bg));
        bitmapdrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bitmapdrawable.setDither(true);
        paginationView.setBackgroundDrawable(bitmapdrawable);
        listView = (ListView)findViewById(R.id.dialogListView);
        // Group clicks go to showDialog, which replaces the list with the pager.
        listView.setOnItemClickListener(new DialogItemClickListener(this));
        listAdapter = new DialogListAdapter(this);
        listView.setAdapter(listAdapter);
        listAdapter.setItems(DataManager.loadDialogList());
        pageTitleText = (TextView)findViewById(R.id.paginationTitle_text);
        pageStarView = (MyImageView)findViewById(R.id.paginationTitle_image);
        pageStarView.setOnClickListener(this);
        guideView = findViewById(R.id.dialog_guideView);
        guideView.setOnClickListener(new DialogHideClickListener(this));
    }

    // builds one page per dialog of the group and switches from the list to the pager
    static void showDialog(DialogActivity dialogactivity, ThreeFieldRow dialoggroup)
    {
        // A null group, or one with no dialogs, leaves the list showing unchanged.
        if(dialoggroup != null)
        {
            dialogactivity.dialogItems = DataManager.loadDialogContent(dialoggroup);
            if(dialogactivity.dialogItems != null && dialogactivity.dialogItems.size() > 0)
            {
                dialogactivity.pageCount = dialogactivity.dialogItems.size();
                // The counter starts at page 1 of the total. For example, three dialogs show "1 /
                // 3".
                dialogactivity.pageTitleText.setText("1 / " + dialogactivity.pageCount);
                List list = new ArrayList();
                for(int i = 0; i < dialogactivity.dialogItems.size(); i++)
                {
                    DictEntry dialogitem = (DictEntry)dialogactivity.dialogItems.get(i);
                    View view = View.inflate(dialogactivity, R.layout.paginationpage, null);
                    ListView listview = (ListView)view.findViewById(R.id.pagination_page_list);
                    DialogLineAdapter dialoglineadapter = new DialogLineAdapter(dialogactivity);
                    listview.setAdapter(dialoglineadapter);
                    // Every page gets its own adapter and click listener, so a line click resolves
                    // against that page's lines.
                    listview.setOnItemClickListener(new DialogAdapterItemClickListener(dialogactivity, dialoglineadapter));
                    dialoglineadapter.setItems(dialogitem.getItems());
                    list.add(view);
                }
                // The pager always opens at the first dialog, so the star reflects that dialog's
                // favourite row, keyed by title and subtitle.
                dialogactivity.currentPage = 0;
                DictEntry dialogitem1 = (DictEntry)dialogactivity.dialogItems.get(dialogactivity.currentPage);
                boolean flag = DatabaseHelper.exists("dictcn_gdh.ddb", "SELECT * FROM gdh_dialog WHERE parentId = ? and dialogId = ?", new String[] {
                    dialogitem1.getTitle(), dialogitem1.getSubtitle()
                });
                if(flag)
                    dialogactivity.pageStarView.setImageResource(R.drawable.star02);
                else
                    dialogactivity.pageStarView.setImageResource(R.drawable.star01);
                dialogactivity.pageStarView.setFavorite(flag);
                // A new ViewPager is built for every group, added to paginationView, and removed
                // again on Back. That way at most one pager is ever attached.
                dialogactivity.viewPager = new ViewPager(dialogactivity);
                dialogactivity.viewPager.setOnPageChangeListener(new DialogPageChangeListener(dialogactivity));
                dialogactivity.pagerAdapter = new DialogPagerAdapter();
                dialogactivity.viewPager.setAdapter(dialogactivity.pagerAdapter);
                dialogactivity.pagerAdapter.setPages(list);
                dialogactivity.paginationView.addView(dialogactivity.viewPager);
                dialogactivity.paginationView.setVisibility(0);
                dialogactivity.titleView.setText(dialoggroup.getSecond());
                dialogactivity.backButton.setVisibility(0);
                dialogactivity.listView.setVisibility(8);
                // The swipe hint appears only when there is more than one page to swipe. It is
                // disabled as soon as it is shown, so it appears once.
                if(AppSettings.getInstance().isGuideEnabled() && dialogactivity.dialogItems.size() > 1)
                {
                    dialogactivity.guideView.setVisibility(0);
                    AppSettings.getInstance().disableGuide();
                }
            }
        }
    }

    // plays the cached file, downloads it into the cache, or streams it when there is no cache folder
    static void playSound(DialogActivity dialogactivity, String s)
    {
        if((new File("/sdcard/.dialect.gdh//sound")).exists())
        {
            String s1 = (new StringBuilder("/sdcard/.dialect.gdh//sound/")).append(s).append(".mp3").toString();
            if((new File(s1)).exists())
            {
                SoundPlayer.stopPlayback();
                SoundPlayer.playAlternate(s1, dialogactivity);
            } else
            {
                // Only one download runs at a time. A pending one is cancelled before being
                // replaced.
                if(dialogactivity.requestTask != null)
                {
                    dialogactivity.requestTask.cancel(true);
                    dialogactivity.requestTask = null;
                }
                if(dialogactivity.waitView.getVisibility() == 4)
                    dialogactivity.waitView.setVisibility(0);
                dialogactivity.waitTipsView.setText(R.string.sound_requesting);
                dialogactivity.requestTask = new HttpTask(dialogactivity, 1, new Object[] {
                    s
                });
                HttpTask httptask = dialogactivity.requestTask;
                String as[] = new String[1];
                as[0] = UrlBuilder.mp3Url(s);
                httptask.execute(as);
            }
        } else
        {
            SoundPlayer.stopPlayback();
            SoundPlayer.play(UrlBuilder.mp3Url(s), dialogactivity);
        }
    }

    private void hideWaitView()
    {
        if(waitView.getVisibility() == 0)
        {
            waitView.setVisibility(4);
            waitTipsView.setText(null);
        }
    }

    @Override
    public final void onReady()
    {
    }

    /**
     * Ends a request without data. The task reference is dropped so the next request starts fresh.
     * Status 1 shows the sound failure toast.
     */
    @Override
    public final void onStatusChanged(int i, int j)
    {
        requestTask = null;
        hideWaitView();
        if(j == 1)
            DialogUtil.getInstance().showToast(getApplicationContext(), R.string.sound_fail);
    }

    /**
     * Only type 1 sound downloads are played. aobj[0] is the sound name given to the task in
     * playSound.
     */
    @Override
    public final void onDownloaded(ByteArrayOutputStream bytearrayoutputstream, int i, Object aobj[])
    {
        requestTask = null;
        hideWaitView();
        if(i == 1)
        {
            String s = (String)aobj[0];
            if(s != null && !"".equals(s))
            {
                String s1 = DataManager.saveSound(s, bytearrayoutputstream);
                if(s1 != null)
                    SoundPlayer.playAlternate(s1, this);
            }
        }
    }

    /**
     * A failed local file is deleted, so the next tap fetches it again.
     */
    @Override
    public final void onRetry(String s)
    {
        (new File(s)).delete();
    }

    @Override
    public final void onCompleted()
    {
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        default:
            break;
        case R.id.dialogBackBtn:
            // Back from the pager first cancels any pending download with its overlay, then
            // restores the list view and title.
            if(waitView.getVisibility() == 0)
            {
                waitView.setVisibility(4);
                waitTipsView.setText(null);
                if(requestTask != null)
                {
                    requestTask.cancel(true);
                    requestTask = null;
                }
            }
            paginationView.setVisibility(8);
            listView.setVisibility(0);
            // Detaching the pager here lets the next showDialog add a new one without stacking
            // pagers.
            paginationView.removeView(viewPager);
            titleView.setText(R.string.dialog_title_text);
            backButton.setVisibility(8);
            break;
        case R.id.paginationTitle_image:
            // The star's own flag is the current state. It is flipped only after the database
            // change, so each branch reads the state before the click.
            if(pageStarView.isFavorite())
            {
                pageStarView.setImageResource(R.drawable.star01);
                DialogUtil.getInstance().showToast(getApplicationContext(), R.string.uncollected);
                DictEntry dialogitem1 = (DictEntry)dialogItems.get(currentPage);
                // Dialog favourites are keyed by group title and dialog subtitle of the current
                // page.
                DatabaseHelper.execute("dictcn_gdh.ddb", "DELETE FROM gdh_dialog WHERE parentId = ? and dialogId = ?", new String[] {
                    dialogitem1.getTitle(), dialogitem1.getSubtitle()
                });
            } else
            {
                pageStarView.setImageResource(R.drawable.star02);
                DialogUtil.getInstance().showToast(getApplicationContext(), R.string.collected);
                DictEntry dialogitem = (DictEntry)dialogItems.get(currentPage);
                Object aobj[] = new Object[4];
                aobj[0] = dialogitem.getTitle();
                aobj[1] = dialogitem.getSubtitle();
                aobj[2] = dialogitem.getAuthor();
                aobj[3] = dialogitem.getUrl();
                // Stores title, subtitle, author and URL, which are enough to reopen the dialog
                // from the favourites list.
                DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_dialog(parentId,dialogId,parentName,fileName) VALUES(?,?,?,?)", aobj);
            }
            boolean flag;
            if(!pageStarView.isFavorite())
                flag = true;
            else
                flag = false;
            pageStarView.setFavorite(flag);
            break;
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        boolean flag;
        // Key code 4 is BACK. It first dismisses the guide. It then closes a pending download, or
        // else leaves the pager, or else asks before quitting. Each press is consumed and does one
        // of the last three.
        if(i == 4)
        {
            if(guideView.getVisibility() == 0)
            {
                guideView.setVisibility(8);
                AppSettings.getInstance().disableGuide();
            }
            if(waitView.getVisibility() == 0)
            {
                waitView.setVisibility(4);
                waitTipsView.setText(null);
                if(requestTask != null)
                {
                    requestTask.cancel(true);
                    requestTask = null;
                }
            } else
            if(paginationView.getVisibility() == 0)
            {
                paginationView.setVisibility(8);
                listView.setVisibility(0);
                paginationView.removeView(viewPager);
                titleView.setText(R.string.dialog_title_text);
                backButton.setVisibility(8);
            } else
            {
                AlertDialog alertdialog = (new android.app.AlertDialog.Builder(this)).create();
                alertdialog.setTitle(getString(R.string.tips));
                alertdialog.setMessage(getString(R.string.quit_confirmation));
                alertdialog.setButton(getString(R.string.ok), new QuitConfirmListener(this));
                alertdialog.setButton2(getString(R.string.cancel), new DialogNoOpDialogListener(this));
                alertdialog.show();
            }
            flag = true;
        } else
        {
            flag = super.onKeyDown(i, keyevent);
        }
        return flag;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        PageTracker.onResume(this);
        // A sound download still pending from before the pause is kept, so its sound still plays.
        if(requestTask == null)
        {
            requestTask = new HttpTask(this, 3);
            HttpTask httptask = requestTask;
            String as[] = new String[1];
            as[0] = UrlBuilder.statsUrl("D/PHONE/AND/GDH/DIALOG/START");
            httptask.execute(as);
        }
        // The star is re-read only while a pager is showing. Here dialogItems and currentPage are
        // set, and a favourite may have changed elsewhere.
        if(paginationView.getVisibility() == 0)
        {
            DictEntry dialogitem = (DictEntry)dialogItems.get(currentPage);
            boolean flag2;
            if(DatabaseHelper.exists("dictcn_gdh.ddb", "SELECT * FROM gdh_dialog WHERE parentId = ? and dialogId = ?", new String[] {
    dialogitem.getTitle(), dialogitem.getSubtitle()
}))
    {
                pageStarView.setImageResource(R.drawable.star02);
                flag2 = true;
            } else
    {
                pageStarView.setImageResource(R.drawable.star01);
                flag2 = false;
            }
            pageStarView.setFavorite(flag2);
        }
    }

    TextView titleView;
    ImageView backButton;
    ListView listView;
    cn.soldedor.dialect.gdh.adapter.DialogListAdapter listAdapter;
    LinearLayout paginationView;
    TextView pageTitleText;
    MyImageView pageStarView;
    ViewPager viewPager;
    cn.soldedor.dialect.gdh.adapter.DialogPagerAdapter pagerAdapter;
    /**
     * Items of the open group. It is set only by showDialog, and currentPage indexes into it.
     */
    List dialogItems;
    int pageCount;
    int currentPage;
    View waitView;
    TextView waitTipsView;
    View guideView;
    cn.soldedor.dialect.gdh.data.HttpTask requestTask = null;
}
