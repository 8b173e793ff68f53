/*
 * Lifecycle and key-handling contract for banner ad systems, which report through an
 * SBCAdEventListener.
 */
package com.zenletro.sbcads;

import android.view.KeyEvent;

public interface SBCAdSystem {
	public void setEventListener(SBCAdEventListener aEventListener);
	
	public void pause();

	public void resume();
	
	public void start();
	
	public void stop();
	
	public boolean keyDown(int aKeyCode, KeyEvent aEvent);

	public void destroy();
}
