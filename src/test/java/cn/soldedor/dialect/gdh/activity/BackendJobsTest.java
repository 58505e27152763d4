/*
 * Drives the app's network jobs against the local BackendServer that AppHost starts: client id
 * issuing and pings, menu and automatic update checks, the package download service, feedback,
 * crash reports and daily sounds. Each test checks the requests the server recorded through
 * backend.received(path), one map of fields per request. waitFor runs the main looper until an
 * asynchronous result shows. Tests that raise the version, change the salt or chunk the package
 * rely on the @After method to restore them. The sound tests rely on AppHost having emptied the
 * sound folder before each test.
 */
package cn.soldedor.dialect.gdh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.AppHost;
import cn.soldedor.dialect.gdh.app.AppSettings;
import cn.soldedor.dialect.gdh.app.CrashHandler;
import cn.soldedor.dialect.gdh.app.DictService;
import cn.soldedor.dialect.gdh.data.DataManager;
import cn.soldedor.dialect.gdh.data.UrlBuilder;
import cn.soldedor.dialect.gdh.model.DailyContent;

import ikey.ayukyo.yueyuxd.R;

import backend.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

public class BackendJobsTest extends AppHost {

    /**
     * The update test asserts that no file remains here once the download service has stopped
     * itself.
     */
    public static final File APK = new File("/sdcard/.dialect.gdh/dictcn_gdh.apk");

    /**
     * Runs after each test, so a raised version, another salt or chunked sending from one test
     * cannot affect the next.
     */
    @After
    public void ownVersion() throws Exception {
        backend.setLatestVersion(backend.manifestVersion());
        backend.setSalt("SIGNING_SALT_PLACEHOLDER");
        backend.setPackageChunked(false);
    }

