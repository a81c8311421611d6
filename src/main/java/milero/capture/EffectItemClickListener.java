/*
 * Handles a tap on any effect item. A new position moves the selection and refreshes the adapter
 * so the frame highlight moves. A repeat tap instead posts a delayed frame message. In both cases
 * the preset id is read from the view's tag and applied.
 */
package milero.capture;

import android.view.View;
import android.widget.AdapterView;

class EffectItemClickListener implements AdapterView.OnItemClickListener {
	final EffectChooseLayout layout;
	EffectItemClickListener(EffectChooseLayout layout) {
		this.layout = layout;
	}
	@Override
	public void onItemClick(AdapterView< ? > adapterView, View view,
			int position, long id) {
		if (layout.selectedPosition != position) {
			layout.selectedPosition = position;
			layout.galleryList.setSelection(position);
			layout.effectAdapter.notifyDataSetChanged();
		} else {
			layout.postDelayedMessage(10);
		}
		// The tag is the Integer preset id set by EffectAdapter.getView for visible items.
		layout.selectedEffect = (Integer) view.getTag();
		layout.selectEffect(layout.selectedEffect);
	}
}
