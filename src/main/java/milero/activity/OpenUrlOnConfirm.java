/*
 * When the choice is -1, opens a fixed web address with an ACTION_VIEW intent started from the
 * settings activity.
 */
package milero.activity;

import android.content.Intent;
import android.net.Uri;

import milero.dialog.ChoiceListener;

class OpenUrlOnConfirm implements ChoiceListener {
	
	final SnsSharePicker owner;

	OpenUrlOnConfirm(SnsSharePicker owner) {
		this.owner = owner;
	}

	@Override
	public void onChoice(int choice) {
		if (choice == -1) {
			
			Uri uri = Uri.parse("http://hk.qq.com/r/288");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			owner.activity.startActivity(it);
			
		}	
	}

}
