/*
 * Calls follow on the given share platform on its own thread.
 */
package milero.activity;

import milero.share.net.SharePlatform;

class OauthThread extends Thread {
	
	final SnsSharePicker owner;
	private final SharePlatform sns;

	OauthThread(SnsSharePicker owner, SharePlatform sns) {
		this.owner = owner;
		this.sns = sns;
	}

	@Override
	public void run() {
		sns.follow();
	}
}
