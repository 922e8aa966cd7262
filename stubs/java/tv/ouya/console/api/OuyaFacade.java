/*
 * Stand-in for the OUYA console SDK's OuyaFacade (a device's billing service, not served).
 * It answers unpaid: a purchase opens the store's purchase screen, and the store accepts it only when a test's
 * own call (acceptPurchase) said so; the player may cancel on that screen. Receipts are those of bought products.
 * The supported hardware is read from android.os.Build.DEVICE.
 */
package tv.ouya.console.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OuyaFacade
{
	public static final String ACTION_PURCHASE = "tv.ouya.intent.action.PURCHASE";
	public static final String EXTRA_ORDER_ID = "tv.ouya.order_id";
	public static final String EXTRA_PRODUCT_ID = "tv.ouya.product_id";
	public static final int PURCHASE_REQUEST_CODE = 0x0a0a;
	public static final int ERROR_PURCHASE_REFUSED = 2001;

	private static final Map<String, String> HARDWARE = new HashMap<String, String>();
	static
	{
		HARDWARE.put("ouya_1_1", "OUYA Console");
		HARDWARE.put("mojo", "M.O.J.O.");
		HARDWARE.put("pearlyn", "Razer Forge");
	}

	public static class DeviceHardware
	{
		private final String mName;

		DeviceHardware(String name)
		{
			mName = name;
		}

		public String deviceName()
		{
			return mName;
		}
	}

	private static OuyaFacade sInstance = new OuyaFacade();

	private final Set<String> mAccepted = new HashSet<String>();
	private final Set<String> mBought = new HashSet<String>();
	private Bundle mDeveloperInfo = null;
	private OuyaResponseListener<PurchaseResult> mPendingPurchase = null;

	public static OuyaFacade getInstance()
	{
		return sInstance;
	}

	/** A test's own call: the store accepts the next purchases of this product */
	public void acceptPurchase(String productId)
	{
		mAccepted.add(productId);
	}

	public void init(Context context, Bundle developerInfo)
	{
		mDeveloperInfo = developerInfo;
	}

	public void shutdown()
	{
		mDeveloperInfo = null;
	}

	public DeviceHardware getDeviceHardware()
	{
		String name = HARDWARE.get(Build.DEVICE);
		return name == null ? null : new DeviceHardware(name);
	}

	public boolean isRunningOnOUYASupportedHardware()
	{
		return getDeviceHardware() != null;
	}

	public void requestProductList(Activity activity, List<Purchasable> purchasables, OuyaResponseListener<List<Product>> listener)
	{
		List<Product> products = new ArrayList<Product>();
		for (Purchasable purchasable : purchasables)
			products.add(new Product(purchasable.getProductId()));
		listener.onSuccess(products);
	}

	public void requestReceipts(Activity activity, OuyaResponseListener<java.util.Collection<Receipt>> listener)
	{
		List<Receipt> receipts = new ArrayList<Receipt>();
		for (String productId : mBought)
			receipts.add(new Receipt(productId));
		listener.onSuccess(receipts);
	}

	/** Opens the purchase screen; its result, handed to processActivityResult, answers the listener */
	public void requestPurchase(Activity activity, Purchasable purchasable, OuyaResponseListener<PurchaseResult> listener)
	{
		mPendingPurchase = listener;
		Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra(EXTRA_ORDER_ID, purchasable.getOrderId());
		intent.putExtra(EXTRA_PRODUCT_ID, purchasable.getProductId());
		activity.startActivityForResult(intent, PURCHASE_REQUEST_CODE);
	}

	public boolean processActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != PURCHASE_REQUEST_CODE || mPendingPurchase == null)
			return false;

		OuyaResponseListener<PurchaseResult> listener = mPendingPurchase;
		mPendingPurchase = null;
		if (resultCode != Activity.RESULT_OK)
		{
			listener.onCancel();
			return true;
		}

		String productId = data.getStringExtra(EXTRA_PRODUCT_ID);
		if (!mAccepted.contains(productId))
		{
			listener.onFailure(ERROR_PURCHASE_REFUSED, "The store refused the purchase of " + productId, Bundle.EMPTY);
			return true;
		}

		mBought.add(productId);
		listener.onSuccess(new PurchaseResult(data.getStringExtra(EXTRA_ORDER_ID), productId));
		return true;
	}
}
