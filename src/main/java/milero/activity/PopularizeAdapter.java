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

  PopularizeAdapter(PopularizeActivity paramPopularizeActivity)
  {
    this.activity = paramPopularizeActivity;
  }

  /**
   * The count comes from directUrls or marketUrls depending on useChineseLinks. The logo, name and
   * description arrays are read at the same positions, so each must be at least that long.
   */
  public int getCount()
  {
    return this.activity.useChineseLinks ? PopularizeActivity.directUrls.length : PopularizeActivity.marketUrls.length;
  }

  public Object getItem(int paramInt)
  {
    return PopularizeActivity.nameResIds[paramInt];
  }

  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    AppItemHolder holder;
    if (paramView == null)
    {
      holder = new AppItemHolder();
      // A row is inflated only once, and its children are cached in its tag.
      paramView = LayoutInflater.from(this.activity).inflate(R.layout.item_popularize, null);
      holder.logo = ((ImageView)paramView.findViewById(R.id.app_logo));
      holder.name = ((TextView)paramView.findViewById(R.id.app_name));
      holder.description = ((TextView)paramView.findViewById(R.id.app_description));
      paramView.setTag(holder);
    }
    else
    {
      holder = (AppItemHolder)paramView.getTag();
    }
    holder.logo.setImageResource(PopularizeActivity.logoResIds[paramInt]);
    holder.name.setText(PopularizeActivity.nameResIds[paramInt]);
    holder.description.setText(PopularizeActivity.descResIds[paramInt]);
    return paramView;
  }
}
