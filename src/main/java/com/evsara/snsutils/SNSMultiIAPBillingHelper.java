/*
 * Lets the user pick one of several payment types for a product. init supplies the activity and a
 * list of maps whose "platform_type" and "title" describe each choice. purchaseProductWithIAPList
 * builds a dialog with one button per map, while the auto and by-id methods choose without asking.
 * Every path ends in callHelperPurchaseProduct: types 3 and 10 call plugin helpers by class name,
 * and type 2 goes to the game data listener. The product code and quantity are kept in fields so
 * the button listeners can read them when clicked.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SNSMultiIAPBillingHelper {
	
	private static SNSMultiIAPBillingHelper helper = null;
	private Activity activity = null;
	/**
	 * Product code and quantity for the list dialog, read by each button's click listener. A later
	 * call overwrites them.
	 */
	private String mPaycode = null;
	private int mProductNum = 0;
	private Dialog mDialog = null;
	
	private SIMCardInfo mSimCardInfo = null;
	
	/**
	 * Each map needs an Integer "platform_type", which is unboxed, so a missing value throws. The
	 * list dialog also needs a String "title".
	 */
	private ArrayList<HashMap<String, Object>> mData = null;

	public static SNSMultiIAPBillingHelper getHelper() {
		if ( helper == null ) {
			helper = new SNSMultiIAPBillingHelper();
		}
		return helper;
	}
	
	public void init(Activity activity, ArrayList<HashMap<String, Object>> data) {
		this.activity = activity;
		this.mData = data;
		
		mSimCardInfo = new SIMCardInfo(this.activity);
	}
	
	/**
	 * False when no dialog was built or it was closed through closePopupView.
	 */
	public boolean isVisible() {
		if ( mDialog == null ) {
			return false;
		}
		return this.mDialog.isShowing();
	}
	
	public void closePopupView() {
		if ( mDialog != null ) {
			// The reference is dropped as well, so isVisible reports false afterwards.
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
    /**
     * Reads one field of the product's entry in the IAP items JSON. Returns null when the product
     * has no object entry, and "" when the field is absent, because optString defaults to empty.
     */
    private String getKeyValue(String key, String field) {
    	SNSConfigManager configManager = SNSConfigManager.getConfigManager();
    
		SNSGameDataListener gdl = configManager.getGameDataListener();
		
		JSONObject iapData = gdl.getIAPItems();
		JSONObject data = iapData.optJSONObject(key);
		if ( data != null ) {
			return data.optString(field);
		}
		return null;
    }
	
	/**
	 * Uses type 3 only when the provider type is 1 and the product has a non-empty MMID. Otherwise
	 * it uses the first map in mData whose platform_type is not 3. If every entry is 3, nothing
	 * happens.
	 */
	public void purchaseProductByMultiIAPId(String productId, int quantity) {
		String mmId = getKeyValue(productId, "MMID");
		if ( mmId != null &&
			 mmId.length() == 0 ) {
			mmId = null;
		}
		if ( 1 == mSimCardInfo.getProviderType() && mmId != null ) {
			callHelperPurchaseProduct(3, productId, quantity);
		} else {
			int value = -1;
			for ( int idx = 0; idx < this.mData.size(); idx++ ) {
				HashMap<String, Object> map = this.mData.get(idx);
				if ( 3 != ((Integer) map.get("platform_type"))) {
					value = (Integer)(map.get("platform_type"));
					break;
				}
			}
			if ( value != -1 ) {
				callHelperPurchaseProduct(value, productId, quantity);
			}
		}
	}
	
	/**
	 * Same choice without the MMID check: provider type 1 always uses type 3. Any other provider
	 * uses the first non-3 entry of mData, or does nothing if all entries are 3.
	 */
	public void purchaseProductAuto(String productId, int quantity) {
		if ( 1 != mSimCardInfo.getProviderType() ) {
			int value = -1;
			for ( int idx = 0; idx < this.mData.size(); idx++ ) {
				HashMap<String, Object> map = this.mData.get(idx);
				if ( 3 != ((Integer) map.get("platform_type"))) {
					value = (Integer)(map.get("platform_type"));
					break;
				}
			}
			if ( value != -1 ) {
				callHelperPurchaseProduct(value, productId, quantity);
			}
		} else {
			callHelperPurchaseProduct(3, productId, quantity);
		}
	}
	
	public void purchaseProductWithIAPList(String paycode, int quantity) {
		this.mPaycode = paycode;
		mProductNum = quantity;
		
		LinearLayout ll = new LinearLayout(activity);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.VERTICAL);
	        
        for ( int idx = 0; idx < this.mData.size(); idx++ ) {
    		HashMap<String, Object> item = this.mData.get(idx);
    		String title = (String) item.get("title");
    		addItem(title, idx + 1, ll);
        }
		
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		// This local activity, from the config manager, only supplies display metrics. The dialog
		// and its buttons use the activity given to init.
		Activity activity = configManager.getContext();
		
		mDialog = new Dialog(this.activity);
		mDialog.setContentView(ll);
		mDialog.setTitle("请选择支付方式");
		
		Window window = mDialog.getWindow();
		
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager wm = activity.getWindowManager();
		Display disp = wm.getDefaultDisplay();
		
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);
		
		// Height allows 40 dp for each entry plus four more. For example, 3 entries at density 2.0
		// give 2 * 40 * 7 = 560 px. Width is the full screen width in pixels.
		lp.height = (int)(dm.density * 40 * (this.mData.size() + 4));
		double width = dm.widthPixels;
		lp.width = (int)(width * 1.0);
		
		window.setAttributes(lp);
		
		mDialog.show();
	}
	
	/**
	 * Types other than 2, 3 and 10 are ignored without notice.
	 */
	private void callHelperPurchaseProduct(int paytype, String paycode, int quantity) {
		if ( paytype == 3 ) {
			SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper", "purchaseProduct", paycode, quantity);
		} else if ( paytype == 2 ) {
			
			SNSConfigManager.getConfigManager().getGameDataListener().purchaseAlipay(paycode);
		} else if ( paytype == 10 ) {
			SNSConfigManager.callPluginMethod("SNSTuyooBillingHelper", "getHelper", "purchaseProduct", paycode, quantity);
		}
	}
	
	private void addItem(String title, int tag, LinearLayout ll) {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		Activity activity = configManager.getContext();
		DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(40 * density));
        layoutParams.leftMargin = (int)(10 * density);
        layoutParams.rightMargin = layoutParams.leftMargin;

        Button button = new Button(this.activity);
        button.setText(title);
        // The tag is the 1-based position in mData, and the click listener subtracts one to find
        // the map.
        button.setTag(tag);
        
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int idx = (Integer) v.getTag();
				HashMap<String, Object> map = SNSMultiIAPBillingHelper.this.mData.get(idx - 1);
				int value = (Integer) map.get("platform_type");
				callHelperPurchaseProduct(value, SNSMultiIAPBillingHelper.this.mPaycode, SNSMultiIAPBillingHelper.this.mProductNum);
			}
		};
	        
		button.setOnClickListener(listener);
		ll.addView(button, layoutParams);							
	}
}
