package elnenia.com.stock365.mobile.chart.techSetting;

import java.io.Serializable;

/**
 * One editable parameter of a technical: its label, its value and the sub-tech it belongs to.
 */
public class Param implements Serializable {

    private static final long serialVersionUID = 1L;

    private String paramName;

    private float paramValue;

    private String subTechName;

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public float getParamValue() {
        return paramValue;
    }

    public void setParamValue(float paramValue) {
        this.paramValue = paramValue;
    }

    public String getSubTechName() {
        return subTechName;
    }

    public void setSubTechName(String subTechName) {
        this.subTechName = subTechName;
    }
}
