/*
 * Runs a runtime-permission flow one permission at a time over a list given to init, which shares
 * that list with PermissionCallback and sets a first-run flag in preferences. checkPermission()
 * consumes that flag and starts at the first permission. A missing permission gets an explanation
 * dialog before the system request, and the result handled in PermissionCallback either marks the
 * permission true in preferences and calls getNextPermissions, or shows a notice or exit dialog.
 * The stored Context must be an Activity, since the dialogs' callbacks cast it to Activity, and
 * init must run before the other methods that use the stored state.
 */
package com.mitanix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

public class AskForPermissions {
	
	private static final String TAG = "permission";
	private static final String Flag = "PermissionFlag";
	/**
	 * PermissionCallback sends a denial under code 01 to a notice dialog that retries with code
	 * 02, and a denial under code 02 either to another notice or to the exit dialog.
	 */
	public static final int REQUESTCODE_01 = 1;
	public static final int REQUESTCODE_02 = 2;
	
	private static String[] permissionNames;//传入的请求的权限集合
	/**
	 * Row i holds {title, message} for permissionNames[i]; index 0 is the dialog title and index 1
	 * is its message.
	 */
	private static String[][] permissionDesc;//权限说明
	private static Context mContext;
	
    //初始化权限集合
    public static void init(Context context,String[] permissionNames,String[][] permissionDesc){
    	mContext = context;
    	AskForPermissions.permissionNames = permissionNames;
    	AskForPermissions.permissionDesc = permissionDesc;
    	
    	// Hands the same arrays to PermissionCallback so both classes walk the same list in the
    	// same order.
    	PermissionCallback.init(permissionNames,permissionDesc);
    	
    	//首次登陆初始化使用
    	SharedPreferencesUtils.setParam(context,Flag,true); 
    }

   /**
    * @Description: 通过传值判断请求某一个权限，如果没有该权限，即发起请求
    */
    public static void checkPermission( String permission,String permissionname,String permissiondesc){
        //检测是否有该权限
    	int selfPermission = ContextCompat.checkSelfPermission(mContext, permission); 
        // A denied permission stops the walk at a dialog. A granted one is stored under its own
        // name as true, so getNextPermissions skips it and moves on.
        if (selfPermission != PackageManager.PERMISSION_GRANTED){//说明没有该权限
        	Log.d(TAG, "AskForPermissions  checkPermissionSingle   没有授予权限");
        	showPermissionDescDialog(permission,permissionname,permissiondesc);
        }else{//已经有了该权限
        	//保存权限状态
    		Log.d(TAG, "AskForPermissions  checkPermissionSingle   已经有权限");
        	SharedPreferencesUtils.setParam(mContext, permission, true);
        	
        	PermissionCallback.getNextPermissions(mContext);
        }

    }
    
    public static void checkPermission(){
    	
    	if(permissionNames.length>=0 &&permissionDesc.length>=0){
    		
	    	 // The flag makes this a one-shot start. It is set by init and by the settings button
	    	 // of the exit dialog, and cleared here, so repeated calls do nothing until it is set
	    	 // again.
	    	 boolean flag = (boolean)SharedPreferencesUtils.getParam(mContext,Flag,false);
	    	 Log.d(TAG, "AskForPermissions  flag  "+flag);
	    	 
	        if(flag){
	        	SharedPreferencesUtils.setParam(mContext,Flag,false);
	        	
		         //检测是否有该权限
		    	 int selfPermission = ContextCompat.checkSelfPermission(mContext, permissionNames[0]); 
		    	 Log.d(TAG, "AskForPermissions  selfPermission  "+selfPermission);
		         if (selfPermission != PackageManager.PERMISSION_GRANTED){//说明没有该权限
		        	 showPermissionDescDialog(permissionNames[0],permissionDesc[0][0],permissionDesc[0][1]);
		        	 Log.d(TAG, "AskForPermissions  checkPermission  没有授予权限");
		         }else{//已经有了该权限
		        	 //保存权限状态
		        	 SharedPreferencesUtils.setParam(mContext, permissionNames[0], true); 
		        	 
		        	 // The first permission is now marked, so getNextPermissions continues from
		        	 // the next unmarked one.
		        	 PermissionCallback.getNextPermissions(mContext);
		        	 Log.d(TAG, "AskForPermissions  checkPermission  已经有权限");

		         }
	        }
    	}else{
    		Toast.makeText(mContext, "请初始化", Toast.LENGTH_LONG).show();
    	}

    }
    
