/*
 * Shows today's daily entry: a month-and-day title, a three-option quiz, a playable sound and a
 * collect toggle stored in a local database. onCreate builds a date key from the current calendar,
 * loads the entry with it and wires the click and touch listeners. onClick plays the sound from a
 * cached file, downloads it through an HttpTask, or streams it when there is no cache folder; quiz
 * taps show a right or wrong mark. The task and player report back through the TaskCallback and
 * PlaybackCallback methods, which hide the waiting overlay and switch the sound icon between its
 * animation and its still image. requestTask is shared by sound downloads, stats pings and Back
 * handling, and collected mirrors the database row that onResume reads again.
 */
package cn.soldedor.dialect.gdh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.data.DataManager;
import cn.soldedor.dialect.gdh.data.DatabaseHelper;
import cn.soldedor.dialect.gdh.data.DialogUtil;
import cn.soldedor.dialect.gdh.data.HttpTask;
import cn.soldedor.dialect.gdh.data.PlaybackCallback;
import cn.soldedor.dialect.gdh.data.SoundPlayer;
import cn.soldedor.dialect.gdh.data.TaskCallback;
import cn.soldedor.dialect.gdh.data.UrlBuilder;
import cn.soldedor.dialect.gdh.model.DailyContent;

import com.talmetec.agent.PageTracker;

import ikey.ayukyo.yueyuxd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

