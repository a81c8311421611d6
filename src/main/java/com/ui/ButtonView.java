/*
 * Adds nothing to LinearLayout; its two-argument constructor lets layout XML inflate it by class
 * name.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A clickable row of the settings screen, holding the row's label and controls.
 */
public class ButtonView extends LinearLayout {

	public ButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
