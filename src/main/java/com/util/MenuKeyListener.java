/*
 * Closes the owning MenuPopup's window when the menu or back key reaches its content view.
 * Returning false leaves the key event unconsumed for other handlers.
 */
package com.util;

import android.view.KeyEvent;
import android.view.View;

class MenuKeyListener
    implements android.view.View.OnKeyListener
{

    final MenuPopup owner;

    MenuKeyListener(MenuPopup menupopup)
    {
        owner = menupopup;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
            if(owner.popup.isShowing())
                owner.popup.dismiss();
        return false;
    }
}
