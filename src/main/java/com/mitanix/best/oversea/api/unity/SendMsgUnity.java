/*
 * Builds the JSON envelope {FunctionName, ErrorCode, optional Data} and delivers it to Unity by
 * invoking UnitySendMessage through reflection, with the stored GameObject name and the fixed
 * method name SDKCallback. Each new instance also becomes the shared mInstance that
 * GameBridge.getSendMsgUnity returns.
 */
package com.mitanix.best.oversea.api.unity;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class SendMsgUnity {
    public static SendMsgUnity mInstance;
    private Class<?> classUnityPlayer = null;
    private Method unityMethod = null;
    private String unityGameObjectName = null;
    private String unityMethodName = "SDKCallback";

    public SendMsgUnity(Class<?> classUnity, String gameObjectName, Method method) {
        this.classUnityPlayer = classUnity;
        this.unityMethod = method;
        this.unityGameObjectName = gameObjectName;
        mInstance = this;
    }

    public String ToJson(String functionName, int errorCode) {
        String returnValue = null;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("FunctionName", functionName);
            jsonData.put("ErrorCode", errorCode);
            // If building fails the method returns null, and CallUnity would forward that null.
            returnValue = jsonData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public String ToJson(String functionName, int errorCode, String data) {
        String returnValue = null;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("FunctionName", functionName);
            jsonData.put("ErrorCode", errorCode);
            // Data is stored as a string, so a JSON payload arrives as an escaped string inside
            // the envelope, and Unity must parse it a second time.
            jsonData.put("Data", data);
            returnValue = jsonData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public void CallUnity(String jsonData) {
        try {
            // UnitySendMessage is static, so the class object passed as receiver is ignored;
            // invocation errors are only printed.
            unityMethod.invoke(this.classUnityPlayer, this.unityGameObjectName, this.unityMethodName, jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
