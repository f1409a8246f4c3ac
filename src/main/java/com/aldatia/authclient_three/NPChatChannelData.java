/*
 * Holds one chat channel's settings as a Serializable object, so it can travel inside a Bundle:
 * normal and pressed icon file names, a display name, and an optional branch title and tag. Any
 * field not set keeps the default shown below.
 */
package com.aldatia.authclient_three;

import android.widget.ImageView;

import java.io.Serializable;

public class NPChatChannelData implements Serializable {
	/**
	 * NPChatBuilder overwrites the icon names and the channel name with its arguments, so these
	 * defaults apply only to objects configured without it.
	 */
	private String iconFileName = "world";
	private String iconPressFileName = "world_2";
	private String channelName = "\u983b\u9053";
	private String branchName = "";
	private String branchTag = "";
	private ImageView iconImg = null;

	public ImageView getIconImg() {
		return iconImg;
	}

	public void setIconImg(ImageView iconImg) {
		this.iconImg = iconImg;
	}

	public void setIconFileName(String filename) {
		iconFileName = filename;
	}

	public void setIconPressFileName(String filename) {
		iconPressFileName = filename;
	}

	public void setChannelName(String name) {
		channelName = name;
	}

	public void setBranchName(String branch) {
		branchName = branch;
	}

	public void setBranchTag(String tag) {
		branchTag = tag;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public String getIconPressFileName() {
		return iconPressFileName;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getBranchTag() {
		return branchTag;
	}
}
