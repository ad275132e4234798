/*
 * Callback pair for searches: one with filter type, one on completion.
 */
package com.zenvinix.devs;

public interface SearchMovieListener {
    void onSearchDone();
    void onSearch(String search, String filterType);
}
