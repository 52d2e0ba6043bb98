/*
 * Stand-in for the wheel picker library's adapter (com.wheel), written for this project from
 * MyDialog's calls: it holds the items that a WheelView shows.
 */
package com.wheel;

public class StrericWheelAdapter {
	final String[] items;

	public StrericWheelAdapter(String[] items) {
		this.items = items;
	}
}
