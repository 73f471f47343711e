/*
 * Robolectric tests of SettingActivity's update check. Each test queues a reply to the
 * getAndriodVersion request on a ShopServerRule, clicks check_update, and asserts the outcome once
 * Screen.until sees a dialog or toast appear. A reply naming a version other than the installed
 * 1.0 raises a dialog whose positive button enqueues a DownloadManager request for the reply's
 * url. A reply naming 1.0 toasts newest_version, and an empty or HTML reply toasts update_failure.
 */
package com.dordara.shoporder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dordara.shoporder.R;
import com.dordara.shoporder.Screen;
import com.dordara.shoporder.ShopServerRule;
import com.dordara.shoporder.utils.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @Test
    public void anotherVersionOnTheServerIsOfferedForDownload() throws Exception {
        // versionNo 1.1 differs from the installed 1.0, so the update is offered.
        shop.answer("getAndriodVersion", "{\"versionNo\":\"1.1\",\"url\":\"http://127.0.0.1/shopapp.apk\",\"remark\":\"Faster\"}");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The version label shows the installed version, 1.0.
        assertEquals(activity.getString(R.string.version, "1.0"), Screen.text(screen, R.id.version));

        screen.findViewById(R.id.check_update).performClick();
        assertEquals("/fruits/appVersion.do?getAndriodVersion", shop.take("getAndriodVersion").getPath());
        assertTrue(Screen.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("Faster", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pressing the positive button enqueues the download.
        Screen.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id saved in preferences is the key for finding the request in the shadow
        // DownloadManager.
        long id = PreferencesUtil.getDownloadId(activity);
        assertEquals("http://127.0.0.1/shopapp.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
    }

    @Test
    public void theInstalledVersionOnTheServerShowsTheToast() throws Exception {
        // A reply naming the installed 1.0 means no update is offered.
        shop.answer("getAndriodVersion", "{\"versionNo\":\"1.0\",\"url\":\"http://127.0.0.1/shopapp.apk\",\"remark\":\"Same\"}");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.check_update).performClick();
        assertTrue(Screen.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(activity.getString(R.string.newest_version), ShadowToast.getTextOfLatestToast());
        // No dialog is raised alongside the toast.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUnreadableAnswerShowsTheFailureToast() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Both replies, one empty and one HTML, run against the same activity, and each must end
        // in the failure toast.
        for (String answer : new String[] {"", "<html>Server error</html>"}) {
            shop.answer("getAndriodVersion", answer);
            // Clearing toasts before each round makes the wait see this round's toast; otherwise
            // the previous round's toast would satisfy it at once.
            ShadowToast.reset();
            activity.findViewById(R.id.check_update).performClick();
            assertTrue(Screen.until(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(activity.getString(R.string.update_failure), ShadowToast.getTextOfLatestToast());
        }
    }
}
