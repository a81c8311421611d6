/*
 * Builds, once per preset, two item views: one for a ListView and one for a GridView. Both lists
 * share this adapter, and a view can sit in only one parent, so each list gets its own set.
 * getView hands back those prebuilt views rather than recycling convertView. It sizes each view
 * for the asking list and reads the visible range, selection and mirroring from the owning layout.
 * Thumbnails are decoded lazily, only for positions in the visible range, and cached until
 * releaseResources frees them along with the two overlay bitmaps.
 */
package milero.capture;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;

import com.garnobex.EffectPresets;
import com.util.BitmapUtils;
import com.braridor.EffectItemView;

class EffectAdapter extends BaseAdapter {
	private Bitmap normalBackground = null;
	private Bitmap touchBackground = null;
	final EffectChooseLayout layout;
	private int count = 0;
	/**
	 * Both arrays are indexed by displayed position and hold count entries, so getView and
	 * releaseResources can walk them with the same index.
	 */
	private EffectItemView[] listItems;
	private EffectItemView[] gridItems;
	/**
	 * Lazily filled cache indexed by preset index after mirroring; a null entry means the
	 * thumbnail has not been decoded yet.
	 */
	private Bitmap[] thumbnails;

	public EffectAdapter(EffectChooseLayout instance) {
		super();
		this.layout = instance;
		BitmapUtils.recycleBitmap(normalBackground);
		BitmapUtils.recycleBitmap(touchBackground);
		normalBackground = layout.loadBitmap("effect/effect_normal.png");
		touchBackground = layout.loadBitmap("effect/effect_touch.png");

		count = EffectPresets.getPresetCount();
		listItems = new EffectItemView[count];
		gridItems = new EffectItemView[count];
		thumbnails = new Bitmap[count];

		// Each view starts with only its preset name and the normal overlay; thumbnails, the
		// selection frame and the id tag are added later by getView.
		for (int i = 0; i < count; i++) {
			listItems[i] = new EffectItemView(layout.captureActivity);
			gridItems[i] = new EffectItemView(layout.captureActivity);
			listItems[i].setGravity(Gravity.BOTTOM);
			gridItems[i].setGravity(Gravity.BOTTOM);
			int text = EffectPresets.getPresetNameRes(i);
			listItems[i].setText(text);
			gridItems[i].setText(text);
			listItems[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
					layout.textSize);
			gridItems[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
					layout.textSize);
			listItems[i].setTextColor(Color.WHITE);
			gridItems[i].setTextColor(Color.WHITE);
			listItems[i].setOverlayBitmap(normalBackground);
			gridItems[i].setOverlayBitmap(normalBackground);
		}
	}

	/**
	 * Clears the views' references before recycling each thumbnail. Nulling the entries makes
	 * getView decode a thumbnail again if it is asked for one.
	 */
	public void releaseResources() {
		for (int i = 0; i < thumbnails.length; i++) {
			listItems[i].clearBitmaps();
			gridItems[i].clearBitmaps();
			BitmapUtils.recycleBitmap(thumbnails[i]);
			thumbnails[i] = null;
		}
		BitmapUtils.recycleBitmap(touchBackground);
		BitmapUtils.recycleBitmap(normalBackground);
		normalBackground = null;
		touchBackground = null;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EffectItemView itemView = null;
		// convertView is never reused: a position inside the arrays always returns its prebuilt
		// view, and any other position returns convertView unchanged.
		if (position < listItems.length) {
			// List rows use itemHeight as width and itemWidth as height, the transpose of the grid
			// cells, matching the list width that EffectChooseLayout sets to itemHeight.
			if (parent instanceof ListView) {
				itemView = listItems[position];
				itemView.setWidth(layout.itemHeight);
				itemView.setHeight(layout.itemWidth);
				itemView.setLayoutParams(new AbsListView.LayoutParams(
						layout.itemHeight, layout.itemWidth));
			} else if (parent instanceof GridView) {
				itemView = gridItems[position];
				itemView.setWidth(layout.itemWidth);
				itemView.setHeight(layout.itemHeight);
				itemView.setLayoutParams(new AbsListView.LayoutParams(
						layout.itemWidth, layout.itemHeight));
			}
			itemView.setRotation(layout.orientation);
			itemView.setPadding(layout.itemPadding, layout.itemPadding,
					layout.itemPadding, layout.itemPadding);
			// Only positions in the layout's visible range get a thumbnail, frame and tag; with
			// firstVisible 2 and visibleCount 6 that is positions 2 through 7, and other views
			// keep whatever they showed before.
			if (position >= layout.firstVisible
					&& position < (layout.firstVisible + layout.visibleCount)) {
				// Selection is tested against the displayed position, before it is mirrored below.
				boolean selected = (layout.selectedPosition == position);
				if (layout.mirrored) {
					// When mirrored, the preset order is reversed; with 10 presets, displayed
					// position 2 shows preset 7, while the view itself still comes from index 2.
					position = getCount() - 1 - position;
				}
				Bitmap thumbnail = thumbnails[position];
				if (thumbnail == null) {
					String filename = "effect" + File.separator
							+ EffectPresets.getPresetFile(position);
					thumbnail = layout.loadScaledBitmap(filename);
					thumbnails[position] = thumbnail;
				}
				itemView.setText(EffectPresets.getPresetNameRes(position));
				itemView.setBackgroundBitmap(thumbnail);
				itemView.setOverlayBitmap(normalBackground);
				itemView.setFrameBitmap(selected ? touchBackground : null);
				// The preset id stored here is what EffectItemClickListener reads back from the
				// clicked view.
				itemView.setTag(Integer.valueOf(EffectPresets.getPresetId(position)));
			}
			convertView = itemView;
		}
		return convertView;
	}
}
