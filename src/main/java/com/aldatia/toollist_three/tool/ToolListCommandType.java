/*
 * Lists seventeen tool commands, each holding an int code equal to its declaration position, 0
 * through 16, which getIntValue returns.
 */
package com.aldatia.toollist_three.tool;

public enum ToolListCommandType {
	GetToollistBanner(0),
	GetAnnouncementListMainPage(1),
	GetAnnouncementListSecondPage(2),
	GetWebAccountLogin(3),
	GetCustomerServicePage(4),
	GetMemberListItemTitle(5),
	QRCodeLogin(6),
	GameToolsVVIPMainTitle(7),
	GetVIPMemberQualifications(8),
	GameToolsVVIPNewDiscountInfo(9),
	GetVIPGiftListInfo(10),
	VIPStoreLink(11),
	CSQuestionType(12),
	GetCustomerServicesInfo(13),
	CSUploadPicture(14),
	CheckBinded(15),
	FastLogin(16);
	
	/**
	 * Set once per constant by the constructor and never changed.
	 */
	private final int ToolTypevalue;
	
	private ToolListCommandType(int value){ ToolTypevalue = value; }
	
	public int getIntValue(){ return ToolTypevalue; }
}
