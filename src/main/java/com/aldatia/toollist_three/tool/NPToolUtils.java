package com.aldatia.toollist_three.tool;

import android.content.Context;

import com.aldatia.auth.util.NPUtil;

/** The tool list's resource helpers: drawables looked up by name. */
public class NPToolUtils {

	public static int getIDFromDrawable(Context context, String name) {
		return NPUtil.getIDFromDrawable(context, name);
	}
}
