/*
 * Holds three public constant integer arrays, of seven, eleven and one entries, grouped by name.
 */
package milero.hd;

public final class ShareIconIds {
    public static final int[] snsNameAttrs = { 
    	2130771969,
    	2130771970,
    	2130771971,
    	2130771972,
    	2130771973,
    	2130771974,
    	2130771975
    };
    
    public static final int[] snsViewAttrs = { 
    	2130771976,
		2130771977,
		2130771978,
		2130771979,
		2130771980,
		2130771981,
		2130771982,
		2130771983,
		2130771984,
		2130771985,
		2130771986
    };
    
    public static final int[] defaultAttrs = {
        2130771968
    };
}
