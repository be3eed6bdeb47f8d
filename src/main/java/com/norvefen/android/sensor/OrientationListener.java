/*
 * Callbacks for four which-side-up events and for changed azimuth, pitch and roll angles.
 */
package com.norvefen.android.sensor;

public interface OrientationListener {
	public void onLeftUp();
	public void onRightUp();
	public void onBottomUp();
	public void onTopUp();
	public void onOrientationChanged(float azimuth, float pitch,float roll);
}
