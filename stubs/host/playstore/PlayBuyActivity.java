/*
 * Stand-in for the Play Store's purchase screen, started by the app through the buy intent. It answers at once:
 * unpaid (the user backed out) unless a test made PlayStore answer paid for the product, then the signed purchase.
 */
package playstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PlayBuyActivity extends Activity {
    static final String PACKAGE_NAME = "packageName";
    static final String SKU = "sku";
    static final String PAYLOAD = "developerPayload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String[] purchase;
        try {
            purchase = PlayStore.buy(request.getStringExtra(PACKAGE_NAME), request.getStringExtra(SKU),
                    request.getStringExtra(PAYLOAD));
        } catch (Exception e) {
            throw new IllegalStateException("purchase screen failed", e);
        }
        if (purchase == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]));
        }
        finish();
    }
}
