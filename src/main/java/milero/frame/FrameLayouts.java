package milero.frame;

public class FrameLayouts {
    /**
     * How many layout variants each image count has, indexed like createLayout. Entry 0 has no
     * layout.
     */
    public static final int variantCounts[] = {
        0,
        1, 
        5, 
        5, 
        5, 
        5, 
        5, 
        5, 
    };

    /**
     * Image counts 1 to 7 map to a layout, and any other count returns null.
     */
    public static CellLayout createLayout(int imageCount) {
        CellLayout layout = null;
        switch (imageCount) {
        case 1:
            layout = new InsetFrameLayout();
            break;
        case 2:
            layout = new TwoPanelLayout();
            break;
        case 3:
            layout = new ThreePanelLayout();
            break;
        case 4:
            layout = new FourPanelLayout();
            break;
        case 5:
        	 layout = new FiveCellLayout();
        	 break;
        case 6:
       	     layout = new SixCellLayout();
       	     break;
        case 7:
           	 layout = new SevenCellLayout();
           	 break;
        default:
            break;
        }
        return layout;
    }

}
