/*
 * Two-part label showing a currency tag beside a value, in one of three color schemes: credit
 * points, gold coins or silver coins. Style and text size can come from XML attributes in initView
 * or be set later through the public methods. Each method skips a child view that was not found.
 */
package com.l99.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.l99.bedchat.R;

public class CSBedValueView extends FrameLayout{

    private Context context;
    private TextView tagView;
    private TextView valueView;

    public CSBedValueView(Context context) {
        super(context);
        initView(context,null);
    }

    public CSBedValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public CSBedValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CSBedValueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context,attrs);
    }

    /**
     * The context is kept for the color lookups in the style methods.
     */
    private void initView(Context context, AttributeSet attrs){
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.bedmoney_value_view,this);
        tagView = root.findViewById(R.id.tag);
        valueView = root.findViewById(R.id.value_num);

        if(attrs != null){
            TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.tagValueView);
            // Indexes into the tagValueView styleable: index 1 picks the style and index 0 gives
            // the text size in pixels. A value of 0 means not set.
            int type = ta.getInteger(1,0);
            float textSize = ta.getDimensionPixelSize(0,0);
            // With no size given, both labels fall back to 9 sp. A given size is applied as raw
            // pixels, since it was read as a pixel dimension.
            if(textSize == 0){
                tagView.setTextSize(9);
                valueView.setTextSize(9);
            }else{
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
            // Type 0 is credit, 1 is gold, and any other value gets the silver style.
            if(type == 0){
                setCreditStyle();
            }else if(type == 1){
                setGoldStyle();
            }else{
                setBedPointStyle();
            }
            // The TypedArray goes back to the pool once it has been read, and must not be used
            // afterwards.
            ta.recycle();
        }
    }

    /**
     * size is in sp, the TextView default unit, unlike the pixel size read from XML.
     */
    public void  setTextSize(float size){
        if(tagView == null || valueView == null){
            return;
        }
        tagView.setTextSize(size);
        valueView.setTextSize(size);
    }

    public void setCreditStyle(){
        if(tagView != null){
            tagView.setText("积分");
            tagView.setBackgroundResource(R.drawable.credit_value_tag_left);
        }

        if(valueView != null){
            valueView.setTextColor(ActivityCompat.getColor(context,R.color.tag_jifen));
            valueView.setBackgroundResource(R.drawable.credit_value_tag_right);
        }
    }

    public void setBedPointStyle(){
        if(tagView != null){
            tagView.setText("银币");
            tagView.setBackgroundResource(R.drawable.bedpoint_value_tag_left);
        }

        if(valueView != null){
            valueView.setTextColor(ActivityCompat.getColor(context,R.color.tag_point));
            valueView.setBackgroundResource(R.drawable.bedpoint_value_tag_right);
        }
    }

    public void setGoldStyle(){
        if(tagView != null){
            tagView.setText("金币");
            tagView.setBackgroundResource(R.drawable.bedmoney_value_tag_left);
        }

        if(valueView != null){
            valueView.setTextColor(ActivityCompat.getColor(context,R.color.tag_gold));
            valueView.setBackgroundResource(R.drawable.bedmoney_value_tag_right);
        }
    }

    public void setText(String text){
        if(valueView != null){
            valueView.setText(text);
        }
    }

    /**
     * Returns null only when the value view was not found.
     */
    public CharSequence getText(){
        return valueView != null ? valueView.getText() : null;
    }

}
