/*
 * Cache from a code to a list of TfxResetData periods, used to find the symbol code that applies
 * at the login time. addData appends periods per code, getSymbolCode scans that code's list for a
 * period containing the login time, and clear empties the map. One instance is created lazily and
 * shared through getInstance.
 */
package elnenia.com.stock365.mobile.chart.tfxReset;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

public class TfxResetMaster {
	private static TfxResetMaster instance;
	private final Map<String, List<TfxResetData>> dataMap = new HashMap<>();

	private TfxResetMaster(){}

	public static TfxResetMaster getInstance() {
		if (instance == null) {
			instance = new TfxResetMaster();
		}

		return instance;
	}

	/**
	 * Returns null when either string is empty or null, the code is unknown, or no period contains
	 * the login time. Both bounds are inclusive, and on overlap the first period added wins.
	 */
	public String getSymbolCode(Activity activity, String murexCode) {
		String loginDateTime = ((GlobalInfo) activity.getApplication()).getLoginDateTime();

		if (StringUtil.isEmptyIgnoreNull(murexCode) || StringUtil.isEmptyIgnoreNull(loginDateTime)) {
			return null;
		}

		if (dataMap.containsKey(murexCode)) {
			List<TfxResetData> list = dataMap.get(murexCode);

			for (TfxResetData data : list) {
				long lngLoginDateTime = DateTimeUtil.stringToMiliSec(loginDateTime);
				long lngStartDateTime = DateTimeUtil.stringToMiliSec(data.getStartDateTime());
				long lngEndDateTime = DateTimeUtil.stringToMiliSec(data.getEndDateTime());

				if (lngLoginDateTime >= lngStartDateTime && lngLoginDateTime <= lngEndDateTime) {
					return data.getSymbolCode();
				}
			}
		}

		return null;
	}

	/**
	 * Empty or null codes and null data are ignored; repeated data is appended rather than
	 * replaced.
	 */
	public void addData(String murexCode, TfxResetData data) {
		if (StringUtil.isEmptyIgnoreNull(murexCode) || data == null) {
			return;
		}

		if (dataMap.containsKey(murexCode)) {
			dataMap.get(murexCode).add(data);
		} else {
			List<TfxResetData> list = new ArrayList<>();
			list.add(data);

			dataMap.put(murexCode, list);
		}
	}

	public void clear() {
		dataMap.clear();
	}
}
