/*
 * Takes the arguments of a permission-request result and moves the one-at-a-time permission flow
 * forward. Only the first entry of the results is read, since each request asks for one
 * permission. A grant is stored in preferences under the permission name and leads to
 * getNextPermissions. A denial under REQUESTCODE_01 opens a notice that retries under
 * REQUESTCODE_02. A denial under REQUESTCODE_02 repeats the notice while the system still offers a
 * rationale, otherwise it shows the exit dialog.
 */
package com.mitanix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

public class PermissionCallback {
	
	/**
	 * Set by AskForPermissions.init to the same arrays, so indexes here match its dialogs.
	 */
	private static String[] permissionNames;
	private static String[][] permissionDesc;
	private static final String TAG = "permission";
	 
    public static void init(String[] permissionNames,String[][] permissionDesc){
    	PermissionCallback.permissionNames = permissionNames;
    	PermissionCallback.permissionDesc = permissionDesc;
    }  
    
    public static void getPermissions(Context context,int requestCode,
            String[] permissions,  int[] grantResults ){
    	
        // With no results nothing is stored and no further request is made.
        if (grantResults.length == 0) { //请求被中断或取消，没有结果
            return;
        }
        // Request codes other than the two constants fall through the switch and are ignored.
        switch(requestCode) {
            case AskForPermissions.REQUESTCODE_01: {
        	     if (grantResults[0] != PackageManager.PERMISSION_GRANTED){ //没有授权

        	    	 	// The retry uses REQUESTCODE_02, so a second denial is handled by the
        	    	 	// branch below.
        	    	 	AskForPermissions.showNoticeDialog(permissions[0],AskForPermissions.REQUESTCODE_02);
        	    	    Log.d(TAG, "PermissionCallback  REQUESTCODE_01   没有授予权限"); 
        	        
        	     }else{ //授予权限
        	    	 //保存权限状态
        	    	 Log.d(TAG, "PermissionCallback  REQUESTCODE_01   授予权限");  
        	    	 SharedPreferencesUtils.setParam(context, permissions[0], true); 
        	    	 
        	    	 PermissionCallback.getNextPermissions(context);
        	     }
                return;
            }
            
            case AskForPermissions.REQUESTCODE_02: {
       	     if (grantResults[0] != PackageManager.PERMISSION_GRANTED){ //没有授权

	    	        //判断用户是否点击了不再提醒
		        	if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[0])) {//没有勾选不再提醒
	    	            // 告诉用户申请此权限的理由，然后再次请求该权限。
	    	        	 Log.d(TAG, "PermissionCallback  REQUESTCODE_02   告诉用户申请此权限的理由，然后再次请求该权限。");
	    	        	 AskForPermissions.showNoticeDialog(permissions[0],AskForPermissions.REQUESTCODE_02);
		        	}else{
		        		//没有权限，说明已经拒绝并勾选了不再提示 
		        		AskForPermissions.showExitDialog();
		        		
		        		Log.d(TAG, "PermissionCallback  REQUESTCODE_02  说明权限被拒绝，并且勾选了不在询问对话框。");
		        	}
       	         
       	     }else{ //授予权限
       	    	Log.d(TAG, "PermissionCallback  REQUESTCODE_02   授予权限");  
       	    	SharedPreferencesUtils.setParam(context, permissions[0], true); 
       	    	
       	    	//请求剩余需要的权限
       	    	PermissionCallback.getNextPermissions(context);
       	     }
               return;
           }
        }
    }
    
    public static void getNextPermissions(Context mContext) {
    	
        if(permissionNames.length>=0 &&permissionDesc.length>=0){
        	
	        Log.d(TAG, "PermissionCallback  getNextPermissions "); 
				    // Scans in list order for the first permission not marked true. Example: with
				    // {A, B, C} and A marked, B is checked; if B is already granted,
				    // checkPermission marks it and calls back here, which then checks C. Once all
				    // are marked the loop ends without any action.
				    for(int i=0 ;i<permissionNames.length;i++){
				    	
				        boolean flag = (boolean)SharedPreferencesUtils.getParam(mContext,permissionNames[i],false);
				        Log.d(TAG, "PermissionCallback  i= "+i+" , permissionNames="+permissionNames[i]); 
				         
				        if(!flag){
				        	 AskForPermissions.checkPermission(permissionNames[i],permissionDesc[i][0],permissionDesc[i][1]);
				        	 // Stops after one permission so that only one dialog or request is
				        	 // open at a time.
				        	 break;
				        }
				    }
           }else{
        		Toast.makeText(mContext, "请初始化", Toast.LENGTH_LONG).show();
           }
       }
}
