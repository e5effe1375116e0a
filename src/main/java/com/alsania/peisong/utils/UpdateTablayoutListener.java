package com.alsania.peisong.utils;

public interface UpdateTablayoutListener {
    /**
     * Implementers receive the position of the tab whose fragment reported a change.
     */
    void updateTab(int position);
}
