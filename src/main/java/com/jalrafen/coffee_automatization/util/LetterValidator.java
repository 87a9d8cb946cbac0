/*
 * Tells a Decoro mask slot whether a typed character may fill it. It accepts ASCII Latin letters,
 * Cyrillic letters or both, according to the two flags given at construction, and equality
 * compares only those flags.
 */
package com.jalrafen.coffee_automatization.util;

import ru.tinkoff.decoro.slots.Slot;

/**
 * Decoro slot validator that accepts Latin letters and/or Cyrillic letters.
 */
public class LetterValidator implements Slot.SlotValidator {

    private final boolean supportsEnglish;
    private final boolean supportsRussian;

    public LetterValidator(boolean supportsEnglish, boolean supportsRussian) {
        this.supportsEnglish = supportsEnglish;
        this.supportsRussian = supportsRussian;
    }

    @Override
    public boolean validate(char value) {
        if (supportsEnglish && ((value >= 'a' && value <= 'z') || (value >= 'A' && value <= 'Z'))) {
            return true;
        }
        // The lowercase and uppercase Cyrillic ranges are contiguous in Unicode, but the letter yo
        // in both cases lies outside them and is checked on its own. With both flags false, every
        // character is rejected.
        return supportsRussian && ((value >= '\u0430' && value <= '\u044F') || (value >= '\u0410' && value <= '\u042F')
                || value == '\u0451' || value == '\u0401');
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LetterValidator)) {
            return false;
        }
        LetterValidator that = (LetterValidator) o;
        return supportsEnglish == that.supportsEnglish && supportsRussian == that.supportsRussian;
    }

    @Override
    public int hashCode() {
        // Maps the four flag combinations to 0 through 3, so validators that are equal always
        // share a hash.
        return (supportsEnglish ? 1 : 0) * 2 + (supportsRussian ? 1 : 0);
    }
}
