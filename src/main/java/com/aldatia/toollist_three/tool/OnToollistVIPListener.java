/*
 * Callback that receives a result code and an accompanying message string.
 */
package com.aldatia.toollist_three.tool;

public interface OnToollistVIPListener {
	public void onEvent(int bkCode, String bkAboutCode);
}
