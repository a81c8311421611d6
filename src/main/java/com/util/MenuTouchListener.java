/*
 * Closes the owning MenuPopup whenever a touch reaches the menu view. It then returns false so the
 * view's own touch handling still runs.
 */
package com.util;

import android.view.MotionEvent;
import android.view.View;

class MenuTouchListener
    implements android.view.View.OnTouchListener
{

    final MenuPopup owner;

    MenuTouchListener(MenuPopup menupopup)
    {
        owner = menupopup;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        if(owner.popup.isShowing())
            owner.popup.dismiss();
        return false;
    }
}
