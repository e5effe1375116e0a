package com.alsania.peisong.ui.adapter;

/**
 * Implemented by lists with a footer: one setter per footer state, plus a redraw.
 */
public interface WithFooterRecyclerAdapter {
    /**
     * set state to loading
     */
    void setStateLoading();

    /**
     * set state to nomore
     */
    void setStateNomore();

    /**
     * set state to nothing
     */
    void setStateNothing();

    /**
     * set error
     *
     * @param code
     * @param msg
     */
    void setStateError(int code, String msg);

    /**
     * set footer view
     */
    void updateFooterView();
}
