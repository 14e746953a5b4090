/*
 * Single callback that is given a boolean visibility state when it changes.
 */
package elnenia.com.stock365.mobile.base;

public interface OnKeyboardVisibilityListener {

    void onVisibilityChanged(boolean visible);

}
