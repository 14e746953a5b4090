package elnenia.com.stock365.mobile.accountInfo;

import android.graphics.Color;

/**
 * 詳細情報の一行（項目名と値）。A row without a value shows its name only. The value colour is
 * white until set, readable on the dark background.
 */
public class DetailInfo {
    private String name;
    private String value;
    private int valueColor = Color.WHITE;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getValueColor() {
        return valueColor;
    }

    public void setValueColor(int valueColor) {
        this.valueColor = valueColor;
    }

    public boolean isOnlyName() {
        return value == null;
    }
}
