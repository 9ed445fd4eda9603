/*
 * Presents every page of every page set as one flat run of pager positions, in the order the sets
 * were added. getCount, getPageEntity and getPageSetStartPosition each walk the set list and sum
 * page counts, so no position table is stored and list changes show on the next call.
 * instantiateItem asks the page entity for its view and attaches it to the pager.
 */
package com.l99.emoticonskeyboard.adpater;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.l99.emoticonskeyboard.data.PageEntity;
import com.l99.emoticonskeyboard.data.PageSetEntity;

import java.util.ArrayList;

/**
 * The pages of all page sets, one after another, for the emoticon ViewPager.
 */
public class PageSetAdapter extends PagerAdapter {

    private final ArrayList<PageSetEntity> mPageSetEntityList = new ArrayList<>();

    /**
     * The live list, not a copy: changes made through it reach the pager, which only refreshes
     * after notifyDataSetChanged.
     */
    public ArrayList<PageSetEntity> getPageSetEntityList() {
        return mPageSetEntityList;
    }

    /** The position of the first page of the set in the whole pager. */
    public int getPageSetStartPosition(PageSetEntity pageSetEntity) {
        if (pageSetEntity == null) {
            return 0;
        }
        // Sums the page counts of the sets before the match, so with sets of 3 and 2 pages the
        // second starts at 3. A set not in the list gives the total page count.
        int startPosition = 0;
        for (PageSetEntity entity : mPageSetEntityList) {
            if (entity.getUuid().equals(pageSetEntity.getUuid())) {
                return startPosition;
            }
            startPosition += entity.getPageCount();
        }
        return startPosition;
    }

    public void add(PageSetEntity pageSetEntity) {
        add(mPageSetEntityList.size(), pageSetEntity);
    }

    public void add(int index, PageSetEntity pageSetEntity) {
        if (pageSetEntity == null) {
            return;
        }
        mPageSetEntityList.add(index, pageSetEntity);
    }

    public PageEntity getPageEntity(int position) {
        // Walks the sets, subtracting each set's page count: position 4 over sets of 3 and 2 pages
        // lands on page 1 of the second set. A position past the end gives null.
        for (PageSetEntity pageSetEntity : mPageSetEntityList) {
            if (position < pageSetEntity.getPageCount()) {
                return (PageEntity) pageSetEntity.getPageEntityList().get(position);
            }
            position -= pageSetEntity.getPageCount();
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (PageSetEntity pageSetEntity : mPageSetEntityList) {
            count += pageSetEntity.getPageCount();
        }
        return count;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        PageEntity pageEntity = getPageEntity(position);
        View view = pageEntity == null ? null : pageEntity.instantiateItem(container, position, pageEntity);
        if (view == null) {
            return null;
        }
        // Page entities can hand back a kept view that is still attached elsewhere; it is detached
        // first because addView rejects a child that already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
