/*
 * Serializable holder for the three area lists, one field per ParamFactory getter, with plain
 * getters and setters that neither copy nor check.
 */
package elnenia.com.stock365.mobile.chart.techSetting;

import java.io.Serializable;
import java.util.List;

public class ParamLists implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class stays
     * compatible; the lists and their ParamEntity elements must also be serializable.
     */
    private static final long serialVersionUID = -5058578791216715814L;

    private List<ParamEntity> chartAreaList;

    private List<ParamEntity> techAreaList;

    private List<ParamEntity> noTimeAreaList;

    public List<ParamEntity> getChartAreaList() {
        return chartAreaList;
    }

    public void setChartAreaList(List<ParamEntity> chartAreaList) {
        this.chartAreaList = chartAreaList;
    }

    public List<ParamEntity> getTechAreaList() {
        return techAreaList;
    }

    public void setTechAreaList(List<ParamEntity> techAreaList) {
        this.techAreaList = techAreaList;
    }

    public List<ParamEntity> getNoTimeAreaList() {
        return noTimeAreaList;
    }

    public void setNoTimeAreaList(List<ParamEntity> noTimeAreaList) {
        this.noTimeAreaList = noTimeAreaList;
    }

}
