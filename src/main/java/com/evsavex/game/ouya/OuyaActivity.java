/*
 * Main game activity that, on OUYA-supported hardware and with applicationKey and purchasableItems
 * assigned, initializes OuyaFacade, fetches products and receipts, and lets callers buy an item by
 * index through the static requestPurchase, answering through the native finishPayment with
 * PASS_CODE or DO_NOT_PASS_CODE. Product and receipt responses also write a per-item boolean to
 * shared preferences, which decides ownership when the product list holds no matching product. The
 * static connected flag, set in onCreate, gates every facade request and the account-change
 * receiver. Controller detection uses the device name read during onCreate.
 */
package com.evsavex.game.ouya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.evsavex.game.base.activities.DEMainActivity;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import tv.ouya.console.api.CancelIgnoringOuyaResponseListener;
import tv.ouya.console.api.OuyaController;
import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.OuyaResponseListener;
import tv.ouya.console.api.Product;
import tv.ouya.console.api.Purchasable;
import tv.ouya.console.api.PurchaseResult;
import tv.ouya.console.api.Receipt;

public class OuyaActivity extends DEMainActivity {

	public static final String DEBUG_KEY = "GT_OUYA";
	public static final boolean DEBUG_MODE = true;
	public static final String OUYA_PREF_FILE = "OUYA_FILE";
	/**
	 * Format for the preference key of one item, e.g. purchase id "item1" gives "OUYA_KEY_item1".
	 */
	public static final String OUYA_PREF_KEY = "OUYA_KEY_%s";
	public static final String DEVELOPER_ID = "YOUR_OUYA_DEVELOPER_ID";
	/**
	 * PASS_CODE tells finishPayment the item is owned; DO_NOT_PASS_CODE covers bad index, unknown
	 * item, cancel and failure.
	 */
	public static final int PASS_CODE = 1;
	public static final int DO_NOT_PASS_CODE = 2;

	/**
	 * Set at the start of onCreate so the static requestPurchase can reach the live activity;
	 * while null, requestPurchase returns without answering.
	 */
	public static OuyaActivity ouyaInstance = null;

	/**
	 * Bytes parsed as an X.509 RSA public key and also handed to the facade; purchases stay
	 * disabled while null.
	 */
	protected static byte[] applicationKey = null;
	/**
	 * Item identifiers indexed by the id given to requestPurchase; must be non-null for connected
	 * to become true.
	 */
	protected static String[] purchasableItems = null;
	protected static List<Purchasable> purchasableList = null;

	private OuyaFacade ouyaFacade;
	private PublicKey publicKey;

    /**
     * True only when onCreate found supported hardware plus a key and item list; every facade call
     * below checks it first.
     */
    private static boolean connected = false;

    public static String deviceName = null;
	
	// Sync lock on the outstanding purchase requests
	private final Map<String, Product> outstandingPurchaseRequests = new HashMap<String, Product>();
	/**
	 * Replaced wholesale by each successful product fetch; null until the first response arrives.
	 */
	private List<Product> productList = null;
	/**
	 * Created on the first receipt response and only appended to afterwards, so refetches add
	 * entries rather than replace them.
	 */
	private ArrayList<Receipt> receiptList = null;
	
	private AuthBroadcastReceiver authBroadcastReceiver;
	
	@Override
	protected boolean getInfinitGame() {
		return false;
	}
	
	@Override
	protected boolean getProcessMotionAsKey() {
		return false;
	}
	
	@Override
	protected String getGameUUID() {
		return null;
	}
	
	@Override
	protected void buildAchievementsList() {
	}
	
	@Override
	protected void buildLeaderboardsList() {
	}
	
	@Override
	protected void gamePostLeaderboard(int id, int score, int hits, int time) {
		super.gamePostLeaderboard(id, score, hits, time);
	}
		
	public native void finishPayment(int code);
	
    /**
     * Joins receipt identifiers with commas and no trailing comma, e.g. three receipts A, B, C
     * give "A,B,C" and none give "". A manual counter is used because a Collection has no index.
     */
    private String getReceiptsString(Collection<Receipt> receipts) {
        StringBuffer sb = new StringBuffer();
        int index = 0;
        for (Receipt r : receipts) {
            sb.append(r.getIdentifier());
            if ((index < receipts.size() - 1)) {
                sb.append(',');
            }
            index++;
        }
        return sb.toString();
    }

