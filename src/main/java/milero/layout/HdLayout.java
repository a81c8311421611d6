/*
 * Screen metrics that forScreen picks for 720 by 1280 screens, scaled from the 480 by 800 design
 * in the same way as the default layout but with seven columns, a 400-unit icon height and a
 * 40-unit top margin.
 */
package milero.layout;

public class HdLayout extends ScreenLayout{
public HdLayout(int width, int height){
    // width ends up as the shorter side, height as the longer one
    if(width > height) {
        int t = height;
        height = width;
        width = t;
    }
    // At 720 by 1280 the factors are 1.5 and 1.6, so scale is 1.5, buttonSize 90 and gridHeight
    // (int)(330 * 1.6) = 528.
    scaleX = width * 1.0f / 480;
       scaleY = height * 1.0f / 800;
       if (scaleX < scaleY) {
           scale = scaleX;
       } else {
           scale = scaleY;
       }
       
        gridWidth = (int) (247 * scaleX);
        gridHeight = (int) (330 * scaleY);
        
        thumbWidth = (int) (175 * scaleX);
        thumbHeight = (int) (90 * scaleY);
        iconWidth = (int) (240 * scaleX);
        iconHeight = (int) (400 * scaleY);
        menuWidth = (int) (313 * scale);
        menuHeight = (int) (272 * scale);
        columnCount = 7;
        marginTop = (int)(40 * scaleY);
        marginLeft = (int)(110 * scaleX);
        buttonSize = (int)(60 * scale);
        buttonHeight = (int)(60 * scale);
        smallPadding = (int)(10 * scale);
        tinyPadding = (int)(5 * scale);
        
        titleOffset = (int) (80 * scaleY);
        footerHeight = (int) (40 * scaleY);
        
    }
}
