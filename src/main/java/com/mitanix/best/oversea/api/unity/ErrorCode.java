/*
 * Integer codes for the ErrorCode field of messages sent to Unity.
 */
package com.mitanix.best.oversea.api.unity;

public class ErrorCode
{
    public static final int Success = 0;    // 成功
    public static final int Failed = 1;     //失败
}
