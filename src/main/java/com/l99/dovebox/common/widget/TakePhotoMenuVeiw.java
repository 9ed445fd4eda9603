/*
 * A menu of three square TextViews (index 0 left, 1 top, 2 right) placed by absolute coordinates
 * around a centre point one radius below the top, with radius and item size chosen from the screen
 * width. init builds the items, their click routing and two staggered animation groups. The open
 * sets spin, slide and fade each item from the centre out to its spot. The close sets bring each
 * item back to the centre and fade it out. Because the animations do not keep their end state,
 * each set's end listener commits the final position with new layout params.
 */
package com.l99.dovebox.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.util.ArrayList;

public  class TakePhotoMenuVeiw extends AbsoluteLayout {
	/**
	 * 左、上、右
	 */
	private TextView leftItemView = null, topItemView = null, rightItemView = null;
	/**
	 * Items in insertion order; an item's position in this list is the index used by the click
	 * switch and by the end listeners.
	 */
	private ArrayList<View> itemViews = new ArrayList<View>();
	/**
	 * While true, item taps are ignored; the right item's open end and the left item's close end
	 * set it back to false.
	 */
	public boolean animating;
	private Context context;
	/**
	 * Pixel sizes chosen in init; halfItemSize is half of itemWidth, and itemHeight equals
	 * itemWidth, so items are square.
	 */
	private int radius, itemWidth, itemHeight, halfItemSize;
	/** 单项点击事件 **/
	private OnPhotoMenuClickListener clickListener;
	/** 各项的位置 **/
	private Point leftPoint, topPoint, rightPoint, centerPoint;

	private Animation leftMoveIn, topMoveIn, rightMoveIn, leftFadeIn,
			topFadeIn, rightFadeIn, leftRotateIn, topRotateIn, rightRotateIn;
	/**
	 * Open sets for each item, built from a rotation, a move and a fade.
	 */
	private AnimationSet leftOpenSet, topOpenSet, rightOpenSet;

	private Animation leftMoveOut, topMoveOut, rightMoveOut, leftFadeOut,
			topFadeOut, rightFadeOut, leftRotateOut, topRotateOut,
			rightRotateOut;
	/**
	 * Close sets, built the same way but moving each item back to the centre point.
	 */
	private AnimationSet leftCloseSet, topCloseSet, rightCloseSet;

