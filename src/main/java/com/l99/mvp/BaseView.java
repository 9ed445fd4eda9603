package com.l99.mvp;

/**
 * A view contract that receives its presenter of type T.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
