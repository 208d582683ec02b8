/*
 * Lets carousel items react when they gain or lose focus.
 */
package com.hg.bulldozer.utils;

public interface CCFocusProtocol {

	public void onFocusChanged(boolean focused);

	public boolean hasFocus();

}
