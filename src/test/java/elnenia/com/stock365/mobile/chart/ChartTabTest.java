package elnenia.com.stock365.mobile.chart;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.base.TabScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class ChartTabTest {

    @Test
    public void explore() throws Exception {
        TabScreenActivity tabs = AppDriver.login("U0001", "pass1234");
        tabs.findViewById(R.id.chart).performClick();
        AppDriver.idle(3000);
        System.out.println(AppDriver.screen(tabs));
        View cv = tabs.findViewById(R.id.chartView1);
        View dv = tabs.findViewById(R.id.dispDataView1);
        System.out.println("chartView " + cv.getWidth() + "x" + cv.getHeight());
        System.out.println("texts chart: " + texts(cv));
        System.out.println("texts disp: " + texts(dv));
        AppDriver.idle(2000);
        System.out.println("chartView " + cv.getWidth() + "x" + cv.getHeight()+" scroll "+tabs.findViewById(R.id.chartScrollView1).getScrollX());
        System.out.println("texts chart: " + texts(cv));
        System.out.println("texts disp: " + texts(dv));
        System.out.println("bid " + AppDriver.broker().products.get("NKY/JPY").bid);
        System.out.println("prog " + tabs.findViewById(R.id.progress_layout).getVisibility());
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        };
        v.draw(c);
        return out;
    }
}
