/*
 * Stand-in for the wheel picker library's listener (com.wheel), written for this project from
 * MyDialog's calls.
 */
package com.wheel;

public interface OnWheelChangedListener {
	/**
	 * The current item moved from index oldValue to index newValue.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
