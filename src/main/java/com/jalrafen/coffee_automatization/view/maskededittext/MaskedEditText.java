/*
 * Installs a decoro mask watcher on a phone-keypad EditText, so every edit is rewritten to fit the
 * PHONE_MASK slots.
 */
package com.jalrafen.coffee_automatization.view.maskededittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

/**
 * Phone field that formats what is typed or set as "+7 912-345-67-89" (11 digits). getText()
 * returns the formatted text.
 */
public class MaskedEditText extends AppCompatEditText {

    public static final String PHONE_MASK = "+_ ___-___-__-__";

    public MaskedEditText(Context context) {
        super(context);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        // Each underscore becomes a digit-only slot, while '+', the spaces and the dashes are
        // fixed characters. A terminated mask adds no slots past the last one, so 11 digits fill
        // it and extra input finds no slot.
        MaskImpl mask = MaskImpl.createTerminated(new UnderscoreDigitSlotsParser().parseSlots(PHONE_MASK));
        new MaskFormatWatcher(mask).installOn(this);
    }
}
