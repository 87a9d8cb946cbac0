// Stand-in for Red Mad Robot's input-mask-android (not served here): formats an EditText's text by a mask.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Mask syntax (the library's): "[...]" holds value characters the user types ('0' digit, '9'
 * optional digit, 'A' letter, 'a' optional letter, '_' letter or digit, '-' optional letter or
 * digit); "{...}" holds fixed characters that are inserted and belong to the extracted value;
 * any other character is a separator that is inserted but not extracted. E.g.
 * "{+7} ([000]) [000]-[00]-[00]" turns "9161234567" into "+7 (916) 123-45-67", extracted "+79161234567".
 */
public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue, String formattedValue);
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /** Sets the listener as the field's text watcher and focus listener, as the library does. */
        public MaskedTextChangedListener installOn(EditText editText, String primaryFormat,
                                                   ValueListener valueListener) {
            MaskedTextChangedListener listener = new MaskedTextChangedListener(primaryFormat, editText, valueListener);
            editText.addTextChangedListener(listener);
            editText.setOnFocusChangeListener(listener);
            return listener;
        }
    }

    private static final int VALUE = 0;
    private static final int FIXED = 1;
    private static final int FREE = 2;

    private static final class State {
        final int kind;
        final char character;
        final boolean optional;

        State(int kind, char character, boolean optional) {
            this.kind = kind;
            this.character = character;
            this.optional = optional;
        }

        boolean accepts(char c) {
            switch (character) {
                case '0':
                case '9':
                    return Character.isDigit(c);
                case 'A':
                case 'a':
                    return Character.isLetter(c);
                // Any unrecognised slot character, including the library's ellipsis, becomes a
                // letter-or-digit slot here, while the library gives the ellipsis its own meaning.
                default:
                    return Character.isLetterOrDigit(c);
            }
        }
    }

    private static final class Result {
        final String formatted;
        final String extracted;
        final int caret;
        final boolean complete;

        Result(String formatted, String extracted, int caret, boolean complete) {
            this.formatted = formatted;
            this.extracted = extracted;
            this.caret = caret;
            this.complete = complete;
        }
    }

    private final List<State> states;
    private final EditText field;
    private final ValueListener valueListener;
    private boolean editing;
    private boolean deletion;
    private int caretPosition;

    public MaskedTextChangedListener(String format, EditText field, ValueListener valueListener) {
        this.states = parse(format);
        this.field = field;
        this.valueListener = valueListener;
    }

    /**
     * Unclosed or stray brackets and braces cause no error in this parser, while the library's
     * compiler rejects such formats.
     */
    private static List<State> parse(String format) {
        List<State> result = new ArrayList<>();
        boolean inValueBlock = false;
        boolean inFixedBlock = false;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (!inValueBlock && !inFixedBlock && c == '[') {
                inValueBlock = true;
            } else if (!inValueBlock && !inFixedBlock && c == '{') {
                inFixedBlock = true;
            } else if (inValueBlock && c == ']') {
                inValueBlock = false;
            } else if (inFixedBlock && c == '}') {
                inFixedBlock = false;
            } else if (inValueBlock) {
                result.add(new State(VALUE, c, c == '9' || c == 'a' || c == '-'));
            } else if (inFixedBlock) {
                result.add(new State(FIXED, c, false));
            } else {
                result.add(new State(FREE, c, false));
            }
        }
        return result;
    }

    /**
     * Walks the input against the mask. Separators and fixed characters are inserted where they
     * belong (and consume a matching input character); characters a value slot rejects are dropped.
     * With autocomplete, separators and fixed characters that follow the end of the input are
     * appended, as long as the caret is at the end.
     */
    private Result apply(String input, int caret, boolean autocomplete) {
        StringBuilder formatted = new StringBuilder();
        StringBuilder extracted = new StringBuilder();
        int formattedCaret = 0;
        int i = 0;
        int s = 0;
        while (s < states.size()) {
            State state = states.get(s);
            if (i < input.length()) {
                char c = input.charAt(i);
                boolean beforeCaret = i < caret;
                if (state.kind == VALUE) {
                    if (state.accepts(c)) {
                        formatted.append(c);
                        extracted.append(c);
                        i++;
                        s++;
                    } else if (state.optional) {
                        s++;
                        continue;
                    } else {
                        i++;
                    }
                } else {
                    formatted.append(state.character);
                    if (state.kind == FIXED) {
                        extracted.append(state.character);
                    }
                    if (c == state.character) {
                        i++;
                    }
                    s++;
                }
                if (beforeCaret) {
                    formattedCaret = formatted.length();
                }
            } else if (autocomplete && caret >= input.length() && state.kind != VALUE) {
                formatted.append(state.character);
                if (state.kind == FIXED) {
                    extracted.append(state.character);
                }
                formattedCaret = formatted.length();
                s++;
            } else {
                break;
            }
        }
        boolean complete = true;
        for (int rest = s; rest < states.size(); rest++) {
            State state = states.get(rest);
            if (state.kind == FIXED || (state.kind == VALUE && !state.optional)) {
                complete = false;
                break;
            }
        }
        return new Result(formatted.toString(), extracted.toString(), formattedCaret, complete);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!editing) {
            deletion = count > 0 && after == 0;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!editing) {
            caretPosition = deletion ? start : start + count;
        }
    }

    @Override
    public void afterTextChanged(Editable edit) {
        if (editing) {
            return;
        }
        String text = edit.toString();
        Result result = apply(text, Math.min(caretPosition, text.length()), !deletion);
        editing = true;
        if (!result.formatted.equals(text)) {
            edit.replace(0, edit.length(), result.formatted);
        }
        field.setSelection(Math.min(result.caret, field.getText().length()));
        editing = false;
        if (valueListener != null) {
            valueListener.onTextChanged(result.complete, result.extracted, result.formatted);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        String text = field.getText().toString();
        Result result = apply(text, text.length(), true);
        editing = true;
        field.setText(result.formatted);
        field.setSelection(Math.min(result.caret, field.getText().length()));
        editing = false;
        if (valueListener != null) {
            valueListener.onTextChanged(result.complete, result.extracted, result.formatted);
        }
    }
}
