/*
 * Groups the pages of one page set with its icon, its name and whether a page indicator shows.
 * Instances are made through the Builder, whose values the constructor copies. getPageCount reads
 * the page list's size on each call, not the count the builder carried.
 */
package com.l99.emoticonskeyboard.data;

import java.util.LinkedList;
import java.util.UUID;

/**
 * A set of pages shown under one toolbar button; the uuid ties the button to the set.
 */
public class PageSetEntity<T extends PageEntity> {

    /**
     * A fresh random value for each instance, so two sets with the same contents still differ;
     * PageSetAdapter matches sets by it.
     */
    protected final String uuid = UUID.randomUUID().toString();
    protected int mPageCount;
    protected boolean mIsShowIndicator = true;
    protected LinkedList<T> mPageEntityList = new LinkedList<>();
    protected String mIconUri;
    protected String mSetName;

    public PageSetEntity(final Builder builder) {
        this.mPageCount = builder.pageCount;
        this.mIsShowIndicator = builder.isShowIndicator;
        // The builder's own list object is taken, not copied, so pages added through that builder
        // after build also appear in the set.
        this.mPageEntityList = builder.pageEntityList;
        this.mIconUri = builder.iconUri;
        this.mSetName = builder.setName;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public int getPageCount() {
        return mPageEntityList == null ? 0 : mPageEntityList.size();
    }

    public LinkedList<T> getPageEntityList() {
        return mPageEntityList;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isShowIndicator() {
        return mIsShowIndicator;
    }

    public static class Builder<T extends PageEntity> {

        protected int pageCount;
        protected boolean isShowIndicator = true;
        protected LinkedList<T> pageEntityList = new LinkedList<>();
        protected String iconUri;
        protected String setName;

        public Builder() {
        }

        public Builder setShowIndicator(boolean showIndicator) {
            isShowIndicator = showIndicator;
            return this;
        }

        public Builder setIconUri(String iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        public Builder setSetName(String setName) {
            this.setName = setName;
            return this;
        }

        public Builder addPageEntity(T pageEntity) {
            pageEntityList.add(pageEntity);
            return this;
        }

        public PageSetEntity<T> build() {
            return new PageSetEntity<>(this);
        }
    }
}
