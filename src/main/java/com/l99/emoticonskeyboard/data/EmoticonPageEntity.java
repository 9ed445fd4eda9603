package com.l99.emoticonskeyboard.data;

import java.util.List;

/**
 * One grid page of emoticons: line rows of row columns, with an optional delete cell.
 */
public class EmoticonPageEntity<T> extends PageEntity<EmoticonPageEntity> {

    private List<T> mEmoticonList;
    private int mLine;
    private int mRow;
    private DelBtnStatus mDelBtnStatus;

    public List<T> getEmoticonList() {
        return mEmoticonList;
    }

    public void setEmoticonList(List<T> emoticonList) {
        this.mEmoticonList = emoticonList;
    }

    public int getLine() {
        return mLine;
    }

    public void setLine(int line) {
        this.mLine = line;
    }

    public int getRow() {
        return mRow;
    }

    public void setRow(int row) {
        this.mRow = row;
    }

    public DelBtnStatus getDelBtnStatus() {
        return mDelBtnStatus;
    }

    public void setDelBtnStatus(DelBtnStatus delBtnStatus) {
        this.mDelBtnStatus = delBtnStatus;
    }

    /** GONE: no delete cell; FOLLOW: right after the last emoticon; LAST: in the page's last cell. */
    public enum DelBtnStatus {
        GONE, FOLLOW, LAST;

        public boolean isShow() {
            return !GONE.toString().equals(this.toString());
        }
    }
}
