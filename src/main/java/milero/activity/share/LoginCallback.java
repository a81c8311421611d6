/*
 * Reports the outcome of a login for the platform whose id is pltId.
 */
package milero.activity.share;

public interface LoginCallback {
	void onLoginResult(int pltId, boolean success);
}
