package elnenia.com.stock365.mobile.util;

import android.graphics.drawable.Drawable;

/**
 * One entry of a symbol spinner: the display name, its image and the check mark shown in the
 * drop-down list.
 */
public class SymbolSpinnerEntity {
    private String strSymbol;
    private Drawable imageSymbol;
    private Drawable imageCheck;

    public String getStrSymbol() {
        return strSymbol;
    }

    public void setStrSymbol(String strSymbol) {
        this.strSymbol = strSymbol;
    }

    public Drawable getImageSymbol() {
        return imageSymbol;
    }

    public void setImageSymbol(Drawable imageSymbol) {
        this.imageSymbol = imageSymbol;
    }

    public Drawable getImageCheck() {
        return imageCheck;
    }

    public void setImageCheck(Drawable imageCheck) {
        this.imageCheck = imageCheck;
    }
}
