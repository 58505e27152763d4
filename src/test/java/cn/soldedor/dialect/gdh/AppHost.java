package cn.soldedor.dialect.gdh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;
import cn.soldedor.dialect.gdh.activity.MainActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that Robolectric leaves out: the backend stand-in on 127.0.0.1:80, media info for
 * every sound, the launcher intent and the selected tab's activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /**
     * Where the app saves downloaded sounds. It is emptied before each test, so every test starts
     * with no sound saved.
     */
    public static final File SOUNDS = new File("/sdcard/.dialect.gdh/sound");
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Serves on port 80 from the sounds folder. The third argument is the manifest version,
        // the same value ownVersion restores after each test.
        backend = new BackendServer(80, new File("stubs/backend/sounds"), BackendServer.manifestVersion());
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void mediaInfo() {
        // Every source gets a 300 ms duration with no preparation delay, so playback prepares at
        // once and completes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        File[] saved = SOUNDS.listFiles();
        // listFiles gives null when the folder is missing, and the loop treats that as no files.
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep give the ten seconds. Idling first runs posted work before
        // each check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Starts the app as the launcher does: the manifest's launcher intent. */
    public static MainActivity startMain() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest, so the test starts whichever activity the launcher
        // would.
        Class<?> main = Class.forName(launch.getComponent().getClassName());
        return (MainActivity) Robolectric.buildActivity(main.asSubclass(Activity.class), launch).setup().visible().get();
    }

    /** Starts the activity of the selected tab from its TabSpec intent, as TabHost would. */
    public static Activity startTab(TabHost tabHost) throws Exception {
        // The selected tab's TabSpec intent names the activity to build.
        Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
        Class<?> tab = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(tab.asSubclass(Activity.class), intent).setup().visible().get();
    }

    /** Presses Back on the activity, as the key reaches it; true when the activity took the key. */
    public static boolean back(Activity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The texts a user sees, one a line. */
    public static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        // Only shown TextViews with text count. Children of a hidden view are still visited, and
        // each is checked on its own.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
