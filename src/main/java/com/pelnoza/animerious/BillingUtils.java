/*
 * Talks to the store app's in-app billing service over a bound service connection. bind() starts
 * the connection. Once the system delivers the binder, the service field is set and the connected
 * listener runs; only then can getPendingIntentForSendRequest and sendRequestPurchasedItem use it.
 * unbind() releases the connection and clears the service, so those calls need a new bind and
 * connection again.
 */
package com.pelnoza.animerious;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Google Play's in-app billing (version 3 of the store app's service).
 */
public class BillingUtils {
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * The billing service's response code for success.
	 */
	private static final int RESULT_OK = 0;

	private Context context;
	private IInAppBillingService service = null;
	private boolean bound = false;
	private OnConnectedListener connectedListener = null;
	private OnBillingListener billingListener = null;

	public interface OnConnectedListener {
		public void onConnected();
	}

	public interface OnBillingListener {
		public void onCheckedPurchased(ArrayList<String> purchasedItemIds);
	}

	public interface OnBillingContentsClickListener {
		public void onPurchasedContentClicked(int contentId, int navigationId);

		public void onLockedContentClicked(int contentId, int position);
	}

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = IInAppBillingService.Stub.asInterface(binder);
			// asInterface can give null; the listener is then not told.
			if (service != null && connectedListener != null)
				connectedListener.onConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Calls made after a disconnect find service null until the system connects again.
			service = null;
		}
	};

	public BillingUtils(Context context) {
		this.context = context;
	}

	public void bind() {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package aims the intent at the store app only; newer Android requires
		// bindService intents to be explicit.
		intent.setPackage("com.android.vending");
		// bound records whether binding started, so unbind only releases a binding that exists.
		bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public void unbind() {
		if (bound)
			context.unbindService(connection);
		bound = false;
		service = null;
	}

	/**
	 * The buy intent that the service answers for the in-app item, null when it answers none.
	 */
	public PendingIntent getPendingIntentForSendRequest(String itemId) throws RemoteException {
		// Needs a connected service. The empty last argument is the developer payload of the
		// version 3 call.
		Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), itemId,
				ITEM_TYPE_INAPP, "");
		return buyIntentBundle.getParcelable("BUY_INTENT");
	}

	/**
	 * Hands the owned item ids to the billing listener.
	 */
	public void sendRequestPurchasedItem() {
		try {
			Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
			// Only a success code with a listener set reaches the listener; any other code, or a
			// RemoteException, leaves it uncalled.
			if (ownedItems.getInt("RESPONSE_CODE") == RESULT_OK && billingListener != null)
				billingListener.onCheckedPurchased(ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
		} catch (RemoteException e) {
			CommonUtils.Log("BillingUtils", e.toString());
		}
	}

	public void setOnConnectedListener(OnConnectedListener listener) {
		this.connectedListener = listener;
	}

	public void setOnBillingListener(OnBillingListener listener) {
		this.billingListener = listener;
	}
}
