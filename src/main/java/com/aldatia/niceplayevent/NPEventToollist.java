package com.aldatia.niceplayevent;

/**
 * Names of the tool list's own events; opening or closing the tool list sends the stacked events at once.
 */
public class NPEventToollist {
	public static final String EVENT_NAME_TOOLLIST_OPEN = "EventToollistOpen";
	public static final String EVENT_NAME_TOOLLIST_CLOSE = "EventToollistClose";
}
