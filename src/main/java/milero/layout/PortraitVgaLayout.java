/*
 * Screen metrics that forScreen picks for 640 by 960 screens, with a fixed 320 by 390 grid, six
 * columns and a 50-unit top margin, while other sizes are scaled from the 480 by 800 design.
 */
package milero.layout;

public class PortraitVgaLayout extends ScreenLayout{
public PortraitVgaLayout(int width, int height){
    // width ends up as the shorter side, height as the longer one
    if(width > height) {
        int t = height;
        height = width;
        width = t;
    }
    // At 640 by 960 scaleX is about 1.333 and scaleY is 1.2, so scale is 1.2 and buttonSize
    // becomes 72.
    scaleX = width * 1.0f / 480;
    scaleY = height * 1.0f / 800;
    if (scaleX < scaleY) {
        scale = scaleX;
    } else {
        scale = scaleY;
    }

        gridWidth = 320;
        gridHeight = 390;
        thumbWidth = (int) (175 * scaleX);
        thumbHeight = (int) (90 * scaleY);
        iconWidth = (int) (240 * scaleX);
        iconHeight = (int) (400 * scaleY);
        menuWidth = (int) (313 * scale);
        menuHeight = (int) (272 * scale);
        columnCount = 6;
        marginTop = (int)(50 * scaleY);
        marginLeft = (int)(110 * scaleX);
        buttonSize = (int)(60 * scale);
        buttonHeight = (int)(60 * scale);
        smallPadding = (int)(10 * scale);
        tinyPadding = (int)(5 * scale);
        
        titleOffset = (int) (80 * scaleY);
        footerHeight = (int) (40 * scaleY);
        
    }
}
