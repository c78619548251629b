/*
 * Callback interface with four methods (like, comments, attend, share), each receiving a
 * ControlBar as the sender.
 */
package net.torlenix.geometriaru2;

import net.torlenix.geometriaru2.views.ControlBar;

public interface ControlBarHandler
{
	public void onLike(ControlBar sender);
	public void onComments(ControlBar sender);
	public void onAttend(ControlBar sender);
	public void onShare(ControlBar sender);
}
