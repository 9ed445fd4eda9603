// Stand-in for wx wheelview's WheelView (com.wx.wheelview, not served on Maven Central): a list of choices
// showing wheelSize rows, keeping the chosen position and telling its listener when the choice changes.
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

/**
 * A plain single-choice list, not a drawn wheel: a tap selects a row, and the style, skin, wheel
 * size and extra text are only stored, unlike the library, which chooses by scrolling and draws
 * with these settings.
 */
public class WheelView<T> extends ListView {
    public enum Skin { Common, Holo, None }

    public static class WheelViewStyle {
        public int backgroundColor = -1;
        public int holoBorderColor = -1;
        public int textColor = -1;
        public int selectedTextColor = -1;
        public int textSize = -1;
        public int selectedTextSize = -1;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private BaseWheelAdapter<T> mWheelAdapter;
    private OnWheelItemSelectedListener<T> mOnWheelItemSelectedListener;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private Skin mSkin = Skin.None;
    private int mWheelSize = 3;
    private int mCurrentPosition = -1;
    private String mExtraText;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(position);
            }
        });
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mWheelAdapter = adapter;
        setAdapter(adapter);
    }

    public void setWheelData(List<T> list) {
        if (mWheelAdapter == null) {
            throw new IllegalStateException("wheel adapter is null");
        }
        mWheelAdapter.setData(list);
        if (mCurrentPosition < 0 && list != null && !list.isEmpty()) {
            setSelection(0);
        }
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
    }

    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
    }

    public void setExtraText(String text, int textColor, int textSize, int margin) {
        mExtraText = text;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (mWheelAdapter == null || position < 0 || position >= mWheelAdapter.getCount()) {
            return;
        }
        setItemChecked(position, true);
        if (position != mCurrentPosition) {
            mCurrentPosition = position;
            if (mOnWheelItemSelectedListener != null) {
                mOnWheelItemSelectedListener.onItemSelected(position, mWheelAdapter.getItem(position));
            }
        }
    }

    public int getWheelCount() {
        return mWheelAdapter == null ? 0 : mWheelAdapter.getCount();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public T getSelectionItem() {
        return mCurrentPosition < 0 ? null : mWheelAdapter.getItem(mCurrentPosition);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mOnWheelItemSelectedListener = listener;
    }
}
