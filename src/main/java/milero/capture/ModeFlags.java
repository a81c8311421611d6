/*
 * Package-private static flags, both false at start, readable and writable from anywhere in the
 * package.
 */
package milero.capture;

class ModeFlags {

	static boolean prepareOnShow = false;
	static boolean flagB = false;
}
