/*
 * Holds the logo, name and description views of one PopularizeAdapter row, kept as the row's tag.
 */
package milero.activity;

import android.widget.ImageView;
import android.widget.TextView;

class AppItemHolder
{
  TextView name;
  ImageView logo;
  TextView description;
}
