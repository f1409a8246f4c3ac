package com.aldatia.auth.util;

import com.aldatia.toollist_three.tool.OnToollistVIPListener;

public class NPGameInfo {

	public static OnToollistVIPListener toollistVIPListener;
}
