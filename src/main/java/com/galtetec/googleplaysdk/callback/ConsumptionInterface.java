/*
 * Reports whether consuming a purchase worked, or gives the debug message when it did not.
 */
package com.galtetec.googleplaysdk.callback;

public interface ConsumptionInterface {
    void successful();

    void onError(String debugMessage);
}
