/*
 * Checks the code and name lookups of the FXConstCommon order enums against each other and against
 * the string arrays that feed the search and settings spinners, loading the arrays through
 * Robolectric. The first test covers round trips plus the empty and unknown inputs the screens
 * pass in; the second checks that the settings arrays list the enum names in a fixed order, so a
 * spinner index yields the right code.
 */
package elnenia.com.stock365.mobile.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon.BaibaiKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ChumonShuhoKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ChumonStatusKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ShinkiKessaiKbnEnum;

/** The code/name round trips of the search, history and settings screens, against their spinner arrays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FXConstCommonTest {

    /**
     * JUnit makes a new instance for each test, so each test reads its own Resources from the
     * Robolectric application.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void searchScreensMapNamesToCodesAndBack() {
        // ChumonSearchActivity: "" is the default, selection indexes follow getAllNames
        assertEquals(ShinkiKessaiKbnEnum.ALL, ShinkiKessaiKbnEnum.getEnum(""));
        assertEquals(Arrays.asList(ShinkiKessaiKbnEnum.ALL.getName(), ShinkiKessaiKbnEnum.KESSAI.getName(),
                ShinkiKessaiKbnEnum.SHINKI.getName()), ShinkiKessaiKbnEnum.getAllNames());
        // Every name must survive name to code to enum to name; two names sharing a code would
        // fail here, since getEnum can return only one of them.
        for (String name : ShinkiKessaiKbnEnum.getAllNames()) {
            assertEquals(name, ShinkiKessaiKbnEnum.getEnum(ShinkiKessaiKbnEnum.getCode(name)).getName());
        }
        // PositionListActivity sends no buySellType for ALL, also before any search ("")
        assertEquals(BaibaiKbnEnum.ALL.getCode(), BaibaiKbnEnum.getCode(""));
        // Each spinner entry must resolve to a code whose name is that same entry, and the size
        // check below makes the array exactly as long as getAllNames.
        for (String name : res.getStringArray(R.array.search_baibai)) {
            assertEquals(name, BaibaiKbnEnum.getName(BaibaiKbnEnum.getCode(name)));
        }
        assertEquals(BaibaiKbnEnum.getAllNames().size(), res.getStringArray(R.array.search_baibai).length);
        assertEquals(BaibaiKbnEnum.SELL, BaibaiKbnEnum.getEnum(BaibaiKbnEnum.SELL.getCode()));
        // FXCommonUtil.getChumonJokyo: an unknown status code has no enum
        assertNull(ChumonStatusKbnEnum.getEnum("?"));
        assertEquals(ChumonStatusKbnEnum.WAITING.getCode(), ChumonStatusKbnEnum.getCode(ChumonStatusKbnEnum.WAITING.getName()));
    }

    @Test
    public void settingsArraysHoldTheEnumNamesInOrder() {
        String[] kinds = res.getStringArray(R.array.array_order_kind);
        String[] rateKinds = res.getStringArray(R.array.array_rate_order_kind);
        // The expected kind order is SINGLE, IFD, OCO, IFO, STREAMING; the rate array has one
        // extra entry first, so its entry i + 1 matches kind i.
        ChumonShuhoKbnEnum[] order = {ChumonShuhoKbnEnum.SINGLE, ChumonShuhoKbnEnum.IFD, ChumonShuhoKbnEnum.OCO,
                ChumonShuhoKbnEnum.IFO, ChumonShuhoKbnEnum.STREAMING};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i].getCode(), ChumonShuhoKbnEnum.getCode(kinds[i]));
            assertEquals(order[i].getCode(), ChumonShuhoKbnEnum.getCode(rateKinds[i + 1]));
            // "00" stands for "open the chart" in chumon_hosiki_rate
            assertNotEquals("00", order[i].getCode());
        }
        String[] yukokigen = res.getStringArray(R.array.array_yukokigen);
        // Validity entries 0 to 3 must be TODAY, WEEKEND, NO_LIMIT and SPECIFY_TIME, and each must
        // map back from its one-character code to the same entry.
        ChumonYukoKigenKbnEnum[] kigen = {ChumonYukoKigenKbnEnum.TODAY, ChumonYukoKigenKbnEnum.WEEKEND,
                ChumonYukoKigenKbnEnum.NO_LIMIT, ChumonYukoKigenKbnEnum.SPECIFY_TIME};
        for (int i = 0; i < kigen.length; i++) {
            String code = ChumonYukoKigenKbnEnum.getCode(yukokigen[i]);
            assertEquals(kigen[i].getCode(), code);
            // FXCommonUtil.convertPresetYukokigen converts every stored value longer than one character
            assertEquals(1, code.length());
            assertEquals(yukokigen[i], ChumonYukoKigenKbnEnum.getName(code));
        }
    }
}
