package com.l99.mvp;

/**
 * Lifecycle hooks a presenter implements to start and stop its work.
 */
public interface BasePresenter {
    void onPresenterStart();
    void onPresenterStop();
}
