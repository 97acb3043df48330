package com.jb.autoread;

/**
 * Callbacks arrive on the thread of the controller's handler, not the timer thread.
 */
public interface AutoReadListener {

	void onStart();

	public void onProgress(int progress);

	public void onStop();

	public void onPause();

	public void onResume();

	public void onSpeedChanged(boolean forward);
}
