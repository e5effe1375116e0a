package com.alsania.peisong.utils;

public interface UpdateTablayoutListener {
    /**
     * Implementers receive a status code; the interface sets no range on it.
     */
    void updateTab(int status);
}
