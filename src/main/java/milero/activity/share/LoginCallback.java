package milero.activity.share;

/**
 * pltId is the id SharePlatform.getById resolves; success false means login failed.
 */
public abstract interface LoginCallback {
	public abstract void onLoginResult(int pltId, boolean success);
}
