/*
 * Lists five VIP page types, each tied to an int code from 0 to 4 that getValue returns and
 * valueOf(int) maps back to the constant.
 */
package com.aldatia.toollist_three.tool;

public enum NPToolListVIPType {
	VIP_MAIN_PAGE(0),
	VIP_BINDING(1),
	VIP_NEWS(2),
	VIP_SERIAL_NUMBER(3),
	VIP_STORE(4);
	private int value;
	
	private NPToolListVIPType(int value) { this.value = value; }
	
	public int getValue(){ return this.value; }
	
	/**
	 * Overloads the built-in valueOf(String); any code outside 0 to 4, such as 5, gives null.
	 */
	public static NPToolListVIPType valueOf(int value){
		
		NPToolListVIPType civTypeObj = null;

		switch (value) {
		case 0:
			civTypeObj = VIP_MAIN_PAGE;
			break;
		case 1:
			civTypeObj = VIP_BINDING;
			break;
		case 2:
			civTypeObj = VIP_NEWS;
			break;
		case 3:
			civTypeObj = VIP_SERIAL_NUMBER;
			break;
		case 4:
			civTypeObj = VIP_STORE;
			break;
		}
		return civTypeObj;
	}
}
