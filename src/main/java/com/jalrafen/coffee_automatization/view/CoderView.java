/*
 * Builds, in code, a vertical stack of three full-width children: a centred single-line
 * phone-keypad field, a hint text in the additional-text colour, and an activate button with the
 * button background colour. The button starts INVISIBLE rather than GONE, so it already takes up
 * its height and the layout does not jump when it appears. The hint and the button are public
 * fields that nothing here toggles, so the caller decides when the code is complete and switches
 * their visibility.
 */
package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;

/**
 * Promo-code entry of the Platius panel: the code field, a hint shown while the code is
 * incomplete (next to the camera button), and the activate button that takes the hint's place
 * once a full code is typed.
 */
public class CoderView extends LinearLayout {

    private EditText mInputeCode;
    public TextView tvBtnHint;
    public Button activateButton;

    public CoderView(Context context) {
        super(context);
        init(context);
    }

    public CoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        mInputeCode = new AppCompatEditText(context);
        mInputeCode.setHint(R.string.coder_input_hint);
        // The phone input type brings up a digit keypad, and IME_ACTION_DONE together with
        // single-line mode gives the keyboard a done key instead of a newline.
        mInputeCode.setInputType(InputType.TYPE_CLASS_PHONE);
        mInputeCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mInputeCode.setSingleLine(true);
        mInputeCode.setGravity(Gravity.CENTER);
        addView(mInputeCode, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tvBtnHint = new AppCompatTextView(context);
        tvBtnHint.setText(R.string.coder_scan_hint);
        tvBtnHint.setGravity(Gravity.CENTER);
        BaseAppCompatActivity.coloringAdditionalText(context, tvBtnHint);
        addView(tvBtnHint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        activateButton = new AppCompatButton(context);
        activateButton.setText(R.string.coder_activate);
        activateButton.setVisibility(View.INVISIBLE);
        BaseAppCompatActivity.coloringButtonBackground(context, (AppCompatButton) activateButton);
        addView(activateButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Callers use the field to read the typed code or attach listeners to it.
     */
    public EditText getmInputeCode() {
        return mInputeCode;
    }
}
