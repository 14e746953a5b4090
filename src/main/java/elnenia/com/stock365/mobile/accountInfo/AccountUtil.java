/*
 * Static helpers that build display strings for account screens: a trail marker, a start date a
 * set number of days before a given date, and an expiry label.
 */
package elnenia.com.stock365.mobile.accountInfo;

import elnenia.com.stock365.mobile.common.FXConstCommon;

import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

public class AccountUtil {

    private AccountUtil() {
    }


    /**
     * Returns "-" unless the execution condition is TRIGGLE; then the YES or NO label depending on
     * whether a trail width is present.
     */
    public static String getDisplayTrail(String trailNehaba, FXConstCommon.ShikkoCndEnum shikkoCnd) {
        // "-" is the result for every execution condition except TRIGGLE.
        String trail = "-";
        if (shikkoCnd == FXConstCommon.ShikkoCndEnum.TRIGGLE) {
            // トレールの場合のみ表示
            if (StringUtil.isEmptyIgnoreNull(trailNehaba))
                trail = FXConstCommon.TrailChumonUmuFlgEnum.NO.getName();
            else
                trail = FXConstCommon.TrailChumonUmuFlgEnum.YES.getName();
        }
        return trail;
    }

    /**
     * Subtracts (n - 1) whole days, so the result and strDate bound an inclusive span of n days;
     * for example, n = 5 steps back 4 × 86400000 ms, and n = 1 returns the same date reformatted.
     */
    public static String getPreNDate(String strDate, int n) {
        // The L suffix keeps the multiplication in long arithmetic, so a large n does not overflow
        // int.
        String newStrDate = DateTimeUtil.formatDate(DateTimeUtil.stringToMiliSec(strDate) - (n - 1) * 86400000L);
        return newStrDate;
    }

    public static String getDisplayYukoKigen(String kigenDateTime, FXConstCommon.ChumonYukoKigenKbnEnum kigenKbn) {
        String displayStr;
        // Only SPECIFY_TIME parses and formats kigenDateTime, so the string is ignored for every
        // other case.
        if (kigenKbn == FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
            displayStr = DateTimeUtil.formatDisplaySimpleDateTime(DateTimeUtil.stringToMiliSec(kigenDateTime));
        } else if (kigenKbn == null) {
            // A null kind shows "-"; any other kind shows its own name.
            displayStr = "-";
        } else {
            displayStr = kigenKbn.getName();
        }

        return displayStr;
    }
}