    /**
     * Same comma join as getReceiptsString, using list positions: products X and Y give "X,Y".
     */
    private String getProductsString(List<Product> products) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < products.size(); i++) {
            sb.append(products.get(i).getIdentifier());
            if ((i < products.size() - 1)) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    
    /**
     * When connected, a device name equal to "M.O.J.O." or containing "OUYA" gives
     * CONTROLLER_OUYA, one other exact name gives CONTROLLER_FORGE, and any other name keeps the
     * default CONTROLLER_OUYA; when not connected the choice is left to
     * DEMainActivity.guessControllerId.
     */
    public static final int guessControllerId() {
		int id = CONTROLLER_OUYA;

		if (connected) {
			Log.i(DEBUG_KEY, "CONTROLLER OUYA");

			if ("M.O.J.O.".equals(deviceName) || deviceName.contains("OUYA"))
				id = CONTROLLER_OUYA;
			else if ("Razer Forge".equals(deviceName))
				id = CONTROLLER_FORGE;
			else if ("Xiaomi".equals(deviceName)) {
			}
		} else {
			id = DEMainActivity.guessControllerId();
		}

		return id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Assign the instance of the current activity object
		ouyaInstance = this;
		
        // Create a developer identifier and public key
        Bundle developerInfo = new Bundle();
        developerInfo.putString("tv.ouya.developer_id", DEVELOPER_ID);
        developerInfo.putByteArray("tv.ouya.developer_public_key", applicationKey);
		// A RuntimeException from facade setup is logged and not rethrown, so startup continues.
		try {
		  ouyaFacade = OuyaFacade.getInstance();
		  ouyaFacade.init(this, developerInfo);
		} catch (RuntimeException e) {
          Log.e("OUYA", e.getMessage());
		}

      // All three conditions must hold; otherwise connected stays false and product, receipt and
      // purchase requests plus the account receiver are all skipped.
      if (ouyaFacade.isRunningOnOUYASupportedHardware() && (applicationKey != null) && (purchasableItems != null)) {
        connected = true;
		  
        OuyaFacade.DeviceHardware hardware = ouyaFacade.getDeviceHardware();
        if(hardware!=null)
        {
          // Kept in the static deviceName that guessControllerId reads later.
          deviceName = hardware.deviceName();
          Log.i(DEBUG_KEY, "deviceName = " + deviceName);
        }
        
        try
        {
          X509EncodedKeySpec spec = new X509EncodedKeySpec(applicationKey);
          KeyFactory factory = KeyFactory.getInstance("RSA");
          // A key that fails to parse only logs an error and leaves publicKey null; onCreate
          // carries on.
          publicKey = factory.generatePublic(spec);
        }
        catch (Exception e) {
            Log.e(DEBUG_KEY, "Unable to create the encryption key");
        }
        
        // Fetch and cache the purchasable items
        requestProducts();
        
        // Fetch the initial purchase state
        requestReceipts(); 
      } else {
          connected = false;
      }
		
		// Initialize OUYA Controllers
		OuyaController.init(this);
		
		// super.onCreate runs last, after the facade and controllers are initialized.
		super.onCreate(savedInstanceState);
	}
	
	/** Query the server for all products */
	private void requestProducts() {
		if (!connected) return;
		
		final ProductListener productListener = new ProductListener();
		ouyaFacade.requestProductList(this, purchasableList, productListener);
	}
	
	/** 
	 * Commit a purchase
	 * @param id index of the purchase identifier 
	 */
	public static void requestPurchase(int id) {
		// Trace: with purchasableItems {"a","b"}, id 2 is out of range and yields
		// DO_NOT_PASS_CODE; id 1 looks up "b" in productList; a matching receipt yields PASS_CODE,
		// otherwise a purchase starts and its outcome arrives in PurchaseListener; if no product
		// matched, the preference flag decides between PASS_CODE and DO_NOT_PASS_CODE.
		OuyaActivity self = ouyaInstance; 
		
		// Without a live activity nothing is done and finishPayment is not called.
		if (self != null) {            
            
			if ((id < 0) || (id >= purchasableItems.length)) {
				self.finishPayment(DO_NOT_PASS_CODE);
				return;
			}
            
            String purchaseId = purchasableItems[id];
            Product product = null;
        
            if(self.productList != null){
                 for (Product p : self.productList) {
                    if (p.getIdentifier().equals(purchaseId)) {
                        product = p;
                        break;
                    }
                }
            }
            
            if(product != null){
                if (self.isOnlinePurchased(product)) {
                    Log.i(DEBUG_KEY, "Product already purchased! (online verification)");
                    self.finishPayment(PASS_CODE);
                } else {                    
                    try {
                        self.requestPurchase(product);
                    } catch (Exception e) {
                        Log.e(DEBUG_KEY, String.format("Unable to request purchase (error: %s)", e.getMessage()));
                        self.finishPayment(DO_NOT_PASS_CODE);
                    }
                }
            } else if (self.isOfflinePurchased(purchaseId)) {
                Log.i(DEBUG_KEY, "Product already purchased! (offline verification)");
                self.finishPayment(PASS_CODE);
            } else {
                Log.e(DEBUG_KEY, "Product id not found!");
                self.finishPayment(DO_NOT_PASS_CODE);
            }
		}
        
    }
    
    private void setOfflinePurchased(String purchaseId, boolean purchased) {
		SharedPreferences.Editor editor;
		SharedPreferences preferences = this.getSharedPreferences(OUYA_PREF_FILE, Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		editor.putBoolean(String.format(OUYA_PREF_KEY, purchaseId), purchased);
		// commit writes synchronously, so the flag is on disk before the method returns.
		editor.commit();
	}
    
    private boolean isOfflinePurchased(String purchaseId) {
		SharedPreferences preferences = this.getSharedPreferences(OUYA_PREF_FILE, Context.MODE_PRIVATE);
		// Items never recorded default to not purchased.
		return preferences.getBoolean(String.format(OUYA_PREF_KEY, purchaseId), false);
    }
    
    private boolean isOnlinePurchased(Product product) {
        if (this.receiptList != null) {
            // Linear scan matching receipts to the product by identifier only.
            for (Receipt receipt : this.receiptList) {
                if (receipt.getIdentifier().equals(product.getIdentifier())) {
                    return true;
                }
            }
        }
        return false;
    }

	private void requestPurchase(Product product) throws GeneralSecurityException, UnsupportedEncodingException, JSONException { 
        if (connected) {
            // Each Purchasable carries its own order id; the product is stored under it so
            // PurchaseListener.onSuccess can match the response to this request.
            final Purchasable purchasable = new Purchasable(product.getIdentifier());
            String uniqueId = purchasable.getOrderId();
            // Locked because the same map is read and modified in the purchase callbacks.
            synchronized (outstandingPurchaseRequests) {
                outstandingPurchaseRequests.put(uniqueId, product);
            }
            ouyaFacade.requestPurchase(this, purchasable, new PurchaseListener(product));
        }
    }
	
    private void requestReceipts() {
        if (connected) {
            ouyaFacade.requestReceipts(this, new ReceiptListener());
        }
    }
	
	private class PurchaseListener implements OuyaResponseListener<PurchaseResult> {

		private Product product;
		
        /**
         * Keeps the requested product so onSuccess can check the result against it as well as
         * against the pending map.
         */
        PurchaseListener(Product product) {
			this.product = product;
		}
		
		@Override
		public void onCancel() {
			// Cancellation is reported to native code as a refusal.
			Log.i(DEBUG_KEY, String.format("User cancelled purchase!"));
			// Finish payment with error code
			finishPayment(OuyaActivity.DO_NOT_PASS_CODE);
		}

		@Override
		public void onFailure(int errorCode, String message, Bundle errorBundle) {
			Log.e(DEBUG_KEY, String.format("Could not purchase product (code: %d, message: %s)", errorCode, message));
			finishPayment(OuyaActivity.DO_NOT_PASS_CODE);
		}
		
		@Override
		public void onSuccess(PurchaseResult result) {
			Product outstandingRequest = null;
			synchronized (outstandingPurchaseRequests) {
				// Removing by order id means a repeated result for the same order finds nothing
				// and is treated as a mismatch.
				outstandingRequest = outstandingPurchaseRequests.remove(result.getOrderId());
			}
			if (outstandingRequest != null && 
					outstandingRequest.getIdentifier().equals(result.getProductIdentifier()) && 
					outstandingRequest.getIdentifier().equals(this.product.getIdentifier())) {
				// On a full match it only refreshes receipts, whose listener records the item in
				// receiptList and in preferences.
				requestReceipts();
			} else {
				final String message = "Purchased product is not the same as purchase request product";
				// Routed through onFailure so native code receives DO_NOT_PASS_CODE for a
				// mismatch.
				onFailure(3004, message, Bundle.EMPTY);
			}
		}
	}
	
	/**
	 * Registers when a user is changing accounts
	 */
	private class AuthBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * Any account change refetches receipts so ownership reflects the newly signed-in account.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			OuyaActivity.this.requestReceipts();
		}
	}
	
    private class ReceiptListener implements OuyaResponseListener<Collection<Receipt>> {

        @Override
        public void onSuccess(Collection<Receipt> receipts) {
            // Created lazily; new receipts are appended after any already held.
            if (OuyaActivity.this.receiptList == null) {
                OuyaActivity.this.receiptList = new ArrayList<Receipt>();
            }
            for (Receipt r : receipts) {
            	// Each receipt marks its item as owned in preferences, so later checks without a
            	// product list still pass.
            	setOfflinePurchased(r.getIdentifier(), true);
                OuyaActivity.this.receiptList.add(r);
            }
            Log.i(DEBUG_KEY, String.format("Fetched receipts: %s", getReceiptsString(receipts)));
        }

        @Override
        public void onFailure(int errorCode, String errorMessage, Bundle errorBundle) {
            Log.e(DEBUG_KEY, String.format("Could not fetch receipts (code: %d, message: %s)", errorCode, errorMessage));
        }

		@Override
		public void onCancel() {
			Log.i(DEBUG_KEY, String.format("Fetch receipts cancelled!"));
		}
    }

	
    /**
     * Extends a listener base that ignores cancellation, so only success and failure are handled.
     */
    private class ProductListener extends CancelIgnoringOuyaResponseListener<List<Product>> {

        @Override
        public void onSuccess(List<Product> products) {
            OuyaActivity.this.productList = products;
            for (Product p : products) {
            	// Every listed product's flag is reset to false; owned items are set true again by
            	// receipts, so the stored value reflects whichever response arrived last.
            	setOfflinePurchased(p.getIdentifier(), false);
            }
            Log.i(DEBUG_KEY, String.format("Fetched products: %s", getProductsString(products)));
        }

        @Override
        public void onFailure(int errorCode, String errorMessage, Bundle errorBundle) {
            Log.e(DEBUG_KEY, String.format("Could not fetch products (code: %d, message: %s)", errorCode, errorMessage));
        }

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Hands each activity result to the facade as well as to the base class.
    	OuyaFacade.getInstance().processActivityResult(requestCode, resultCode, data);
    }
	
    @Override
	public void onStart() {
		
    	// Registered only when connected, matching the same condition in onStop so register and
    	// unregister stay paired.
    	if (connected) {
    		// Register auth change listener
    		IntentFilter filter = new IntentFilter();
    		filter.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED"); //Android.Accounts.AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION
    		authBroadcastReceiver = new AuthBroadcastReceiver();
    		registerReceiver(authBroadcastReceiver, filter);
    	}
		
		Log.i(DEBUG_KEY, "OUYA onStart");
		super.onStart();
	}
	
    @Override
	public void onStop() {
		
    	if (connected) {
    		// Unregister auth change listener
    		unregisterReceiver(authBroadcastReceiver);
    	}
		
		Log.i(DEBUG_KEY, "OUYA onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
        
        // The facade is shut down before the base class tears the activity down.
        ouyaFacade.shutdown();
		
		Log.i(DEBUG_KEY, "OUYA onDestroy");
		super.onDestroy();
	}
    
    private void checkReceipts() {
    }
}
