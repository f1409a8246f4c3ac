/*
 * Lists the VIP commands, each with an explicit integer code from 0 to 7 that follows declaration
 * order; getIntValue returns that code, not the ordinal.
 */
package com.aldatia.vip_three;

/** 只需要在這裡新增命令
 *  請按照順序依次新增命令
 **/
public enum NPVIPCommandType {
    VIPMemberQualifications(0),//VIP會員資格
    GameToolsGameBindVIP(1),//1遊戲綁定遊戲幫
    CheckBinded(2),//2新版檢查我的綁定
    CheckVerifyCode(3),//3新版檢查驗證碼
    BindPhoneAccount(4),//4新版綁定帳號
    FianlCheckBinded(5),//5-0再次檢查確定綁定帳號
    CommunicationBIND(6),//6總通訊接口
    GoldVIPQualifications(7);//7 黃金VIP會員

    private final int VIPTypevalue;
    NPVIPCommandType(int value){
        VIPTypevalue = value;
    }

    public int getIntValue(){
        return VIPTypevalue;
    }
}