public class DailyActivity extends Activity implements View.OnClickListener, PlaybackCallback, TaskCallback
{

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.daily);
        waitView = findViewById(R.id.requstingWaitView);
        waitTipsView = (TextView)findViewById(R.id.requstingWaitTips);
        View view = findViewById(R.id.dailyContentView);
        BitmapDrawable bitmapdrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.daily_content_bg));
        bitmapdrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bitmapdrawable.setDither(true);
        view.setBackgroundDrawable(bitmapdrawable);
        // MONTH counts from zero, hence the added 1.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = 1 + calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String yearText = String.valueOf(year);
        String yearMonth;
        // Pads the month to two digits, so March (3) appends "0" then "3" and gives the year
        // followed by 03.
        if(month < 10)
            yearMonth = (new StringBuilder(yearText)).append("0").append(month).toString();
        else
            yearMonth = (new StringBuilder(yearText)).append(month).toString();
        String today;
        // The day is padded the same way, so today is yyyyMMdd: eight characters for a four-digit
        // year, which is why substring(4) below leaves exactly MMdd.
        if(day < 10)
            today = (new StringBuilder(yearMonth)).append("0").append(day).toString();
        else
            today = (new StringBuilder(yearMonth)).append(day).toString();
        // today's month and day as MMdd
        String monthDay = today.substring(4);
        // The entry is keyed by MMdd only, so the same month and day load the same entry in every
        // year.
        dailyContent = DataManager.loadDictEntry(monthDay);
        TextView titleView = (TextView)findViewById(R.id.dailyTitleText);
        // parseInt drops the padding, so "03" becomes 3 and "07" becomes 7, and the title shows
        // the numbers unpadded.
        int titleMonth = Integer.parseInt(monthDay.substring(0, 2));
        int titleDay = Integer.parseInt(monthDay.substring(2));
        titleView.setText((new StringBuilder(String.valueOf(titleMonth))).append(" \u6708 ").append(titleDay).append(" \u65E5").toString());
        soundView = (ImageView)findViewById(R.id.daily_soundIv);
        soundView.setOnClickListener(this);
        collectView = (ImageView)findViewById(R.id.dailyCollect_Iv);
        collectView.setOnClickListener(this);
        selectAView = (ImageView)findViewById(R.id.ansA_selectIV);
        textAView = (TextView)findViewById(R.id.ansA_text);
        rightAView = (ImageView)findViewById(R.id.ansA_rightIV);
        // The right/wrong marks keep their layout space but stay hidden until an answer is tapped.
        rightAView.setVisibility(View.INVISIBLE);
        selectBView = (ImageView)findViewById(R.id.ansB_selectIV);
        textBView = (TextView)findViewById(R.id.ansB_text);
        rightBView = (ImageView)findViewById(R.id.ansB_rightIV);
        rightBView.setVisibility(View.INVISIBLE);
        selectCView = (ImageView)findViewById(R.id.ansC_selectIV);
        textCView = (TextView)findViewById(R.id.ansC_text);
        rightCView = (ImageView)findViewById(R.id.ansC_rightIV);
        rightCView.setVisibility(View.INVISIBLE);
        // Taps on the surrounding sound row are sent on to the sound icon in onClick, so both
        // share one code path.
        findViewById(R.id.dailySoundView).setOnClickListener(this);
        View ansAView = findViewById(R.id.ansAView);
        ansAView.setOnClickListener(this);
        ansAView.setOnTouchListener(new DailyTouchListener(this, ansAView));
        View ansBView = findViewById(R.id.ansBView);
        ansBView.setOnClickListener(this);
        ansBView.setOnTouchListener(new DailyButtonTouchListener(this, ansBView));
        View ansCView = findViewById(R.id.ansCView);
        ansCView.setOnClickListener(this);
        ansCView.setOnTouchListener(new DailyButtonTouchListenerAlt(this, ansCView));
        // Options are stored as key=text and only the text after the first '=' is shown, e.g.
        // "A=hello" shows "hello"; with no '=', indexOf gives -1 and the whole string is shown.
        textAView.setText(dailyContent.getOptionA().substring(1 + dailyContent.getOptionA().indexOf('=')));
        textBView.setText(dailyContent.getOptionB().substring(1 + dailyContent.getOptionB().indexOf('=')));
        textCView.setText(dailyContent.getOptionC().substring(1 + dailyContent.getOptionC().indexOf('=')));
    }

    /**
     * Hides the waiting overlay and clears its text. It only acts if the overlay is showing, so
     * repeated callbacks are harmless.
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
     * Called when playback is ready. It swaps in the animated sound background and keeps the
     * animation so onRetry and onCompleted can stop it later.
     */
    @Override
    public final void onReady()
    {
        soundView.setBackgroundResource(R.drawable.daily_sound);
        soundAnimation = (AnimationDrawable)soundView.getBackground();
        soundAnimation.start();
    }

    /**
     * Ends a request without data. The task reference is dropped so the next click starts a fresh
     * one. A failed sound download (task 1) is reported to the user.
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
     * Only type 1 (sound download) results are handled. args[0] is the sound name passed when the
     * task was created, and the saved file is played only if saveSound returned a path.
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
     * A failed local file resets the icon and is deleted, so the next tap downloads it again
     * instead of reusing it.
     */
    @Override
    public final void onRetry(String source)
    {
        // The null check covers a failure that arrives before onReady has created the animation.
        if(soundAnimation != null)
            soundAnimation.stop();
        soundView.setBackgroundResource(R.drawable.sound01);
        (new File(source)).delete();
    }

    /**
     * Playback finished: stops the animation and restores the still icon, like onRetry but keeping
     * the file.
     */
    @Override
    public final void onCompleted()
    {
        if(soundAnimation != null)
            soundAnimation.stop();
        soundView.setBackgroundResource(R.drawable.sound01);
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.dailySoundView:
            // Re-dispatches to the daily_soundIv case below, so the row and the icon behave the
            // same.
            soundView.performClick();
            break;
        case R.id.daily_soundIv:
            // A null or empty sound name makes the tap do nothing.
            if(dailyContent.getSoundName() != null && dailyContent.getSoundName().length() != 0)
            {
                String soundName = dailyContent.getSoundName();
                // play the cached file, download it into the cache, or stream it when there is no cache folder
                if((new File("/sdcard/.dialect.gdh//sound")).exists())
                {
                    // The cache path is the sound name plus .mp3, e.g. name "abc" gives
                    // /sdcard/.dialect.gdh//sound/abc.mp3.
                    String path = (new StringBuilder("/sdcard/.dialect.gdh//sound/")).append(soundName).append(".mp3").toString();
                    if((new File(path)).exists())
                    {
                        // Any sound already playing is stopped before the cached file starts.
                        SoundPlayer.stopPlayback();
                        SoundPlayer.playAlternate(path, this);
                    } else
                    {
                        // Only one request runs at a time; a pending one, such as the stats ping
                        // from onResume, is cancelled before the download starts.
                        if(requestTask != null)
                        {
                            requestTask.cancel(true);
                            requestTask = null;
                        }
                        if(waitView.getVisibility() == View.INVISIBLE)
                            waitView.setVisibility(View.VISIBLE);
                        waitTipsView.setText(R.string.sound_requesting);
                        // Task type 1 marks a sound download, and the one-element array comes back
                        // as args[0] in onDownloaded so the result can be saved under this name.
                        requestTask = new HttpTask(this, 1, new Object[] {
                            soundName
                        });
                        requestTask.execute(UrlBuilder.mp3Url(soundName));
                    }
                } else
                {
                    // Without the cache folder the sound is streamed from its URL and nothing is
                    // saved.
                    SoundPlayer.stopPlayback();
                    SoundPlayer.play(UrlBuilder.mp3Url(soundName), this);
                }
            }
            break;
        case R.id.dailyCollect_Iv:
            // collected holds the state read in onResume. Tapping deletes or inserts the row for
            // the entry's date, and the flag is flipped afterwards at the end of the case.
            if(collected)
            {
                collectView.setImageResource(R.drawable.uncollected);
                DialogUtil.getInstance().showToast(getApplicationContext(), R.string.uncollected);
                DatabaseHelper.execute("dictcn_gdh.ddb", "DELETE FROM gdh_daily WHERE gdh_date = ?", new String[] {
                    dailyContent.getDate()
                });
            } else
            {
                collectView.setImageResource(R.drawable.collected);
                DialogUtil.getInstance().showToast(getApplicationContext(), R.string.collected);
                // The row stores the date and the full content. Only the collected flag stops a
                // second insert for the same date.
                DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_daily(gdh_date,gdh_content) VALUES(?,?)", new Object[] {
                    dailyContent.getDate(), dailyContent.getContent()
                });
            }
            collected = !collected;
            break;
        // The chosen row gets the choose02 image and the others choose01. Only the chosen row's
        // mark is shown: right if the stored answer is exactly "A", otherwise wrong. The B and C
        // cases below follow the same pattern.
        case R.id.ansAView:
            selectAView.setImageResource(R.drawable.choose02);
            selectBView.setImageResource(R.drawable.choose01);
            selectCView.setImageResource(R.drawable.choose01);
            if("A".equals(dailyContent.getAnswer()))
                rightAView.setImageResource(R.drawable.right);
            else
                rightAView.setImageResource(R.drawable.wrong);
            rightAView.setVisibility(View.VISIBLE);
            rightBView.setVisibility(View.INVISIBLE);
            rightCView.setVisibility(View.INVISIBLE);
            break;
        case R.id.ansBView:
            selectAView.setImageResource(R.drawable.choose01);
            selectBView.setImageResource(R.drawable.choose02);
            selectCView.setImageResource(R.drawable.choose01);
            if("B".equals(dailyContent.getAnswer()))
                rightBView.setImageResource(R.drawable.right);
            else
                rightBView.setImageResource(R.drawable.wrong);
            rightAView.setVisibility(View.INVISIBLE);
            rightBView.setVisibility(View.VISIBLE);
            rightCView.setVisibility(View.INVISIBLE);
            break;
        case R.id.ansCView:
            selectAView.setImageResource(R.drawable.choose01);
            selectBView.setImageResource(R.drawable.choose01);
            selectCView.setImageResource(R.drawable.choose02);
            if("C".equals(dailyContent.getAnswer()))
                rightCView.setImageResource(R.drawable.right);
            else
                rightCView.setImageResource(R.drawable.wrong);
            rightAView.setVisibility(View.INVISIBLE);
            rightBView.setVisibility(View.INVISIBLE);
            rightCView.setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled;
        // The first press of Back only closes the waiting overlay and cancels its download. With
        // no overlay showing, it asks before leaving. The event is always consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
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
            {
                // With nothing pending, Back builds a confirmation dialog whose buttons pass the
                // outcome to their listeners.
                AlertDialog alertdialog = (new AlertDialog.Builder(this)).create();
                alertdialog.setTitle(getString(R.string.tips));
                alertdialog.setMessage(getString(R.string.quit_confirmation));
                alertdialog.setButton(getString(R.string.ok), new QuitConfirmListener(this));
                alertdialog.setButton2(getString(R.string.cancel), new DailyNoOpDialogListener(this));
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
        // The page tracker is told about each pause, paired with the onResume call below.
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        PageTracker.onResume(this);
        // A sound download still pending from before the pause is kept, so its sound still plays.
        // Only with no task pending is the task used for a type 3 stats ping.
        if(requestTask == null)
        {
            // A type 3 task has no args. When it finishes, the callbacks only clear requestTask
            // and hide the overlay.
            requestTask = new HttpTask(this, 3);
            requestTask.execute(UrlBuilder.statsUrl("D/PHONE/AND/GDH/DAILY/START"));
        }
        // The collect state is read again on every resume, and a count above zero means a row
        // exists for this date.
        if(DatabaseHelper.count("dictcn_gdh.ddb", "SELECT * FROM gdh_daily WHERE gdh_date = ?", new String[] {
    dailyContent.getDate()
}) > 0)
    {
            collectView.setImageResource(R.drawable.collected);
            collected = true;
        } else
    {
            collectView.setImageResource(R.drawable.uncollected);
            collected = false;
        }
    }

    /**
     * Set in onReady and stopped in onRetry and onCompleted; it stays null until playback first
     * becomes ready.
     */
    AnimationDrawable soundAnimation;
    private ImageView soundView;
    private ImageView collectView;
    private ImageView selectAView;
    private TextView textAView;
    private ImageView rightAView;
    private ImageView selectBView;
    private TextView textBView;
    private ImageView rightBView;
    private ImageView selectCView;
    private TextView textCView;
    private ImageView rightCView;
    private View waitView;
    private TextView waitTipsView;
    private DailyContent dailyContent;
    /**
     * Mirrors whether gdh_daily has a row for the entry's date; it is set in onResume and flipped
     * on each collect tap.
     */
    private boolean collected;
    /**
     * Holds at most one pending task, either a sound download (type 1) or a stats ping (type 3).
     * It is cleared by the callbacks and whenever the task is cancelled.
     */
    private HttpTask requestTask = null;
}
