/*
 * Shows a full-width popup menu at the bottom of the window, with upload, settings and exit
 * entries. initView builds it once in the constructor. togglePopup shows or hides it against a
 * given view, and onClick acts on an entry and then closes the window. MenuTouchListener and
 * MenuKeyListener use the package-private popup field to close it on touches and on the menu or
 * back key.
 */
package com.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import milero.activity.ActivityStack;
import milero.activity.SettingActivity;
import milero.activity.share.UploadManager;
import milero.hd.R;

public class MenuPopup
    implements android.view.View.OnClickListener
{

    private Activity activity;
    private View contentView;
    private View menuView;
    /**
     * Package-private so the touch and key listeners in this package can dismiss it.
     */
    PopupWindow popup;

    public MenuPopup(Activity activity)
    {
        this.activity = activity;
        initView();
    }

    private void initView()
    {
        menuView = View.inflate(activity, R.layout.menu, null);
        menuView.setOnTouchListener(new MenuTouchListener(this));
        menuView.findViewById(R.id.menu_upload).setOnClickListener(this);
        menuView.findViewById(R.id.menu_setting).setOnClickListener(this);
        menuView.findViewById(R.id.menu_exit).setOnClickListener(this);
        popup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the popup receive the key events that MenuKeyListener handles. With outside
        // touches enabled, a tap outside the window dismisses it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setAnimationStyle(R.style.menu_anim_portrait);
        contentView = menuView.findViewById(R.id.layout_content);
        contentView.setOnKeyListener(new MenuKeyListener(this));
    }

    public void dismiss()
    {
        if(popup.isShowing())
            popup.dismiss();
    }

    public void onCreateMenu(Menu menu)
    {
        menu.add("menu");
    }

    /**
     * Always returns false.
     */
    public boolean togglePopup(int featureId, Menu menu, View view)
    {
        if(popup.isShowing())
            popup.dismiss();
        else
            popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        return false;
    }

    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.menu_upload:
            Intent upload = new Intent(activity, UploadManager.class);
            activity.startActivity(upload);
            break;

        case R.id.menu_setting:
            Intent gotoSetting = new Intent(activity, SettingActivity.class);
            activity.startActivity(gotoSetting);
            break;

        case R.id.menu_exit:
            ActivityStack.exitApp(activity);
            break;
        }
        // Runs after every click, so the menu closes even when an entry starts another activity.
        if(popup.isShowing())
            popup.dismiss();
    }
}
