/*
 * Shows a ConfirmDialog twice on one Robolectric activity and checks that the positive and the
 * negative button each pass the listener their own code and close the dialog.
 */
package milero.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import milero.hd.R;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    /**
     * Holds every choice the listener receives, in order. Both shows share this list, so it is
     * cleared between them and get(0) always reads the latest click.
     */
    private final List<Integer> choices = new ArrayList<>();

    private ConfirmDialog shown(Activity activity) {
        ConfirmDialog dialog = new ConfirmDialog(activity, R.style.DialogStyle);
        dialog.setMessage("Delete?");
        dialog.setListener(choices::add);
        dialog.show();
        return dialog;
    }

    @Test
    public void buttonsReachListenerAndDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmDialog dialog = shown(activity);
        dialog.findViewById(R.id.button_positive).performClick();
        // Running the main looper lets anything the click posted finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        assertEquals(-1, (int) choices.get(0));

        choices.clear();
        dialog = shown(activity);
        dialog.findViewById(R.id.button_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(-2, (int) choices.get(0));
    }
}
