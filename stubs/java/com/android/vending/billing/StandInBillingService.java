// Stand-in for the store app's billing service, so the app runs here: it answers unpaid
// (no buy intent) and lists as owned only the items a test has marked with markOwned.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class StandInBillingService extends Service {
	private static final Set<String> owned = new LinkedHashSet<String>();

	public static void markOwned(String itemId) {
		synchronized (owned) {
			owned.add(itemId);
		}
	}

	public static void reset() {
		synchronized (owned) {
			owned.clear();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle result = new Bundle();
				result.putInt("RESPONSE_CODE", 3); // BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
				return result;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> items = new ArrayList<String>();
				ArrayList<String> data = new ArrayList<String>();
				ArrayList<String> signatures = new ArrayList<String>();
				synchronized (owned) {
					for (String itemId : owned) {
						items.add(itemId);
						// Only productId goes into the data and each signature is empty, while
						// Google Play sends full signed purchase JSON; type and continuationToken
						// are ignored.
						data.add("{\"productId\":" + JSONObject.quote(itemId) + "}");
						signatures.add("");
					}
				}
				Bundle result = new Bundle();
				result.putInt("RESPONSE_CODE", 0);
				result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
				result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return result;
			}
		};
	}
}
