package com.jalrafen.coffee_automatization.util;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Editor action listener that checks the field's text against a regular expression when the
 * user confirms it (IME action or Enter): onMatch gets the matched text, notMatch runs otherwise.
 */
public abstract class ActionRegExp implements TextView.OnEditorActionListener {

    private final Pattern pattern;

    public ActionRegExp(String regex) {
        pattern = Pattern.compile(regex);
    }

    public abstract void onMatch(String groups);

    public abstract void notMatch();

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean confirmed = actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN);
        if (!confirmed) {
            return false;
        }
        Matcher matcher = pattern.matcher(v.getText().toString());
        if (matcher.matches()) {
            onMatch(matcher.group());
        } else {
            notMatch();
        }
        return true;
    }
}
