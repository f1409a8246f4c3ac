/*
 * Names for the FunctionName field of messages sent to Unity's SDKCallback, so the Unity side can
 * tell which operation a message answers. Each value equals its field name, so the string sent is
 * the identifier itself.
 */
package com.mitanix.best.oversea.api.unity;

public class FunctionConstant
{
    public static final String OnInit = "OnInit";                           // 初始化
    public static final String OnLogin = "OnLogin";                         // 登录
    public static final String OnPay = "OnPay";                             // 支付
    public static final String OnSwitchAccount = "OnSwitchAccount";         // 游戏内切换账号
    public static final String OnAccountTransfer = "OnAccountTransfer";     // 账号转移
    public static final String OnHomenetAccount = "OnHomenetAccount";       // 纽币账号
    public static final String OnInitHost = "OnInitHost";                   // 动态更新host
    public static final String OnBindingAccount = "OnBindingAccount";       // 绑定账号
    public static final String OnSelectAvatar = "OnSelectAvatar";           // 选择头像 拍摄
    public static final String OnShowPhoneAlbum = "OnShowPhoneAlbum";       // 选择头像 从手机相册里选择
    public static final String OnShareFinish = "OnShareFinish";             // 分享完成后AndroidCallback事件
    public static final String OnActivePermissions = "OnActivePermissions";             // 动态申请权限
    /**
     * DeviceInfoReceiver uses it for both battery and network updates; the inner payload key tells
     * them apart.
     */
    public static final String OnUpdateDeviceInfo = "OnUpdateDeviceInfo";   // 接受当前手机状态 如电量增减，网络切换/打开/关闭等
}
