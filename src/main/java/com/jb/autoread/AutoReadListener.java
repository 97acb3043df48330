/*
 * Callbacks that AutoReadController delivers on its Handler's thread for start, progress, end of
 * cycle, pause and screen-light changes.
 */
package com.jb.autoread;

public interface AutoReadListener {

	void onAutoReadTick();

	public void onAutoReadProgress(int progress);

	public void onLightChanged();

	public void onLightRestored();

	public void onAutoReadPause();

	public void onAutoReadStart(boolean forward);
}
