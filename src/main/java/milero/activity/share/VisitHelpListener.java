/*
 * Handles the choice in a dialog that offers help. The positive button opens a fixed help address
 * with an ACTION_VIEW intent, so whichever app handles that address shows it. Any other choice
 * does nothing.
 */
package milero.activity.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import milero.dialog.ChoiceListener;

class VisitHelpListener implements ChoiceListener {
    final ShareActivity activity;

    VisitHelpListener(ShareActivity shareActivity) {
        activity = shareActivity;
    }

    public void onChoice(int i) {
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                Uri uri = Uri.parse("http://hk.qq.com/r/288");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
                break;
        }
    }
}
