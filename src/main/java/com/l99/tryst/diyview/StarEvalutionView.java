/*
 * A five-star rating row whose stars are ImageViews from an inflated layout. The rating is not
 * kept in a field but as each star's selected flag. init reads margin, clickability and the filled
 * and empty drawables from XML, then setupStars collects the five stars into an array and resets
 * them to empty. setRating fills stars 1..rating and empties the rest, and getStars counts the
 * selected flags back. When clickable is set, tapping a star rates up to that star and tracks an
 * event.
 */
package com.l99.tryst.diyview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;

public class StarEvalutionView extends LinearLayout implements View.OnClickListener {
    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    private ImageView fifthStar;

    /**
     * Either drawable may be null. Then only the selected flag changes and the star keeps whatever
     * image the layout gave it.
     */
    private Drawable starDrawable;
    private Drawable emptyDrawable;
    /**
     * Left margin in pixels applied to every star. The value 0 keeps the layout's own margins.
     */
    private int starMargin;
    /**
     * Only read from XML and false by default, so a view built with the one-argument constructor
     * never reacts to taps.
     */
    private boolean clickable;

    /**
     * Stars in order first_star..fifth_star. It stays null until setupStars runs.
     */
    private ImageView[] starViews;

    /**
     * attrs is null here, so margin, clickability and both drawables keep their defaults.
     */
    public StarEvalutionView(Context context) {
        super(context);
        init(context,null);
    }

    @TargetApi(21)
    public StarEvalutionView(Context context, AttributeSet attrs,int defStyleAttr, int defStyleRes) {
        super(context, attrs,defStyleAttr,defStyleRes);
        init(context,attrs);
    }

    public StarEvalutionView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        init(context,attrs);
    }

    public StarEvalutionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // With attachToRoot true, the returned view is this layout itself, so the star lookups
        // below search its inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.star_evalution_view,this,true);
        if(attrs != null){
            // Values are read by position in R.styleable.starEvalution rather than by generated
            // index constants. Positions 0 to 3 must therefore stay margin, clickable, filled
            // drawable and empty drawable.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.starEvalution);
            starMargin = typedArray.getDimensionPixelSize(0,0);
            clickable = typedArray.getBoolean(1,false);
            starDrawable = typedArray.getDrawable(2);
            emptyDrawable = typedArray.getDrawable(3);
            typedArray.recycle();
        }
        firstStar = (ImageView) view.findViewById(R.id.first_star);
        secondStar = (ImageView) view.findViewById(R.id.second_star);
        thirdStar = (ImageView) view.findViewById(R.id.third_star);
        fourthStar = (ImageView) view.findViewById(R.id.forth_star);
        fifthStar = (ImageView) view.findViewById(R.id.fifth_star);

        setupStars();
    }

    /**
     * Must run after the five stars are looked up. It rebuilds the array and clears every star, so
     * calling it again also drops the current rating.
     */
    protected void setupStars(){
        starViews = new ImageView[5];
        starViews[0] = firstStar;
        starViews[1] = secondStar;
        starViews[2] = thirdStar;
        starViews[3] = fourthStar;
        starViews[4] = fifthStar;
        for(ImageView imageView : starViews){
            if(clickable){
                imageView.setOnClickListener(this);
            }
            if(emptyDrawable != null){
                imageView.setImageDrawable(emptyDrawable);
            }
            imageView.setSelected(false);
            // The margin goes on the left of every star, the first one included. The cast needs
            // the stars' parent to hand out LinearLayout params.
            if(starMargin != 0){
                LinearLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
                if(layoutParams != null){
                    layoutParams.leftMargin = starMargin;
                    imageView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped star's id to its 1-based position. For example, third_star calls
        // setRating(3), which fills stars 1 to 3.
        switch (v.getId()){
            case R.id.first_star:
                setRating(1);
                break;
            case R.id.second_star:
                setRating(2);
                break;
            case R.id.third_star:
                setRating(3);
                break;
            case R.id.forth_star:
                setRating(4);
                break;
            case R.id.fifth_star:
                setRating(5);
                break;
        }
        // Tracked for every click that reaches this listener, even for an id the switch does not
        // match.
        CommonUtils.trackEvent("newReviewP_rate_click");
    }

    /**
     * Accepts 0 to 5. A negative rating, or one above the number of stars, is ignored and the
     * current stars stay as they are.
     */
    public void setRating(int rating){
        // For a rating of 6, rating - 1 = 5 >= 5, so the method returns with nothing changed.
        if(rating <0 || starViews == null || rating - 1>= starViews.length)
            return;
        // A rating of 0 empties every star.
        if(rating == 0){
            for (ImageView imageView:
                 starViews) {
                if(emptyDrawable != null) {
                    imageView.setImageDrawable(emptyDrawable);
                }
                imageView.setSelected(false);
            }
            return;
        }
        int index = rating - 1;
        for(int i = 0;i<starViews.length;i++){
            // For a rating of 3, index is 2, so stars 0, 1 and 2 are filled and stars 3 and 4 are
            // emptied.
            if(i <= index){//must set this star selected
                if(starDrawable != null){
                    starViews[i].setImageDrawable(starDrawable);
                }
                starViews[i].setSelected(true);
            }else{ //must set this star unselected
                if(emptyDrawable != null){
                    starViews[i].setImageDrawable(emptyDrawable);
                }
                starViews[i].setSelected(false);
            }
        }
    }

    /**
     * A position outside 0..4 counts as unselected instead of throwing.
     */
    private boolean isStarSelected(int position){
        boolean isSelected = false;
        if(starViews != null && position < starViews.length){
            if(position >= 0){
                isSelected = starViews[position].isSelected();
            }
        }
        return isSelected;
    }

    /**
     * Counts the selected flags. Because setRating always fills a prefix, the count equals the
     * last rating set, e.g. 4 after setRating(4).
     */
    public int getStars(){
        if(starViews == null)
            return 0;
        int selected = 0;
        for(int i = 0;i<starViews.length;i++){
            if(isStarSelected(i)){
                selected ++;
            }
        }
        return selected;
    }
}
