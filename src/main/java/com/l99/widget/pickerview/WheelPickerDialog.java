/*
 * Dialog that lets the user pick a three-digit number, such as a height in cm or a weight in kg,
 * with one wheel each for the hundreds, tens and units digits. setValueAndTitle should be called
 * before the dialog is first shown, because onCreate reads the title and the three start indexes
 * it stores. onCreate builds each wheel from a digit list and a StringWheelAdapter. The wheel
 * listeners then keep the stored digit strings and the enlarged text of the selected row in step.
 * Confirm hands the three digit strings to the OnPickedListener, and either button closes the
 * dialog.
 */
package com.l99.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.widget.pickerview.adapter.TextWheelAdapter;
import com.l99.widget.pickerview.views.OnWheelChangedListener;
import com.l99.widget.pickerview.views.OnWheelScrollListener;
import com.l99.widget.pickerview.views.WheelView;

import java.util.ArrayList;

/**
 * 自定义的wheelPicker
 */
public class WheelPickerDialog extends Dialog implements View.OnClickListener {
    private WheelView hundredsWheel;
    private WheelView tensWheel;
    private WheelView unitsWheel;

    private TextView confirmButton;
    private TextView cancelButton;
    private TextView titleView;

    private StringWheelAdapter hundredsAdapter;
    private StringWheelAdapter tensAdapter;
    private StringWheelAdapter unitsAdapter;

    // Selected
    private String selectedHundreds;
    /**
     * Together with selectedHundreds, these are the digit strings reported on confirm. They are
     * set by setValueAndTitle and then by each wheel's change listener, and stay null if neither
     * has run.
     */
    private String selectedTens;
    private String selectedUnits;

    private OnPickedListener pickedListener;

    private Context context;

    // Values
    private ArrayList<String> hundredsItems = new ArrayList<>();
    /**
     * Digit labels for each wheel, refilled by the populate methods. The adapters read these same
     * lists.
     */
    private ArrayList<String> tensItems = new ArrayList<>();
    private ArrayList<String> unitsItems = new ArrayList<>();

    // Current value
    private int hundredsIndex = 0;
    /**
     * Start positions of the three wheels, written by setValueAndTitle and read only in onCreate.
     */
    private int tensIndex = 0;
    private int unitsIndex = 0;

    /**
     * Sizes passed to TextView.setTextSize, which are scaled pixels, for the selected row and for
     * the other rows.
     */
    private int selectedTextSize = 28;
    private int normalTextSize = 14;
    private String title;