	public TakePhotoMenuVeiw(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TakePhotoMenuVeiw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public interface OnPhotoMenuClickListener {

		public void onLeftItemClick();

		public void onTopItemClick();

		public void onRightItemClick();

	}

	public void setOnClickPhtoMenuListener(OnPhotoMenuClickListener listener) {
		clickListener = listener;
	}


	private void init() {
		leftItemView = new TextView(context);
		topItemView = new TextView(context);
		rightItemView = new TextView(context);
		// Adding order fixes the indices: left 0, top 1, right 2.
		addItem(leftItemView);
		addItem(topItemView);
		addItem(rightItemView);
		// getContext() is cast to Activity to read the display metrics, so the view must be
		// created with an Activity context.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) this.getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Width buckets: up to 320 px gives radius 70 and items 50; 321 to 480 gives 105 and 70;
		// anything wider gives 125 and 80.
		if (metrics.widthPixels <= 320) {
			radius = 70;
			itemWidth = 50;
			halfItemSize = 25;
		} else if (metrics.widthPixels > 320 && metrics.widthPixels <= 480) {
			radius = 105;
			itemWidth = 70;
			halfItemSize = 35;
		} else if (metrics.widthPixels > 480 && metrics.widthPixels <= 720) {
			radius = 125;
			itemWidth = 80;
			halfItemSize = 40;
		} else if (metrics.widthPixels > 720 && metrics.widthPixels <= 1080) {
			radius = 125;
			itemWidth = 80;
			halfItemSize = 40;
		}else{
			radius = 125;
			itemWidth = 80;
			halfItemSize = 40;
		}
		itemHeight = itemWidth;
		// Must follow the three addItem calls, since it walks itemViews; computePoints must also
		// run before createCloseAnimations, which reads the points.
		attachClickListeners();
		computePoints();
		// Each in-rotation turns five full circles (1800 degrees) about the item's centre over 600
		// ms, slowing down; the out-rotations turn the other way.
		leftRotateIn = new RotateAnimation(0, 360 * 5,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		topRotateIn = new RotateAnimation(0, 360 * 5,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rightRotateIn = new RotateAnimation(0, 360 * 5,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		leftRotateIn.setDuration(600);
		topRotateIn.setDuration(600);
		rightRotateIn.setDuration(600);

		// One decelerate interpolator instance is shared by all six rotations.
		DecelerateInterpolator di = new DecelerateInterpolator();
		leftRotateIn.setInterpolator(di);
		topRotateIn.setInterpolator(di);
		rightRotateIn.setInterpolator(di);

		leftRotateOut = new RotateAnimation(0, -360 * 5,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		topRotateOut = new RotateAnimation(0, -360 * 5,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rightRotateOut = new RotateAnimation(0, -360 * 5,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		leftRotateOut.setDuration(600);
		topRotateOut.setDuration(600);
		rightRotateOut.setDuration(600);

		leftRotateOut.setInterpolator(di);
		topRotateOut.setInterpolator(di);
		rightRotateOut.setInterpolator(di);
		// The rotations must already exist here, because both builders add them to their sets.
		createOpenAnimations();
		createCloseAnimations();
		// All items start out GONE.
		setItemsVisible(false);
	}

	private void computePoints() {
		// Offsets use (int)(radius * Math.sin(45)); with radius 125 that is 106, so leftPoint sits
		// 106 px left of the centre and 106 - 40 = 66 px above it. getWidth() is 0 before layout,
		// but the close moves use only differences between these points, in which the width term
		// cancels.
		centerPoint = new Point((getWidth()) / 2 - halfItemSize, radius);
		leftPoint = new Point((getWidth()) / 2 - halfItemSize
				- (int) (radius * (Math.sin(45))), radius - (int) (radius * (Math.sin(45)))+halfItemSize);
		topPoint = new Point((getWidth()) / 2 - halfItemSize, 0);
		rightPoint = new Point((getWidth()) / 2 - halfItemSize
				+ (int) (radius * (Math.sin(45))), radius - (int) (radius * (Math.sin(45)))+halfItemSize);
	}

	private void attachClickListeners() {
		for (int i = 0; i < itemViews.size(); i++) {
			setItemClickListener(itemViews.get(i), i);
		}
	}

	private void addItem(View view) {
		addView(view);
		itemViews.add(view);
	}

	/**
	 * Positions an item by replacing its layout params; coordinates are cut to int, and the size
	 * is always itemWidth by itemHeight.
	 */
	private void placeItem(View item, double xx, double yy) {
		int x = (int) xx;
		int y = (int) yy;
		item.setLayoutParams(new AbsoluteLayout.LayoutParams(itemWidth,
				itemHeight, x, y));
	}

	private void setItemClickListener(View view, final int index) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap is dropped when no listener is set or while animating is true.
				if (clickListener == null)
					return;
				if (animating)
					return;
				switch (index) {
				case 0:
					clickListener.onLeftItemClick();
					break;
				case 1:
					clickListener.onTopItemClick();
					break;
				case 2:
					clickListener.onRightItemClick();
					break;
				default:
					break;
				}
			}
		});
	}

	private void createOpenAnimations() {
		// Moves are relative to the item's spot when the set starts, which is the centre point
		// where the close listeners park each item. Left ends at (-Rs, -(Rs - halfItemSize)), top
		// at (0, -radius) and right at (Rs, -(Rs - halfItemSize)), where Rs = (int)(radius *
		// Math.sin(45)). With radius 125 and halfItemSize 40, the left item moves by (-106, -66).
		Point start = new Point(0, 0);
		Point point1 = new Point(
				-(int) (radius * Math.sin(45)),
				(int) (radius * Math.sin(45)) - halfItemSize);
		Point point2 = new Point(
				0, radius );
		Point point3 = new Point((int) (radius * Math.sin(45)),
				(int) (radius * Math.sin(45)) - halfItemSize);

		// AnimationSet(false) lets each child keep its own interpolator, so moves can overshoot
		// while rotations slow down.
		leftOpenSet = new AnimationSet(false);
		topOpenSet = new AnimationSet(false);
		rightOpenSet = new AnimationSet(false);

		leftOpenSet.setFillEnabled(true);
		topOpenSet.setFillEnabled(true);
		rightOpenSet.setFillEnabled(true);

		// left
		leftMoveIn = new TranslateAnimation(start.x, point1.x, start.y,
				-point1.y);
		leftFadeIn = new AlphaAnimation(0f, 1f);
		leftMoveIn.setDuration(300);
		leftFadeIn.setDuration(240);
		// Overshoot tension is 3 for the side items and 1.5 for the top one.
		leftMoveIn.setInterpolator(new OvershootInterpolator(3));
		leftOpenSet.addAnimation(leftRotateIn);
		leftOpenSet.addAnimation(leftMoveIn);
		leftOpenSet.addAnimation(leftFadeIn);
		// With fill-after off, the item would snap back when the set ends. The set ends with its
		// longest child, the 600 ms rotation. The end listener then clears the animation and moves
		// the item to its final spot.
		leftOpenSet.setFillAfter(false);
		leftOpenSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The repositioning is posted to the view's message queue rather than done inside
				// the animation callback.
				TakePhotoMenuVeiw.this.post(new Runnable() {

					@Override
					public void run() {
						itemViews.get(0).clearAnimation();
						Point point1 = new Point((getWidth()) / 2
								- halfItemSize -(int) (radius * Math.sin(45)), radius
								- (int) (radius * Math.sin(45))
								+ halfItemSize);
						placeItem(itemViews.get(0), point1.x, point1.y);
					}
				});
			}
		});
		// top
		topMoveIn = new TranslateAnimation(start.x, -point2.x, start.y, -point2
				.y);
		topMoveIn.setInterpolator(new OvershootInterpolator(1.5f));
		topFadeIn = new AlphaAnimation(0f, 1f);
		topMoveIn.setDuration(300);
		topFadeIn.setDuration(240);
		// Top starts 100 ms and right 200 ms after the left item, staggering the fan-out.
		topMoveIn.setStartOffset(100);
		topFadeIn.setStartOffset(100);
		topRotateIn.setStartOffset(100);
		topOpenSet.addAnimation(topRotateIn);
		topOpenSet.addAnimation(topMoveIn);
		topOpenSet.addAnimation(topFadeIn);
		topOpenSet.setFillAfter(false);
		topOpenSet.setStartOffset(100);
		topOpenSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TakePhotoMenuVeiw.this.post(new Runnable() {
					@Override
					public void run() {
						itemViews.get(1).clearAnimation();
						Point point1 = new Point((getWidth()) / 2
								- halfItemSize, 0);
						placeItem(itemViews.get(1), point1.x, point1.y);
					}
				});
			}
		});
		// right
		rightMoveIn = new TranslateAnimation(start.x, point3.x, start.y,
				-point3.y);
		rightMoveIn.setInterpolator(new OvershootInterpolator(3));
		rightFadeIn = new AlphaAnimation(0f, 1f);
		rightMoveIn.setDuration(300);
		rightFadeIn.setDuration(240);
		rightMoveIn.setStartOffset(200);
		rightFadeIn.setStartOffset(200);
		rightRotateIn.setStartOffset(200);
		rightOpenSet.addAnimation(rightRotateIn);
		rightOpenSet.addAnimation(rightMoveIn);
		rightOpenSet.addAnimation(rightFadeIn);
		rightOpenSet.setFillAfter(false);
		rightOpenSet.setStartOffset(200);
		rightOpenSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TakePhotoMenuVeiw.this.post(new Runnable() {
					@Override
					public void run() {
						itemViews.get(2).clearAnimation();
						Point point1 = new Point((getWidth()) / 2
								- halfItemSize
								+ (int) (radius * Math.sin(45)), radius
								- (int) (radius * Math.sin(45))
								+ halfItemSize);
						placeItem(itemViews.get(2), point1.x, point1.y);
						// The right set ends last, so it clears animating for the open sequence.
						animating = false;
					}
				});

			}
		});
	}

	private void createCloseAnimations() {
		// Each move goes from the item's current spot to centerPoint; with radius 125 and
		// halfItemSize 40, left moves by (106, 66), top by (0, 125) and right by (-106, 66).
		leftMoveOut = new TranslateAnimation(0, centerPoint.x - leftPoint.x,
				0, centerPoint.y - leftPoint.y);
		topMoveOut = new TranslateAnimation(0, 0, 0, centerPoint.y - topPoint.y);
		rightMoveOut = new TranslateAnimation(0, centerPoint.x - rightPoint.x,
				0, centerPoint.y - rightPoint.y);

		leftMoveOut.setDuration(300);
		topMoveOut.setDuration(300);
		rightMoveOut.setDuration(300);

		leftFadeOut = new AlphaAnimation(1f, 0f);
		topFadeOut = new AlphaAnimation(1f, 0f);
		rightFadeOut = new AlphaAnimation(1f, 0f);

		leftFadeOut.setDuration(300);
		topFadeOut.setDuration(300);
		rightFadeOut.setDuration(300);

		// Closing is staggered the other way: right starts at once, top after 100 ms and left
		// after 200 ms.
		leftMoveOut.setStartOffset(200);
		leftFadeOut.setStartOffset(200);
		leftRotateOut.setStartOffset(200);
		topMoveOut.setStartOffset(100);
		topFadeOut.setStartOffset(100);
		topRotateOut.setStartOffset(100);
		leftCloseSet = new AnimationSet(false);
		topCloseSet = new AnimationSet(false);
		rightCloseSet = new AnimationSet(false);
		leftCloseSet.addAnimation(leftRotateOut);
		leftCloseSet.addAnimation(leftMoveOut);
		leftCloseSet.addAnimation(leftFadeOut);
		leftCloseSet.setFillAfter(false);
		leftCloseSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TakePhotoMenuVeiw.this.post(new Runnable() {

					@Override
					public void run() {
						// After closing, the item is parked at the centre point and hidden; the
						// left set finishes last and clears animating.
						placeItem(itemViews.get(0), (getWidth()) / 2
								- halfItemSize, radius);
						itemViews.get(0).setVisibility(View.GONE);
						animating = false;
					}
				});

			}
		});
		topCloseSet.addAnimation(topRotateOut);
		topCloseSet.addAnimation(topMoveOut);
		topCloseSet.addAnimation(topFadeOut);
		topCloseSet.setFillAfter(false);
		topCloseSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TakePhotoMenuVeiw.this.post(new Runnable() {
					@Override
					public void run() {
						// Parks and hides the top item like the left one, but leaves animating
						// alone.
						placeItem(itemViews.get(1), (getWidth()) / 2
								- halfItemSize,radius);						
						itemViews.get(1).setVisibility(View.GONE);
					}
				});

			}
		});
		rightCloseSet.addAnimation(rightRotateOut);
		rightCloseSet.addAnimation(rightMoveOut);
		rightCloseSet.addAnimation(rightFadeOut);
		rightCloseSet.setFillAfter(false);
		rightCloseSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TakePhotoMenuVeiw.this.post(new Runnable() {
					@Override
					public void run() {
						// Parks and hides the right item; animating is left for the later left set
						// to clear.
						placeItem(itemViews.get(2), (getWidth()) / 2
								- halfItemSize, radius);						
						itemViews.get(2).setVisibility(View.GONE);
					}
				});

			}
		});
	}

	public void setItemsVisible(boolean visibe) {
		// Sets each item to VISIBLE or GONE; GONE items take no space and receive no taps.
		for (int i = 0; i <= itemViews.size() - 1; i++) {
			View v = itemViews.get(i);
			v.setVisibility(visibe ? View.VISIBLE : View.GONE);
		}
	}

}
