/*
 * Connects the game activity to the OUYA store for in-app purchases. onCreate initialises the
 * facade with the developer bundle and sets the static connected flag only on OUYA-supported
 * hardware, and only when applicationKey and purchasableItems were assigned beforehand. When
 * connected, it asks for the product list and receipts, whose listeners fill productList,
 * receiptList and per-product SharedPreferences flags. Native code calls the static
 * requestPurchase(int) through ouyaInstance, and the outcome goes back through finishPayment.
 * Lifecycle callbacks register and unregister an account-change receiver that re-fetches receipts.
 */
package com.evsavex.android;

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

public class OuyaActivity extends EvsaVexActivity
{
    /**
     * SharedPreferences file that caches, for each product identifier, a boolean saying whether it
     * is owned.
     */
    public static final String OUYA_PREF_FILE="OUYA_FILE";
    /**
     * Formatted with a product identifier, so "gold" becomes the key "OUYA_KEY_gold".
     */
    public static final String OUYA_PREF_KEY="OUYA_KEY_%s";
    /**
     * Result codes sent to native finishPayment: PASS_CODE when the product is owned,
     * DO_NOT_PASS_CODE for a bad index, an unknown product, a failure or a cancel.
     */
    public static final int PASS_CODE=1;
    public static final int DO_NOT_PASS_CODE=2;
    /**
     * Assigned first thing in onCreate; the static requestPurchase reaches the activity only
     * through this and returns without reporting anything while it is null.
     */
    public static OuyaActivity ouyaInstance=null;
    
    public native void finishPayment(int result);
    
    private OuyaFacade ouyaFacade;
    private PublicKey publicKey;
    /**
     * Decided once in onCreate; it gates product and receipt requests, purchases, receiver
     * registration and the choice made in guessControllerId.
     */
    private static boolean connected=false;
    private AuthBroadcastReceiver authBroadcastReceiver;

    /**
     * X.509-encoded RSA public key bytes; it must be set before onCreate, or connected stays
     * false.
     */
    protected static byte[] applicationKey=null;
    /**
     * Product identifiers indexed by the number native code passes to requestPurchase; it must
     * also be set before onCreate.
     */
    protected static String[] purchasableItems=null;
    /**
     * Products from the latest successful fetch; null until ProductListener succeeds.
     */
    private List<Product> productList=null;
    /**
     * Created on the first receipt response and then only appended to by later fetches.
     */
    private ArrayList<Receipt> receiptList=null;
    
    public static String deviceName = null;

    /**
     * Pending purchases keyed by order id; every put and remove synchronizes on the map itself.
     */
    private final Map<String, Product> outstandingPurchaseRequests=new HashMap<String, Product>();
    protected static List<Purchasable> purchasableList=null;

    public static final String DEVELOPER_ID="YOUR_OUYA_DEVELOPER_ID";
    public static final boolean DEBUG_MODE=true;  
    public static final String DEBUG_KEY="GT_OUYA";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Published before any other setup, so native calls can find the activity as soon as it is
        // created.
        ouyaInstance=this;
        
        Bundle developerInfo=new Bundle();
        developerInfo.putString("tv.ouya.developer_id", DEVELOPER_ID);
        developerInfo.putByteArray("tv.ouya.developer_public_key", applicationKey);

        // If init throws, the error is only logged and onCreate goes on.
        try
        {
            ouyaFacade=OuyaFacade.getInstance();
            ouyaFacade.init(this, developerInfo);
        }
        catch(RuntimeException e)
        {
            Log.e("OUYA", e.getMessage());
        }
        // All three conditions must hold for store features to be enabled.
        if(!ouyaFacade.isRunningOnOUYASupportedHardware()||applicationKey==null||purchasableItems==null)
        {
            connected=false;
        }
        else
        {
            connected=true;
            
            // The hardware name is stored for guessControllerId.
            OuyaFacade.DeviceHardware ouyaHw = ouyaFacade.getDeviceHardware();
            if (ouyaHw != null)
            {
            	deviceName = ouyaHw.deviceName();
            	if (DEBUG_MODE)
            		Log.i(DEBUG_KEY, "deviceName = " + deviceName);
            }
                

            try 
            {
                // A bad key is only logged, which leaves publicKey null while connected stays
                // true.
                X509EncodedKeySpec keySpec=new X509EncodedKeySpec(applicationKey);
                KeyFactory keyFactory=KeyFactory.getInstance("RSA");
                publicKey=keyFactory.generatePublic(keySpec);        
            }
            catch(Exception e)
            {
                Log.e(DEBUG_KEY, "Unable to create the encryption key");
            }
            
            // Both requests are asynchronous; their results arrive later in ProductListener and
            // ReceiptListener.
            requestProducts();
            requestReceipts();
        }

