/*
 * Builds a row of dot images as a position indicator with one dot marked selected.
 * createDotsStyled clears the row and rebuilds it. It keeps the dots in an array that the
 * setCurrentPositionDot methods recolour in place. The context saved by every constructor is used
 * to create each ImageView.
 */
package com.l99.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.l99.bedchat.R;

public class DotsLinearLayout extends LinearLayout{

	private ImageView[] dots;
	private Context context;
	
	public DotsLinearLayout(Context context) {
		super(context);
		setContext(context);
	}
	
	@TargetApi(21)
	public DotsLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setContext(context);
	}
	
	public DotsLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setContext(context);
	}
	
	public DotsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}
	
	private void setContext(Context context) {
		this.context = context;
	}

	public void setDotCount(int numOfDots) {
		createDots(numOfDots);
	}

	public void createDots(int numOfDots){
		createDotsStyled(numOfDots, 0, R.drawable.shape_dot_red, R.drawable.shape_dot_gray);
	}
	
	public void createDotsSelected(int numOfDots, int selected){
		createDotsStyled(numOfDots, selected, R.drawable.shape_dot_red, R.drawable.shape_dot_gray);
	}
	
	public void createDotsStyled(int numOfDots, int selected, int drawableIdSelected, int drawableIdUnselected){
		// A count of zero returns before clearing, so the previous dots stay; a negative count
		// fails at the array allocation.
		if(numOfDots == 0)
			return;
		
		 // First, remove all dots
		
        removeAllViews();

        dots = new ImageView[numOfDots];
        
        for (int i = 0; i < numOfDots; ++i) {
            ImageView dot = new ImageView(context);
            // The selection wraps by modulo, so selected 7 with 5 dots marks index 2. A negative
            // selected gives a negative remainder, so no dot is marked.
            if (i == selected % numOfDots) {
                dot.setImageResource(drawableIdSelected);
            } else {
                dot.setImageResource(drawableIdUnselected);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels and are not scaled for density.
            layoutParams.setMargins(5, 0, 5, 0);
            addView(dot, layoutParams);
            dots[i] = dot;
        }
	}
	
	public void setCurrentPositionDot(int position){
		// Does nothing until dots exist. After that it uses the red and gray shapes, whatever
		// drawables createDotsStyled was given.
		if(dots == null)
			return;
		for (int i = 0; i < dots.length; i++) {
			if (i == position % dots.length) {
				dots[i].setImageResource(R.drawable.shape_dot_red);
			} else {
				dots[i].setImageResource(R.drawable.shape_dot_gray);
			}
		}
	}

    /**
     * Works like setCurrentPositionDot, except that unselected dots use the white shape.
     */
    public void setCurrentPositionDot2(int position){
        if(dots == null)
            return;
        for (int i = 0; i < dots.length; i++) {
            if (i == position % dots.length) {
                dots[i].setImageResource(R.drawable.shape_dot_red);
            } else {
                dots[i].setImageResource(R.drawable.shape_dot_white);
            }
        }
    }
}
