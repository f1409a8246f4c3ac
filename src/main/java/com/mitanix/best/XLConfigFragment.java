/*
 * Keeps one headless, retained Fragment on the host Activity so it receives onActivityResult for
 * sign-in and billing flows and passes billing outcomes to Unity. install must run first: it
 * stores the Activity and the SendMsgUnity handle in static fields that getInstance and
 * onActivityResult both read. getInstance creates the fragment lazily and commits it to the
 * Activity's FragmentManager, tagged with the class name. Sign-in results go to XLNPSDKAuth, and
 * billing results become OnPay JSON messages sent through SendMsgUnity.
 */
package com.mitanix.best;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.mitanix.best.oversea.api.unity.ErrorCode;
import com.mitanix.best.oversea.api.unity.FunctionConstant;
import com.mitanix.best.oversea.api.unity.SendMsgUnity;
import com.mitanix.sdk.auth.XLNPSDKAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class XLConfigFragment extends Fragment
{
	/**
	 * Set only by install; getInstance dereferences it, so calling getInstance before install
	 * throws NullPointerException.
	 */
	public static Activity attachActivity;

	private static SendMsgUnity msgHandle;

	public static String TAG = "SDKLOG";

	public static void install(Activity activity, SendMsgUnity msgUnity)
	{
		attachActivity = activity;

		msgHandle = msgUnity;
	}

	/**
	 * Once created it is never replaced, so a later install with a different Activity does not
	 * move the fragment.
	 */
	private static XLConfigFragment mInstance;

	public static XLConfigFragment getInstance()
	{
		if (mInstance == null)
    	{
            mInstance = new XLConfigFragment();
            FragmentManager fm = attachActivity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The fragment has no view and is added by tag only; commit is asynchronous, so its
            // lifecycle callbacks run after this method returns.
            ft.add(mInstance, XLConfigFragment.class.getName()).commit();
    	}
    	return mInstance;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps it alive across Activity configuration changes instead of
		// recreating it, which keeps the cached mInstance pointing at the live fragment.
		setRetainInstance(true);

		Log.d(TAG, "XLConfigFragment  onCreate");

	}

	@Override
	public void onResume()
	{
		super.onResume();

		Log.d(TAG, "XLConfigFragment  onResume :" + getActivity().getLocalClassName());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(TAG, "XLConfigFragment  OnPause");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "XLConfigFragment  onActivityResult requestCode=" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// 9001: Google sign-in result
		if(requestCode == 9001)
		{
			XLNPSDKAuth.getInstance().onActivityResult(resultCode, data);
		}
		else if (requestCode == AldaTiaGBillingV3.GBilling_REQUEST)
		{
			// A billing result with no Intent is ignored, so Unity gets no OnPay message in that
			// case.
			if (data != null)
			{
				int code = data.getExtras().getInt(AldaTiaGBillingV3.code);
				String message = data.getExtras().getString(AldaTiaGBillingV3.message);
				
				// The message is wrapped as {"message": ...} and sent as Data only on the two
				// failure paths.
				JSONObject jsonObject = new JSONObject();
				try
				{
					jsonObject.put("message", message);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				if (code == 1)
				{
					// 购买成功
					String tradeId = data.getExtras().getString(AldaTiaGBillingV3.Tradeid);
					Bundle bundle = data.getExtras().getBundle("Data");
					
					Log.d(TAG, "pay success tradeId=" + tradeId + ",bundle=" + bundle);
					
					// Success sends OnPay without Data; tradeId and the Data bundle are only
					// logged.
					String result = msgHandle.ToJson(FunctionConstant.OnPay, ErrorCode.Success);
					msgHandle.CallUnity(result);
				}
				else if(code == -11)
				{
					// Code -11 differs from the generic failure only in its toast text; both send
					// ErrorCode.Failed with the same message JSON.
					Toast.makeText(attachActivity, "尚未綁定Google帳號，請先綁定後再儲值", Toast.LENGTH_LONG).show();
					String result = msgHandle.ToJson(FunctionConstant.OnPay, ErrorCode.Failed, jsonObject.toString());
					msgHandle.CallUnity(result);
				}
				else
				{
					Toast.makeText(attachActivity, "支付出错", Toast.LENGTH_LONG).show();
					
					String result = msgHandle.ToJson(FunctionConstant.OnPay, ErrorCode.Failed, jsonObject.toString());
					msgHandle.CallUnity(result);
				}
			}
		}
	}
}
