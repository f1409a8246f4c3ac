/*
 * Queries Google Play in-app billing for the prices of a list of SKUs and reports them to a
 * listener as a JSON array string. getGBillingData builds a fresh IabHelper, item list and result
 * array, then starts setup. Once setup succeeds, the inventory is queried asynchronously, and the
 * finished listener converts each SKU's details, calls onQueryFinished and disposes the helper.
 * The listener is called only when the inventory query succeeds; setup failures and query failures
 * are only logged.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;
import android.util.Log;

import com.aldatia.util.IabHelper;
import com.aldatia.util.IabResult;
import com.aldatia.util.Inventory;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AldaTiaGBillingItem {

	private static String TAG = "AldaTiaGBillingItem";
	
	// Receives the query result
    private OnGBillingItemListener onGBillingItemListener = null;
	
	// The helper object
    private IabHelper mHelper = null;
	
	// Items to get data
    private List<String> itemList = null;
    private JSONArray jsonArray = null;
    
    /**
     * Each call replaces the helper, item list and result array, so one instance serves one query
     * at a time.
     */
    public void getGBillingData ( Activity mAct, String[] moreItemSkus, final String base64EncodedPublicKey, OnGBillingItemListener onGBillingItemListener ) {
    	this.onGBillingItemListener = onGBillingItemListener;
    	
    	mHelper = null;
    	mHelper = new IabHelper( mAct, base64EncodedPublicKey );
        
        itemList = null;
        itemList = Arrays.asList(moreItemSkus);
        
        jsonArray = null;
        jsonArray = new JSONArray();
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                } else {
                	// Setup finishes asynchronously, and the helper may have been cleared by then.
                	if ( mHelper == null )
        				return;
                	
                    Log.d(TAG, "Setup successful. Querying inventory.");

                    try {
						// Passing true requests SKU details for itemList, and null means no
						// subscription SKUs are queried.
						mHelper.queryInventoryAsync( true, itemList, null,
						                queryInventoryFinishedListener );
                    } catch (IabHelper.IabAsyncInProgressException e) {
                    	Log.d(TAG, "Exception : " + e.toString());
					}
                }
            }
        });
    }

    // Listener that's called when we finish querying the item details
    private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            if (result.isFailure()) {
                // handle error
            	NPGBLog.e("Failed to query inventory: " + result);
            } else {
            	// The requested SKUs are walked in order, so the output array follows the order of
            	// moreItemSkus.
            	for (int i=0; i<itemList.size(); ++i) {
            		String itemName = inv.getSkuDetails(itemList.get(i)).getSku();
            		String itemPrice = inv.getSkuDetails(itemList.get(i)).getPrice();
            		String itemCurrencyCode = inv.getSkuDetails(itemList.get(i)).getPriceCurrencyCode();
            		
    				String itemCurrencySymbol = "";
    				String itemNum = "";
    				
    				// Splits the localized price at its first digit: "$0.99" gives symbol "$" and
    				// number "0.99", and "NT$30" gives "NT$" and "30". A price with no digit
    				// leaves index equal to its length, so the whole text becomes the symbol and
    				// the number is empty.
    				if( itemPrice.compareTo("") != 0 ){
        				char[] letter = itemPrice.toCharArray();
        				int index = 0;
        				for( char c : letter  ){
        					if ( Character.isDigit(c) ) {
        						break;
        					}
        					index++;
        				}
        				
        				itemCurrencySymbol = itemPrice.substring( 0 , index );
        				itemNum = itemPrice.substring( index , letter.length );
    				}
            		
            		try {
    	             	JSONObject jsonObject = new JSONObject();
    					jsonObject.put("id", itemName);
    					jsonObject.put("currencyCode", itemCurrencyCode);
    					jsonObject.put("currencySymbol", itemCurrencySymbol);
    	             	jsonObject.put("price", itemNum);
    	             	jsonArray.put(jsonObject);
    				} catch (Exception e) {
    	                Log.d(TAG, "Exception : " + e.toString());
    				}
            	}
            	
            	// Reports status 1 with the JSON text when at least one item was added, otherwise
            	// status 0 with an empty string.
            	if ( jsonArray == null || jsonArray.length() == 0 ) {
            		onGBillingItemListener.onQueryFinished(0, "", "Failed to query inventory");
            	} else {
            		onGBillingItemListener.onQueryFinished(1, jsonArray.toString(), "The query inventory was successful");
            	}
            	
            	try {
    				// The helper is disposed only after a successful query, and mHelper is cleared
    				// so the setup callback's null check stops further use.
    				if ( mHelper != null ) {
    				    mHelper.dispose();
    				    mHelper = null;
    				}
    			} catch (Exception e) {
    				Log.d(TAG, "Exception : " + e.toString());
    			}
            	NPGBLog.d("Initial inventory query finished; enabling main UI.");
            }
        }
    };
    
    public static interface OnGBillingItemListener {
		void onQueryFinished( int QueryFinishedStatusCode, String itemStr, String message );
	}
}
