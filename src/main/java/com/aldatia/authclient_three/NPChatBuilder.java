/*
 * Collects chat settings into a Bundle. The constructor stores role, server, bar title, info flag
 * and message count under fixed keys. Up to three channels are held as NPChatChannelData. Each
 * branch setter edits a channel that already exists, so setFirstChannel must come before
 * setFirstChannelBranch, and likewise for the others. getChatBundle then adds the channels that
 * were set as Serializable values and hands back the Bundle.
 */
package com.aldatia.authclient_three;

import android.os.Bundle;
import android.util.Log;

public class NPChatBuilder {
	private static final String TAG = "NPGameLog";
	private Bundle bundle = null;
	private NPChatChannelData firstData = null;
	private NPChatChannelData secondData = null;
	private NPChatChannelData thirdData = null;

	public NPChatBuilder(String serverID, String roleName, String infoTitle,
			boolean isShowInfo, int msgSize) {
		bundle = null;
		bundle = new Bundle();

		bundle.putString("RoleName", roleName);
		bundle.putString("ServerID", serverID);
		bundle.putString("ChatBarTitle", infoTitle);
		bundle.putBoolean("ShowChatBarInfo", isShowInfo);
		bundle.putInt("DisplayMessageCount", msgSize);
	}

	/**
	 * Calling this again replaces the channel with a new object, which discards any branch set on
	 * the earlier one.
	 */
	public NPChatBuilder setFirstChannel(String iconName,
			String pressIconName, String channelName) {
		firstData = null;
		firstData = new NPChatChannelData();
		firstData.setChannelName(channelName);
		firstData.setIconFileName(iconName);
		firstData.setIconPressFileName(pressIconName);
		return this;
	}

	public NPChatBuilder setSecondChannel(String iconName,
			String pressIconName, String channelName) {
		secondData = null;
		secondData = new NPChatChannelData();
		secondData.setChannelName(channelName);
		secondData.setIconFileName(iconName);
		secondData.setIconPressFileName(pressIconName);
		return this;
	}

	public NPChatBuilder setThirdChannel(String iconName,
			String pressIconName, String channelName) {
		thirdData = null;
		thirdData = new NPChatChannelData();
		thirdData.setChannelName(channelName);
		thirdData.setIconFileName(iconName);
		thirdData.setIconPressFileName(pressIconName);
		return this;
	}

	/**
	 * If the channel was never set, this only logs an error, changes nothing and still returns
	 * this for chaining.
	 */
	public NPChatBuilder setFirstChannelBranch(String title,
			String tag) {
		if (firstData != null) {
			firstData.setBranchName(title);
			firstData.setBranchTag(tag);
		} else {
			Log.e(TAG, "Not init FirstChannel");
		}
		return this;
	}

	public NPChatBuilder setSecondChannelBranch(String title,
			String tag) {
		if (secondData != null) {
			secondData.setBranchName(title);
			secondData.setBranchTag(tag);
		} else {
			Log.e(TAG, "Not init SecondChannel");
		}
		return this;
	}

	public NPChatBuilder setThirdChannelBranch(String title,
			String tag) {
		if (thirdData != null) {
			thirdData.setBranchName(title);
			thirdData.setBranchTag(tag);
		} else {
			Log.e(TAG, "Not init ThirdChannel");
		}
		return this;
	}

	/**
	 * The constructor always creates the bundle, so it is not null here. Channels that were never
	 * set are simply absent, so readers must handle missing keys. Each call writes into the same
	 * Bundle and returns that same instance.
	 */
	protected Bundle getChatBundle() {
		if (bundle != null) {
			if (firstData != null) {
				bundle.putSerializable("FirstChannelData", firstData);
			}
			if (secondData != null) {
				bundle.putSerializable("SecondChannelData", secondData);
			}
			if (thirdData != null) {
				bundle.putSerializable("ThirdChannelData", thirdData);
			}
		}

		return bundle;
	}
}
