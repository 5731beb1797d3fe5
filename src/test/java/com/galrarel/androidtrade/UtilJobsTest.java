/*
 * Tests the app's utility classes by calling them directly in Robolectric. The classes covered are
 * the SOAP file upload and its listener codes, plain HTTP GET and POST, the SQLite notice store
 * and the quote trend marking across snapshots. They also cover decimal arithmetic, the hex codec,
 * the timestamp and the app locale. Each test builds its own inputs, and only the upload test uses
 * the shared local server.
 */
package com.galrarel.androidtrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.util.DoubleUtil;
import com.galrarel.androidtrade.util.FinallyList;
import com.galrarel.androidtrade.util.LanguageManagerUtil;
import com.galrarel.androidtrade.util.MyApplication;
import com.galrarel.androidtrade.util.MyHttpRequest;
import com.galrarel.androidtrade.util.SQLDBUtil;
import com.galrarel.androidtrade.util.TestTools;
import com.galrarel.androidtrade.util.UploadUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.data.upload.model.UploadFileItem;
import lib.trade.core.bean.PriceItem;
import tradeserver.UploadService;

/** The utility calls no screen makes yet, each made as a caller would make it. */
@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {

    /**
     * Later cast to MyApplication, so the application Robolectric creates must be of that class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each file goes as a SOAP UploadImg call to upload_url; the listener gets one code per file, then 6 and 5. */
    @Test
    public void uploadSendsEachFileAndReportsItsCode() throws Exception {
        // Starts the shared local server, whose UploadService stores received files under
        // UploadService.DIR.
        AppTestSupport.startServer();
        byte[] image = new byte[10000];
        // The pattern is i*7 cut to a byte, so the stored copy can be checked byte for byte and
        // not just by its length.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        File ok = new File(app.getCacheDir(), "jobs8-ok.png");
        Files.write(ok.toPath(), image);
        File big = new File(app.getCacheDir(), "big.png");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 2049 KiB is 2,098,176 bytes, just over 2 MiB. Per the expected codes below, this
            // file must be refused as too big (code 4) without being sent.
            f.setLength(2049 * 1024);
        }
        File empty = new File(app.getCacheDir(), "empty.png");
        empty.createNewFile();
        // Removes a copy left by an earlier run, so the final byte comparison passes only if this
        // run stored the file.
        Files.deleteIfExists(UploadService.DIR.resolve(ok.getName()));

        // The batch below is awaited with idleUntil, so the listener may add codes from another
        // thread.
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
        // Sums every reported chunk. The final check expects this to equal only the 10000 bytes of
        // the one file that was sent.
        final AtomicInteger read = new AtomicInteger();
        UploadUtil upload = UploadUtil.getInstance(app);
        upload.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            public void onUploadDone(int responseCode, String message) {
                codes.add(responseCode);
            }

            public void onUploadProcess(int uploadSize) {
                read.addAndGet(uploadSize);
            }

            public void initUpload(int fileSize) {
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("image_id", "7");
        params.put("loginname", "100000001");
        // An empty list reports code 2 at once, so it is asserted without waiting.
        upload.uploadFile(new ArrayList<UploadFileItem>(), params);
        assertEquals(Arrays.asList(2), codes);
        codes.clear();

        // The four items are a readable file, a path that does not exist, the oversized file and a
        // zero-length file. Their codes must come back in this order.
        upload.uploadFile(new ArrayList<>(Arrays.asList(new UploadFileItem(ok.getPath(), ok.getName(), "1"),
                new UploadFileItem(new File(app.getCacheDir(), "gone.png").getPath(), "gone.png", "1"),
                new UploadFileItem(big.getPath(), big.getName(), "1"),
                new UploadFileItem(empty.getPath(), empty.getName(), "1"))), params);
        // Code 5 ends a batch, so its arrival means every per-file code and the summary code 6 are
        // already in the list.
        AppTestSupport.idleUntil("upload batch end", () -> codes.contains(5));
        // 1 stored, 2 missing, 4 too big, 3 the server refused the empty file; 6 one succeeded, 5 the end
        assertEquals(Arrays.asList(1, 2, 4, 3, 6, 5), codes);
        assertEquals(image.length, read.get());
        assertArrayEquals(image, Files.readAllBytes(UploadService.DIR.resolve(ok.getName())));
    }

    /** GET sends the query, POST the body; the reply comes back without line breaks, "" when nothing answers. */
    @Test
    public void httpGetAndPostReturnTheBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler echoes the method, the raw query and the body, separated by newlines. For
        // example, GET with a=1&b=2 replies "GET\na=1&b=2\n". With the line breaks dropped, that
        // becomes "GETa=1&b=2".
        server.createContext("/echo", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = (ex.getRequestMethod() + "\n" + (query == null ? "" : query) + "\n"
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        try {
            assertEquals("GETa=1&b=2", MyHttpRequest.sendGet(url, "a=1&b=2"));
            // POST gives "POST\n\nx=y&z=3". The empty middle line shows that sendPost puts the
            // parameters in the body and not in the query.
            assertEquals("POSTx=y&z=3", MyHttpRequest.sendPost(url, "x=y&z=3"));
        } finally {
            server.stop(0);
        }
        // After the server stops, the same URL gets no answer, and both calls return "" rather
        // than throwing.
        assertEquals("", MyHttpRequest.sendGet(url, "a=1"));
        assertEquals("", MyHttpRequest.sendPost(url, "a=1"));
    }

    /** The notice store in the app's data dir: insert, list per user, delete one by id and user, delete all of a user. */
    @Test
    public void noticeStoreKeepsNoticesPerUser() {
        // The first insert creates myPriceSqlite.db in the app's database directory. The ids come
        // from insert order, so "first" is id 1.
        SQLDBUtil.insertNticeTable("u1", "first");
        SQLDBUtil.insertNticeTable("u1", "second");
        SQLDBUtil.insertNticeTable("u2", "other");
        assertTrue(app.getDatabasePath("myPriceSqlite.db").exists());
        assertEquals(Arrays.asList("first", "second"), SQLDBUtil.getNoticeTable("u1"));
        // Id 1 belongs to u1, so deleting it under u2 removes nothing. The next line, with the
        // matching user, removes "first".
        SQLDBUtil.deleteNoticeTable(1, "u2");
        SQLDBUtil.deleteNoticeTable(1, "u1");
        assertEquals(Arrays.asList("second"), SQLDBUtil.getNoticeTable("u1"));
        // Removes only u1's rows: u2's "other" is still listed afterwards.
        SQLDBUtil.deleteNoticeTableAll("u1");
        assertEquals(Collections.emptyList(), SQLDBUtil.getNoticeTable("u1"));
        assertEquals(Arrays.asList("other"), SQLDBUtil.getNoticeTable("u2"));
    }

    /** Trends against the last snapshot of the same category; an unchanged quote keeps its last day trend; a new quote is unchanged. */
    @Test
    public void quotesAreMarkedAgainstTheLastSnapshot() {
        FinallyList finallyList = new FinallyList(app);
        List<PriceItem> tick1 = Arrays.asList(new PriceItem(1, "AU", "2350.50"), new PriceItem(2, "AG", "28.10"), new PriceItem(3, "PT", "990"));
        // The first list of category 1 has no snapshot to compare with. It comes back as the same
        // object, with its trend left null.
        assertSame(tick1, finallyList.FinalList_01(tick1, 1));
        assertNull(tick1.get(0).getTrend());

        List<PriceItem> tick2 = Arrays.asList(new PriceItem(1, "AU", "2350.60"), new PriceItem(2, "AG", "28.10"), new PriceItem(3, "PT", "989.5"));
        List<PriceItem> marked = finallyList.FinalList_01(tick2, 1);
        // 2350.50 to 2350.60 is up ("1"), 28.10 is unchanged ("0"), and 990 to 989.5 is down
        // ("-1").
        assertEquals(Arrays.asList("1", "0", "-1"), trends(marked));
        // The gold cache keeps the passed item objects by quote id; they are not copies.
        assertSame(tick2.get(0), ((MyApplication) app).getGoldMap().get(1));
        // Seeds FinalList_02's own comparison state with the marked tick2 list. Its result is not
        // checked here.
        finallyList.FinalList_02(marked);
        // the US category has its own snapshot: its first list is not marked
        finallyList.FinalList_01(Arrays.asList(new PriceItem(1, "AU", "1")), 2);
        assertEquals(1, ((MyApplication) app).getUSMap().size());

        List<PriceItem> tick3 = Arrays.asList(new PriceItem(1, "AU", "2350.60"), new PriceItem(2, "AG", "28.20"), new PriceItem(3, "PT", "989.5"));
        // Against tick2, AU and PT are unchanged ("0"), and AG goes from 28.10 to 28.20 ("1").
        assertEquals(Arrays.asList("0", "1", "0"), trends(finallyList.FinalList_01(tick3, 1)));
        // FinalList_02 keeps the previous trend of an unchanged quote: AU stays "1" and PT stays
        // "-1", while AG's change gives "1".
        assertEquals(Arrays.asList("1", "1", "-1"), trends(finallyList.FinalList_02(tick3)));

        // a newly listed quote is marked unchanged and joins the caches
        List<PriceItem> tick4 = Arrays.asList(new PriceItem(1, "AU", "2350.70"), new PriceItem(4, "PD", "1010"));
        // AU goes from 2350.60 to 2350.70 ("1"). PD, id 4, was not in the last snapshot, so it is
        // marked "0".
        assertEquals(Arrays.asList("1", "0"), trends(finallyList.FinalList_01(tick4, 1)));
        assertSame(tick4.get(1), ((MyApplication) app).getGoldMap().get(4));
        assertEquals(Arrays.asList("1", "0"), trends(finallyList.FinalList_02(tick4)));
        // FinalList_03 is first seeded with tick3, so the tick4 call compares against it: AU is
        // up, and PD is new.
        finallyList.FinalList_03(tick3);
        assertEquals(Arrays.asList("1", "0"), trends(finallyList.FinalList_03(tick4)));
    }

    private static List<String> trends(List<PriceItem> items) {
        List<String> out = new ArrayList<>();
        for (PriceItem item : items) out.add(item.getTrend());
        return out;
    }

    /** DoubleUtil's decimal arithmetic, TestTools' hex codec and clock, and the app locale that outlives a system change. */
    @Test
    public void arithmeticHexTimeAndLocale() throws Exception {
        // A delta of 0 demands the exact double literal. Plain double addition of 0.1 and 0.2
        // gives 0.30000000000000004, so add must work in decimal.
        assertEquals(0.3, DoubleUtil.add(0.1, 0.2), 0);
        assertEquals(0.2, DoubleUtil.sub(0.3, 0.1), 0);
        assertEquals(3.3, DoubleUtil.mul(1.1, 3.0), 0);
        // Without a scale, division rounds to two places: 10/3 gives 3.33.
        assertEquals(3.33, DoubleUtil.divide(10.0, 3.0), 0);
        // With scale 4, 2/3 = 0.66666… rounds up to 0.6667.
        assertEquals(0.6667, DoubleUtil.divide(2.0, 3.0, 4), 0);
        assertEquals(2.35, DoubleUtil.round(2.345, 2), 0);
        try {
            // A negative scale is refused with IllegalArgumentException.
            DoubleUtil.divide(1.0, 3.0, -1);
            fail("negative scale");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Division by zero throws ArithmeticException, where plain double division would give
            // Infinity.
            DoubleUtil.divide(1.0, 0.0);
            fail("zero divisor");
        } catch (ArithmeticException expected) {
        }

        byte[] bytes = {0, 0x0a, (byte) 0xff, 0x7f, (byte) 0x80};
        // Each byte becomes two lower-case hex digits read as unsigned: (byte) 0xff, which is -1,
        // gives "ff", and (byte) 0x80, which is -128, gives "80".
        assertEquals("000aff7f80", TestTools.bytesToHexString(bytes));
        // Parsing accepts both upper- and lower-case hex digits.
        assertArrayEquals(bytes, TestTools.StringToBytes("000AFF7f80"));
        // Empty input gives null in both directions, not "" or an empty array.
        assertNull(TestTools.bytesToHexString(new byte[0]));
        assertNull(TestTools.StringToBytes(""));
        String now = TestTools.getNowTime();
        assertTrue(now, now.matches("\\d{12}"));
        // The 12 digits parse as yyMMddHHmmss and must be within 5 seconds of the system clock.
        assertTrue(Math.abs(new SimpleDateFormat("yyMMddHHmmss").parse(now).getTime() - System.currentTimeMillis()) < 5000);

        // setAppLocale also changes the JVM default locale (checked below). The old default is
        // restored in finally so later tests keep it.
        Locale old = Locale.getDefault();
        try {
            new LanguageManagerUtil().setAppLocale(app, Locale.TRADITIONAL_CHINESE);
            assertEquals("沒有要上傳的檔案", app.getString(R.string.UploadUtil01));
            assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
            // the system language changes: the resources go back to English until the broadcast re-applies the choice
            Configuration system = new Configuration(app.getResources().getConfiguration());
            system.setLocale(Locale.ENGLISH);
            app.getResources().updateConfiguration(system, app.getResources().getDisplayMetrics());
            assertEquals("No file to upload", app.getString(R.string.UploadUtil01));
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            // The ACTION_LOCALE_CHANGED broadcast is delivered only when the main looper is idled.
            // Afterwards the app's chosen Traditional Chinese strings are back.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("沒有要上傳的檔案", app.getString(R.string.UploadUtil01));
        } finally {
            Locale.setDefault(old);
        }
    }
}
