package elnenia.com.stock365.mobile.util;

/**
 * Filter for a password being set: keeps half-width letters and digits only. The length (6 to
 * 47) is checked by the screens.
 */
public class PwLimitInputFilter extends PwInputFilter {

    @Override
    protected boolean accepts(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }
}
