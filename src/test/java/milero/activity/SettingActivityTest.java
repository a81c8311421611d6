/*
 * Checks the settings screen as the options menu opens it: picking a sharing platform, logging in
 * where one is needed, and the one-shot and share-confirm switches. A fresh instance of the screen
 * must read every choice back. The @Before method clears the keys the screen stores and records
 * the intent the menu starts, so each test begins from defaults. Login runs against a local HTTP
 * server whose address is stored under sns_server, with the test acting as the browser. waitFor
 * polls because the login finishes some time after the tap.
 */
package milero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.util.SharedPrefsUtil;

import java.io.File;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import milero.hd.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Intent settings;

    /** Settings as the options menu opens it: the menu key on a screen, then the menu's entry. */
    @Before
    public void openFromMenu() {
        // Removing these keys brings back the defaults the screen assumes, so a test never sees
        // choices saved by an earlier test.
        for (String key : new String[] { "sina", "oneshot_current_selection", "oneshot_share_swit", "share_confirm" })
            SharedPrefsUtil.remove(key);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        View decor = browser.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_setting).performClick();
        // The intent is kept so that each open() builds a new SettingActivity from it; that is how
        // the tests check that choices persist.
        settings = shadowOf(browser).getNextStartedActivity();
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
    }

    private static void pick(SettingActivity setting, int row) {
        // The platform row opens a dialog with one list entry per platform; row is a position in
        // that list.
        setting.findViewById(R.id.setting_sns_parent).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.setting_dialog_sns_list);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 100 polls of 50 ms each; then it returns without failing, and the assertion that
        // follows reports the timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String name(SettingActivity a) {
        return ((TextView) a.findViewById(R.id.setting_sns_name)).getText().toString();
    }

    private static boolean checked(SettingActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void loginFromPickerTurnsOneShotOnAndChoicesAreReadBack() throws Exception {
        // StandInServer.start returns the port it listens on; the file it is given supplies its
        // responses.
        String server = "http://127.0.0.1:" + StandInServer.start(new File("stubs/server/places.txt"));
        // The address is stored before the screen opens, so the login talks to this server.
        SharedPrefsUtil.putString("sns_server", server);
        SettingActivity setting = open();
        assertFalse(checked(setting, R.id.setting_oneshot_check));
        assertTrue(checked(setting, R.id.setting_share_confirm_check));
        // With no platform chosen the switch opens the picker; Sina is not logged in, so its login page opens.
        setting.findViewById(R.id.setting_oneshot_parent).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.setting_dialog_sns_list);
        shadowOf(list).populateItems();
        // All twelve platforms are listed, with Sina Weibo at position 0.
        assertEquals(12, list.getCount());
        assertEquals("Sina Weibo", ((TextView) list.getChildAt(0).findViewById(R.id.setting_dialog_sns_item_name)).getText());
        shadowOf(list).performItemClick(0);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.oauth_webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The host's WebView loads nothing: the test is the browser, which follows the page to the callback.
        String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream()).useDelimiter("\\A").next();
        // The regex keeps the url= target of the page's redirect and gives it to the WebViewClient
        // as if the view had started loading it.
        shadowOf(web).getWebViewClient().onPageStarted(web, page.replaceAll("(?s).*url=([^\"]*)\".*", "$1"), null);
        // Waits for both results: the switch turning on and the server recording a follow that
        // starts with "sina ".
        waitFor(() -> checked(setting, R.id.setting_oneshot_check)
                && StandInServer.follows.stream().anyMatch(f -> f.startsWith("sina ")));
        assertEquals("One-shot share is on: pictures go to Sina Weibo", ShadowToast.getTextOfLatestToast());
        assertEquals("Sina Weibo", name(setting));
        assertTrue(StandInServer.follows.stream().anyMatch(f -> f.startsWith("sina ")));
        // Tapping this row turns share confirm from on to off, and the reopened screen must show
        // it off.
        setting.findViewById(R.id.setting_share_confirm_parent).performClick();

        SettingActivity again = open();
        assertEquals("Sina Weibo", name(again));
        assertTrue(checked(again, R.id.setting_oneshot_check));
        assertFalse(checked(again, R.id.setting_share_confirm_check));
    }

    @Test
    public void weChatNeedsWeChatAndTheSwitchStaysOff() throws Exception {
        SettingActivity setting = open();
        pick(setting, 11);
        // Without WeChat installed, picking it shows a dialog whose positive button opens a
        // download page, and the switch stays off.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        assertEquals("http://hk.qq.com/r/288", shadowOf(setting).getNextStartedActivity().getDataString());
        assertFalse(checked(setting, R.id.setting_oneshot_check));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing the package through the shadow package manager lets the app find WeChat on
        // the device.
        shadowOf(setting.getPackageManager()).installPackage(weChat);
        pick(setting, 11);
        assertEquals("WeChat", name(setting));
        assertTrue(checked(setting, R.id.setting_oneshot_check));
        // The switch turned off keeps the platform; the row turns it on again without the picker.
        setting.findViewById(R.id.setting_oneshot_check).performClick();
        // The checkbox was clicked just before this, which turned it off but kept WeChat as the
        // platform.
        SettingActivity again = open();
        assertEquals("WeChat", name(again));
        assertFalse(checked(again, R.id.setting_oneshot_check));
        again.findViewById(R.id.setting_oneshot_parent).performClick();
        assertTrue(checked(again, R.id.setting_oneshot_check));
        // The selection is read back from the same key the @Before method cleared.
        assertEquals(5678, SharedPrefsUtil.getInt("oneshot_current_selection", -1));
    }
}