   /**
    * @Description: 判断是否已经拥有某一个权限
    */
    public static boolean isPermission( Context context,String permission){
	    	//检测是否有该权限
	    	int selfPermission = ContextCompat.checkSelfPermission(context, permission); 
	        if (selfPermission == PackageManager.PERMISSION_GRANTED){//说明已经有该权限
	        	return true;
	        }else{
	        	return false;
	        }
    }

    /**
     * 展示权限说明对话框，确认后发起权限请求。只支持Activity
     */
    public static void showPermissionDescDialog(final String permissionName,final String title,final String message) {
	// The style is found by name at runtime; getIdentifier returns 0 when no "dialog" style exists
	// in the package.
	int dialogId = mContext.getResources().getIdentifier("dialog", "style", mContext.getPackageName());

        	// With flag false the dialog shows only the next button, which reports type 0.
        	CustomDialog dialog = new CustomDialog(mContext,dialogId, false, new CustomDialog.OnCloseListener() {
        		@Override
        		public void onClick(Dialog dialog, int type) {
        			dialog.dismiss();
        			if (type == 0) {
        				 // True here means the user denied an earlier request without blocking
        				 // further prompts, so a notice dialog comes before the retry, still with
        				 // REQUESTCODE_01.
        				 if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, permissionName)) {//之前请求时点击了拒绝
        		             Log.d(TAG, "AskForPermissions  showPermissionDescDialog  该权限请求已经被 Denied(拒绝)过。");
        		             showNoticeDialog(permissionName,REQUESTCODE_01);
        		         } else {
        		             Log.d(TAG, "AskForPermissions  showPermissionDescDialog  该权限请未被denied过。");
        		             ActivityCompat.requestPermissions((Activity) mContext, new String[]{permissionName}, REQUESTCODE_01);
        		         }
        			} 
        		}
        	});
        	// Not cancelable, so the user must press a button for the flow to continue.
        	dialog.setCancelable(false);
        	dialog.setContentTitle(title).setMessage(message).show();
    }
    
    /**
     * 权限被拒绝后提示用户，确认后以传入的requestCode再次请求该权限
     */
    public static void showNoticeDialog(final String permissionName,final int requestCode) {
    	
				int dialogId = mContext.getResources().getIdentifier("dialog", "style", mContext.getPackageName());
    	
			    	CustomDialog dialog = new CustomDialog(mContext,dialogId, false, new CustomDialog.OnCloseListener() {
			    		@Override
			    		public void onClick(Dialog dialog, int type) {
			    			dialog.dismiss();
			    			if (type == 0) {
			    				// The code passed in decides which branch of
			    				// PermissionCallback.getPermissions handles the result.
			    				ActivityCompat.requestPermissions((Activity) mContext, new String[]{permissionName}, requestCode);
			    			} 
			    		}
			    	});
			    	dialog.setCancelable(false);
			    	dialog.setContentTitle("抱歉")
			    		  .setMessage("您必須同意授予遊戲執行所需要的許可權，才能繼續進行遊戲")
			    		  .show();
    }
    
    /**
     * 权限请求失败的时候调用
     */
    public static void showExitDialog() {
    	
				int dialogId = mContext.getResources().getIdentifier("dialog", "style", mContext.getPackageName());
    	
			    	// With flag true the dialog shows the leave button (type 1) and the settings
			    	// button (type 2) instead of next.
			    	CustomDialog dialog = new CustomDialog(mContext,dialogId, true, new CustomDialog.OnCloseListener() {
			    		@Override
			    		public void onClick(Dialog dialog, int type) {
			    			dialog.dismiss();
			    			if (type == 1) {//点击了离开游戏
			    				System.exit(0);
			    				Log.d(TAG, "AskForPermissions  showExitDialog  点击了离开游戏按钮。");
			    			}else if(type == 2){//点击了设置
			    				
			    				 Log.d(TAG, "AskForPermissions  showExitDialog  点击了设置按钮");
			    				 
			    				 Activity mActivity = (Activity)mContext;
		    				
		    					Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
		    							.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
		    					mActivity.startActivity(intent);
		    			    	
		    			    	// Re-arms the first-run flag so the next call to checkPermission()
		    			    	// walks the list again from the first permission.
		    			    	SharedPreferencesUtils.setParam(mContext,Flag,true); 
			    			} 
			    		}
			    	});
			    	dialog.setCancelable(false);
			    	dialog.setContentTitle("抱歉")
			    		  .setMessage("您尚未授予遊戲所需的必要許可權，請按下設定前往設定，為了良好的遊戲體驗，您必須完成設定才能繼續進行遊戲。")
			    		  .show();
    }
}
