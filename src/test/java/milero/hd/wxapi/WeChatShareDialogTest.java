/*
 * Covers the two ways a photo reaches WeChat, ticking its row on ShareActivity or using the
 * one-shot share dialog, and what each does when WeChat is missing or too old. installWeChat
 * registers the package with a chosen versionCode and resets WeChatShareHelper's singleton, so the
 * next share builds it against that state. Each test then shares a generated JPEG. It reads either
 * the intent sent to WeChat's package or the dialog offering the download page from the
 * application's started activities.
 */
package milero.hd.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.util.SharedPrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import milero.activity.share.ShareActivity;
import milero.hd.R;
import milero.share.net.ShareHelper;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs WeChat and drops the helper a previous test's application made. */
    static void installWeChat(int level) throws Exception {
        Field helper = WeChatShareHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // The singleton is static, so it can outlive the application it was made for; nulling it
        // forces a fresh one.
        helper.set(null, null);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The level becomes the installed versionCode. momentsNeedANewerWeChat installs one less
        // than the other tests so that it falls below the moments check.
        wx.versionCode = level;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    private String photo() throws Exception {
        File file = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 1600; x++)
            bitmap.setPixel(x, x * 3 / 4, 0xffff0000 + x);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The share screen as the capture screen starts it, with the WeChat row ticked. */
    private ShareActivity shareScreenWithWeChatTicked(String photo) {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("image_path", photo)).setup().get();
        ListView list = share.findViewById(R.id.share_snslist);
        int row = ShareHelper.getShareIndex("wechat");
        list.setSelection(row);
        // Scrolling to the row and running the main looper lays the list out, so the row's view,
        // tagged with its index, exists to be found.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewWithTag(row).findViewById(R.id.snslist_checkBox).performClick();
        return share;
    }

    /** The one-shot share dialog with WeChat picked, as a capture or the gallery opens it. */
    private void oneShotWeChat(String photo) {
        // 5678 is the stored value these tests use to put WeChat behind the instant button; the
        // dialog then opens over a fresh plain activity.
        SharedPrefsUtil.putInt("oneshot_current_selection", 5678);
        ShareHelper.showShareDialog(photo, Robolectric.buildActivity(Activity.class).setup().get());
        ShadowDialog.getLatestDialog().findViewById(R.id.instant_share_butn).performClick();
    }

    private void sentToWeChat(int scene, String photo) {
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // Command 1 is a send, unlike the command 2 response in WXEntryActivityTest. Scene 0 comes
        // from the friend button and 1 from the group button, as the tests show.
        assertEquals(1, sent.getIntExtra("wx_command", 0));
        assertEquals(scene, sent.getIntExtra("wx_scene", -1));
        assertEquals(photo, sent.getStringExtra("wx_image_path"));
        int thumb = sent.getByteArrayExtra("wx_thumb").length;
        // The thumbnail must be present and no larger than 30720 bytes.
        assertTrue(thumb > 0 && thumb <= 30720);
    }

    private void acceptAndExpectDownloadPage(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.button_positive).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://hk.qq.com/r/288", page.getDataString());
    }

    @Test
    public void shareScreenSendsToChatAndOneShotToMoments() throws Exception {
        installWeChat(553779201);
        String photo = photo();
        ShareActivity share = shareScreenWithWeChatTicked(photo);
        share.findViewById(R.id.share_send_butn).performClick();
        // Sending with WeChat ticked asks where to send; the friend button gives scene 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.butn_friend).performClick();
        sentToWeChat(0, photo);

        oneShotWeChat(photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.butn_group).performClick();
        sentToWeChat(1, photo);
    }

    @Test
    public void momentsNeedANewerWeChat() throws Exception {
        installWeChat(553779200);
        String photo = photo();
        oneShotWeChat(photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.butn_group).performClick();
        // With the older WeChat, the group button shows the low-version message, and accepting it
        // opens the download page instead of sending.
        acceptAndExpectDownloadPage(R.string.share_wechat_low_version);
        // A chat needs only an installed WeChat.
        oneShotWeChat(photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.butn_friend).performClick();
        sentToWeChat(0, photo);
    }

    @Test
    public void withoutWeChatItsDownloadPageIsOffered() throws Exception {
        String photo = photo();
        // Ticking the row alone already raises the unavailable dialog, before any send.
        shareScreenWithWeChatTicked(photo);
        acceptAndExpectDownloadPage(R.string.share_wechat_unavailable);
        // The one-shot share falls back to the share screen.
        oneShotWeChat(photo);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo, next.getStringExtra("image_path"));
    }
}
