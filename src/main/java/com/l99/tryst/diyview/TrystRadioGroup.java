/*
 * A three-option choice that wraps an inflated RadioGroup and keeps its three buttons in a list.
 * The selection is exchanged as the button's text, not its id. setLabels fills in the labels and
 * can collapse the third option. getSelectString and selectByText translate between the checked
 * button and its text, and selectByText falls back to the first option.
 */
package com.l99.tryst.diyview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.l99.bedchat.R;

import java.util.ArrayList;
import java.util.List;

public class TrystRadioGroup extends FrameLayout{
    private RadioGroup group;
    private RadioButton firstButton;
    private RadioButton secondButton;
    private RadioButton thirdButton;
    private View divider;
    private List<RadioButton> buttons = new ArrayList<>();

    /**
     * This constructor does not run init, so group, divider and every button stay null. Only
     * setLabels checks for that.
     */
    public TrystRadioGroup(Context context) {
        super(context, null);
    }

    public TrystRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        // Inflated with attachToRoot false and then added, so group is the layout's RadioGroup
        // root. findViewById on this then reaches its buttons.
        group = (RadioGroup) LayoutInflater.from(context).inflate(R.layout.view_tryst_radiogroup,this, false);
        addView(group);

        firstButton = (RadioButton) findViewById(R.id.rb_01);
        secondButton = (RadioButton) findViewById(R.id.rb_02);
        thirdButton = (RadioButton) findViewById(R.id.rb_03);

        buttons.add(firstButton);
        buttons.add(secondButton);
        buttons.add(thirdButton);
        divider = findViewById(R.id.divider);

        // The first option starts checked, so a fresh view reports its text rather than "".
        group.check(R.id.rb_01);
    }

    public void setLabels(String firstLabel, String secondLabel, String thirdLabel){
        if(firstButton == null)
            return;
        // An empty first or second label keeps the text the layout already has for that button.
        if(!TextUtils.isEmpty(firstLabel))
            firstButton.setText(firstLabel);
        if(!TextUtils.isEmpty(secondLabel))
            secondButton.setText(secondLabel);
        // An empty third label hides the third button and the divider. A later non-empty label
        // sets the text but does not make them visible again.
        if(!TextUtils.isEmpty(thirdLabel))
            thirdButton.setText(thirdLabel);
        else{
            thirdButton.setVisibility(GONE);
            divider.setVisibility(GONE);
        }

    }

    /**
     * Compares the checked id against the three buttons. Returns "" when nothing is checked.
     */
    public String getSelectString(){
        int checkedId = group.getCheckedRadioButtonId();
        for(RadioButton button:buttons){
            if(button.getId() == checkedId){
                return button.getText().toString();
            }
        }
        return "";
    }

    /**
     * Empty or unmatched text falls back to checking the first button. Matching uses equals, so
     * case and spaces must agree exactly.
     */
    public void selectByText(String text){
        if(TextUtils.isEmpty(text)){
            group.check(firstButton.getId());
            return;
        }
        for(RadioButton button:buttons){
            if(button.getText().toString().equals(text)){
                group.check(button.getId());
                return;
            }
        }
        group.check(firstButton.getId());
    }
}
