/*
 * Drives each order-entry manager (single, OCO, IFD, IFO) against the real layout_order_main views
 * in a bare Robolectric activity, with an OrderInputManager owner whose trade unit is fixed at
 * 1000. Each test builds a manager, which adds its leg views to the owner's panel, then calls
 * init, sets the price and side, and taps number fields. After each tap, setInputResult hands the
 * value to the field just opened. check() is expected false until every required field is filled.
 * The test then fills the shared ChumonTorokuData and message and encodes them through the asset
 * message definitions, proving each field is actually transmitted.
 */
package elnenia.com.stock365.mobile.order.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon.BaibaiKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.InputScreenKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;
import elnenia.com.stock365.mobile.util.NumberInputActivity;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.commongw.CommonGwMessageConverter;
import sinfo.clientagent.impl.MappedMessage;

/**
 * The input panels of the order screen (layout_order_main): each manager refuses an empty quantity
 * and fills an order message that the message definitions carry field by field.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderManagersTest {

    /**
     * Wire codes of the enums, compared with the encoded request values; STOP is the trigger
     * (stop) execution condition.
     */
    private static final String BUY = BaibaiKbnEnum.BUY.getCode();
    private static final String SELL = BaibaiKbnEnum.SELL.getCode();
    private static final String LIMIT = ShikkoCndEnum.LIMIT.getCode();
    private static final String STOP = ShikkoCndEnum.TRIGGLE.getCode();
    private static final String TODAY = ChumonYukoKigenKbnEnum.TODAY.getCode();

    /**
     * JUnit creates a new instance for each test, so data and msg below start empty in every test.
     */
    private Activity activity;
    private OrderInputManager owner;
    private final ChumonTorokuData data = new ChumonTorokuData();
    private final ClientAgentMessage msg = new MappedMessage();

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume before the order layout
        // replaces its content.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The managers look up their panels and leg views in this layout, so it must be set before
        // any manager is constructed.
        activity.setContentView(R.layout.layout_order_main);
        // the product chosen on the screen: one lot is 1000 units
        owner = new OrderInputManager(activity, activity.getWindow().getDecorView(), false) {
            // Fixed lot size: quantities typed on the pad are lots, so entering 3 yields
            // orderAmount 3000 (3 × 1000).
            @Override
            public BigDecimal getTradeUnit() {
                return new BigDecimal("1000");
            }
        };
        // Writes an empty preset order quantity after the view is built but before any test
        // constructs a manager.
        activity.getSharedPreferences("global_save_parameter_key", Context.MODE_PRIVATE).edit()
                .putString("preset_chumon_num", "").apply();
    }

    /** The leg the manager just added to its panel, counted from the end. */
    private static View leg(LinearLayout panel, int fromEnd) {
        // fromEnd 1 is the last child and 2 the one before it; with 5 children, fromEnd 2 gives
        // index 3. IFD and IFO add two legs, the IF leg first.
        return panel.getChildAt(panel.getChildCount() - fromEnd);
    }

    /** Taps a number field of a leg and returns what the number pad would give back. */
    private InputScreenKbnEnum tap(View leg, int id) {
        // The click opens the number pad for result; Robolectric only records the intent, so the
        // test must supply the answer through setInputResult.
        leg.findViewById(id).performClick();
        // getNextStartedActivityForResult also consumes the recorded intent, so the next tap reads
        // its own intent and not this one.
        Intent pad = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NumberInputActivity.class.getName(), pad.getComponent().getClassName());
        // The input kind tells which pad mode the field asked for, such as plain quantity or
        // integer price.
        return (InputScreenKbnEnum) pad.getSerializableExtra("input_kbn");
    }

    /** Asserts that the encoded request carries each name/value pair: the definition lists the field. */
    private void assertSent(String messageTypeId, String... pairs) throws Exception {
        // The type id is checked before encoding because it selects which definition the converter
        // applies.
        assertEquals(messageTypeId, msg.getHeader().getMessageTypeId());
        CommonGwMessageConverter converter = new CommonGwMessageConverter();
        // Relative path: the test must run with the module directory as working directory to find
        // the main assets.
        try (InputStream in = new FileInputStream("src/main/assets/message_def.json")) {
            converter.loadMessageDef("message_def.json", in);
        }
        // The converter writes only fields its definition lists, so a field missing from the
        // definition fails the checks below even when set on msg.
        String body = new String(converter.objectToRawMessage(msg).getData(), "UTF-8");
        // Strips the form prefix and decodes; the trailing tab lets the last value be matched like
        // the others.
        String sent = URLDecoder.decode(body.substring("requestParameter=".length()), "UTF-8") + "\t";
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs are name then value, tab-separated, so "\torderAmount\t3000\t" matches 3000
            // but would not match a sent 30000.
            assertTrue(pairs[i] + " in " + sent, sent.contains("\t" + pairs[i] + "\t" + pairs[i + 1] + "\t"));
        }
    }

    @Test
    public void singleOrderNeedsQuantityAndDateAndFillsNewOrClose() throws Exception {
        SingleOrderManager single = new SingleOrderManager(owner);
        View leg = leg(owner.getSingleLayout(), 1);
        single.init();
        // false picks the buy side (encoded as BUY below); the other tests pass true for SELL.
        single.setKakaku("150.25", false);
        // Price alone is not enough: the quantity is still empty.
        assertFalse(single.check());

        assertEquals(InputScreenKbnEnum.NUM, tap(leg, R.id.leg_num));
        single.setInputResult("3");
        assertTrue(single.check());
        ((Spinner) leg.findViewById(R.id.leg_yukokigen_spin)).setSelection(3);
        // Runs the pending selection callback so the manager sees the new expiry before check().
        shadowOf(Looper.getMainLooper()).idle();
        // Specify-time now also requires the date and time buttons to be filled.
        assertFalse(single.check());
        ((Button) leg.findViewById(R.id.leg_btn_date)).setText("2026/12/18");
        ((Button) leg.findViewById(R.id.leg_btn_time)).setText("15:30");
        assertTrue(single.check());

        single.createRequestData(data, msg);
        // 3 lots × 1000 = 3000; the date and time button texts are sent with their separators
        // removed.
        assertSent("order/neworder/NewOrderSingle", "buySellType", BUY, "orderType", LIMIT,
                "orderPrice", "150.25", "orderAmount", "3000", "expirationType",
                ChumonYukoKigenKbnEnum.SPECIFY_TIME.getCode(), "expirationYmd", "20261218", "expirationHm", "1530");
        // The confirm screen must be able to build its layout from the data the manager just
        // filled.
        assertNotNull(new SingleConfirmManager(activity, data, false).getLayout());

        // a close order's amounts go in contractList, added by OrderInputManager
        ((RadioButton) leg.findViewById(R.id.leg_pay)).setChecked(true);
        // Cleared so the null check below proves the close path leaves orderAmount unset rather
        // than keeping the earlier value.
        msg.setFieldValue("orderAmount", null);
        single.createRequestData(data, msg);
        assertEquals("order/close/CloseOrderSingle", msg.getHeader().getMessageTypeId());
        assertNull(msg.getFieldValue("orderAmount"));
    }

    @Test
    public void ocoOrderFillsLimitAndStopPair() throws Exception {
        OcoOrderManager oco = new OcoOrderManager(owner);
        View leg = leg(owner.getOcoLayout(), 1);
        oco.init();
        // Sell side with the limit price 151 on the first OCO pair member.
        oco.setKakaku("151", true);
        // The trigger price field opens the integer price pad.
        assertEquals(InputScreenKbnEnum.KAKAKU_INTEGER, tap(leg, R.id.leg_trigger_price));
        oco.setInputResult("149");
        // Both prices are set but the quantity is not.
        assertFalse(oco.check());

        tap(leg, R.id.leg_num);
        oco.setInputResult("2");
        assertTrue(oco.check());

        oco.createRequestData(data, msg);
        // 2 lots give 2000; the limit becomes orderType/orderPrice and the stop becomes the second
        // pair; expiry defaults to today.
        assertSent("order/neworder/NewOrderOco", "buySellType", SELL, "orderAmount", "2000",
                "orderType", LIMIT, "orderPrice", "151", "orderType2", STOP, "orderPrice2", "149",
                "expirationType", TODAY);
        assertNotNull(new OcoConfirmManager(activity, data).getLayout());
    }

    @Test
    public void ifdOrderClosesTheIfPositionOnTheOtherSide() throws Exception {
        IfdOrderManager ifd = new IfdOrderManager(owner);
        // The IF leg was added before the done leg, so it is second from the end.
        View ifLeg = leg(owner.getIfdLayout(), 2);
        View doneLeg = leg(owner.getIfdLayout(), 1);
        ifd.init();
        // Buy IF order at 150; the done leg's price 151 is entered on its own leg.
        ifd.setKakaku("150", false);
        tap(doneLeg, R.id.leg_price);
        ifd.setInputResult("151");
        assertFalse(ifd.check());

        // Quantity is entered on the IF leg only.
        tap(ifLeg, R.id.leg_num);
        ifd.setInputResult("1");
        assertTrue(ifd.check());

        ifd.createRequestData(data, msg);
        // The done leg reuses the IF quantity (1 lot → 1000 on both) and takes the opposite side,
        // SELL.
        assertSent("order/neworder/NewOrderIfd", "buySellType", BUY, "orderType", LIMIT, "orderPrice", "150",
                "orderAmount", "1000", "buySellType2", SELL, "orderType2", LIMIT, "orderPrice2", "151",
                "orderAmount2", "1000", "expirationType2", TODAY);
        assertNotNull(new IfdConfirmManager(activity, data).getLayout());
    }

    @Test
    public void ifoOrderPlacesAnOcoPairAfterTheIfOrder() throws Exception {
        IfoOrderManager ifo = new IfoOrderManager(owner);
        View ifLeg = leg(owner.getIfoLayout(), 2);
        View ocoLeg = leg(owner.getIfoLayout(), 1);
        ifo.init();
        // Sell IF order at 150; the OCO pair below then buys back.
        ifo.setKakaku("150", true);
        // The OCO leg's limit price 148 and trigger price 152 become orderPrice2 and orderPrice3.
        tap(ocoLeg, R.id.leg_price);
        ifo.setInputResult("148");
        tap(ocoLeg, R.id.leg_trigger_price);
        ifo.setInputResult("152");
        assertFalse(ifo.check());

        tap(ifLeg, R.id.leg_num);
        ifo.setInputResult("4");
        assertTrue(ifo.check());

        ifo.createRequestData(data, msg);
        // 4 lots give 4000; the OCO leg is on the opposite side of the IF order, limit second and
        // stop third, expiring today.
        assertSent("order/neworder/NewOrderIfdOco", "buySellType", SELL, "orderPrice", "150",
                "orderAmount", "4000", "buySellType2", BUY, "orderType2", LIMIT, "orderPrice2", "148",
                "orderType3", STOP, "orderPrice3", "152", "expirationType2", TODAY);
        assertNotNull(new IfoConfirmManager(activity, data).getLayout());
    }
}
