/*
 * Checks that the popularize screen's app list, and the link each entry opens, depend on the
 * default locale. The US locale gives four entries with market links, and the China locale gives
 * five with direct download links. The default locale belongs to the whole process, so finally
 * restores it and later tests are not affected.
 */
package milero.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import milero.hd.R;

@RunWith(RobolectricTestRunner.class)
public class PopularizeActivityTest {

    @Test
    public void listsTheAppsAndATapOpensTheLinkOfTheLocale() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // The screen as the home page's wheel starts it.
            ActivityController<PopularizeActivity> controller = Robolectric.buildActivity(PopularizeActivity.class).setup();
            PopularizeActivity more = controller.get();
            ListView list = more.findViewById(R.id.popularize_list);
            // Under Robolectric a ListView has no child rows until populateItems lays out its
            // adapter; getChildAt relies on this.
            shadowOf(list).populateItems();
            assertEquals(4, list.getChildCount());
            // Row 1 is checked by name, so the tap below can be tied to that entry.
            assertEquals("PowerGIF", ((TextView) list.getChildAt(1).findViewById(R.id.app_name)).getText());
            shadowOf(list).performItemClick(1);
            assertEquals("market://details?id=wshz.powergif", shadowOf(more).getNextStartedActivity().getDataString());

            // In zh-CN the list has a fifth app and direct links.
            Locale.setDefault(Locale.CHINA);
            // Pausing and resuming makes the screen read the new locale; the same ListView is then
            // populated again.
            controller.pause().resume();
            shadowOf(list).populateItems();
            assertEquals(5, list.getChildCount());
            shadowOf(list).performItemClick(3);
            assertEquals("http://dl.dc.ijinshan.com/tg/kBatteryDoctor_2.8.2_95000034_95000034.apk",
                    shadowOf(more).getNextStartedActivity().getDataString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
