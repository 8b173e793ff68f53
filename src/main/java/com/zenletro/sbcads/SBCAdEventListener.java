package com.zenletro.sbcads;

/**
 * Callbacks a banner SBCAdSystem sends its owner. Each names the reporting system.
 */
public interface SBCAdEventListener {    
	public void onReceived(SBCAdSystem aAdSystem); // Ad was loaded and has been shown, e.g. animate the view in.
    public void onFailed(SBCAdSystem aAdSystem); // Ad has failed, we're waiting for the new one.
    public void onClick(SBCAdSystem aAdSystem); // Ad was clicked
}
