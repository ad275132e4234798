/*
 * Callback that receives the series entry chosen in SeriesDialog, or its cancellation.
 */
package com.zenvinix.devs;

public interface SeriesListener {
    void onOpenSerie(String serie);
    void onCancelSerie();
}
