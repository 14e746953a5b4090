/*
 * Serializable holder that pairs an indicator name with its parameter list and a selection flag,
 * defaulting to an empty name, an empty list and not selected.
 */
package elnenia.com.stock365.mobile.chart.techSetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 ParamEntity
 */
public class ParamEntity implements Serializable {

    /**
     * Explicit stream version id that Java serialization compares when reading, so stored
     * instances load only while it matches.
     */
    private static final long serialVersionUID = 7776391631629632212L;

    private String techName = "";

    /**
     * getParamList returns this list object itself, so changes made by callers change the entity
     * directly.
     */
    private List<Param> paramList = new ArrayList<Param>();

    private boolean isSelected = false;

    public String getTechName() {
        return techName;
    }

    public void setTechName(String techName) {
        this.techName = techName;
    }

    public List<Param> getParamList() {
        return paramList;
    }

    public void setParamList(List<Param> paramList) {
        this.paramList = paramList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
