/*
 * Connects a native game to the OUYA store and answers each purchase request through the native
 * finishPayment callback with PASS_CODE or DO_NOT_PASS_CODE. The static item list and application
 * key must be set before the first getInstance call. The constructor then initialises the facade
 * and, on supported hardware, asynchronously fetches the product list and receipts, whose
 * listeners fill shared caches. Ownership is also mirrored into per-product SharedPreferences
 * flags, which serve as the fallback when no product data is available. onStart and onStop pair
 * the registration of an account-change receiver that re-fetches receipts.
 */
package com.evsavex.game.ouya;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ouya.console.api.CancelIgnoringOuyaResponseListener;
import tv.ouya.console.api.OuyaController;
import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.OuyaResponseListener;
import tv.ouya.console.api.Product;
import tv.ouya.console.api.Purchasable;
import tv.ouya.console.api.PurchaseResult;
import tv.ouya.console.api.Receipt;

public final class OuyaManager {

    /**
     * Debug flag.
     */
    public static final boolean DEBUG_MODE = false;

    /**
     * Debug tag.
     */
    public static final String DEBUG_KEY = "GT_OUYA";

    /**
     * Developer ID passed to the OUYA facade.
     */
    public static final String DEVELOPER_ID = "00000000-0000-0000-0000-000000000000";

    /**
     * The X.509-encoded RSA public key of the application.
     */
    private static byte[] applicationKey = null;
    
    /**
     * The list of purchasable items
     */
    private static String[] purchasableItems = null;
    /**
     * Built by setPurchasableItems in the same order as purchasableItems, so an index into either
     * array names the same item.
     */
    private static List<Purchasable> purchasableList = null;
    
    //=======================================================================
    // INSTANCE
    //=======================================================================
    
    public static final int PASS_CODE = 1;
    /**
     * Result codes handed to finishPayment: PASS_CODE grants the item, DO_NOT_PASS_CODE refuses
     * it.
     */
    public static final int DO_NOT_PASS_CODE = 2;
    
    public static final String OUYA_PREF_FILE = "OUYA_FILE";
    /**
     * Format pattern for the preference key; for example, product id "sword" becomes key
     * "OUYA_KEY_sword".
     */
    public static final String OUYA_PREF_KEY = "OUYA_KEY_%s";

	/**
	 * Reset to null by onDestroy, so the next getInstance call builds a fresh manager.
	 */
	private static OuyaManager instance = null;

	private List<Product> productList;
	private List<Receipt> receiptList;
    private OuyaFacade ouyaFacade;
    private OuyaManager.AuthBroadcastReceiver authBroadcastReceiver;
    
    /**
     * Maps the random hex id generated in requestPurchase(Product) to the product it was generated
     * for; guarded by its own monitor.
     */
    private final Map<String, Product> outstandingPurchaseRequests = new HashMap<String, Product>();
    
    /**
     * Stays null when the constructing context is not an Activity; it is passed as-is to every
     * facade request.
     */
    private static Activity activity = null;
    
    private static Context context;
    private boolean connected = false;

    private PublicKey publicKey;

	//=======================================================================
    // OTHER METHODS
    //=======================================================================
	

	/** constructor with context */
	private OuyaManager(final Context contextObj) {

		context = contextObj;
		if (contextObj instanceof Activity)
			activity = (Activity) contextObj;
		
        // create developers bundle
        final Bundle developerInfo = new Bundle();
        developerInfo.putString("tv.ouya.developer_id", DEVELOPER_ID);
        developerInfo.putByteArray("tv.ouya.developer_public_key", applicationKey);
		ouyaFacade = OuyaFacade.getInstance();
        ouyaFacade.init(context, developerInfo);

        // All three conditions are checked only here, once per instance. If setApplicationKey or
        // setPurchasableItems is called after the first getInstance, connected stays false until
        // onDestroy.
        if (ouyaFacade.isRunningOnOUYASupportedHardware() && applicationKey != null && purchasableItems != null) {
        	connected = true;
    		
            // Create the RSA public key from the X.509-encoded application key.
            try {
                // If the key cannot be parsed, the exception is swallowed and publicKey stays
                // null.
                final X509EncodedKeySpec rsaPublicKeySpec = new X509EncodedKeySpec(applicationKey);
                final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                publicKey = keyFactory.generatePublic(rsaPublicKeySpec);
            }
            catch( Exception e ) {
            }
            
    		// Both requests are asynchronous; their results arrive later in ProductListener and
    		// ReceiptListener.
    		requestProducts();
    		requestReceipts();

        } else {
        	connected = false;
        }

        // The controller is initialised whether or not the store is connected.
        OuyaController.init(contextObj);
	}
	
	/**
	 * 
	 * @return the existing instance of OuyaManager Singleton or create a new one if it is the first call
	 */
	public static OuyaManager getInstance(final Context context) {
		// Not synchronized; the context argument is only used on the call that creates the
		// instance.
		if (instance == null) {
			instance = new OuyaManager(context);
		}
		return instance;
	}
	
