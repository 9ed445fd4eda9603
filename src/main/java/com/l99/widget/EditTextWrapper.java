/*
 * Wraps an inflated emoji edit text and a clear button as one view. A private watcher passes
 * onTextChanged to the one watcher set through setTextChangedListener, and it shows the button
 * only while there is text. Focus changes on the inner field show the button only when the field
 * is focused and not empty, then go on to the stored focus listener. A click on the button empties
 * the field and calls the OnClearListener.
 */
package com.l99.widget;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.R;
import com.l99.interfaces.OnClearListener;
import com.rockerhieu.emojicon.EmojiconEditText;

public class EditTextWrapper extends LinearLayout implements OnFocusChangeListener{
	protected EmojiconEditText editText;
	private ImageView clearButton;
	private OnFocusChangeListener focusListener;
	private TextWatcher textWatcher;
    private OnClearListener listener;

	public EditTextWrapper(Context context) {
		this(context, null);
	}
	public EditTextWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

    public void setListener(OnClearListener listener){
        this.listener = listener;
    }

	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_text_wrapper, this);
		// The inflated layout must provide both ids; if one is missing the lookup yields null and
		// the next call on it throws.
		editText = (EmojiconEditText) this.findViewById(R.id.layout_edit_text);
		editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		editText.setOnFocusChangeListener(this);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(textWatcher != null){
					textWatcher.onTextChanged(s, start, before, count);
				}
				// clearButton is assigned only after this watcher is added, so the text must not
				// change before initViews finishes.
				clearButton.setVisibility((s != null && s.length() > 0) ? View.VISIBLE : View.INVISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
		clearButton = (ImageView) this.findViewById(R.id.layout_edit_text_clear);
		clearButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text also runs the watcher above, which hides the button and
				// notifies the outside watcher.
				editText.setText("");
                if (listener != null){
                    listener.onClear();
                }
			}
		});
	}
	
	public void setTextChangedListener(TextWatcher watcher){
		this.textWatcher = watcher;
	}
	
	public EditText getEditTextView(){
		return editText;
	}
	
	public Editable getText(){
		return editText.getText();
	}
	
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l){
		this.focusListener = l;
	}
	
	public void setOnEditorActionListener(TextView.OnEditorActionListener l){
		editText.setOnEditorActionListener(l);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		clearButton.setVisibility((hasFocus && editText.getText().toString().length() > 0) ? View.VISIBLE : View.INVISIBLE);
		if (focusListener != null) {
			focusListener.onFocusChange(v, hasFocus);
		}
	}

	public void highlightText(String pattern){
		// Only the first match is coloured. The pattern must occur in the text, because indexOf
		// returns -1 otherwise and setSpan rejects a negative start.
		int startIndex = getText().toString().indexOf(pattern);
		SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
		// 设置高亮
		ssb.setSpan(new ForegroundColorSpan(0xffff0000), startIndex, startIndex + pattern.length(), 33);
		// setText runs the text watcher again and resets the cursor, so the next line puts the
		// cursor back at the end.
		editText.setText(ssb); // 最后再设置给EditText
		editText.setSelection(getText().length());
	}

    /**
     * Takes a colour resource id, not a colour value.
     */
    public void setTextColor(int resId){
        if (editText != null){
            editText.setTextColor(ActivityCompat.getColor(getContext(), resId));
        }
    }

    public void setHintText(String hint){
        if (editText != null){
            editText.setHint(hint);
        }
    }

    public void setHintTextColor(int resId){
        if (editText != null){
            editText.setHintTextColor(ActivityCompat.getColor(getContext(), resId));
        }
    }

    /**
     * Sizes of zero or less are ignored. EditText.setTextSize reads the value as scaled pixels.
     */
    public void setTextSize(int size){
        if (editText != null){
            if (size > 0){
                editText.setTextSize(size);
            }
        }
    }
}
