/*
 * Holds the pixel sizes the screens are laid out with and picks a subclass from the raw display
 * size. Any field a subclass does not set keeps its default: WRAP_CONTENT for the bottom bar,
 * button, title and footer sizes, 5 for snapStep and 0 for the rest.
 */
package milero.layout;

import android.widget.RelativeLayout;

public abstract class ScreenLayout
{
    public int gridWidth, gridHeight;
    public int thumbWidth, thumbHeight;
    public int iconWidth, iconHeight;
    public float scaleX, scaleY, scale;
    public int menuWidth;
    public int menuHeight;
    public int columnCount;
    public int bottomBarWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
    public int bottomBarHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
    public int buttonSize = RelativeLayout.LayoutParams.WRAP_CONTENT;
    public int buttonHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
    public int marginTop, marginLeft;
    public int smallPadding, tinyPadding;
    public int titleOffset = RelativeLayout.LayoutParams.WRAP_CONTENT;
    public int footerHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
    /** Degrees the home page wheel turns per animation step while it snaps to an entry. */
    public int snapStep = 5;
    protected ScreenLayout(){
    }

    /**
     * Checks run in order on width and height exactly as passed, before any subclass swaps them,
     * so a landscape 960 by 640 misses the VGA case and falls through to the default.
     */
    public static ScreenLayout forScreen(int width, int height){
        if(width == 640 && height == 960){
            return new PortraitVgaLayout(width, height);
        }else if(width == 720 && height == 1280){
            return new HdLayout(width, height);
        }else if((width == 600) && (height > 960) && (height <= 1024)){
            // Heights from 976 to 1024 are passed on as 1024, while 961 to 975 go through
            // unchanged.
            if(height >= 960+16){
                return new MediumScreenLayout(width, 1024);
            }else{
                return new MediumScreenLayout(width, height);
            }
        }else if(width <= 320){
            return new SmallScreenLayout(width, height);
        }else if (height > 1200 && width == 800) {
            return new LargeScreenLayout(width, height);
        }
        
        return new DefaultScreenLayout(width, height);
    }
}
