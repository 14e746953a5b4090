package elnenia.com.stock365.mobile.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Login password filter: keeps half-width printable characters (no space) and drops any other
 * typed or pasted character.
 */
public class PwInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (accepts(c)) {
                kept.append(c);
            }
        }
        // null keeps the input unchanged
        return kept.length() == end - start ? null : kept;
    }

    protected boolean accepts(char c) {
        return c > ' ' && c <= '~';
    }
}
