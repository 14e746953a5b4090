package elnenia.com.stock365.mobile.rate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.base.TabScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class RateTabTest {

    @Test
    public void explore() throws Exception {
        TabScreenActivity tabs = AppDriver.login("U0001", "pass1234");
        AppDriver.idle(1500);
        System.out.println(AppDriver.screen(tabs));
        AppDriver.idle(2000);
        System.out.println(AppDriver.screen(tabs));
    }
}
