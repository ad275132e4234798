/*
 * Callback that receives a PinDialog's entered text, or its cancellation.
 */
package com.zenvinix.devs;

public interface PinListener {
    void onApplyPin(String value);
    void onCancelPin();
}
