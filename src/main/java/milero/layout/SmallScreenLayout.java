/*
 * Screen metrics for widths up to 320, scaling grid, thumbnail, icon and margin sizes from a 320
 * by 480 design, while menu, button, padding, title and footer sizes still use the 480 by 800
 * factors.
 */
package milero.layout;

public class SmallScreenLayout extends ScreenLayout{
    public SmallScreenLayout(int width, int height){
        // width ends up as the shorter side, height as the longer one
        if(width > height) {
            int t = height;
            height = width;
            width = t;
        }
        scaleX = width * 1.0f / 480;
        scaleY = height * 1.0f / 800;
        
        // E.g. 240 by 320 gives wXScale 0.75 and hYScale about 0.667, so gridWidth is 120 and
        // gridHeight 140.
        float wXScale = width * 1.0f / 320;
        float hYScale = height * 1.0f / 480;
        if (scaleX < scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }
        
        gridWidth = (int) (160 * wXScale);
        gridHeight = (int) (210 * hYScale);
        
        thumbWidth = (int) (110 * wXScale);
        thumbHeight = (int) (50 * hYScale);
        iconWidth = (int) (160 * wXScale);
        iconHeight = (int) (240 * hYScale);
        menuWidth = (int) (313 * scale);
        menuHeight = (int) (272 * scale);
        columnCount = 7;
        marginTop = (int)(30 * hYScale);
        marginLeft = (int)(70 * wXScale);
        buttonSize = (int)(60 * scale);
        buttonHeight = (int)(60 * scale);
        smallPadding = (int)(10 * scale);
        tinyPadding = (int)(5 * scale);
        
        titleOffset = (int) (80 * scaleY);
        footerHeight = (int) (40 * scaleY);
        
    }
}
