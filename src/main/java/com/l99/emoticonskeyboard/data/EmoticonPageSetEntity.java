/*
 * Builds a page set from one flat emoticon list. The Builder collects the line and row counts,
 * delete mode, list, page view factory and label. build() then cuts the list into
 * EmoticonPageEntity pages before the constructor copies everything onto final fields. Each page
 * gets its own slice, the set's grid size and delete mode, and the same page view factory.
 */
package com.l99.emoticonskeyboard.data;

import com.l99.emoticonskeyboard.interfaces.PageViewFactory;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A page set cut from one emoticon list into pages of line x row cells (one cell kept for the
 * delete button when it shows).
 */
public class EmoticonPageSetEntity<T> extends PageSetEntity<EmoticonPageEntity> {

    final int mLine;
    final int mRow;
    final EmoticonPageEntity.DelBtnStatus mDelBtnStatus;
    /**
     * The same list object given to the builder, holding every emoticon, not the per-page copies.
     */
    final ArrayList<T> mEmoticonList;
    final String mLable;

    public EmoticonPageSetEntity(final Builder builder) {
        super(builder);
        this.mLine = builder.line;
        this.mRow = builder.row;
        this.mDelBtnStatus = builder.delBtnStatus;
        this.mEmoticonList = builder.emoticonList;
        this.mLable = builder.lable;
    }

    public int getLine() {
        return mLine;
    }

    public int getRow() {
        return mRow;
    }

    public EmoticonPageEntity.DelBtnStatus getDelBtnStatus() {
        return mDelBtnStatus;
    }

    public ArrayList<T> getEmoticonList() {
        return mEmoticonList;
    }

    public String getmLable() {
        return mLable;
    }

    public static class Builder<T> extends PageSetEntity.Builder {

        protected int line;
        protected int row;
        /**
         * GONE unless setShowDelBtn is called, so by default every cell holds an emoticon.
         */
        protected EmoticonPageEntity.DelBtnStatus delBtnStatus = EmoticonPageEntity.DelBtnStatus.GONE;
        protected ArrayList<T> emoticonList;
        protected PageViewFactory pageViewInstantiateItem;
        protected String lable;

        public Builder() {
        }

        public Builder<T> setLine(int line) {
            this.line = line;
            return this;
        }

        public Builder<T> setRow(int row) {
            this.row = row;
            return this;
        }

        public Builder<T> setShowDelBtn(EmoticonPageEntity.DelBtnStatus showDelBtn) {
            delBtnStatus = showDelBtn;
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder<T> setEmoticonList(ArrayList<? extends T> emoticonList) {
            // Stored as given after an unchecked cast, so the set's getEmoticonList returns this
            // same list object.
            this.emoticonList = (ArrayList<T>) emoticonList;
            return this;
        }

        public Builder<T> setIPageViewInstantiateItem(PageViewFactory pageViewInstantiateItem) {
            this.pageViewInstantiateItem = pageViewInstantiateItem;
            return this;
        }

        public Builder<T> setLable(String lable) {
            this.lable = lable;
            return this;
        }

        @Override
        public Builder<T> setIconUri(String iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        @Override
        public EmoticonPageSetEntity<T> build() {
            int emoticonSetSum = emoticonList == null ? 0 : emoticonList.size();
            // One cell per page is kept for the delete button when it shows: 3 lines x 7 rows
            // gives 20 emoticons per page, or 21 when GONE.
            int perPage = line * row - (delBtnStatus.isShow() ? 1 : 0);
            pageEntityList = new LinkedList<>();
            if (perPage > 0 && emoticonSetSum > 0) {
                // Rounded up so a short last page is kept: 45 emoticons at 20 per page give 3
                // pages of 20, 20 and 5. With no emoticons or no room per page, the set has no
                // pages.
                pageCount = (int) Math.ceil((double) emoticonSetSum / perPage);
                int start = 0;
                for (int i = 0; i < pageCount; i++) {
                    int end = Math.min(start + perPage, emoticonSetSum);
                    EmoticonPageEntity<T> pageEntity = new EmoticonPageEntity<>();
                    pageEntity.setLine(line);
                    pageEntity.setRow(row);
                    pageEntity.setDelBtnStatus(delBtnStatus);
                    // The slice is copied, so each page owns a list that no longer depends on the
                    // source list or on the subList view over it.
                    pageEntity.setEmoticonList(new ArrayList<>(emoticonList.subList(start, end)));
                    pageEntity.setIPageViewInstantiateItem(pageViewInstantiateItem);
                    pageEntityList.add(pageEntity);
                    start = end;
                }
            }
            return new EmoticonPageSetEntity<T>(this);
        }
    }
}
