package milero.frame;

public class FrameLayouts {
    /**
     * Indexed by the same id as createLayout. Entry 0 has no layout.
     */
    public static final int cellCounts[] = {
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
     * Ids 1 to 7 map to a layout, and any other id returns null.
     */
    public static CellLayout createLayout(int i) {
        CellLayout fL = null;
        switch (i) {
        case 1:
            fL = new InsetFrameLayout();
            break;
        case 2:
            fL = new TwoPanelLayout();
            break;
        case 3:
            fL = new ThreePanelLayout();
            break;
        case 4:
            fL = new FourPanelLayout();
            break;
        case 5:
        	 fL = new FiveCellLayout();
        	 break;
        case 6:
       	     fL = new SixCellLayout();
       	     break;
        case 7:
           	 fL = new SevenCellLayout();
           	 break;
        default:
            break;
        }
        return fL;
    }

}
