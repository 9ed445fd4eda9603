/*
 * Supplies the view of one pager page. When a PageViewFactory is set, the page asks it for the
 * view and passes itself along. Otherwise it returns the view stored through setRootView or the
 * constructor, which stays null if none was given.
 */
package com.l99.emoticonskeyboard.data;

import android.view.View;
import android.view.ViewGroup;

import com.l99.emoticonskeyboard.interfaces.PageViewFactory;

/**
 * One page of a page set; its view is built once by the factory and then kept.
 */
public class PageEntity<T extends PageEntity> implements PageViewFactory<T> {

    protected View mRootView;

    protected PageViewFactory mPageViewInstantiateItem;

    public void setIPageViewInstantiateItem(PageViewFactory pageViewInstantiateItem) {
        this.mPageViewInstantiateItem = pageViewInstantiateItem;
    }

    public View getRootView() {
        return mRootView;
    }

    public void setRootView(View rootView) {
        this.mRootView = rootView;
    }

    public PageEntity() {
    }

    public PageEntity(View view) {
        this.mRootView = view;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position, T pageEntity) {
        if (mPageViewInstantiateItem != null) {
            // Passes this rather than the pageEntity argument, so the factory always receives the
            // page it was set on.
            return mPageViewInstantiateItem.instantiateItem(container, position, this);
        }
        return getRootView();
    }
}