    public WheelPickerDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_userinfo_change);
        // find views
        hundredsWheel = (WheelView) findViewById(R.id.wv_birth_year);
        tensWheel = (WheelView) findViewById(R.id.wv_birth_month);
        unitsWheel = (WheelView) findViewById(R.id.wv_birth_day);
        confirmButton = (TextView) findViewById(R.id.btn_myinfo_sure);
        cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);
        titleView = (TextView) findViewById(R.id.tv_title);

        titleView.setText(title);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // hundreds
        populateHundreds();
        // Each adapter is built after its list is filled. The start index tells it which row to
        // draw large on first render.
        hundredsAdapter = new StringWheelAdapter(context, hundredsItems, hundredsIndex,selectedTextSize,normalTextSize);
        hundredsWheel.setVisibleItems(5);
        hundredsWheel.setViewAdapter(hundredsAdapter);
        hundredsWheel.setCurrentItem(hundredsIndex);

        // tens
        populateTens();
        tensAdapter = new StringWheelAdapter(context, tensItems, tensIndex,selectedTextSize,normalTextSize);
        tensWheel.setVisibleItems(5);
        tensWheel.setViewAdapter(tensAdapter);
        tensWheel.setCurrentItem(tensIndex);


        //units
        populateUnits();
        unitsAdapter = new StringWheelAdapter(context, unitsItems, unitsIndex,selectedTextSize,normalTextSize);
        unitsWheel.setVisibleItems(5);
        unitsWheel.setViewAdapter(unitsAdapter);
        unitsWheel.setCurrentItem(unitsIndex);

        // add change listener
        hundredsWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The text is read from the wheel's current item rather than from newValue. It
                // both enlarges the matching row and becomes the value reported on confirm.
                String currentText = (String) hundredsAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, hundredsAdapter);
                selectedHundreds = currentText;
            }
        });

        hundredsWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Highlighting is applied again when scrolling stops, because rows drawn during
                // the scroll are sized against the adapter's start index, not the current
                // selection.
                String currentText = (String) hundredsAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, hundredsAdapter);
            }
        });

        tensWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) tensAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, tensAdapter);
                selectedTens = currentText;
            }
        });

        tensWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) tensAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, tensAdapter);
            }
        });

        unitsWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) unitsAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, unitsAdapter);
                selectedUnits = currentText;
            }
        });

        unitsWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) unitsAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, unitsAdapter);
            }
        });
    }

    /**
     *  百位数
     */
    public void populateHundreds() {
        // Only 0 to 2 are offered, so the picker covers 000 to 299.
        hundredsItems.clear();
        for (int i = 0; i < 3; i++) {
            hundredsItems.add("" + i);
        }
    }

    /**
     * 十位数
     */
    public void populateTens() {
        tensItems.clear();
        for (int i = 0; i <= 9; i++) {
            tensItems.add("" + i);
        }
    }

    /**
     * 个位数
     */
    public void populateUnits() {
        unitsItems.clear();
        for (int i = 0; i <= 9; i++) {
            unitsItems.add("" + i);
        }
    }


    public void setOnPickedListener(OnPickedListener pickedListener) {
        this.pickedListener = pickedListener;
    }

    @Override
    public void onClick(View view) {

        // Confirm reports the stored digit strings, which are null if neither setValueAndTitle nor
        // a wheel change has set them. Both branches end by dismissing the dialog.
        if (view == confirmButton) {
            if (pickedListener != null) {
                pickedListener.onPicked(selectedHundreds, selectedTens, selectedUnits);
            }
        } else if(view != confirmButton){
            dismiss();
        }
        dismiss();
    }

    /**
     * Updates the item text size within the current wheel
     *
     * @param selectedValue the currently selected value
     * @param adapter       the wheel adapter
     */
    public void highlightSelected(String selectedValue, StringWheelAdapter adapter) {
        // Only views the adapter has rendered so far are resized. Each row whose text equals
        // selectedValue gets the large size and every other row the normal one. The cast expects
        // every rendered view to be a TextView.
        ArrayList<View> items = adapter.getRenderedViews();
        for (int i = 0, size = items.size(); i < size; i++) {
            TextView textView = (TextView) items.get(i);
            int tsize = selectedValue.equals(textView.getText().toString()) ? selectedTextSize : normalTextSize;
            textView.setTextSize(tsize);
        }
    }



    /**
     * Wheel adapter over a list of strings that inflates item_hundreds for each row and writes
     * into the TextView with id tv_temp_value.
     */
    private class StringWheelAdapter extends TextWheelAdapter {

        /**
         * The list of values
         */
        ArrayList<String> items;

        /**
         * Constructor
         *
         * @param context the current context
         * @param items   the values to set
         */
        protected StringWheelAdapter(Context context, ArrayList<String> items, int currentIndex,
                                     int selectedTextSize, int normalTextSize) {
            // textResId is passed as 0 and replaced by setTextResId straight after, before any row
            // can be rendered.
            super(context, R.layout.item_hundreds, 0, currentIndex, selectedTextSize, normalTextSize);
            this.items = items;
            setTextResId(R.id.tv_temp_value);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // String concatenation turns a null entry into the text null.
            return this.items.get(index) + "";
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }

    /**
     * Receives the three selected digits as separate strings. Combining them into a number is left
     * to the listener.
     */
    public interface OnPickedListener {
        public void onPicked(String hundreds, String tens, String units);
    }

    /**
     * 长度单位单位厘米，体重单位千克  当前的值。如：65 cm  50 kg  180CM
     * @param value:65 cm  50 kg等
     * @param title 标题
     */
    public void setValueAndTitle(String value, String title) {
        // One unit suffix, in lower or upper case, and the surrounding spaces are stripped before
        // parsing. Text that is still not an integer afterwards makes parseInt throw
        // NumberFormatException.
        int num = Integer.parseInt(value.replace("kg","").replace("KG","").replace("cm","").replace("CM","").trim());
        // Example: 65 cm gives num 65, so hundreds 0, tens 6 and units 5. 180CM gives 1, 8 and 0.
        int hundreds = num / 100;
        selectedHundreds = hundreds+"";
        int tens = (num % 100)/10;
        selectedTens = tens+"";
        int units = num % 10;
        selectedUnits = units+"";
        // Digit values double as wheel indexes because each list holds the digits in order,
        // starting from 0.
        hundredsIndex = hundreds;
        tensIndex = tens;
        unitsIndex = units;
        this.title = title;
    }

}
