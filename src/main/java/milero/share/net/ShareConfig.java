/*
 * Global holder with no code of its own: both arrays are null until first assigned, so anything
 * that reads them before then gets null.
 */
package milero.share.net;

/**
 * The share platforms as the app lists them, filled from resources at start and on a locale
 * change: snsKeys holds each platform's key (R.array.sns_names), snsLabels its
 * label (R.array.sns_viewNames), in the same order.
 */
public class ShareConfig {

	public static String[] snsKeys;

	public static String[] snsLabels;
}
