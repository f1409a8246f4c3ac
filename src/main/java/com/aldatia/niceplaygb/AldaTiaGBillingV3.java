/*
 * Runs one Google Play in-app purchase as a transparent Activity started for a result. It reads
 * the item, user, app id and public key from the launching Intent, asks a server to create a
 * trade, buys and consumes the item through IabHelper, and posts the receipt back to the server
 * for verification. Control moves through chained callbacks: trade creation starts IabHelper
 * setup, setup queries inventory, inventory either consumes an owned copy or launches the purchase
 * flow, the purchase callback saves and consumes the receipt, and consumption triggers
 * verification. The fields mItemId, mUserId, base64, mTradeid and afterPurchase carry state
 * between these callbacks. Outcomes are reported through sendOnAldaTiaTradeGoogleFinished, which
 * fills the result Intent and finishes the Activity.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.util.IabBroadcastReceiver;
import com.aldatia.util.IabHelper;
import com.aldatia.util.IabHelper.IabAsyncInProgressException;
import com.aldatia.util.IabResult;
import com.aldatia.util.Inventory;
import com.aldatia.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AldaTiaGBillingV3 extends Activity implements IabBroadcastReceiver.IabBroadcastListener{
	public static int GBilling_REQUEST = 101;
    private static final String SDK_VERSION = "aldatia_googlebillingV3_V0.1.1";
	/**
	 * Keys under which the launching Intent supplies its extras, read in onCreate; code, message
	 * and Tradeid are also keys of the result bundle. They are public and non-final, so
	 * reassigning one changes what both the caller and this class look up.
	 */
	public static String base64EncodedPublicKey = "base64EncodedPublicKey";
	public static String User_ID_9s = "u";
	public static String ItemID = "i";
	public static String message = "message";
	public static String code = "code";
	public static String Tradeid = "Tradeid";
	public static String isTW = "isTW";
	public static String Order = "GameOrder";
	public static String Server = "ServerID";
	public static String Role = "RoleID";
	public static String APPID = "APPID";
	public static String DebugMode = "debugmode";
	/**
	 * Result codes handed both to setResult and to the code extra. Only ErrorCode_Success (1) is
	 * positive, and only it adds the original extras and the trade id to the result.
	 */
	private static int ErrorCode_Params = -10;
	private static int ErrorCode_9sServerCreateTrade = -2;
	private static int ErrorCode_9sServerVerify = -3;
	private static int ErrorCode_GoogleServer = -1;
	private static int ErrorCode_Success = 1;
	private static int ErrorCode_NotGooglePlayer = -11;
	
	/**
	 * Package names treated as the Play Store by CheckGooglePlayAppInstalled; finding either one
	 * is enough.
	 */
	private static final String GooglePlayStorePackageNameOld = "com.google.market";
	private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    
	// The helper object
    private IabHelper mHelper;
    /**
     * Registered only after IabHelper setup succeeds, which is why onDestroy unregisters it only
     * when it is non-null.
     */
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Public key handed to IabHelper. AldaTiaBuyItem sets it; onCreate does not, because its local
     * variable of the same name shadows this field.
     */
    String base64 = "";
    private String TAG = "NicePlayGBillingV3";
    private String mItemId;
    private String mUserId;
    private String mTradeid;
    /**
     * False until a purchase completes in this session. The consume callback branches on it: false
     * means an owned copy was just cleared and a new purchase flow must start, and true means the
     * fresh purchase was consumed and its receipt must be verified. The inventory callback also
     * skips launching when it is true.
     */
    private boolean afterPurchase = false;
    /**
     * Request code given to launchPurchaseFlow; onActivityResult hands every result to
     * IabHelper.handleActivityResult.
     */
    int RC_REQUEST = 10001;
    private boolean isTaiwan;
    /**
     * The whole launching extras bundle, returned under Data on success so the caller gets back
     * what it sent.
     */
    private Bundle intentExtras = null;
    /**
     * Progress texts loaded in onCreate from string resources. Built-in fallbacks are used when a
     * lookup returns an empty string; loading is shown while the receipt is being verified.
     */
    private String loading = "";
    private String loadingchecknetwork = "";
    private NPGBCustomProgressDialogV3 customProgressDialog;
    /**
     * Created in onCreate only after the inputs pass validation. The trade, purchase and
     * verification steps log events through it.
     */
    private AldaTiaEvent logger = null;
    /**
     * SharedPreferences file and key that hold the encrypted user id read by getNPUid, and the key
     * string used to decrypt it.
     */
    private final String DATA = "DATA";
    private final String NPUID = "NPUID";
    private final String OPENID_KEY = "OPENID_KEY_PLACEHOLDER";
    /**
     * Walks every package the PackageManager returns and stops at the first Play Store name.
     * GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept. Returns false
     * when neither name is found, and onCreate reports that as ErrorCode_Params.
     */
    private boolean CheckGooglePlayAppInstalled()
	{
		boolean installed = false;
		List<PackageInfo> packages = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for(PackageInfo packageInfo : packages)
		{
			if(packageInfo.packageName.equals(GooglePlayStorePackageNameOld) || packageInfo.packageName.equals(GooglePlayStorePackageNameNew))
			{
				installed = true;
				break;
			}
		}
		
		return installed;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// getExtras() is used without a null check, so the Activity must be started with an extras
    	// bundle.
    	boolean debugmode = getIntent().getExtras().getBoolean(DebugMode, false);
    	NPGBLog.SetDebugMode(debugmode);
    	NPGBLog.i("AldaTiaGBillingV3 20161220");
    	SetUi();
    	String base64 = getIntent().getExtras().getString(base64EncodedPublicKey);
        String User_Id = getIntent().getExtras().getString(User_ID_9s);
        String Item_ID = getIntent().getExtras().getString(ItemID);
        String Order_str = getIntent().getExtras().getString(Order);
        String Server_str = getIntent().getExtras().getString(Server);
        String Role_str = getIntent().getExtras().getString(Role);
        String domain = getIntent().getExtras().getString("domain");
        String Appid = getIntent().getExtras().getString(APPID);
        intentExtras = getIntent().getExtras();
        
        // Checked before parameter validation, so a device without the store reports this message
        // even when inputs are also missing.
        if(CheckGooglePlayAppInstalled() == false)
		{
			sendOnAldaTiaTradeGoogleFinished(ErrorCode_Params, "Google Play App Not Installed");
			return;
		}
        
         // Public key, user, item, app id and server id must be non-null and non-empty. Role and
         // order are optional and reach the server request only when present. Any failure here
         // ends the Activity with ErrorCode_Params.
         if(base64 == null || User_Id == null || Item_ID == null || Appid == null || Server_str == null || base64.compareTo("") == 0 || User_Id.compareTo("") == 0 || Item_ID.compareTo("") == 0 || Appid.compareTo("") == 0 || Server_str.compareTo("") == 0)
         {
        	sendOnAldaTiaTradeGoogleFinished(ErrorCode_Params, "Insert value wrong");
         }else
         {

        	 NPGBLog.i("base64 = "+base64);
        	 NPGBLog.i("User_Id = "+User_Id);
        	 NPGBLog.i("Item_ID = "+Item_ID);
        	 NPGBLog.i("Appid = "+Appid);
        	 // Must run before AldaTiaBuyItem, because the trade request's background task reads
        	 // NPGBServerUtilitiesV3.TradeInfoUrl.
        	 SetDomain(domain);
        	 
        	 logger = new AldaTiaEvent(this);
        	// User, item and app id are trimmed. An item " sku1 " is sent as "sku1" and later
        	// matched against purchases as "sku1". The key and the optional ids pass unchanged.
        	AldaTiaBuyItem(base64, User_Id.trim(), Item_ID.trim(),Role_str,Server_str,Order_str,Appid.trim());
        	// The dialog is shown after the request has started. The result callback runs on this
        	// main thread, so it cannot arrive before onCreate returns.
        	ShowProgressbar();
			 
			loadingchecknetwork = NPGBToolsV3.getStringByName(this, "loadingchecknetwork");
		    loading = NPGBToolsV3.getStringByName(this, "loading");
		    
		    if(loadingchecknetwork.compareTo("") == 0)
		    {
		    	loadingchecknetwork = "連線中,請保持您的網路暢通以完成交易";
		    }
		    
		    if(loading.compareTo("") == 0)
		    {
		    	loading = "伺服器連線中";
		    }
         }
    }
    
    private void SetDomain(String domain)
    {
    	// A null or empty domain keeps the URLs NPGBServerUtilitiesV3 already holds. For a domain
    	// D, trades are created at D/IAP/MobileCreate and receipts go to D/IAP/MobileReceipt. The
    	// URLs are static, so they stay in effect for later launches in the same process.
    	if(domain != null && domain.compareTo("") != 0)
        {
     		NPGBServerUtilitiesV3.TradeInfoUrl = domain+ "/IAP/MobileCreate";
     		NPGBServerUtilitiesV3.VerifyReceiptUrl = domain+ "/IAP/MobileReceipt";
        }
    }
    
    private void ShowProgressbar()
    {
    	// A failure while showing the dialog is only logged, and the purchase continues without a
    	// progress bar.
    	try
		{
    		String payingprogress = NPGBToolsV3.getStringByName(this, "payingprogressmsg");
    		if(payingprogress.compareTo("") == 0)
    		{
    			payingprogress = "支付中";
    		}
    		// One dialog instance is reused; verifyReceipt later shows the same instance with
    		// different text.
    		if(customProgressDialog == null)
	            customProgressDialog = NPGBCustomProgressDialogV3.createDialog(this);
        	customProgressDialog.setMessage(payingprogress);
			customProgressDialog.show();
		}
		catch(Exception E)
		{
			Log.e("AldaTiaGB", "Can't show progress bar \n"+E.toString());
		}
    }
    
    /**
     * Stores the purchase inputs in the fields that the later IabHelper callbacks read, resets
     * afterPurchase, and builds the GET parameters for trade creation. These are GameUID, ItemID,
     * OSType 1, BillingType GOOGLE, the URL-encoded key, this app's package name, AppID and
     * DBVersion 3, plus role, server and order under their extra-key names when non-null.
     */
    private void AldaTiaBuyItem(String base64EncodedPublicKey,String UserId,String ItemID,String Roleid,String Serverid,String Orderid,String appid) {
        mItemId = ItemID;
        mUserId = UserId;
        base64 = base64EncodedPublicKey;
        afterPurchase = false;
        
        if(CheckAllItemsAvailable() == false) return;

        Bundle b = new Bundle();
        b.putString("GameUID", mUserId);
        b.putString("ItemID", mItemId);
        b.putString("OSType", "1");
        b.putString("BillingType", "GOOGLE");
        String encodebase64;
        try {
        	encodebase64 =  URLEncoder.encode(base64, "utf-8");
        	NPGBLog.d("encodebase64 is "+encodebase64);
			// URLEncoder writes a space as '+' and a literal '+' as %2B, so this replace changes
			// only encoded spaces. For example, "ab c+d" encodes to "ab+c%2Bd" and then becomes
			// "ab%20c%2Bd".
			encodebase64 = encodebase64.replace("+", "%20");
            NPGBLog.d("replace plus encodebase64 is "+encodebase64);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sendOnAldaTiaTradeGoogleFinished(ErrorCode_Params, "Encoding error");
			return;
		}
        b.putString("Key", encodebase64);
        b.putString("PackageName", getPackageName());
        b.putString("AppID", appid);
        b.putString("DBVersion", "3");
        
        if(Roleid != null)
        {
        	b.putString(Role, Roleid);
        }
        
        if(Serverid != null)
        {
        	b.putString(Server, Serverid);
        }
        
        if(Orderid != null)
        {
        	b.putString(Order, Orderid);
        }
        
        NPGBLog.i("bundle "+b.toString());
        tradeInfoCreateInNP( b);
    }
    
    /**
     * Sets a full-screen transparent RelativeLayout as the only content, so the Activity shows
     * nothing of its own besides its dialogs.
     */
    private void SetUi()
    {
    	RelativeLayout layout_base;
    	RelativeLayout.LayoutParams param_base;
    	
		layout_base = new RelativeLayout(this);
		param_base = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout_base.setPadding(0,0,0,0);
		layout_base.setBackgroundColor(Color.TRANSPARENT);
		layout_base.setLayoutParams(param_base);
		setContentView(layout_base);
    }
    
    private void tradeInfoCreateInNP(Bundle b) {
    	// Create the trade on the server, then start the Google purchase on success
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
			    NPGBLog.i("TRY starting get trade info");
			    // Runs off the main thread. onPostExecute treats a null result as a failed trade
			    // creation.
			    JSONObject jObj = NPGBServerUtilitiesV3.getTradeInfoWithGet(AldaTiaGBillingV3.this, b, NPGBServerUtilitiesV3.TradeInfoUrl);
			    
				return jObj;
            }

			@Override
			protected void onPostExecute(JSONObject jObj) {
				super.onPostExecute(jObj);
				
				// A null response opens a blocking dialog. The Activity finishes with
				// ErrorCode_9sServerCreateTrade only when the user confirms it.
				if(jObj == null)
				{
					AldaTiaCreateTradeFailShowDialog(ErrorCode_9sServerCreateTrade, "create trade id from server failed no message");
					return;
				}else
				{
					try {
						
						NPGBLog.d("jOBj is "+jObj.toString());
						// Status -414 maps to ErrorCode_NotGooglePlayer and ends at once.
						// Otherwise TradeID is read and kept for the rest of the flow; a missing
						// Status or TradeID throws JSONException and leads to the failure dialog.
						// Only status 1 goes on to PayAppBill; any other status just logs the
						// EventBilling event.
						int code = jObj.getInt("Status");
						
						if(code == -414)
						{
							sendOnAldaTiaTradeGoogleFinished(ErrorCode_NotGooglePlayer, "Google Play Not Logined");
							return;
						}
						
						mTradeid = jObj.getString("TradeID");
						
						// The event is logged before the status check, so it is recorded for every
						// response that carries a TradeID.
						String npUID = getNPUid(AldaTiaGBillingV3.this, true);
		        		NPGBLog.d("npUID = "+npUID);
		        		Bundle parameters = new Bundle();
		    			parameters.putString("UID", npUID);
		    			parameters.putString("9spaymentid", mTradeid);
		    			logger.logEvent("EventBilling", parameters);
						
						NPGBLog.d("tradeInfoCreateInNP code = "+code+"tradeid is "+mTradeid);
						
						if(code  == 1)
						{
							//createGoogleOrder
							PayAppBill();
							// Fire-and-forget log, sent after PayAppBill has started the
							// asynchronous IabHelper setup.
							AldaTiaGBillingV3.sendDebugLogToServer("onCreate", "", "Log", SDK_VERSION);
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
						AldaTiaCreateTradeFailShowDialog(ErrorCode_9sServerCreateTrade, "create trade id from server failed : "+e1.toString());
					}
				}
				
			}
        }.execute(null, null, null);
    }
    
    /**
     * Runs only after the server returned status 1. It creates the IabHelper with the stored key
     * and starts asynchronous setup. The setup callback registers the purchase-update receiver and
     * queries owned items, which hands control to mGotInventoryListener.
     */
    private void PayAppBill() {
        NPGBLog.d("Creating IAB helper.");

		if(CheckAllItemsAvailable() == false) return;
         mHelper = new IabHelper(this, base64);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        NPGBLog.d("Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                NPGBLog.d("Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    NPGBLog.e("Problem setting up in-app billing: " + result);
                    sendOnAldaTiaTradeGoogleFinished(ErrorCode_GoogleServer, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                	return;
                }

                // Listens for PURCHASES_UPDATED broadcasts with this Activity as the listener;
                // onDestroy unregisters it.
                mBroadcastReceiver = new IabBroadcastReceiver(AldaTiaGBillingV3.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    private static boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        
        // verify that the developer payload of the purchase is correct. It will be
        // the same one that you sent when initiating the purchase.
        //
        // WARNING: Locally generating a random string when starting a purchase and
        // verifying it here might seem like a good approach, but this will fail in the
        // case where the user purchases an item on one device and then uses your app on
        // a different device, because on the other device you will not have access to the
        // random string you originally generated.
        //
        // So a good developer payload has these characteristics:
        //
        // 1. If two different users purchase an item, the payload is different between them,
        //    so that one user's purchase can't be replayed to another user.
        //
        // 2. The payload must be such that you can verify it even when the app wasn't the
        //    one who initiated the purchase flow (so that items purchased by the user on
        //    one device work on other devices owned by the user).
        //
        // Using your own server to store and verify developer payloads across app
        // installations is recommended.

        return true;
    }
    
    /**
     * Reached from the consume callback once afterPurchase is true. Sends the trade id, the Google
     * order id, the purchase JSON and its signature to the verify URL. A null mTradeid ends the
     * Activity with ErrorCode_9sServerVerify without contacting the server.
     */
    private void verifyReceipt(Purchase purchase)
    {
    	sendDebugLogToServer("verifyReceipt", mTradeid, "Log", "verifyReceipt start");
        Bundle b = new Bundle();
        if(mTradeid == null)
        {
        	NPGBLog.e("Trade id is null");
        	sendDebugLogToServer("verifyReceipt", mTradeid, "Log", "Trade id is null");
        	sendOnAldaTiaTradeGoogleFinished(ErrorCode_9sServerVerify, "Trade id is null");
        }else
        {
        	NPGBLog.d("Trade id is "+mTradeid);
        	b.putString("tradeid", mTradeid);
        	b.putString("billingorder", purchase.getOrderId());
			b.putString("ordernote", purchase.getOriginalJson());
			b.putString("receipt", purchase.getSignature());
			b.putString("BillingType", "GOOGLE"); 
			b.putString("DBVersion", "3");
			
			String npUID = getNPUid(AldaTiaGBillingV3.this, true);
			
			Bundle parameters = new Bundle();
			parameters.putString("UID", npUID);
			parameters.putString("PaymentInfo", purchase.getOriginalJson());
			// Logs the raw purchase JSON with the decrypted user id before the verification
			// request is sent.
			logger.logEvent("EventBillingSendParseInfo", parameters);
			
			verifyReceiptToServer(b);
			
			// Shows the non-cancelable dialog with the loading text after the request has started;
			// onPostExecute dismisses it. Errors while showing it are ignored.
			try
			{
				 if(customProgressDialog == null)
			            customProgressDialog = NPGBCustomProgressDialogV3.createDialog(this);
		        	customProgressDialog.setCancelable(false);
		        	customProgressDialog.setMessage(loading);
					customProgressDialog.show();
			}
			catch(Exception e)
			{}
        }
    }
    
    /**
     * Reads the receipt list stored under niceplaykeyjson in the GoogleBilling preferences and
     * returns the tradeid inside element index's jobj object. For example, index 0 of
     * [{"jobj":{"tradeid":"T1"}}] gives T1. A missing or empty entry, a missing field or an index
     * out of range returns the empty string.
     */
    private String getBackgroundDataTradeID(int index)
	{
		String tradeid = "";
		SharedPreferences settings = getApplicationContext().getSharedPreferences("GoogleBilling", Context.MODE_PRIVATE);
		if(settings.contains("niceplaykeyjson"))
		{
		
			if(settings.getString("niceplaykeyjson", "").compareTo("") != 0)
			{
				try {
					JSONArray jsonArray = new JSONArray(settings.getString("niceplaykeyjson", ""));
					tradeid = ((JSONObject) jsonArray.get(index)).getJSONObject("jobj").getString("tradeid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return tradeid;
	}
    
    /**
     * Sends the verification bundle to VerifyReceiptUrl in the background and decides the final
     * result. Status 1 or -410 counts as verified: the stored copy of this trade is deleted and
     * ErrorCode_Success is returned. Any other status returns ErrorCode_9sServerVerify and leaves
     * the stored copy in place.
     */
    private void verifyReceiptToServer(Bundle b)
    {
    	new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject jObj = NPGBServerUtilitiesV3.getTradeInfoWithGet(AldaTiaGBillingV3.this, b, NPGBServerUtilitiesV3.VerifyReceiptUrl);
				
				return jObj;
			}

			@Override
			protected void onPostExecute(JSONObject jObj) {
				super.onPostExecute(jObj);
				if(jObj != null)
				{
					NPGBLog.d("msg1:"+jObj.toString());
					try {
	        			int code = jObj.getInt("Status");
	        			// The dialog is dismissed on every path of this handler, including the
	        			// exception and null-response branches.
	        			if (customProgressDialog != null){
	        				customProgressDialog.dismiss();
	        			}
	        			if((code == 1) || (code == -410))
	        			{
	        				NPGBLog.d("VerifyReceipt success");
	        				// Removes, by mTradeid, the receipt record saved when the purchase
	        				// finished.
	        				AldaTiaGBillingInBackGroundV3.deleteVerifyFinishData(getApplicationContext(), mTradeid);
	        				sendOnAldaTiaTradeGoogleFinished(ErrorCode_Success,"ok");
	        				AldaTiaGBillingV3.sendDebugLogToServer("verifyReceiptToServer", mTradeid, "Log", "VerifyReceipt success");
	        			}else
	        			{
	        				NPGBLog.d("VerifyReceiptError: "+code);
	        				sendOnAldaTiaTradeGoogleFinished(ErrorCode_9sServerVerify,"VerifyReceiptError: "+code);
	        				String mKey;
							try {
								// The debug key is the whole request bundle as JSON. If conversion
								// fails, only the trade id is sent.
								mKey = AldaTiaGBillingInBackGroundV3.BundletoJson(b).toString();
							} catch (JSONException e) {
								mKey = b.getString("tradeid");
							}
	        				AldaTiaGBillingV3.sendDebugLogToServer("verifyReceiptToServer", mKey, "Log", "VerifyReceiptError : "+code);
	        				return;
	        			}
        			}
        			catch(Exception ex)
        			{
        				// A malformed response still ends with ErrorCode_Success and a message
        				// saying the receipt will be resent. The record saved at purchase time is
        				// not deleted on this path.
        				if (customProgressDialog != null){
            				customProgressDialog.dismiss();
            			}
        				String mKey;
        				
						try {
							mKey = AldaTiaGBillingInBackGroundV3.BundletoJson(b).toString();
						} catch (JSONException e) {
							mKey = b.getString("tradeid");
						}
        				AldaTiaGBillingV3.sendDebugLogToServer("verifyReceiptToServer", mKey, "Exception", ex.toString());
        				sendOnAldaTiaTradeGoogleFinished(ErrorCode_Success,"resending recepit in background");
        			}
				}else
				{
					 // A missing response is handled like the exception path: success code, with
					 // the saved receipt kept.
					 NPGBLog.i("verifyReceiptToServer jObj == null");
					 if (customProgressDialog != null){
        				customProgressDialog.dismiss();
        			}
					 String mKey;
						try {
							mKey = AldaTiaGBillingInBackGroundV3.BundletoJson(b).toString();
						} catch (JSONException e) {
							mKey = b.getString("tradeid");
						}
					AldaTiaGBillingV3.sendDebugLogToServer("verifyReceiptToServer", mKey, "Log", "callback json is null");
					sendOnAldaTiaTradeGoogleFinished(ErrorCode_Success,"resending recepit in background");
				}
			}
    	}.execute(null, null, null);
    }
    
    /**
     * Sends one debug record through NPGBServerUtilitiesV3.sendDebugLog on a background thread and
     * ignores the outcome. It is static, so it can be called without an Activity instance.
     */
    public static void sendDebugLogToServer(final String functionname,final String key1,final String status,final String message)
    {
    	new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				NPGBServerUtilitiesV3.sendDebugLog(functionname, key1, status,message);
				
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject jObj) {
				super.onPostExecute(jObj);
			}
    	}.execute(null, null, null);
    }
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after setup. If mItemId is already owned, that copy is consumed first with
        // afterPurchase still false, so the consume callback then launches the purchase flow.
        // Otherwise the purchase flow starts here, and the progress dialog is dismissed just
        // before launching.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            NPGBLog.d("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null){
            	NPGBLog.e("helper is null");
            	sendOnAldaTiaTradeGoogleFinished(ErrorCode_GoogleServer, "helper is null");
            	return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                NPGBLog.e("Failed to query inventory: " + result);
                sendOnAldaTiaTradeGoogleFinished(ErrorCode_GoogleServer, "Failed to query inventory: " + result);
                return;
            }

            // Do we have the gas?
            Purchase gasPurchase = inventory.getPurchase(mItemId);
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                NPGBLog.d("We have gas. Consuming it.");
                try {
                    // Looks the purchase up again by mItemId; it is the same item as gasPurchase.
                    mHelper.consumeAsync(inventory.getPurchase(mItemId), mConsumeFinishedListener);
                } catch (IabAsyncInProgressException e) {
                	sendOnAldaTiaTradeGoogleFinished(ErrorCode_GoogleServer, "Error consuming gas. Another async operation in progress");
                    e.printStackTrace();
                }
                return;
            }else
            {
            	NPGBLog.d("gasPurchase == NULL or verifyDeveloperPayload(gasPurchase) is false");
            	
            	// A true afterPurchase means a purchase already completed, so no second flow is
            	// launched.
            	if(afterPurchase != true)
            	{
            		if (customProgressDialog != null){
        				customProgressDialog.dismiss();
        			}
	            	// The developer payload sent with the purchase is empty.
	            	String payload = "";
	        		try {
	        			mHelper.launchPurchaseFlow(AldaTiaGBillingV3.this, mItemId , RC_REQUEST, mPurchaseFinishedListener, payload);
	        		} catch (IabAsyncInProgressException e1) {
						e1.printStackTrace();
					}
            	}
	
            }

            NPGBLog.d("Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On success, the receipt (trade id, order id, purchase JSON, signature) is saved through
        // AldaTiaGBillingInBackGroundV3.saveData before any other check, so a later failure in
        // this flow still leaves a copy for resending. After that, helper, failure and payload are
        // checked. A matching SKU sets afterPurchase and consumes the item, which leads on to
        // verifyReceipt.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            NPGBLog.d("Purchase finished: " + result + ", purchase: " + purchase);
            sendDebugLogToServer("OnIabPurchaseFinishedListener", mTradeid, "Log", "PurchaseFinished start");
            
            if(result.isSuccess())
            {
                // With a null trade id nothing is saved and only a debug log is sent; the checks
                // below still run.
                if(mTradeid == null)
                {
                	NPGBLog.e("Trade id is null");
                	sendDebugLogToServer("verifyReceipt", mTradeid, "Log", "Trade id is null");
                }else
                {
                	// Store the receipt so it can be resent in the background
                	Bundle b2 = new Bundle();
                	b2.putString("tradeid", mTradeid);
                	b2.putString("billingorder", purchase.getOrderId());
                	b2.putString("ordernote", purchase.getOriginalJson());
                	b2.putString("receipt", purchase.getSignature());
                	b2.putString("BillingType", "GOOGLE"); 
                	b2.putString("DBVersion", "3");
                	
                	try {
                		// Stores the receipt together with the verify URL in effect now. Any
                		// exception only goes to the debug log, and the purchase still proceeds.
                		AldaTiaGBillingInBackGroundV3.saveData(getApplicationContext(),NPGBServerUtilitiesV3.VerifyReceiptUrl,AldaTiaGBillingInBackGroundV3.BundletoJson(b2));
                	} catch (Exception e) {
                		sendDebugLogToServer("OnIabPurchaseFinishedListener", mTradeid, "Exception", e.toString());
                	}
                }
                
            }

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
            	// mHelper becomes null only in onDestroy; by this point the receipt has already
            	// been saved above.
            	NPGBLog.e("helper is null");
            	sendOnAldaTiaTradeGoogleFinished(ErrorCode_GoogleServer, "helper is null");
            	sendDebugLogToServer("OnIabPurchaseFinishedListener", mTradeid, "Log", "helper is null");
            	return;
            }
            if (result.isFailure()) {
                NPGBLog.e("Error purchasing: " + result);
                sendOnAldaTiaTradeGoogleFinished(ErrorCode_GoogleServer, "Error purchasing: " + result);
                sendDebugLogToServer("OnIabPurchaseFinishedListener", mTradeid, "Log", "Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                NPGBLog.e("Error purchasing. Authenticity verification failed.");
                sendOnAldaTiaTradeGoogleFinished(ErrorCode_GoogleServer, "Error purchasing. Authenticity verification failed.");
                return;
            }

            NPGBLog.d("Purchase successful.");

            String npUID = getNPUid(AldaTiaGBillingV3.this, true);
    		
    		Bundle parameters = new Bundle();
    		parameters.putString("UID", npUID);
    		parameters.putString("9spaymentid", mTradeid);
    		logger.logEvent("EventBillingServerBack", parameters);
    		
            // A different SKU is only logged: afterPurchase stays false and nothing is consumed.
            if (purchase.getSku().equals(mItemId)) {
                NPGBLog.d("Purchase is gas. Starting gas consumption. purchase.getSku() = "+purchase.getSku());
                
            	// Set before consuming so that mConsumeFinishedListener verifies this receipt
            	// instead of starting another purchase.
            	afterPurchase = true;
            	try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}
            }
            else
            {
            	sendDebugLogToServer("OnIabPurchaseFinishedListener", mTradeid, "Log", "Purchase successful but !purchase.getSku().equals(mItemId)");
            }
        }
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Shared by both consume calls and told apart by afterPurchase. False follows clearing an
        // owned copy and leads to a fresh purchase flow; true follows consuming the item just
        // bought and leads to verifyReceipt. A failed consume ends with ErrorCode_GoogleServer.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            NPGBLog.d("Consumption finished. Purchase: " + purchase + ", result: " + result);
            sendDebugLogToServer("OnConsumeFinishedListener", mTradeid, "Log", "ConsumeFinished start");
            // if we were disposed of in the meantime, quit.
            if (mHelper == null){
            	NPGBLog.e("if we were disposed of in the meantime, quit.");
            	sendDebugLogToServer("OnConsumeFinishedListener", mTradeid, "Log", "mHelper == null");
            	return;
            	
            }

            // We know this is the "gas" sku because it's the only one we consume,
            // so we don't check which sku was consumed. If you have more than one
            // sku, you probably should check...
            if (result.isSuccess()) {
               
            	NPGBLog.d("Consumption successful. Provisioning.");
                
                if(afterPurchase != true)
            	{
                	if (customProgressDialog != null){
        				customProgressDialog.dismiss();
        			}
                	String payload = "";
                	try {
                		 mHelper.launchPurchaseFlow(AldaTiaGBillingV3.this, mItemId , RC_REQUEST, mPurchaseFinishedListener, payload);
               	} catch (IabAsyncInProgressException e1) {
               			sendDebugLogToServer("OnConsumeFinishedListener", mTradeid, "Exception", e1.toString());
               			e1.printStackTrace();
               	}
                	
            	}else
            	{
            		 verifyReceipt(purchase);
            	}
               
            }
            else {
            	sendDebugLogToServer("OnConsumeFinishedListener", mTradeid, "Log", "Error while consuming: " + result);
                NPGBLog.e("Error while consuming: " + result);
                sendOnAldaTiaTradeGoogleFinished(ErrorCode_GoogleServer, "Error while consuming: " + result);
            }
            NPGBLog.d("End consumption flow.");
        }
    };
    
    // Instance state is intentionally not saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /** Checks that all the mandatory purchase data is set ***/
    
    private boolean CheckAllItemsAvailable()
    {
        // A null item, user or key ends the Activity with ErrorCode_Params.
        // sendOnAldaTiaTradeGoogleFinished nulls mItemId and mUserId, so once a result has been
        // sent this check fails for any later call.
        if ( (this.mItemId == null) ||
         (this.mUserId == null) ||
         (this.base64 == null)) 
        {
        	sendOnAldaTiaTradeGoogleFinished(ErrorCode_Params, "Insert value wrong");
            return false;
        }
        return true;        
    }

    /**
     * Without a helper, because setup never started or it was already disposed, results are
     * dropped and not passed to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NPGBLog.d("onActivityResult("+requestCode+","+resultCode+","+data);
        if (mHelper == null) return;        

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            NPGBLog.d("onActivityResult handled by IABUtil.");
        }
    }
    
    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    protected void onDestroy() {
        // Releases what the flow set up: the dialog, the receiver (only if setup registered it)
        // and the helper. Nulling mHelper makes any IabHelper callback that still arrives stop at
        // its mHelper == null check.
        super.onDestroy();
        // very important:
        NPGBLog.d("Destroying helper.");
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
            customProgressDialog = null;
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mHelper != null) {
            try {
				mHelper.dispose();
			} catch (IabAsyncInProgressException e) {
				e.printStackTrace();
			}
            mHelper = null;
        }
        
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Shows a non-cancelable dialog with the error text. The result is sent with the given code
	 * and message only when its confirm button is clicked, so the Activity stays open until then.
	 */
	private void AldaTiaCreateTradeFailShowDialog(final int code,final String message)
    {
    	NPGBCustomDialogV3 customDialog;
		customDialog = new NPGBCustomDialogV3(AldaTiaGBillingV3.this);
		customDialog.setCancelable(false);
		customDialog.setMessage(message);
		customDialog.setCustomDialogConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendOnAldaTiaTradeGoogleFinished(code, message);
			}
		});
		customDialog.show();
    }
	
    /**
     * Returns the outcome by reusing the launching Intent with code and message added, plus the
     * original extras under Data and the trade id under Tradeid on ErrorCode_Success. The code is
     * also the Activity result code; a failed trade creation, for example, yields -2. Clearing
     * mItemId and mUserId makes CheckAllItemsAvailable fail afterwards, and finish() ends the
     * Activity.
     */
    private void sendOnAldaTiaTradeGoogleFinished(int code,String message)
    {
        Intent intent = getIntent();
        Bundle b = new Bundle();
        NPGBLog.i("seted code and message "+code +"  "+message);
        b.putInt(this.code, code);
        b.putString(this.message, message);
        if(code == ErrorCode_Success)
        {
        	b.putBundle("Data", intentExtras);
        	b.putString(Tradeid, this.mTradeid);
        }
        intent.putExtras(b);
        setResult(code, intent);
        mItemId = null;
        mUserId = null;
        finish();
    }
    
    /**
     * Reads the user id stored under NPUID in the DATA preferences. With isDecrypt set, it
     * decrypts the value with OPENID_KEY; on any failure it returns the empty string, so the event
     * logs then carry an empty UID.
     */
    private String getNPUid(Activity act, boolean isDecrypt)
	 {
		 SharedPreferences settings = act.getSharedPreferences(DATA, Context.MODE_PRIVATE);
		 String denpuid = "";
		 if(isDecrypt)
		 {
			 try {
					denpuid = decrypt(settings.getString(NPUID, ""), OPENID_KEY);
				} catch (Exception e) {
					Log.d("GPGameLog", e.toString());
				}
		 }else
		 {
			 denpuid = settings.getString(NPUID, "");
		 }
		 return denpuid;
	 }

    /**
     * Settings shared by getKeyBytes and decrypt: AES in CBC mode with PKCS5 padding, and text as
     * UTF-8.
     */
    private static final String characterEncoding = "UTF-8";
	private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
	private static final String aesEncryptionAlgorithm = "AES";
	
    /**
     * Builds a 16-byte AES-128 key from the string's UTF-8 bytes: shorter keys are padded with
     * zero bytes and longer ones are cut. For example, a 5-byte key gives those 5 bytes followed
     * by 11 zeros, and a 20-byte key keeps its first 16.
     */
    private byte[] getKeyBytes(final String key) throws UnsupportedEncodingException{
		byte[] keyBytes= new byte[16];
		byte[] parameterKeyBytes= key.getBytes(characterEncoding);
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}

	/**
	 * Base64-decodes the text, decrypts it with the 16-byte key from getKeyBytes (the same bytes
	 * also serve as the IV), and reads the plaintext as UTF-8. Bad Base64, a wrong key or bad
	 * padding throw, and getNPUid catches that.
	 */
	private String decrypt(final String encryptedText, final String key) throws Exception{
			byte[] cipheredBytes = Base64.decode(encryptedText, Base64.DEFAULT);
			byte[] keyBytes = getKeyBytes(key);
			Cipher cipher = Cipher.getInstance(cipherTransformation);
			SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
			IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
			cipheredBytes = cipher.doFinal(cipheredBytes);
			return new String(cipheredBytes, characterEncoding);

	}
    
}
