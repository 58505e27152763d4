/*
 * Lists dialog groups and, when one is shown through showDialog, loads its dialogs as pages of a
 * ViewPager, each page a list of lines with its own adapter. playSound plays a line's sound from
 * the cache, downloads it with an HttpTask, or streams it, and the task callbacks hide the waiting
 * overlay and play the saved file. The star toggles a gdh_dialog row keyed by the title and
 * subtitle of the dialog at currentPage, and onResume reads that row again. The back button and
 * the Back key remove the pager and show the list again, and requestTask is shared by downloads,
 * stats pings and cancellation.
 */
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

public class DialogActivity extends Activity implements View.OnClickListener, PlaybackCallback, TaskCallback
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
        // The pager area gets the same tiled, dithered background as the daily screen.
        BitmapDrawable bitmapdrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.daily_content_bg));
        bitmapdrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bitmapdrawable.setDither(true);
        paginationView.setBackgroundDrawable(bitmapdrawable);
        listView = (ListView)findViewById(R.id.dialogListView);
        listView.setOnItemClickListener(new DialogItemClickListener(this));
        listAdapter = new DialogListAdapter(this);
        listView.setAdapter(listAdapter);
        // The group list is loaded once when the activity is created.
        listAdapter.setItems(DataManager.loadDialogList());
        pageTitleText = (TextView)findViewById(R.id.paginationTitle_text);
        pageStarView = (MyImageView)findViewById(R.id.paginationTitle_image);
        pageStarView.setOnClickListener(this);
        guideView = findViewById(R.id.dialog_guideView);
        guideView.setOnClickListener(new DialogHideClickListener(this));
    }

    // builds one page per dialog of the group and switches from the list to the pager
    static void showDialog(DialogActivity dialogactivity, ThreeFieldRow dialogGroup)
    {
        // A null group does nothing, and a null or empty content list also leaves the list screen
        // unchanged.
        if(dialogGroup != null)
        {
            dialogactivity.dialogItems = DataManager.loadDialogContent(dialogGroup);
            if(dialogactivity.dialogItems != null && dialogactivity.dialogItems.size() > 0)
            {
                // The counter starts at the first page, e.g. four dialogs show "1 / 4".
                dialogactivity.pageCount = dialogactivity.dialogItems.size();
                dialogactivity.pageTitleText.setText("1 / " + dialogactivity.pageCount);
                List pages = new ArrayList();
                for(int i = 0; i < dialogactivity.dialogItems.size(); i++)
                {
                    DictEntry dialogitem = (DictEntry)dialogactivity.dialogItems.get(i);
                    // Each dialog gets a freshly inflated page with its own line adapter, and the
                    // item listener is given that adapter so it acts on that page's lines.
                    View page = View.inflate(dialogactivity, R.layout.paginationpage, null);
                    ListView listview = (ListView)page.findViewById(R.id.pagination_page_list);
                    DialogLineAdapter dialoglineadapter = new DialogLineAdapter(dialogactivity);
                    listview.setAdapter(dialoglineadapter);
                    listview.setOnItemClickListener(new DialogAdapterItemClickListener(dialogactivity, dialoglineadapter));
                    dialoglineadapter.setItems(dialogitem.getItems());
                    pages.add(page);
                }
                dialogactivity.currentPage = 0;
                DictEntry firstDialog = (DictEntry)dialogactivity.dialogItems.get(dialogactivity.currentPage);
                // currentPage was just set to 0, so the star shows whether the first dialog is
                // stored, looked up by its title and subtitle.
                boolean collected = DatabaseHelper.exists("dictcn_gdh.ddb", "SELECT * FROM gdh_dialog WHERE parentId = ? and dialogId = ?", new String[] {
                    firstDialog.getTitle(), firstDialog.getSubtitle()
                });
                if(collected)
                    dialogactivity.pageStarView.setImageResource(R.drawable.star02);
                else
                    dialogactivity.pageStarView.setImageResource(R.drawable.star01);
                // setFavorite keeps the flag that the star's onClick case reads to decide between
                // delete and insert.
                dialogactivity.pageStarView.setFavorite(collected);
                // A new pager is made on each call. The back paths remove it from paginationView,
                // so paginationView holds one pager at a time.
                dialogactivity.viewPager = new ViewPager(dialogactivity);
                dialogactivity.viewPager.setOnPageChangeListener(new DialogPageChangeListener(dialogactivity));
                dialogactivity.pagerAdapter = new DialogPagerAdapter();
                dialogactivity.viewPager.setAdapter(dialogactivity.pagerAdapter);
                dialogactivity.pagerAdapter.setPages(pages);
                dialogactivity.paginationView.addView(dialogactivity.viewPager);
                dialogactivity.paginationView.setVisibility(View.VISIBLE);
                dialogactivity.titleView.setText(dialogGroup.getSecond());
                dialogactivity.backButton.setVisibility(View.VISIBLE);
                dialogactivity.listView.setVisibility(View.GONE);
                // The swipe guide appears only for groups with more than one page, and is disabled
                // right away so later calls skip it.
                if(AppSettings.getInstance().isGuideEnabled() && dialogactivity.dialogItems.size() > 1)
                {
                    dialogactivity.guideView.setVisibility(View.VISIBLE);
                    AppSettings.getInstance().disableGuide();
                }
            }
        }
    }

    // plays the cached file, downloads it into the cache, or streams it when there is no cache folder
    static void playSound(DialogActivity dialogactivity, String soundName)
    {
        // Same three-way choice as the daily screen: a cached file, a download into the cache, or
        // a stream when the cache folder is missing.
        if((new File("/sdcard/.dialect.gdh//sound")).exists())
        {
            String path = (new StringBuilder("/sdcard/.dialect.gdh//sound/")).append(soundName).append(".mp3").toString();
            if((new File(path)).exists())
            {
                SoundPlayer.stopPlayback();
                SoundPlayer.playAlternate(path, dialogactivity);
            } else
            {
                if(dialogactivity.requestTask != null)
                {
                    dialogactivity.requestTask.cancel(true);
                    dialogactivity.requestTask = null;
                }
                if(dialogactivity.waitView.getVisibility() == View.INVISIBLE)
                    dialogactivity.waitView.setVisibility(View.VISIBLE);
                dialogactivity.waitTipsView.setText(R.string.sound_requesting);
                // Task type 1 with the sound name as args[0], which onDownloaded uses to save and
                // play the file.
                dialogactivity.requestTask = new HttpTask(dialogactivity, 1, new Object[] {
                    soundName
                });
                dialogactivity.requestTask.execute(UrlBuilder.mp3Url(soundName));
            }
        } else
        {
            SoundPlayer.stopPlayback();
            SoundPlayer.play(UrlBuilder.mp3Url(soundName), dialogactivity);
        }
    }

    /**
     * Hides the overlay and clears its text only while it is showing, so repeated callbacks are
     * harmless.
     */
    private void hideWaitView()
    {
        if(waitView.getVisibility() == View.VISIBLE)
        {
            waitView.setVisibility(View.INVISIBLE);
            waitTipsView.setText(null);
        }
    }

    /**
     * This screen has no sound icon animation, so readiness needs no action.
     */
    @Override
    public final void onReady()
    {
    }

    /**
     * Ends a request without data. The task reference is dropped so the next request starts fresh.
     * A failed sound download (task 1) shows the sound failure toast.
     */
    @Override
    public final void onStatusChanged(int status, int taskId)
    {
        requestTask = null;
        hideWaitView();
        if(taskId == 1)
            DialogUtil.getInstance().showToast(getApplicationContext(), R.string.sound_fail);
    }

    /**
     * Only type 1 sound downloads are played. args[0] is the sound name given to the task in
     * playSound.
     */
    @Override
    public final void onDownloaded(ByteArrayOutputStream data, int taskId, Object args[])
    {
        requestTask = null;
        hideWaitView();
        if(taskId == 1)
        {
            String soundName = (String)args[0];
            if(soundName != null && !"".equals(soundName))
            {
                String path = DataManager.saveSound(soundName, data);
                if(path != null)
                    SoundPlayer.playAlternate(path, this);
            }
        }
    }

    /**
     * A failed local file is deleted, so the next tap fetches it again.
     */
    @Override
    public final void onRetry(String source)
    {
        (new File(source)).delete();
    }

    /**
     * Nothing to reset when playback ends, as onReady shows nothing.
     */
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
        // The back button first closes a pending download, then returns from the pager to the
        // list, removes the pager and restores the list title.
        case R.id.dialogBackBtn:
            if(waitView.getVisibility() == View.VISIBLE)
            {
                waitView.setVisibility(View.INVISIBLE);
                waitTipsView.setText(null);
                if(requestTask != null)
                {
                    requestTask.cancel(true);
                    requestTask = null;
                }
            }
            paginationView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            paginationView.removeView(viewPager);
            titleView.setText(R.string.dialog_title_text);
            backButton.setVisibility(View.GONE);
            break;
        case R.id.paginationTitle_image:
            // The row is keyed by the current page's dialog title and subtitle. The insert also
            // stores its author and URL.
            if(pageStarView.isFavorite())
            {
                pageStarView.setImageResource(R.drawable.star01);
                DialogUtil.getInstance().showToast(getApplicationContext(), R.string.uncollected);
                DictEntry dialogitem = (DictEntry)dialogItems.get(currentPage);
                DatabaseHelper.execute("dictcn_gdh.ddb", "DELETE FROM gdh_dialog WHERE parentId = ? and dialogId = ?", new String[] {
                    dialogitem.getTitle(), dialogitem.getSubtitle()
                });
            } else
            {
                pageStarView.setImageResource(R.drawable.star02);
                DialogUtil.getInstance().showToast(getApplicationContext(), R.string.collected);
                DictEntry dialogitem = (DictEntry)dialogItems.get(currentPage);
                DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_dialog(parentId,dialogId,parentName,fileName) VALUES(?,?,?,?)", new Object[] {
                    dialogitem.getTitle(), dialogitem.getSubtitle(), dialogitem.getAuthor(), dialogitem.getUrl()
                });
            }
            // The flag is flipped only after the database write, so it matches the row's new
            // state.
            pageStarView.setFavorite(!pageStarView.isFavorite());
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled;
        // Back first dismisses the guide. It then closes a pending download, or
        // else leaves the pager, or else asks before quitting. Each press is consumed and does one
        // of the last three.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(guideView.getVisibility() == View.VISIBLE)
            {
                guideView.setVisibility(View.GONE);
                // Dismissing the guide with Back also disables it, so it does not appear again.
                AppSettings.getInstance().disableGuide();
            }
            if(waitView.getVisibility() == View.VISIBLE)
            {
                waitView.setVisibility(View.INVISIBLE);
                waitTipsView.setText(null);
                if(requestTask != null)
                {
                    requestTask.cancel(true);
                    requestTask = null;
                }
            } else
            if(paginationView.getVisibility() == View.VISIBLE)
            {
                paginationView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                paginationView.removeView(viewPager);
                titleView.setText(R.string.dialog_title_text);
                backButton.setVisibility(View.GONE);
            } else
            {
                AlertDialog alertdialog = (new AlertDialog.Builder(this)).create();
                alertdialog.setTitle(getString(R.string.tips));
                alertdialog.setMessage(getString(R.string.quit_confirmation));
                alertdialog.setButton(getString(R.string.ok), new QuitConfirmListener(this));
                alertdialog.setButton2(getString(R.string.cancel), new DialogNoOpDialogListener(this));
                alertdialog.show();
            }
            handled = true;
        } else
        {
            // Keys other than Back keep the default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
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
            // Type 3 stats ping, sent only when no download is pending.
            requestTask = new HttpTask(this, 3);
            requestTask.execute(UrlBuilder.statsUrl("D/PHONE/AND/GDH/DIALOG/START"));
        }
        // The star is checked again only while the pager is showing, using the dialog at
        // currentPage, since the stored rows may have changed while paused.
        if(paginationView.getVisibility() == View.VISIBLE)
        {
            DictEntry dialogitem = (DictEntry)dialogItems.get(currentPage);
            boolean collected;
            if(DatabaseHelper.exists("dictcn_gdh.ddb", "SELECT * FROM gdh_dialog WHERE parentId = ? and dialogId = ?", new String[] {
    dialogitem.getTitle(), dialogitem.getSubtitle()
}))
    {
                pageStarView.setImageResource(R.drawable.star02);
                collected = true;
            } else
    {
                pageStarView.setImageResource(R.drawable.star01);
                collected = false;
            }
            pageStarView.setFavorite(collected);
        }
    }

    TextView titleView;
    ImageView backButton;
    ListView listView;
    DialogListAdapter listAdapter;
    LinearLayout paginationView;
    TextView pageTitleText;
    MyImageView pageStarView;
    ViewPager viewPager;
    DialogPagerAdapter pagerAdapter;
    /**
     * Raw list of DictEntry, one per page, filled by showDialog. currentPage indexes into it.
     */
    List dialogItems;
    /**
     * Number of pages, shown after the slash in the page counter.
     */
    int pageCount;
    int currentPage;
    View waitView;
    TextView waitTipsView;
    View guideView;
    /**
     * Holds at most one pending task, a sound download or a stats ping. It is cleared by the
     * callbacks and when cancelled.
     */
    HttpTask requestTask = null;
}
