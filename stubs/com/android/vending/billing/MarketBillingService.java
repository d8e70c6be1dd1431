package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in for the market's billing service: a plain replacement so the app's code runs.
 * It says billing is supported and answers unpaid: a restore reports no purchase. Only code
 * among the tests sets paid, to play a market that holds one.
 */
public class MarketBillingService {
	public static boolean paid = false;

	public Bundle sendBillingRequest(Bundle request) throws RemoteException {
		Bundle response = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		// RESULT_OK is 0, RESULT_ERROR 6.
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", 0);
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			response.putInt("RESPONSE_CODE", 0);
			response.putLong("REQUEST_ID", System.nanoTime());
			if (paid) {
				response.putInt("PURCHASE_STATE", 0);
			}
		} else {
			response.putInt("RESPONSE_CODE", 6);
		}
		return response;
	}
}
