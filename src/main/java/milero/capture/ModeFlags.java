package milero.capture;

class ModeFlags {

	/**
	 * Static and shared package-wide. Both start false.
	 */
	static boolean flagA = false;
	static boolean flagB = false;
}
