/*
 * Receives how a purchase ended: a failure with the billing response code and message, or the
 * purchase, either acknowledged or left unacknowledged.
 */
package com.galtetec.googleplaysdk.callback;

import com.android.billingclient.api.Purchase;

public interface PlayInterface {
    void fail(int responseCode, String debugMessage);

    /** The purchase was acknowledged. */
    void succ(Purchase purchase);

    /** The purchase is kept unacknowledged, for the game to verify and consume. */
    void succNotVerified(Purchase purchase);
}
