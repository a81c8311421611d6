/*
 * Runnable that deletes the entries directly inside one directory, on whichever thread runs it,
 * through FileUtils.clearDirectory.
 */
package com.util;

class DeleteDirTask implements Runnable {

	private final String path;
	
	DeleteDirTask(String path) {
		this.path = path;
	}
	
	@Override
	public void run() {
		FileUtils.clearDirectory(this.path);
	}

}
