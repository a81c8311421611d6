/*
 * Screen metrics for 600-wide screens, scaled from the 480 by 800 design with seven columns, a
 * 35-unit top margin and explicit bottom bar dimensions that other layouts leave as WRAP_CONTENT.
 */
package milero.layout;

public class MediumScreenLayout extends ScreenLayout{
    public MediumScreenLayout(int width, int height){
       // width ends up as the shorter side, height as the longer one
       if(width > height) {
        int t = height;
        height = width;
        width = t;
       }
        // forScreen passes 1024 as the height for any 976 to 1024, giving scaleX 1.25 and scaleY
        // 1.28, so scale is 1.25 and the bottom bar is 375 by 100.
        scaleX = width * 1.0f / 480;
        scaleY = height * 1.0f / 800;
        
        if (scaleX < scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }
    
        gridWidth = (int) (247 * scaleX);
        gridHeight= (int) (330 * scaleY);

        thumbWidth = (int) (175 * scaleX);
        thumbHeight = (int) (90 * scaleY);
        iconWidth = (int) (240 * scaleX);
        iconHeight = (int) (400 * scaleY);
        menuWidth = (int) (313 * scale);
        menuHeight = (int) (272 * scale);
        columnCount = 7;
        bottomBarWidth = (int) (300 * scale);
        bottomBarHeight = (int) (80 * scale);
        marginTop = (int)(35 * scaleY);
        marginLeft = (int)(120 *scaleX);
        buttonSize = (int)(60 * scale);
        buttonHeight = (int)(60 * scale);
        smallPadding = (int)(10 * scale);
        tinyPadding = (int)(5 * scale);
        
        titleOffset = (int) (80 * scaleY);
        footerHeight = (int) (40 * scaleY);
        
    }
}
