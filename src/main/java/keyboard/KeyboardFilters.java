/*
 * Turns an engine keyboard type and a space flag into Android input filters. Numeric, decimal and
 * phone types each add a whitelist, and the space flag adds a whitespace blocker. Both kinds are
 * built from one filter that strips matching characters from typed text.
 */
package keyboard;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Input filters for the engine's edit-box input modes.
 */
public class KeyboardFilters {

    public static final int NUMERIC = 2;
    public static final int PHONE_NUMBER = 3;
    public static final int DECIMAL = 5;

    public static InputFilter[] createFilters(int keyboardType, boolean checkSpaces) {
        List<InputFilter> filters = new ArrayList<>();

        // Any other keyboard type adds no whitelist, so with checkSpaces false the array is empty.
        if (keyboardType == NUMERIC) {
            filters.add(keepOnly("0123456789"));
        } else if (keyboardType == DECIMAL) {
            filters.add(keepOnly("0123456789."));
        } else if (keyboardType == PHONE_NUMBER) {
            filters.add(keepOnly("0123456789+"));
        }

        if (checkSpaces) {
            filters.add(drop(Character::isWhitespace));
        }

        return filters.toArray(new InputFilter[0]);
    }

    private static InputFilter keepOnly(String allowed) {
        return drop(c -> allowed.indexOf(c) < 0);
    }

    private interface CharMatcher {
        boolean matches(char c);
    }

    /**
     * Removes the matching characters from what is typed; null keeps the input as it is.
     */
    private static InputFilter drop(CharMatcher matcher) {
        return (source, start, end, dest, dstart, dend) -> {
            SpannableStringBuilder kept = new SpannableStringBuilder();
            boolean changed = false;

            for (int i = start; i < end; i++) {
                char c = source.charAt(i);

                if (matcher.matches(c)) {
                    changed = true;
                } else {
                    kept.append(c);
                }
            }

            // Null accepts the typed text unchanged; otherwise the kept characters replace it, so
            // pasting "1a2" into a NUMERIC box inserts "12", without the source's spans.
            return changed ? kept : null;
        };
    }
}
