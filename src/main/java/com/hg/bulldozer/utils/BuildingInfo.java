/*
 * Mutable holder for a building's integer x and y and its string key, defaulting to 0, 0 and
 * empty.
 */
package com.hg.bulldozer.utils;

public class BuildingInfo {

	private int x = 0;
	private int y = 0;
	private String key = "";

	public int getX() {

		return x;
	}

	public int getY() {

		return y;
	}

	public String getKey() {

		return key;
	}

	public void setX(int newVal) {

		this.x = newVal;
	}

	public void setY(int newVal) {

		this.y = newVal;
	}

	public void setKey(String newVal) {

		this.key = newVal;
	}
}
