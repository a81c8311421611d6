/*
 * Screen metrics that forScreen picks for 800-wide screens taller than 1200; it logs the oriented
 * size, fixes the grid at 400 by 500 instead of scaling it, and sets bottom bar dimensions that
 * other layouts leave as WRAP_CONTENT.
 */
package milero.layout;

import android.util.Log;

public class LargeScreenLayout extends ScreenLayout{
    public LargeScreenLayout(int width, int height){
       // width ends up as the shorter side, height as the longer one
       if(width > height) {
        int t = height;
        height = width;
        width = t;
        }
       // Logged after the swap, so the first value is the shorter side and the second the longer.
       Log.v("Homepage ","displayW  " + width);
       Log.v("Homepage  ","displayH  " + height);
        scaleX = width * 1.0f / 480;
        scaleY = height * 1.0f / 800;
        if (scaleX < scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }
    
        // The grid size is fixed and does not follow the screen scale.
        gridWidth = 400;
        gridHeight= 500;

        thumbWidth = (int) (175 * scaleX);
        thumbHeight = (int) (90 * scaleY);
        iconWidth = (int) (240 * scaleX);
        iconHeight = (int) (400 * scaleY);
        menuWidth = (int) (313 * scale);
        menuHeight = (int) (272 * scale);
        columnCount = 7;
        bottomBarWidth = (int) (300 * scale);
        bottomBarHeight = (int) (80 * scale);
        marginTop = (int)(30 * scaleY);
        marginLeft = (int)(120 *scaleX);
        buttonSize = (int)(60 * scale);
        buttonHeight = (int)(60 * scale);
        smallPadding = (int)(10 * scale);
        tinyPadding = (int)(5 * scale);
        
        titleOffset = (int) (80 * scaleY);
        footerHeight = (int) (40 * scaleY);
        
    }
}
