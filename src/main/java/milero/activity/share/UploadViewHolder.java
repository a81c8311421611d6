/*
 * Holds the widgets of one upload row. They are found once when the row is inflated and kept as
 * the row's tag, so getView can reuse them.
 */
package milero.activity.share;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class UploadViewHolder {
    Button deleteButton;
    ImageView thumb;
    TextView nameView;
    TextView sizeView;
    TextView siteView;
    ProgressBar progressBar;
    ImageView indicator;
    Button retryButton;

    UploadViewHolder() {
    }
}
