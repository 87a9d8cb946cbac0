package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.fragment.PlatiusWhiteLabelFragment;

/**
 * Asks for the code sent by SMS. The code is returned with RESULT_OK under
 * PlatiusWhiteLabelFragment.PIN_CODE; leaving without a code gives RESULT_CANCELED.
 */
public class PinCodeActivity extends BaseAppCompatActivity {

    private EditText codeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        setResult(RESULT_CANCELED);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.input_code);
        }

        codeEditText = findViewById(R.id.pin_code_edit_text);
        Button sendButton = findViewById(R.id.pin_code_button);
        coloringButtonText(this, sendButton, false);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCode();
            }
        });
        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    returnCode();
                    return true;
                }
                return false;
            }
        });
    }

    private void returnCode() {
        String code = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(PlatiusWhiteLabelFragment.PIN_CODE, code);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
