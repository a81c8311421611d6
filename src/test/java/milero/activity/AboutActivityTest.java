/*
 * Follows the About entry of the settings screen into AboutActivity, using the intent that
 * settings actually sent, then waits for the version line to fill.
 */
package milero.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import milero.hd.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutFromSettingsShowsTheVersion() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_about_parent).performClick();
        // The started intent is reused as it is, so AboutActivity gets whatever extras settings
        // put in it.
        Intent intent = shadowOf(setting).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        TextView version = about.findViewById(R.id.about_version);
        // The version is read on a thread and shown through the screen's handler.
        for (int i = 0; i < 100 && version.length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("V 1.0", version.getText().toString());
    }
}
