package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Report charts (pie, column, curve) drawn from the rows of a server page's table source. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageChartTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    /** The page's rows: pie 3 to 1 (red, blue); column and curve series 300 (red) and 100 (blue). */
    @Test
    public void chartsDrawTheirTableData() throws Exception {
        Pages.open("本周公告");
        Pages.tap("报表");
        List<View> charts = new ArrayList<>();
        Device.waitUntil("the charts", 20000, () -> charts(Device.top().getWindow().getDecorView(), charts).size() == 3);
        Device.png(Device.top(), "page-charts");
        long[] pie = measure(charts.get(0));
        assertEquals("pie red:blue", 3.0, (double) pie[0] / pie[1], 0.1);
        long[] col = measure(charts.get(1));
        assertEquals("column red:blue", 3.0, (double) col[0] / col[1], 0.3);
        long[] cur = measure(charts.get(2));
        assertTrue("curves drawn", cur[0] > 0 && cur[1] > 0);
        assertTrue("the 300 curve runs above the 100 curve", cur[2] / cur[0] < cur[3] / cur[1]);
    }

    /** A pie with one sector colour over two rows, and a curve whose first row lacks the second series' cell. */
    @Test
    public void chartsDrawOneSectorColourAndARowWithoutACell() throws Exception {
        Pages.openWith("/page/charts.xhtml", "<html><head><title>报表</title></head><body>"
                + "<report type=\"piechart\" id=\"pie\"><source type=\"table\"><excel><row><col>地区</col><col>销量</col></row>"
                + "<row><col>东区</col><col>3</col></row><row><col>西区</col><col>1</col></row></excel></source>"
                + "<data><namecol>$A</namecol><propcol>$B</propcol></data><biconfig><layout namearea=\"hidden\"/>"
                + "<color backgroundcolor=\"#ffffff\" sectorcolors=\"#ff0000\"/></biconfig></report>"
                + "<report type=\"curvechart\" id=\"cur\"><source type=\"table\"><excel><row><col>地区</col><col>一月</col><col>二月</col></row>"
                + "<row><col>东区</col><col>300</col></row><row><col>西区</col><col>300</col><col>100</col></row>"
                + "<row><col>北区</col><col>300</col><col>100</col></row></excel></source>"
                + "<data><namecol>$A</namecol><propcol>$B</propcol><propcol>$C</propcol></data>"
                + "<biconfig><color backgroundcolor=\"#ffffff\" curvecolors=\"#ff0000;#0000ff\"/></biconfig></report>"
                + "</body><menubar show=\"false\"/></html>");
        Pages.tap("报表");
        List<View> charts = new ArrayList<>();
        Device.waitUntil("the charts", 20000, () -> charts(Device.top().getWindow().getDecorView(), charts).size() == 2);
        long[] pie = measure(charts.get(0));
        assertTrue("the whole pie in its one colour", pie[0] > 0 && pie[1] == 0);
        long[] cur = measure(charts.get(1));
        assertTrue("both curves drawn", cur[0] > 0 && cur[1] > 0);
    }

    private static List<View> charts(View v, List<View> out) {
        if (v.getClass().getName().endsWith("$GraphicalView")) {
            if (!out.contains(v)) {
                out.add(v);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                charts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Red pixels, blue pixels, and the sums of their rows, as the chart draws itself. */
    private static long[] measure(View v) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        long[] n = new long[4];
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, bl = p & 0xff;
                int k = r > g + 60 && r > bl + 60 ? 0 : bl > r + 60 && bl > g + 60 ? 1 : -1;
                if (k >= 0) {
                    n[k]++;
                    n[k + 2] += y;
                }
            }
        }
        return n;
    }
}
