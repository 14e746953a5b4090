/*
 * Opens NumberInputActivity with an input kind and a starting value in the intent, presses keys by
 * clicking their views, and reads the result code and intent from the Robolectric shadow. The
 * three sequences cover a quantity pad, a price pad and a cancel.
 */
package elnenia.com.stock365.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon.InputScreenKbnEnum;

/** The number pad: keys build the value, OK returns it with result code 1, back returns nothing. */
@RunWith(RobolectricTestRunner.class)
public class NumberInputActivityTest {

    private static Activity open(InputScreenKbnEnum kbn, String value) {
        Intent intent = new Intent().putExtra("input_kbn", kbn).putExtra("display_value", value);
        return Robolectric.buildActivity(NumberInputActivity.class, intent).setup().get();
    }

    private static void press(Activity pad, int... ids) {
        for (int id : ids) {
            pad.findViewById(id).performClick();
        }
    }

    @Test
    public void quantityIsWholeAndPriceTakesOneDecimalPoint() {
        Activity pad = open(InputScreenKbnEnum.NUM, "1,000");
        // In NUM mode the dot key is hidden, so quantities stay whole.
        assertEquals(View.INVISIBLE, pad.findViewById(R.id.number_key_dot).getVisibility());
        // The starting '1,000' is edited as digits: delete leaves 100, 5 makes 1005, and the
        // result carries no separator.
        press(pad, R.id.number_key_delete, R.id.number_key_5, R.id.number_input_ok);
        ShadowActivity result = shadowOf(pad);
        assertEquals(1, result.getResultCode());
        assertEquals("1005", result.getResultIntent().getStringExtra("input_result"));

        pad = open(InputScreenKbnEnum.KAKAKU, null);
        // The doubled dot and the 5 are wiped by clear, so only the dot and the 2 after it decide
        // the result; a dot after clear still yields a leading 0, giving 0.2.
        press(pad, R.id.number_key_0, R.id.number_key_dot, R.id.number_key_dot, R.id.number_key_5,
                R.id.number_key_clear, R.id.number_key_dot, R.id.number_key_2, R.id.number_input_ok);
        assertEquals("0.2", shadowOf(pad).getResultIntent().getStringExtra("input_result"));

        pad = open(InputScreenKbnEnum.KAKAKU, "150");
        // Back after a partial edit ends with RESULT_CANCELED and no result intent, so the edit is
        // discarded.
        press(pad, R.id.number_key_dot, R.id.btn_back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
        assertNull(shadowOf(pad).getResultIntent());
    }
}