        // Controller support is initialised whether or not the store is connected.
        OuyaController.init(this);
        
        // The base onCreate runs last, after the facade and the connected flag are set up.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        if(connected)
        {
            // Account changes trigger a new receipt fetch through AuthBroadcastReceiver.
            IntentFilter authIntentFilter=new IntentFilter();
            authIntentFilter.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");
            authBroadcastReceiver=new AuthBroadcastReceiver();
            registerReceiver(authBroadcastReceiver, authIntentFilter);
        }
        
        if (DEBUG_MODE)
        	Log.i(DEBUG_KEY, "OUYA onStart");
        
        super.onStart();
    }

    @Override
    public void onStop()
    {
        if(connected)
        {
            // Guarded by the same connected flag as the registration in onStart, so each
            // unregister pairs with a register.
            unregisterReceiver(authBroadcastReceiver);
        }
        
        if (DEBUG_MODE)
        	Log.i(DEBUG_KEY, "OUYA onStop");
        
        super.onStop();
    }

	@Override
    public void onDestroy()
    {
        ouyaFacade.shutdown();
        
        if (DEBUG_MODE)
        	Log.i(DEBUG_KEY, "OUYA onDestroy");
        
        super.onDestroy();
    }

    
    /*
     * Forwards to the base leaderboard process.
     * 
     * @see com.evsavex.android.EvsaVexActivity#gamePostLeaderboard(int, int, int, int)
     */
    @Override
    protected void gamePostLeaderboard(int score, int difficulty, int fastControlState, int gameTag)
    {
        super.gamePostLeaderboard(score, difficulty, fastControlState, gameTag);
    }

    private void requestProducts()
    {
        if(connected)
        {
            ouyaFacade.requestProductList(this, purchasableList, new ProductListener());
        }
    }

    private void requestReceipts()
    {
        if(connected)
        {
            ouyaFacade.requestReceipts(this, new ReceiptListener());
        }
    }

    private void checkReceipts()
    {
    }

    private void requestPurchase(Product product) throws GeneralSecurityException, UnsupportedEncodingException, JSONException
    {
        if(connected)
        {
            // The new Purchasable supplies the order id, which PurchaseListener later uses to find
            // this product again.
            Purchasable purchasable=new Purchasable(product.getIdentifier());
            final String purchaseRequestKey=purchasable.getOrderId();
            
            // The entry is stored before the purchase request, so it is in place when the result
            // callback runs.
            synchronized(outstandingPurchaseRequests)
            {
                outstandingPurchaseRequests.put(purchaseRequestKey, product);
            }
            
            ouyaFacade.requestPurchase(this, purchasable, new PurchaseListener(product));
        }
    }

    /* 
     * Called from native part with the product index (starting from 0)
     */
    public static void requestPurchase(int product)
    {
        if(ouyaInstance!=null)
        { 
            Product realproduct=null;
            
            // Check if index is ok
            if(product<0||product>=purchasableItems.length)
            {
                ouyaInstance.finishPayment(DO_NOT_PASS_CODE);
                return;
            }
            
            String productIdentifier=purchasableItems[product];
            
            // try to get product from the fetched product list
            if(ouyaInstance.productList!=null)
                for(Product p : ouyaInstance.productList)
                {
                    if(p.getIdentifier().equals(productIdentifier))
                    {
                        realproduct=p;
                        break;
                    }
                }
            
            // A fetched product is checked against receipts; if it was not fetched, the cached
            // preference flag decides the result.
            if(realproduct!=null)
            {
                // An existing receipt passes at once, without starting a new purchase.
                if(ouyaInstance.isOnlinePurchased(realproduct))
                {
                    if (DEBUG_MODE)
                    	Log.i(DEBUG_KEY, "Product already purchased! (online verification)");
                    ouyaInstance.finishPayment(PASS_CODE);
                }
                else
                {
                    try
                    {
                        // On success nothing is reported here; PurchaseListener later reports a
                        // failure or cancel, or re-fetches receipts.
                        ouyaInstance.requestPurchase(realproduct);
                    }
                    catch(Exception e)
                    {
                        if (DEBUG_MODE)
                        	Log.e(DEBUG_KEY, String.format("Unable to request purchase (error: %s)", e.getMessage()));
                        ouyaInstance.finishPayment(DO_NOT_PASS_CODE);
                    }
                }
            }
            else
            {
                // Lets an earlier purchase pass even when the product list is unavailable or lacks
                // the product.
                if(ouyaInstance.isOfflinePurchased(productIdentifier))
                {
					if (DEBUG_MODE)
						Log.i(DEBUG_KEY, "Product already purchased! (offline verification)");
                    ouyaInstance.finishPayment(PASS_CODE);
                }
                else
                {
                    if (DEBUG_MODE)
                        Log.e(DEBUG_KEY, "Product id not found!");
                    ouyaInstance.finishPayment(DO_NOT_PASS_CODE);
                }
            }
        }
    }

    private boolean isOfflinePurchased(String productIdentifier)
    {
        SharedPreferences preference=getSharedPreferences(OUYA_PREF_FILE, MODE_PRIVATE);
        return preference.getBoolean(String.format(OUYA_PREF_KEY, productIdentifier), false);
    }

    
    private void setOfflinePurchased(String productIdentifier, boolean purchased)
    {
        SharedPreferences preference=getSharedPreferences(OUYA_PREF_FILE, MODE_PRIVATE);
        SharedPreferences.Editor ouyaEditor=preference.edit();
        ouyaEditor.putBoolean(String.format(OUYA_PREF_KEY, productIdentifier), purchased);
        // commit writes synchronously, so the flag is on disk before the method returns.
        ouyaEditor.commit();
    }

    
    /**
     * Ownership means any receipt with the same identifier; with a null list the answer is false.
     */
    private boolean isOnlinePurchased(Product product)
    {
        if(receiptList!=null)
        {
            for(Receipt currentRecepit : receiptList)
            {
                if(currentRecepit.getIdentifier().equals(product.getIdentifier()))
                    return true;
            }
                
        }
        return false;
    }

    /**
     * Joins identifiers with commas, so a, b, c gives "a,b,c" and an empty list gives "".
     */
    private String getProductsString(List<Product> productList)
    {
        StringBuffer stringBuffer=new StringBuffer();
        for(int i=0;i<productList.size();i++)
        {
            stringBuffer.append(productList.get(i).getIdentifier());
            if(i<productList.size()-1)
            {
                stringBuffer.append(',');
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Keeps a manual counter because a Collection cannot be indexed; it leaves out the comma after
     * the last element.
     */
    private String getReceiptsString(Collection<Receipt> receipts)
    {
        StringBuffer stringBuffer=new StringBuffer();
        int i=0;
        for(Receipt r : receipts)
        {
            stringBuffer.append(r.getIdentifier());
            if(i<receipts.size()-1)
            {
                stringBuffer.append(',');
            }
            i++;
        }
        return stringBuffer.toString();
    }

    private class ProductListener extends CancelIgnoringOuyaResponseListener<List<Product>>
    {
        public void onSuccess(List<Product> products)
        {
            // Replaces the list and clears the offline flag of every fetched product; a flag ends
            // up true only if a receipt for it is processed after this reset.
            OuyaActivity.this.productList=products;
            for(Product p : products)
            {
                OuyaActivity.this.setOfflinePurchased(p.getIdentifier(), false);
            }
			if (DEBUG_MODE)
            	Log.i(DEBUG_KEY, String.format("Fetched products: %s", getProductsString(products)));
        }

        public void onFailure(int errorCode, String errorMessage, Bundle optionalData)
        {
			if (DEBUG_MODE)
            	Log.e(DEBUG_KEY, String.format("Could not fetch products (code: %d, message: %s)", errorCode, errorMessage));
        }
    }

    private class ReceiptListener implements OuyaResponseListener<Collection<Receipt>>
    {

        @Override
        public void onSuccess(Collection<Receipt> receiptResponse)
        {
            // Receipts are appended, so repeated fetches can hold duplicates; isOnlinePurchased
            // only needs one match.
            if(OuyaActivity.this.receiptList==null)
                OuyaActivity.this.receiptList=new ArrayList<Receipt>();
            
            for(Receipt receipt : receiptResponse)
            {
                	// Marks the product as owned in preferences, so isOfflinePurchased also
                	// returns true when the product list is unavailable.
                	setOfflinePurchased(receipt.getIdentifier(),true);
                	OuyaActivity.this.receiptList.add(receipt);
            }
            
			if (DEBUG_MODE)
            	Log.i(DEBUG_KEY, String.format("Fetched receipts: %s", getReceiptsString(receiptResponse)));
        }

        @Override
        public void onFailure(int errorCode, String errorMessage, Bundle optionalData)
        {
			if (DEBUG_MODE)
            	Log.e(DEBUG_KEY, String.format("Could not fetch receipts (code: %d, message: %s)", errorCode, errorMessage));
        }

        @Override
        public void onCancel()
        {
			if (DEBUG_MODE)
            	Log.i(DEBUG_KEY, String.format("Fetch receipts cancelled!"));
        }
    }

    private class PurchaseListener implements OuyaResponseListener<PurchaseResult>
    {
        private Product product;

        PurchaseListener(Product product)
        {
            this.product=product;
        }

        /**
         * A success counts only when the order id maps to a pending product whose identifier
         * matches both the result and this listener's product; ownership is then confirmed by
         * re-fetching receipts.
         */
        public void onSuccess(PurchaseResult result)
        {
            Product theProduct;
            synchronized(outstandingPurchaseRequests)
            {
                // Removing the entry means each order id is handled at most once.
                theProduct=OuyaActivity.this.outstandingPurchaseRequests.remove(result.getOrderId());
            }

            if(theProduct!=null&&theProduct.getIdentifier().equals(result.getProductIdentifier())&&theProduct.getIdentifier().equals(product.getIdentifier()))
            {
                OuyaActivity.this.requestReceipts();
            }
            else
            {
                // Any mismatch goes through onFailure, which reports DO_NOT_PASS_CODE to native
                // code.
                this.onFailure(3004, "Purchased product is not the same as purchase request product", Bundle.EMPTY);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMessage, Bundle optionalData)
        {
			if (DEBUG_MODE)
            	Log.e(DEBUG_KEY, String.format("Could not purchase product (code: %d, message: %s)", errorCode, errorMessage));
            OuyaActivity.this.finishPayment(DO_NOT_PASS_CODE);
        }

        @Override
        public void onCancel()
        {
			if (DEBUG_MODE)
            	Log.i(DEBUG_KEY, String.format("User cancelled purchase!"));
            OuyaActivity.this.finishPayment(DO_NOT_PASS_CODE);

        }
    }

    private class AuthBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Any account change, such as a new login, re-fetches receipts so ownership stays
            // current.
            OuyaActivity.this.requestReceipts();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The facade gets activity results after the base class has handled them.
        OuyaFacade.getInstance().processActivityResult(requestCode, resultCode, data);
    }

    /**
     * When connected, the result starts as CONTROLLER_OUYA and the device name can switch it, for
     * example a name containing "OUYA" keeps CONTROLLER_OUYA and one exact name selects
     * CONTROLLER_FORGE; when not connected, the base class decides.
     */
    public static final int guessControllerId()
    {
    	int controller = DEMainActivity.CONTROLLER_OUYA;
		
    	if (OuyaActivity.connected)
		{
    		if (DEBUG_MODE)
    			Log.i(DEBUG_KEY, "CONTROLLER OUYA");
    		
    		if ("M.O.J.O.".equals(deviceName) || deviceName.contains("OUYA"))
    			controller = DEMainActivity.CONTROLLER_OUYA;
    		
    		else if ("Razer Forge".equals(deviceName))
    			controller = DEMainActivity.CONTROLLER_FORGE;
    		
    		else if ("Xiaomi".equals(deviceName))
    			controller = DEMainActivity.CONTROLLER_OUYA;
		}
		else
		{
			controller = EvsaVexActivity.guessControllerId();
		}
		
		return controller;
    }
}
