/*
 * Lists apps from PopularizeActivity's static logo, name and description resource arrays, one row
 * per index, and reuses rows through an AppItemHolder tag. The row count is the length of
 * directUrls or marketUrls, chosen by useChineseLinks, so each resource array needs at least that
 * many entries.
 */
package milero.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import milero.hd.R;

class PopularizeAdapter extends BaseAdapter
{
  final PopularizeActivity activity;

  PopularizeAdapter(PopularizeActivity activity)
  {
    this.activity = activity;
  }

  public int getCount()
  {
    return this.activity.useChineseLinks ? PopularizeActivity.directUrls.length : PopularizeActivity.marketUrls.length;
  }

  public Object getItem(int position)
  {
    // Returns the name resource id, boxed as an Integer.
    return PopularizeActivity.nameResIds[position];
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    AppItemHolder holder;
    if (convertView == null)
    {
      holder = new AppItemHolder();
      convertView = LayoutInflater.from(this.activity).inflate(R.layout.item_popularize, null);
      holder.logo = ((ImageView)convertView.findViewById(R.id.app_logo));
      holder.name = ((TextView)convertView.findViewById(R.id.app_name));
      holder.description = ((TextView)convertView.findViewById(R.id.app_description));
      convertView.setTag(holder);
    }
    else
    {
      holder = (AppItemHolder)convertView.getTag();
    }
    holder.logo.setImageResource(PopularizeActivity.logoResIds[position]);
    holder.name.setText(PopularizeActivity.nameResIds[position]);
    holder.description.setText(PopularizeActivity.descResIds[position]);
    return convertView;
  }
}
