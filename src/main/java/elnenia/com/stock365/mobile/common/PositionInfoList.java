/*
 * A Serializable holder for PositionInfo objects that keeps its own ArrayList. The constructor and
 * setter copy the given elements into that list, so later changes to the caller's list do not
 * reach it. The getter, however, returns the internal list itself, and the PositionInfo objects
 * are shared, not copied.
 */
package elnenia.com.stock365.mobile.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.accountInfo.positionList.PositionInfo;

public class PositionInfoList implements Serializable {
    private static final long serialVersionUID = -1016917618930977416L;
    private final List<PositionInfo> positionList;

    public PositionInfoList(List<PositionInfo> positionList) {
        this.positionList = new ArrayList<PositionInfo>();
        this.positionList.clear();
        // A null argument makes addAll throw a NullPointerException.
        this.positionList.addAll(positionList);
    }

    public List<PositionInfo> getPositionList() {
        return positionList;
    }

    /**
     * Replaces the contents in place, so references obtained earlier from getPositionList see the
     * new elements.
     */
    public void setPositionList(List<PositionInfo> positionList) {
        this.positionList.clear();
        this.positionList.addAll(positionList);
    }
}
