/*
 * Robolectric tests of PrintTask. Its run rasterizes a PDF built with PDFBox at a given scale, and
 * the test reads the calls sent on the printing channel after idling the main looper. Another
 * constructor form answers an error to a wrapped Flutter result.
 */
package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrintTaskTest {
    /**
     * raster returns this channel's sent list, so one list grows across raster calls in a test;
     * aPageListRastersOnlyThosePagesInOrder clears it between runs.
     */
    private final MethodChannel channel = new MethodChannel(new DartExecutor(), "printing");

    // Page 0 is 100 by 50 points with a red square from (10, 10) to (40, 40); page 1 is 60 by 80.
    private static byte[] pdf() throws Exception {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(100, 50));
            document.addPage(page);
            document.addPage(new PDPage(new PDRectangle(60, 80)));
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.setNonStrokingColor(1f, 0f, 0f);
                content.addRect(10, 10, 30, 30);
                content.fill();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private List<MethodCall> raster(byte[] pdf, ArrayList pages) {
        // This uses job number 7 and scale 2.0; a null page list covers every page.
        new PrintTask(new y2.g_2(RuntimeEnvironment.getApplication(), channel, 7), pdf, pages, 2.0).run();
        // Idling runs work posted to the main looper, so calls sent from it are in sent before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return channel.sent;
    }

    /**
     * Checks that the call at index is a page with the given pixel size and job 7, then returns
     * its argument map.
     */
    private static Map page(List<MethodCall> sent, int index, int width, int height) {
        assertEquals("onPageRasterized", sent.get(index).method);
        Map page = (Map) sent.get(index).arguments;
        assertEquals(List.of(width, height, 7), List.of(page.get("width"), page.get("height"), page.get("job")));
        return page;
    }

    @Test
    public void everyPageIsRasterizedAtTheScale() throws Exception {
        // At scale 2, page 0 of 100 by 50 points becomes 200 by 100 pixels, and page 1 of 60 by 80
        // becomes 120 by 160.
        List<MethodCall> sent = raster(pdf(), null);
        byte[] pixels = (byte[]) page(sent, 0, 200, 100).get("image");
        // Row 60, column 50 at 4 bytes per pixel is offset 48200. The square's 10 to 40 points
        // double to 20 to 80 pixels on both axes, so this pixel lies inside it.
        int inside = (60 * 200 + 50) * 4;
        // Robolectric's bitmap copies each pixel as an ARGB int: opaque red.
        assertEquals(List.of((byte) 255, (byte) 255, (byte) 0, (byte) 0),
                List.of(pixels[inside], pixels[inside + 1], pixels[inside + 2], pixels[inside + 3]));
        // Row 10, column 150 lies outside the square, and its fourth byte must be 0.
        assertEquals(0, pixels[(10 * 200 + 150) * 4 + 3]);
        page(sent, 1, 120, 160);
        // After the pages, one onPageRasterEnd follows with job 7 and a null error.
        assertEquals("onPageRasterEnd", sent.get(2).method);
        assertEquals(Map.of("job", 7), Map.of("job", ((Map) sent.get(2).arguments).get("job")));
        assertNull(((Map) sent.get(2).arguments).get("error"));
    }

    @Test
    public void aPageListRastersOnlyThosePagesInOrder() throws Exception {
        // Pages 1 then 0 must come in that order, and the end call makes three calls in all.
        List<MethodCall> sent = raster(pdf(), new ArrayList<>(List.of(1, 0)));
        page(sent, 0, 120, 160);
        page(sent, 1, 200, 100);
        assertEquals(3, sent.size());

        sent.clear();
        // Index 5 does not exist in a two-page document: page 0 is still sent, then the end call
        // carries an error.
        raster(pdf(), new ArrayList<>(List.of(0, 5)));
        page(sent, 0, 200, 100);
        assertEquals("onPageRasterEnd", sent.get(1).method);
        assertNotNull(((Map) sent.get(1).arguments).get("error"));
    }

    @Test
    public void bytesThatAreNoPdfEndWithAnError() {
        // Bytes that do not parse send no page, only the end call with an error.
        List<MethodCall> sent = raster("not a pdf".getBytes(), null);
        assertEquals(1, sent.size());
        assertNotNull(((Map) sent.get(0).arguments).get("error"));
    }

    @Test
    public void errorTaskAnswersTheWrappedResult() {
        DartExecutor.Reply reply = new DartExecutor.Reply();
        // The wrapped reply must receive the three strings as error code, message and details.
        new PrintTask(new u0.a_2(reply), "PDF_ERR", "broken", "details", 1).run();
        assertEquals(List.of("PDF_ERR", "broken", "details"), List.of(reply.errorCode, reply.errorMessage, reply.errorDetails));
    }
}
