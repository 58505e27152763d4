/*
 * Hosts the app's four tabs (daily, dialog, vocabulary, collect), each running its own activity,
 * behind custom image buttons with a sliding highlight image. onCreate builds the tabs and views,
 * requests a client id when none is stored, and starts the update check and the start statistics
 * request. Each HttpTask reports back through onDownloaded or onStatusChanged with its task type,
 * and the matching task field is cleared there. A stored client id leads to the activation
 * request. updateTask is shared by the update check and feedback, so starting either cancels the
 * other.
 */
package cn.soldedor.dialect.gdh.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.app.AppSettings;
import cn.soldedor.dialect.gdh.app.DictApplication;
import cn.soldedor.dialect.gdh.parser.XmlCidParser;
import cn.soldedor.dialect.gdh.data.ByteUtil;
import cn.soldedor.dialect.gdh.data.DialogUtil;
import cn.soldedor.dialect.gdh.data.DictHomeParser;
import cn.soldedor.dialect.gdh.data.HttpTask;
import cn.soldedor.dialect.gdh.data.NetworkUtils;
import cn.soldedor.dialect.gdh.data.TaskCallback;
import cn.soldedor.dialect.gdh.data.UrlBuilder;
import cn.soldedor.dialect.gdh.data.VersionInfo;
import cn.soldedor.dialect.gdh.data.XmlParser;

import com.talmetec.agent.PageTracker;

import app.verify.ViewInjector;
import app.verify.ads.TrackingAgent;

import ikey.ayukyo.yueyuxd.R;

import java.io.ByteArrayOutputStream;

