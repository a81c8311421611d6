package com.util;

import android.view.KeyEvent;
import android.view.View;

/**
 * Closes the popup on the menu or back key.
 */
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
        // 82 is KEYCODE_MENU; 4 is KEYCODE_BACK.
        if(keyCode == 82 || keyCode == 4)
            if(owner.popup.isShowing())
                owner.popup.dismiss();
        // Not consumed, so the key still reaches other handlers.
        return false;
    }
}
