/*
 * Delivers the purchases found once the billing connection is set up, or an error message.
 */
package com.galtetec.googleplaysdk.callback;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesResultInterface {
    void onBillingSetupFinished(List<Purchase> purchases);

    void onError(String debugMessage);
}