	//=======================================================================
    // PRIVATE METHODS
    //=======================================================================
	
	private String getProductsString(List<Product> products) {

        // Joins identifiers with commas; for ids a, b, c the result is "a,b,c", and an empty list
        // gives "".
        final StringBuffer sb = new StringBuffer();
        for( int i = 0; i < products.size(); i++ ) {
        	sb.append( products.get(i).getIdentifier() );
            if( i < products.size() - 1 ) {
                sb.append(',');
            }      
        }
        return sb.toString();
	}
	
	private String getReceiptsString(List<Receipt> receipts) {

        final StringBuffer sb = new StringBuffer();
        for( int i = 0; i < receipts.size(); i++ ) {
        	sb.append( receipts.get(i).getIdentifier() );
            if( i < receipts.size() - 1 ) {
                sb.append(',');
            }      
        }
        return sb.toString();
	}

	/**
	 * A product never written to preferences reads as false.
	 */
	private boolean isOfflinePurchased(String product) {

		final SharedPreferences settings = context.getSharedPreferences(OUYA_PREF_FILE, 0); // 0 – for private mode
		final String key = String.format( OUYA_PREF_KEY, product );
		return settings.getBoolean(key, false);
	}


	/**
	 * Linear search by identifier. Before any receipt response, receiptList is null and the result
	 * is false.
	 */
	private boolean isOnlinePurchased(final Product product) {

		if (receiptList != null) {
			for (Receipt receipt : receiptList) {
				if (receipt.getIdentifier().equals(product.getIdentifier())) {
					return true;
				}
			}
		}
		
		return false;
	}

	private class ProductListener extends CancelIgnoringOuyaResponseListener<List<Product>> {

		@Override
		public void onSuccess(List<Product> products) {
			
			// Replaces the cached list and clears every listed product's offline flag, so only a
			// later receipt response can set it back to true.
			productList = products;
			for (Product product : products) {
			   setOfflinePurchased(product.getIdentifier(), false);
			}
		}

		/**
		 * On failure productList keeps its previous value, null at start, so requestPurchase(int)
		 * falls back to the offline flags.
		 */
		@Override
		public void onFailure(int errorCode, String errorMessage, Bundle optionalData) {
		}
	}

	private void requestProducts() {
		
		if (connected) {
			ouyaFacade.requestProductList(activity, purchasableList, new ProductListener());
		}
	}

	private class ReceiptListener implements OuyaResponseListener<Collection<Receipt>> {

		@Override
		public void onSuccess(Collection<Receipt> receipts) {		
			// Created lazily on the first response. Later responses append again, so the same
			// receipt can appear more than once; isOnlinePurchased only needs one match.
			if (receiptList == null) {
				receiptList = new ArrayList<Receipt>();
			}
			for (Receipt receipt : receipts) {
				// Persisting true lets isOfflinePurchased grant the item later, even when the
				// product list is unavailable.
				setOfflinePurchased(receipt.getIdentifier(), true);
				receiptList.add(receipt);
			}
		}

		@Override
		public void onFailure(int errorCode, String errorMessage, Bundle optionalData) {
		}

		@Override
		public void onCancel() {
		}
	}
	
	private void checkReceipts() {
	
	}
	
	private void requestReceipts() {

		if (connected) {
			ouyaFacade.requestReceipts(activity, new ReceiptListener());
		}

	}
	
	private class PurchaseListener implements OuyaResponseListener<PurchaseResult> {
		
		private Product product;
		
		PurchaseListener(final Product product) {
			this.product = product;
		}
		
        @Override
        public void onSuccess(final PurchaseResult result) {

        	// A matching identifier triggers a receipt refresh that records the new purchase. A
        	// mismatch is routed into onFailure, which refuses the payment.
        	if (product.getIdentifier().equals(result.getProductIdentifier())) {
        		requestReceipts();
        	} else {
        		onFailure(3004, "Purchased product is not the same as purchase request product", Bundle.EMPTY);
        	}
        }

        @Override
        public void onFailure(final int errorCode, final String errorMessage, final Bundle errorBundle) {

        	finishPayment(DO_NOT_PASS_CODE);
        }

        @Override
        public void onCancel() {
        	
        	finishPayment(DO_NOT_PASS_CODE);
        }
    }
	
