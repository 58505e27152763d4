/*
 * Tests that tapping DictService's download notification stops the download. The service is
 * started, the APK file is awaited, and the notification's content intent is sent. After the
 * service is destroyed, the file must be gone and both the stopped and downloading flags in
 * AppSettings cleared.
 */
package cn.soldedor.dialect.gdh.app;

import static cn.soldedor.dialect.gdh.activity.BackendJobsTest.APK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.soldedor.dialect.gdh.AppHost;
import cn.soldedor.dialect.gdh.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class DictServiceTest extends AppHost {

    @Test
    public void tappingTheDownloadNotificationStopsTheServiceAndDeletesThePackage() throws Exception {
        MainActivity main = startMain();
        // No flags and start id 1; the service posts its notification under id 17.
        ServiceController<DictService> service = Robolectric.buildService(DictService.class).create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(17);
        // Polls up to 250 × 20 ms, about 5 s, for the download to create the file.
        for (int i = 0; i < 250 && !APK.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(APK.exists());
        // the progress poll has read the progress and sleeps before it reports
        Thread.sleep(250);
        notification.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(DictService.class.getName(), stopped.getComponent().getClassName());
        // Robolectric only records the stop request, so destroy runs onDestroy. The 500 ms wait
        // gives the download thread time before the checks.
        service.destroy();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(APK.exists());
        assertFalse(AppSettings.getInstance().isDictStopped());
        assertFalse(AppSettings.getInstance().isDictDownloading());
    }
}