    /**
     * Resolves a string resource through the application, so assertions compare against the text
     * the app shows.
     */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Keeps the recorded statistics requests whose chn field equals channel; for example,
     * pings("D/PHONE/AND/GDH/START") gives one map for each start that reached the server.
     */
    private static List<Map<String, String>> pings(String channel) {
        return backend.received("/tongji/api.php").stream().filter(p -> channel.equals(p.get("chn")))
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void clientIdIsIssuedOnceThenActivatedAndEveryScreenPings() throws Exception {
        // Counted before the launch, so the final assertion proves there was exactly one getcid
        // request across both launches.
        int asked = backend.received("/getcid.php").size();
        startMain();
        // The id is stored asynchronously; once AppSettings holds it, getcid has answered.
        waitFor(() -> AppSettings.getInstance().getClientId() != null);
        String cid = AppSettings.getInstance().getClientId();
        // The activation ping must carry the same id the app stored.
        waitFor(() -> pings("D/PHONE/AND/GDH/ACTIVATE").stream().anyMatch(p -> cid.equals(p.get("uid"))));
        assertFalse(pings("D/PHONE/AND/GDH/START").isEmpty());

        Class[] tabs = { DailyActivity.class, DialogActivity.class, VocabularyActivity.class, CollectActivity.class };
        for (Class tab : tabs) {
            Robolectric.buildActivity(tab).setup();
            // The channel comes from the class name; for example, DailyActivity gives
            // D/PHONE/AND/GDH/DAILY/START.
            String channel = "D/PHONE/AND/GDH/" + tab.getSimpleName().replace("Activity", "").toUpperCase() + "/START";
            waitFor(() -> pings(channel).stream().anyMatch(p -> cid.equals(p.get("uid"))));
        }

        // A second launch must ping START with the saved id without asking for a new one, hence
        // asked + 1 below.
        startMain();
        waitFor(() -> pings("D/PHONE/AND/GDH/START").stream().anyMatch(p -> cid.equals(p.get("uid"))));
        assertEquals(asked + 1, backend.received("/getcid.php").size());
    }

    @Test
    public void menuUpdateCheckAsksThenDownloadsTheNewPackage() throws Exception {
        MainActivity main = startMain();
        // Waits until no update task is pending, so the automatic launch check is not mixed up
        // with the menu check.
        waitFor(() -> main.updateTask == null);
        // A version above the manifest's makes the server offer an update.
        backend.setLatestVersion("9.9.9");
        // Menu item 1 is the update check; the wait view and the checking text must show at once,
        // before any reply.
        shadowOf(main).clickMenuItem(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.requstingWaitView).getVisibility());
        assertEquals(string(R.string.checking_update), ((TextView) main.findViewById(R.id.requstingWaitTips)).getText().toString());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.system_update_tip), shadowOf(question).getMessage().toString());
        // Accepting the dialog starts DictService; idling the looper delivers the click.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DictService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // recorded intent and sent a start command with start id 1.
        ServiceController<DictService> service = Robolectric.buildService(DictService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppSettings.getInstance().isDictDownloading());
        // The service stops itself once the download ends.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // Notification 17 holds the progress; inflating its RemoteViews lets the test read the bar
        // and the percent text.
        View shown = shadowOf(notifications).getNotification(17).contentView.apply(main, new FrameLayout(main));
        assertEquals(100, ((ProgressBar) shown.findViewById(R.id.notification_pb)).getProgress());
        assertEquals("100%", ((TextView) shown.findViewById(R.id.notification_tv2)).getText().toString());
        // After a completed download no file remains at APK, and the last update time is still
        // unset (-1).
        assertFalse(APK.exists());
        assertEquals(-1L, AppSettings.getInstance().getLastUpdateTime());
        assertFalse(backend.received("/phone/files/dictcn_gdh.apk").isEmpty());
        // Destroying the service clears the downloading flag and removes notification 17.
        service.destroy();
        assertFalse(AppSettings.getInstance().isDictDownloading());
        assertNull(shadowOf(notifications).getNotification(17));

        // a package sent with no length is read to its end and completes too
        backend.setPackageChunked(true);
        // Start id 2 reuses the same intent while the server sends the package without a length.
        ServiceController<DictService> chunked = Robolectric.buildService(DictService.class, started).create().startCommand(0, 2);
        waitFor(() -> shadowOf(chunked.get()).isStoppedBySelf());
        shown = shadowOf(notifications).getNotification(17).contentView.apply(main, new FrameLayout(main));
        assertEquals("100%", ((TextView) shown.findViewById(R.id.notification_tv2)).getText().toString());
        chunked.destroy();
    }

    @Test
    public void menuUpdateCheckSaysNoUpdateOnTheSameVersionAndComparesVersionsByNumber() throws Exception {
        MainActivity main = startMain();
        waitFor(() -> main.updateTask == null);
        // With the same version on both sides, the check ends with the no-update toast and shows
        // no dialog.
        shadowOf(main).clickMenuItem(1);
        waitFor(() -> main.updateTask == null);
        assertEquals(string(R.string.system_no_update), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Compared as text, "1.9.0" sorts after "1.10.0"; compared by number, 10 > 9, so the
        // update dialog must appear.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.9.0";
        backend.setLatestVersion("1.10.0");
        shadowOf(main).clickMenuItem(1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(string(R.string.system_update_tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void automaticCheckRunsFirstThenAfterTwelveHoursButNeverDuringADownload() throws Exception {
        // Counted before the launch; the first start makes one check because no update time has
        // been stored.
        int checks = backend.received("/update.php").size();
        startMain();
        waitFor(() -> backend.received("/update.php").size() == checks + 1);
        // A second start within twelve hours must not check again.
        startAndPing();
        assertEquals(checks + 1, backend.received("/update.php").size());

        // Thirteen hours ago is past the twelve-hour interval, but the downloading flag must still
        // block the check.
        AppSettings.getInstance().setLastUpdateTime(System.currentTimeMillis() - 13 * 3600 * 1000L);
        AppSettings.getInstance().setDictDownloading(true);
        startAndPing();
        assertEquals(checks + 1, backend.received("/update.php").size());

        AppSettings.getInstance().setDictDownloading(false);
        // The check is overdue and no download is running, but with no active network info no
        // check may be made.
        AppSettings.getInstance().setLastUpdateTime(System.currentTimeMillis() - 13 * 3600 * 1000L);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startAndPing();
        assertEquals(checks + 1, backend.received("/update.php").size());

        // Restoring the network lets the overdue check run, so the count reaches checks + 2.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        startMain();
        waitFor(() -> backend.received("/update.php").size() == checks + 2);
    }

    // a start whose start ping has arrived: an update check queued before it has arrived too
    private static void startAndPing() throws Exception {
        int starts = pings("D/PHONE/AND/GDH/START").size();
        startMain();
        waitFor(() -> pings("D/PHONE/AND/GDH/START").size() == starts + 1);
    }

    @Test
    public void feedbackIsSentSignedAndTheAnswerToasted() throws Exception {
        MainActivity main = startMain();
        // Feedback carries the client id, and the test uses updateTask becoming null to know that
        // sending has ended, so both must be settled first.
        waitFor(() -> AppSettings.getInstance().getClientId() != null && main.updateTask == null);
        sendFeedback(main, "好用", "me@example.org");
        waitFor(() -> main.updateTask == null);
        assertEquals(string(R.string.send_feedback_success), ShadowToast.getTextOfLatestToast());
        // The last recorded feedback request holds the fields that were sent.
        Map<String, String> stored = backend.received("/feedback.php").get(backend.received("/feedback.php").size() - 1);
        assertEquals("好用", stored.get("message"));
        assertEquals("me@example.org", stored.get("contact"));
        assertEquals(AppSettings.getInstance().getClientId(), stored.get("cid"));

        // With a salt that differs from the app's, the server refuses the request and the fail
        // toast must show.
        backend.setSalt("another salt");
        sendFeedback(main, "再试", "");
        waitFor(() -> main.updateTask == null);
        assertEquals(string(R.string.send_feedback_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackGivesTheTipAndSendsNothing() throws Exception {
        MainActivity main = startMain();
        waitFor(() -> main.updateTask == null);
        // Empty content keeps the form open, starts no task and shows the tip as the latest alert
        // dialog.
        AlertDialog form = sendFeedback(main, "", "me@example.org");
        assertTrue(form.isShowing());
        assertNull(main.updateTask);
        assertEquals(string(R.string.feedback_content_isnull),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static AlertDialog sendFeedback(MainActivity main, String feedback, String contact) {
        // Menu item 2 opens the feedback form; the form is then filled in and submitted through
        // the latest alert dialog.
        shadowOf(main).clickMenuItem(2);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.feedback_content)).setText(feedback);
        ((EditText) form.findViewById(R.id.feedback_contact)).setText(contact);
        form.findViewById(R.id.feedback_submit).performClick();
        return form;
    }

    @Test
    public void crashReportIsPostedThenHandedToThePreviousHandler() throws Exception {
        // The arrays let the lambda record the exception it receives and whether the report had
        // already reached the server.
        Throwable[] handed = new Throwable[1];
        boolean[] sentFirst = new boolean[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            handed[0] = e;
            sentFirst[0] = backend.received("/feedback.php").stream().anyMatch(p -> "errrpt".equals(p.get("target")));
        });
        // The handler is set before init, so CrashHandler takes it as the previous handler to pass
        // the crash to.
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        IllegalStateException crash = new IllegalStateException("boom", new RuntimeException("cause"));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handed[0]);
        // The report reaches the server before the previous handler runs.
        assertTrue(sentFirst[0]);
        waitFor(() -> backend.received("/feedback.php").stream().anyMatch(p -> "errrpt".equals(p.get("target"))));
        Map<String, String> report = backend.received("/feedback.php").stream()
                .filter(p -> "errrpt".equals(p.get("target"))).findFirst().get();
        assertEquals("POST", report.get("method"));
        // The report's message carries the package name, the exception's message and the message
        // of its cause.
        assertTrue(report.get("message").contains("PACKAGE_NAME: ikey.ayukyo.yueyuxd"));
        assertTrue(report.get("message").contains("boom"));
        assertTrue(report.get("message").contains("cause"));
    }

    static DailyContent todaysEntry() {
        // Today as MMdd, for example 5 March gives "0305"; Calendar months start at 0, hence the +
        // 1.
        Calendar today = Calendar.getInstance();
        return DataManager.loadDictEntry(String.format("%02d%02d", today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH)));
    }

    static String todaysSound() {
        return todaysEntry().getSoundName();
    }

    @Test
    public void aMissingSoundIsDownloadedSavedAndPlayedAndASavedOneReplayedWithoutARequest() throws Exception {
        DailyActivity daily = Robolectric.buildActivity(DailyActivity.class).setup().get();
        View speaker = daily.findViewById(R.id.daily_soundIv);
        int requests = backend.received("/mp3.php").size();
        // With no saved file, the wait view shows while the sound is fetched from mp3.php with q
        // set to the sound name; it is then saved and played.
        speaker.performClick();
        assertEquals(View.VISIBLE, daily.findViewById(R.id.requstingWaitView).getVisibility());
        // An animation background on the speaker marks playback.
        waitFor(() -> speaker.getBackground() instanceof AnimationDrawable);
        assertTrue(new File(SOUNDS, todaysSound() + ".mp3").exists());
        assertEquals(todaysSound(), backend.received("/mp3.php").get(requests).get("q"));
        // The media info gives a duration of 300 ms, so after one second of looper time playback
        // has completed and the animation is gone.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(speaker.getBackground() instanceof AnimationDrawable);

        // The second click plays the saved file: the animation starts straight away and no further
        // mp3 request is made.
        speaker.performClick();
        assertTrue(speaker.getBackground() instanceof AnimationDrawable);
        assertEquals(requests + 1, backend.received("/mp3.php").size());
    }

    @Test
    public void aSoundTheServerLacksGivesTheSoundFailToast() throws Exception {
        // The server is restarted on an empty sound folder, so the request finds no sound.
        backend.stop();
        backend = new BackendServer(80, Files.createTempDirectory("nosound").toFile(), backend.manifestVersion());
        backend.start();
        DailyActivity daily = Robolectric.buildActivity(DailyActivity.class).setup().get();
        daily.findViewById(R.id.daily_soundIv).performClick();
        waitFor(() -> string(R.string.sound_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The wait view is hidden again and no file is saved.
        assertEquals(View.INVISIBLE, daily.findViewById(R.id.requstingWaitView).getVisibility());
        assertFalse(new File(SOUNDS, todaysSound() + ".mp3").exists());
        // Restores the normal backend for the tests that follow.
        backend.stop();
        startBackend();
    }

    @Test
    public void withoutTheSoundFolderTheAddressIsStreamed() throws Exception {
        // The folder was emptied before the test, so it can be deleted, and without it the app
        // streams the mp3 address.
        SOUNDS.delete();
        String address = UrlBuilder.mp3Url(todaysSound());
        // Only the stream address has media info, so the animation proves that the address itself
        // was played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(address))
                ? new ShadowMediaPlayer.MediaInfo(300, 0) : null);
        DailyActivity daily = Robolectric.buildActivity(DailyActivity.class).setup().get();
        View speaker = daily.findViewById(R.id.daily_soundIv);
        speaker.performClick();
        waitFor(() -> speaker.getBackground() instanceof AnimationDrawable);
        assertFalse(SOUNDS.exists());
        // Recreates the folder for later tests.
        SOUNDS.mkdir();
    }
}
