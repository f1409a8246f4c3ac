/*
 * Connects Java code to the Unity player by reflection, looking up com.unity3d.player.UnityPlayer,
 * its static currentActivity field and its UnitySendMessage method. _setStrategy then builds the
 * SendMsgUnity messenger and the GameUtility helper, and configures the AldaTiaStrategy singleton
 * with the Unity Activity. The static helpers re-fetch the current Unity Activity or lazily create
 * a shared SendMsgUnity aimed at the GameObject named oversea.
 */
package com.mitanix.best.oversea.api.unity;

import android.app.Activity;
import android.util.Log;

import com.mitanix.best.AldaTiaStrategy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GameBridge
{
	// Class and Object Define of Unity Engine
	private Class<?> classUnityPlayer 	= null;
	private Activity activityUnityPlayer	= null;
	private Field fieldUnityPlayer 		= null;

	private String logTag = "com.mitanix.best.oversea.api.unity.GameBridge";
	private String unityGameObjectName 	= null;
	private Method unityMethod 			= null;
	private SendMsgUnity sendMsgUnityHandle;
	
	public IGameStrategy currentStrategy = null;
	public GameUtility gameUtility = null;
	
	public GameBridge(String unityObjectName)
	{
		// Any reflection failure is swallowed and leaves the later fields null; a null
		// activityUnityPlayer then makes _setStrategy do nothing.
		try
		{
			this.unityGameObjectName = unityObjectName;
			
			this.classUnityPlayer 	= Class.forName("com.unity3d.player.UnityPlayer");
			this.fieldUnityPlayer 	= this.classUnityPlayer.getField("currentActivity");
            // currentActivity is a static field, so the Class object passed to get is ignored as
            // the receiver.
            this.activityUnityPlayer 	= (Activity)this.fieldUnityPlayer.get(this.classUnityPlayer);
            this.unityMethod 		= this.classUnityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
		}
		catch( Exception e )
		{
		}		
	}
	
	public void _setStrategy(String strtegyName){
		if(this.activityUnityPlayer != null)
		{
			sendMsgUnityHandle = new SendMsgUnity(this.classUnityPlayer, this.unityGameObjectName, this.unityMethod);
			gameUtility = new GameUtility(this.activityUnityPlayer, this.sendMsgUnityHandle);
			currentStrategy = AldaTiaStrategy.getInstance();
            AldaTiaStrategy.getInstance().setConfig(this.activityUnityPlayer, this.sendMsgUnityHandle);
		}		
	}
	
	public static Activity getCurrentUnityActivity() {
		Activity activity = null;
		try { 
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            Field fi = classtype.getField("currentActivity");
            activity = (Activity) fi.get(classtype);
            Log.d("xlcw","重建UnityActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
		return activity;
	}
	
	public static SendMsgUnity getSendMsgUnity() {
		try {
			// Reuses SendMsgUnity.mInstance, which every SendMsgUnity constructor overwrites, so
			// this can return the messenger built by _setStrategy with that GameObject name
			// instead of oversea.
			if(SendMsgUnity.mInstance == null)
			{
				Class<?> classUnityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
				Method unityMethod = classUnityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
				SendMsgUnity.mInstance = new SendMsgUnity(classUnityPlayer, "oversea", unityMethod);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("xlcw","重建SendMsgUnity");
		return SendMsgUnity.mInstance;
	}

}