public class MainActivity extends TabActivity implements
        View.OnClickListener, TaskCallback {
    TabHost tabHost;
    private RelativeLayout rootLayout;
    private RelativeLayout tab1Layout, tab2Layout, tab3Layout, tab4Layout;
    ImageView tab1View, tab2View, tab3View, tab4View;
    private View waitView;
    private TextView waitTipsView;
    private ImageView indicatorView;
    // starts as a tab position (1-4), replaced by the tab's view id in onCreate
    int selectedTab = 1;
    /**
     * Size of the indicator measured in moveIndicator; half the width is subtracted so the
     * indicator centres under a tab.
     */
    private int indicatorWidth;
    private int indicatorHeight;
    /**
     * Left x of the indicator when it was first placed; the animations translate relative to this
     * point, not to absolute positions.
     */
    private int indicatorOffset;
    /**
     * Current translation from indicatorOffset; it is the start of the next animation, so
     * consecutive moves chain smoothly.
     */
    private int indicatorX;

    private Intent dailyIntent;
    private Intent dialogIntent;
    private Intent vocabularyIntent;
    private Intent collectIntent;

    /**
     * Set on the first click, once moveIndicator has swapped the in-tab indicator for the one in
     * rootLayout.
     */
    private boolean indicatorPlaced = false;
    HttpTask updateTask = null;
    private HttpTask startTask = null;
    private HttpTask activateTask = null;
    private HttpTask cidTask = null;

    /**
     * handleMessage is called directly with what 1 when a newer version is found, while the menu's
     * "what's new" item sends message 0 through the queue.
     */
    private final Handler handler = new MainHandler(this);
    /**
     * Label text and icon form the tab indicator; the intent becomes the tab's content activity.
     */
    private TabSpec setupTab(String tag, int txtRes, int icoRes, Intent intent) {
        TabSpec tab = tabHost.newTabSpec(tag);
        tab.setIndicator(getString(txtRes), getResources().getDrawable(icoRes));
        tab.setContent(intent);
        return tab;
    }

    /**
     * Acts only while the view is VISIBLE; clearing the tips text leaves no stale message for the
     * next showWaitView.
     */
    private void hideWaitView() {
        int visibility = waitView.getVisibility();
        if (visibility == View.VISIBLE) {
            waitView.setVisibility(View.INVISIBLE);
            waitTipsView.setText(null);
        }
    }
    /**
     * Visibility changes only from INVISIBLE, but the text is replaced on every call, so a second
     * request just updates the message.
     */
    private void showWaitView(int txtRes) {
        int visibility = waitView.getVisibility();
        if (visibility == View.INVISIBLE) {
            waitView.setVisibility(View.VISIBLE);
        }
        waitTipsView.setText(txtRes);
    }
    /**
     * Must run after layout, because getWidth and getHeight are 0 before then. The new image's
     * margins add the child's offset inside its tab layout to that layout's offset, then the
     * "first" image is removed so only one indicator shows.
     */
    private void moveIndicator(RelativeLayout selected) {
        ImageView first = (ImageView) selected.findViewWithTag("first");
        indicatorWidth = first.getWidth();
        indicatorHeight = first.getHeight();

        LayoutParams layoutParams = new LayoutParams(indicatorWidth, indicatorHeight);

        int paddingLeft = first.getLeft();
        layoutParams.leftMargin = paddingLeft + ((RelativeLayout) first.getParent()).getLeft();

        int paddingTop = first.getTop();
        layoutParams.topMargin = paddingTop + ((RelativeLayout) first.getParent()).getTop();

        indicatorOffset = first.getLeft() + ((RelativeLayout) first.getParent()).getLeft();
        ImageView img = new ImageView(this);
        img.setTag("move");
        img.setImageResource(R.drawable.topbar_select);

        // Keeps one pixel free on each side of the moving highlight.
        img.setPadding(1, 0, 1, 0);

        rootLayout.addView(img, layoutParams);
        selected.removeView(first);

    }

    static void showUpdateDialog(MainActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.update_content));
        AssetManager assets = activity.getAssets();
        String content = "";
        try {
            content = ByteUtil.readStream(assets.open("update.txt"));
            content = content.replace("@version", VersionInfo.getVersionName());
        } catch (Exception e) {
            e.toString();
        }
        AlertDialog dialog = builder.create();
        View view = View.inflate(activity, R.layout.setting_help, null);
        ((TextView) view.findViewById(R.id.help_lable)).setText(content);
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setButton(activity.getString(R.string.ok), new MainNoOpDialogListener(activity));
        dialog.show();
    }

    /**
     * Cancels whatever updateTask is pending, an update check or an earlier feedback, because both
     * use the same field; task type 2 routes the reply to the feedback branch of onDownloaded.
     */
    static void sendFeedback(MainActivity activity, String feedback, String contact) {
        if (activity.updateTask != null) {
            activity.updateTask.cancel(true);
            activity.updateTask = null;
        }
        activity.showWaitView(R.string.send_feedback_ing);
        activity.updateTask = new HttpTask(activity, 2);
        activity.updateTask.execute(UrlBuilder.feedbackUrl(feedback, contact));
    }

    /**
     * Does nothing while a dictionary download runs. The type is passed as args[0]: "menu" shows
     * the wait view and later a "no update" toast, while "" checks quietly.
     */
    private void checkUpdate(String type) {
        if (AppSettings.getInstance().isDictDownloading()) {
            return;
        }
        if (updateTask != null) {
            updateTask.cancel(true);
            updateTask = null;
        }
        if ("menu".equals(type)) {
            showWaitView(R.string.checking_update);
        }
        updateTask = new HttpTask(this, 1, new Object[]{type});
        updateTask.execute("http://client.lexicon.example/update.php?type=gdh&version=" + VersionInfo
                .getVersionCode() + "&cid=" + AppSettings.getInstance().getClientIdOrDefault());
    }

    // task types: 1 update check, 2 feedback, 3 start statistics, 4 client id, 5 activation
    @Override
    public final void onStatusChanged(final int status, final int taskType) {
        // The status value is not read; any status change ends the task, so its field is cleared
        // and the wait view hidden.
        hideWaitView();
        if (taskType == 1) {
            updateTask = null;
        } else if (taskType == 2) {
            updateTask = null;
        } else if (taskType == 3) {
            startTask = null;
        } else if (taskType == 4) {
            cidTask = null;
        } else if (taskType == 5) {
            activateTask = null;
        }
    }

    // Compares dotted versions part by part, a longer run of digits being the larger number, so
    // 1.10.0 is newer than 1.9.0. A missing part counts as 0.
    private static int compareVersions(final String first, final String second) {
        final String[] firstParts = first.split("\\.");
        final String[] secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            final String firstPart = i < firstParts.length ? firstParts[i] : "0";
            final String secondPart = i < secondParts.length ? secondParts[i] : "0";
            // Equal-length digit strings compare character by character, which matches numeric
            // order; for example "10" against "9" returns 2 - 1 = 1. The result can be any int, so
            // callers test only its sign.
            final int order = firstPart.length() != secondPart.length()
                    ? firstPart.length() - secondPart.length() : firstPart.compareTo(secondPart);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    @Override
    public final void onDownloaded(final ByteArrayOutputStream data, final int taskType,
                                         final Object[] args) {
        hideWaitView();
        // Type 1 tasks are created only in checkUpdate, which always passes the args array, so
        // args[0] is set here.
        if (taskType == 1) {
            updateTask = null;
            final DictHomeParser parser = new DictHomeParser();
            parser.parseXml(data.toString());
            final String newVersion = parser.getVersion();
            String currentVersion = VersionInfo.getVersionName();
            // Versions are compared part by part as numbers. A null version from the parser
            // counts as no update.
            if (newVersion != null && compareVersions(newVersion, currentVersion) > 0) {
                Message msg = new Message();
                msg.what = 1;
                // Runs the handler synchronously on the calling thread instead of queueing the
                // message.
                handler.handleMessage(msg);
            } else if ("menu".equals(args[0])) {
                DialogUtil.getInstance().showToast(this, R.string.system_no_update);
            }
        }  else if (taskType == 2) {
            updateTask = null;
            hideWaitView();
            // The feedback reply counts as success only when its status tag reads OK, in any case,
            // after trimming.
            String status = XmlParser.extractTagText(data.toString(), "status").trim();
            if ("OK".equalsIgnoreCase(status)) {
                DialogUtil.getInstance().showToast(this, R.string.send_feedback_success);

            } else {
                DialogUtil.getInstance().showToast(this, R.string.send_feedback_fail);
            }
        } else if (taskType == 3) {
            startTask = null;
        } else if (taskType == 4) {
            cidTask = null;
            XmlCidParser cidParser = new XmlCidParser();
            // Activation is requested only after a parsed, non-null client id has been stored, so
            // it is chained after the client id request.
            if (cidParser.parseCid(data.toString())) {
                if (cidParser.getCid() != null) {
                    AppSettings.getInstance().setClientId(cidParser.getCid());

                    if (activateTask != null) {
                        activateTask.cancel(true);
                        activateTask = null;
                    }
                    activateTask = new HttpTask(this, 5);
                    activateTask.execute(UrlBuilder.
                            statsUrl("D/PHONE/AND/GDH/ACTIVATE"));
                }
            }
        } else if (taskType == 5) {
            activateTask = null;
        }
    }
    @Override
    public void onClick(View v) {
        // On the first click the indicator is moved into rootLayout, so later animations are not
        // clipped by a single tab layout.
        int offsetX = 0;
        boolean animate = false;
        if (!indicatorPlaced) {
            switch (selectedTab) {
                case R.id.tab1:
                    moveIndicator(tab1Layout);
                    break;
                case R.id.tab2:
                    moveIndicator(tab2Layout);
                    break;
                case R.id.tab3:
                    moveIndicator(tab3Layout);
                    break;
                case R.id.tab4:
                    moveIndicator(tab4Layout);
                    break;
            }
            indicatorPlaced = true;
        }

        // Clicking the tab that is already selected leaves animate false, so nothing moves.
        ImageView moveImg = (ImageView) rootLayout.findViewWithTag("move");
        switch (v.getId()) {
            case R.id.tab1:
                if (selectedTab != R.id.tab1) {
                    // Target x is the clicked image's centre in its tab layout's parent, minus
                    // half the indicator width. For example, left 10, layout left 240 and width 60
                    // give a centre of 280; an indicator width of 40 makes offsetX 260.
                    RelativeLayout selected = (RelativeLayout) tab1View.getParent();
                    int paddingLeft = tab1View.getLeft();
                    paddingLeft += selected.getLeft();
                    paddingLeft += (tab1View.getWidth() / 2);
                    offsetX = paddingLeft - indicatorWidth / 2;
                    selectedTab = R.id.tab1;
                    animate = true;
                }
                break;
            case R.id.tab2:
                if (selectedTab != R.id.tab2) {
                    RelativeLayout selected = (RelativeLayout) tab2View.getParent();
                    int paddingLeft = tab2View.getLeft();
                    paddingLeft += selected.getLeft();
                    paddingLeft += (tab2View.getWidth() / 2);
                    offsetX = paddingLeft - indicatorWidth / 2;
                    selectedTab = R.id.tab2;
                    animate = true;
                }
                break;
            case R.id.tab3:
                if (selectedTab != R.id.tab3) {
                    RelativeLayout selected = (RelativeLayout) tab3View.getParent();
                    int paddingLeft = tab3View.getLeft();
                    paddingLeft += selected.getLeft();
                    paddingLeft += (tab3View.getWidth() / 2);
                    offsetX = paddingLeft - indicatorWidth / 2;
                    selectedTab = R.id.tab3;
                    animate = true;
                }
                break;
            case R.id.tab4:
                if (selectedTab != R.id.tab4) {
                    RelativeLayout selected = (RelativeLayout) tab4View.getParent();
                    int paddingLeft = tab4View.getLeft();
                    paddingLeft += selected.getLeft();
                    paddingLeft += (tab4View.getWidth() / 2);
                    offsetX = paddingLeft - indicatorWidth / 2;
                    selectedTab = R.id.tab4;
                    animate = true;
                }
                break;
        }
        if (animate) {
            // Animates from the last translation to the new one. With offsetX 260 and
            // indicatorOffset 20 it ends at 240, which becomes indicatorX. setFillAfter keeps the
            // image at the end point.
            TranslateAnimation translateAnimation = new TranslateAnimation(indicatorX,
                    offsetX - indicatorOffset, 0, 0);

            indicatorX = offsetX - indicatorOffset;
            translateAnimation.setDuration(200);
            translateAnimation.setFillAfter(true);
            moveImg.bringToFront();
            moveImg.startAnimation(translateAnimation);
            // The listener is attached after startAnimation has been called.
            translateAnimation.setAnimationListener(new TabAnimationListener(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackingAgent.showBanner(this);
        setContentView(R.layout.main);
        ViewInjector.verify(this);

        // A client id is requested only when none is stored; the reply is handled as task type 4.
        if (AppSettings.getInstance().getClientId() == null) {
            if (cidTask != null) {
                cidTask.cancel(true);
                cidTask = null;
            }
            cidTask = new HttpTask(this, 4);
            cidTask.execute("http://client.lexicon.example/getcid.php?ref=e");
        }


        dailyIntent = new Intent(this, DailyActivity.class);
        dialogIntent = new Intent(this, DialogActivity.class);
        vocabularyIntent = new Intent(this, VocabularyActivity.class);
        collectIntent = new Intent(this, CollectActivity.class);

        tabHost = getTabHost();
        tabHost.addTab(setupTab("tab_tag_daily", R.string.daily, R.drawable.radio_daily, dailyIntent));
        tabHost.addTab(setupTab("tab_tag_dialog", R.string.dialog, R.drawable.radio_dialog, dialogIntent));
        tabHost.addTab(setupTab("tab_tag_vocabulary", R.string.vocabulary, R.drawable.radio_vocabulary, vocabularyIntent));
        tabHost.addTab(setupTab("tab_tag_collect", R.string.collect, R.drawable.radio_collect, collectIntent));

        waitView = findViewById(R.id.requstingWaitView);
        waitTipsView = (TextView) findViewById(R.id.requstingWaitTips);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        tab1Layout = (RelativeLayout) findViewById(R.id.layout1);
        tab2Layout = (RelativeLayout) findViewById(R.id.layout2);
        tab3Layout = (RelativeLayout) findViewById(R.id.layout3);
        tab4Layout = (RelativeLayout) findViewById(R.id.layout4);
        tab1View = (ImageView) findViewById(R.id.tab1);
        tab1View.setOnClickListener(this);
        tab2View = (ImageView) findViewById(R.id.tab2);
        tab2View.setOnClickListener(this);
        tab3View = (ImageView) findViewById(R.id.tab3);
        tab3View.setOnClickListener(this);
        tab4View = (ImageView) findViewById(R.id.tab4);
        tab4View.setOnClickListener(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams
                .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        indicatorView = new ImageView(this);
        indicatorView.setTag("first");
        indicatorView.setImageResource(R.drawable.topbar_select);
        // selectedTab is still a position here (1 at creation), so the "first" indicator is
        // centred in that tab's layout and the field is then switched to the tab image's view id
        // that onClick compares against.
        switch (selectedTab) {
            case 1:
                tab1Layout.addView(indicatorView, layoutParams);
                selectedTab = R.id.tab1;
                break;
            case 2:
                tab2Layout.addView(indicatorView, layoutParams);
                selectedTab = R.id.tab2;
                break;
            case 3:
                tab3Layout.addView(indicatorView, layoutParams);
                selectedTab = R.id.tab3;
                break;
            case 4:
                tab4Layout.addView(indicatorView, layoutParams);
                selectedTab = R.id.tab4;
                break;
        }
        AppSettings settings = AppSettings.getInstance();
        long lastUpdateTime = settings.getLastUpdateTime();
        // -1 means no check has run yet, so the first check runs without the network test. After
        // that, checks run only when more than 43200000 ms (12 hours) have passed and a network is
        // available. The time is saved before the request, so a failed check still waits the full
        // interval.
        if (lastUpdateTime == -1) {
            settings.setLastUpdateTime(System.currentTimeMillis());
            checkUpdate("");
        } else if (lastUpdateTime + 43200000L < System.currentTimeMillis() &&
                NetworkUtils.isNetworkAvailable()) {
            settings.setLastUpdateTime(System.currentTimeMillis());
            checkUpdate("");
        }
        if (startTask != null) {
            startTask.cancel(true);
            startTask = null;
        }
        // The start statistics request runs on every onCreate, cancelling any earlier one still
        // held in startTask.
        startTask = new HttpTask(this, 3);
        startTask.execute(UrlBuilder.
                statsUrl("D/PHONE/AND/GDH/START"));

        // Registers this instance with the application object so code elsewhere can reach it.
        DictApplication.getInstance().setMainActivity(this);
    }

    // menu items: 1 update check, 2 feedback, 3 what's new
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.check_update);
        menu.add(0, 2, 0, R.string.feedback);
        menu.add(0, 3, 0, R.string.update_content);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids match those added in onCreateOptionsMenu; unknown ids fall through to the
        // superclass.
        switch (item.getItemId()) {
            case 1:
                checkUpdate("menu");
                return true;
            case 2:
                showFeedbackDialog();
                return true;
            case 3:
                handler.sendEmptyMessage(0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // the first box holds the feedback, the second the contact
    private void showFeedbackDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.feedback));
        View view = View.inflate(this, R.layout.feedback, null);
        dialog.setView(view);
        EditText feedbackInput = (EditText) view.findViewById(R.id.feedback_content);
        EditText contactInput = (EditText) view.findViewById(R.id.feedback_contact);
        // The listeners get the dialog so they can close it; the contact box text is read by the
        // submit listener.
        view.findViewById(R.id.feedback_submit).setOnClickListener(
                new FeedbackSubmitListener(this, feedbackInput, contactInput, dialog));
        view.findViewById(R.id.feedback_cancel).setOnClickListener(new DismissDialogListener(this, dialog));
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // PageTracker pause and resume are called in pairs, matching the activity lifecycle.
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on each onStart, so it runs every time the activity becomes visible again, not
        // only at creation.
        TrackingAgent.showInterstitial(this);
    }
}
