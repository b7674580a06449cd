/*
 * Compound input field: a horizontal row holding a single-line, borderless EditText and, to its
 * right, a clear-button image. Both constructors build the row in initViews, and the touch, focus
 * and click listeners each receive this wrapper rather than the inner widget.
 */
package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mx.garralia.appendix.R;

public class MxEditText extends LinearLayout {
    public final EditText getEditText() {
        return editText;
    }

	EditText editText;
    private ImageView clearButton;
    
    public MxEditText(Context context) {
    	super(context);
    	initViews();
    }
    public MxEditText(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	initViews();
    }
    
    private void initViews() {
    	setOrientation(LinearLayout.HORIZONTAL);
    	setGravity(Gravity.CENTER_VERTICAL); 
    	editText = new EditText(getContext());
    	editText.setSingleLine();
    	editText.setMaxLines(1);
        editText.setBackgroundDrawable(null);
        editText.setPadding(5, 0, 5, 0);
        editText.setOnTouchListener(new EditTextTouchListener(this));
        editText.setOnFocusChangeListener(new EditTextFocusListener(this));
        // Weight 1 lets the text field take the width left over after the clear button's
        // wrap_content width.
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
        editParams.gravity = Gravity.CENTER_VERTICAL;
        addView(editText, editParams);
        clearButton = new ImageView(getContext());
        clearButton.setImageResource(R.drawable.search_back_delete);
        clearButton.setOnClickListener(new ClearClickListener(this));
        LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(clearButton, clearParams);
    }
}