	private void requestPurchase(final Product product) throws GeneralSecurityException, UnsupportedEncodingException, JSONException {

        if( connected ) {

            // This is an ID that allows you to associate a purchase with
            // its original request.
            final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            // Hex form of a random long; for example, 255 gives "ff", and negative values give 16
            // hex digits.
            final String uniqueId = Long.toHexString(sr.nextLong());

            final JSONObject purchaseRequest = new JSONObject();
            purchaseRequest.put("uuid", uniqueId);
            purchaseRequest.put("identifier", product.getIdentifier());
            final String purchaseRequestJson = purchaseRequest.toString();

            // 16 bytes yields an AES-128 key; the IV is also 16 bytes, the AES block size that CBC
            // requires.
            final byte[] keyBytes = new byte[16];
            sr.nextBytes(keyBytes);
            final SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

            final byte[] ivBytes = new byte[16];
            sr.nextBytes(ivBytes);
            final IvParameterSpec iv = new IvParameterSpec(ivBytes);

            // Requests the "BC" provider by name. If it is absent, getInstance throws, and the
            // exception propagates to requestPurchase(int), which refuses the payment.
            final Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
            aesCipher.init(Cipher.ENCRYPT_MODE, key, iv);
            aesCipher.doFinal(purchaseRequestJson.getBytes("UTF-8"));

            final Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Encrypts the AES key with the RSA key built from applicationKey in the constructor.
            rsaCipher.doFinal(keyBytes);

            final Purchasable purchasable = new Purchasable( product.getIdentifier() );

            // Locks the map so concurrent purchase requests cannot corrupt it.
            synchronized( outstandingPurchaseRequests ) {
                outstandingPurchaseRequests.put(uniqueId, product);
            }

            // The outcome arrives in PurchaseListener, which either refreshes receipts or calls
            // finishPayment.
            ouyaFacade.requestPurchase(activity, purchasable, new PurchaseListener(product));
        }
    }
	
	private class AuthBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( final Context context, final Intent intent ) {
            
        	// A login change can alter which receipts belong to the user, so they are fetched
        	// again.
        	requestReceipts();
        }
    }
	
	private void setOfflinePurchased(final String product, final boolean value) {

		final SharedPreferences settings = context.getSharedPreferences(OUYA_PREF_FILE, 0); // 0 – for private mode
		final SharedPreferences.Editor editor = settings.edit();
		final String key = String.format( OUYA_PREF_KEY, product );
		editor.putBoolean(key, value);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}

    //=======================================================================
    // C METHODS
    //=======================================================================
	
	public native void finishPayment(int transactionCode);

	//=======================================================================
    // PUBLIC METHODS
    //=======================================================================
	
	public static void setPurchasableItems(final String[] items) {
		
		// Keeps the caller's array. Its index order defines the numeric item ids accepted by
		// requestPurchase(int).
		purchasableItems = items;
		purchasableList = new ArrayList<Purchasable>();
		for( String item : purchasableItems ) {
			purchasableList.add( new Purchasable(item) );
		}
	}
	
	public static void setApplicationKey(final byte[] key) {
		
		// Stored raw; the constructor parses it into publicKey only when connected.
		applicationKey = key;
	}

	public boolean isConnected()
	{
		return connected;
	}
	
	//=======================================================================
    // LIFECYCLE METHODS
    //=======================================================================
	
    public void onStart() {
        // Registration happens only when connected, and onStop uses the same check, so
        // unregisterReceiver is only called for a registered receiver.
        if ( connected ) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction( "android.accounts.LOGIN_ACCOUNTS_CHANGED" );
            authBroadcastReceiver = new AuthBroadcastReceiver();
            context.registerReceiver( authBroadcastReceiver, filter );
        }
    }

    public void onStop() {
    	
    	if ( connected )
    		context.unregisterReceiver( authBroadcastReceiver );
    }
    
    public void onDestroy() {

    	// Shuts down the facade and drops the singleton; a later getInstance re-runs the whole
    	// constructor.
    	ouyaFacade.shutdown();
        instance = null;
    }
    
    //=======================================================================
    // GAME INTERFACE
    //=======================================================================
	
    public void requestPurchase(final int item) {
    	
    	// if an incorrect product id is provided, do not pass
    	if (item < 0 || item >= purchasableItems.length) {
    		// Rejects out-of-range indices; with three items, index 3 or -1 is refused
    		// immediately.
    		finishPayment(DO_NOT_PASS_CODE);
    		return;
    	}
    	
		final String productId = purchasableItems[item];
    	

		// Looks for the store product whose identifier matches the requested id; it stays null if
		// the product list has not arrived or does not contain it.
		Product product = null;
		if (productList != null) {
			for (Product cur : productList) {
				if (cur.getIdentifier().equals(productId)) {
					product = cur;
					break;
				}
			}
		}
		
		if (product != null) {
			// An item that already has a receipt is granted without contacting the store.
			if ( isOnlinePurchased(product) ) {
	        	finishPayment(PASS_CODE);
			} else {
				try {
					requestPurchase(product);
				} catch (Exception exc) {
					// Any exception while building or sending the request is reported as a
					// refusal.
					finishPayment(DO_NOT_PASS_CODE);
				}
			}
		} else {

        	// Without store product data, the decision rests on the persisted flag written by
        	// earlier product and receipt responses.
        	if ( isOfflinePurchased(productId) ) {
        		finishPayment(PASS_CODE);
        	} else {
        		finishPayment(DO_NOT_PASS_CODE);
        	}
		}
    }	
}
