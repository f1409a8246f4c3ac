package com.mitanix.best.oversea.api.unity;

/**
 * Operations Unity invokes on GameBridge.currentStrategy. Each implementation supplies the
 * platform behaviour behind these calls and reports results through the FunctionConstant
 * callbacks.
 */
public interface IGameStrategy
{
    // General Interface
	void _init(); 									// 初始化

    void _enterServer(String jsonString);           // 进入游戏，发送玩家RoleId、Name、Level等信息
    void _createRole(String jsonString);            // 创角
	void _login();							 	    // 登陆
    void _logout();								 	// 登出
	void _switchUser();							 	// 游戏内切换用户
	void _homenetAccount();							// 菜单里面弹出框显示账号
	void _activePermissions(String jsonString);		// 动态申请权限

    void _roleUpgrade(String jsonString);           // 角色升级，发送玩家RoleId、Level等信息
    void _serviceCenter(String parameter); 			// 显示客服中心
	void _showFunShowVip(); 						// 显示瞬玩VIP

    void _pay( String jsonString);							// 支付
    void _startGame(String jsonString);							// 开始游戏
    void _gameEvent(String jsonString);                         // 游戏事件，付费点各种，如点击头像，点击金币购买按钮等

    void _share(String jsonString);                 // 分享
	void _tokenVerify(String jsonString);			// token转数据中台验证token转id start
    void _accountTransfer(String toJsonString);			// 账号转移 start

    void _initHost(String jsonString);	            // 动态更新host

    int _getAppVersionCode();                           // 游戏内部版本号
    String _getAppVersionName();                             // 游戏外部版本号
    String _getChannelId();                             // 渠道Id
    String _getAppId();                                 // AppId
    String _getAppKey();                                // AppKey
    String _getAppSecret();                             // AppSecret 分享用
    String _getDeviceId();                              // 硬件唯一标识
    String _getCMBIChannelId();


	// -------------------------------- Platform Service API

    boolean _apiAvailable(int apiCode);

    boolean _useSelfSDK();
}
