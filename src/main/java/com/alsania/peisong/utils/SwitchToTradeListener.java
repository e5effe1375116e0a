/*
 * Callback a fragment uses to make its host switch the visible tab by index.
 */
package com.alsania.peisong.utils;

public interface SwitchToTradeListener {
    /**
     * Asks the host to show the tab at index (MainActivity passes it to changeLogoAndTabText).
     */
    void switchToTradeFragment(int index);
}
