/*
 * Drives the bridge as a page would and checks each service end to end: hashing, encryption that a
 * server's openssl can read, date and time pickers, sharing text and a downloaded image, ping and
 * port checks, and the SQLite databases. Answers that come back through runJs are read from the
 * WebView's last loaded URL, and answers that leave as intents are read from the activity's
 * started list. HttpServer and ServerSocket on loopback serve the network tests, so no outside
 * host is needed.
 */
package in.caltetor.app.sk.karmakandbhaskar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BridgeServicesTest extends AppTest {

    @Test
    public void hashesWithTheHashingSalt() {
        // Plain MD5 of "abc", with no salt added.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", bridge.md5("abc"));
        // getApiHash must equal md5 of the text with the hashing salt appended.
        assertEquals(bridge.md5("order=7HASHING_SALT_PLACEHOLDER"), bridge.getApiHash("order=7"));
    }

    @Test
    public void encodesAsPhpDecodesWithTheEncryptionSalt() throws Exception {
        String sent = bridge.encode("गायत्री mantra");
        // A fresh IV on every call makes two encodings of the same text differ.
        assertNotEquals(sent, bridge.encode("गायत्री mantra"));
        assertEquals("गायत्री mantra", bridge.decode(sent));

        // What openssl_decrypt('aes-256-cbc') does on the server with the same salt.
        byte[] in = Base64.decode(sent, Base64.DEFAULT);
        // The key is rebuilt here as SHA-256 of the encryption salt, so the check doesn't depend
        // on PHPEncruption's code.
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest("ENCRYPTION_SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
        assertEquals("गायत्री mantra", new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8));
    }

    @Test
    public void decodeOfTextThatIsNoCipherTextIsEmpty() {
        assertEquals("", bridge.decode("not cipher text"));
        // 40 bytes pass the length check, but the 24 after the IV aren't a whole number of 16-byte
        // blocks, so doFinal fails.
        assertEquals("", bridge.decode(Base64.encodeToString(new byte[40], Base64.NO_WRAP)));
        // Empty text decodes to no bytes, below the IV's length.
        assertEquals("", bridge.decode(""));
    }

    DialogFragment shownFragment(String tag) {
        // page() is called only to drain the main looper, so the dialog fragment's pending show
        // commits before the lookup.
        page();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void datePickerAnswersThePage() {
        // 2024 is a leap year, so 29 February parses and the dialog opens on it.
        bridge.datePicker("2024-02-29");
        DatePickerDialog dialog = (DatePickerDialog) shownFragment("datePicker").getDialog();
        assertEquals(29, dialog.getDatePicker().getDayOfMonth());
        // Month 2 counts from 0, so this is 5 March, answered as 2024-03-05.
        dialog.getDatePicker().updateDate(2024, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:dev.control.callback._callbackDatePicker('2024-03-05')", page());
    }

    @Test
    public void datePickerOpensOnTodayWithoutAReadableDate() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Month 13 fails the non-lenient parse, so the dialog opens on today.
        bridge.datePicker("2024-13-45");
        DatePickerDialog dialog = (DatePickerDialog) shownFragment("datePicker").getDialog();
        Calendar shown = Calendar.getInstance();
        shown.set(dialog.getDatePicker().getYear(), dialog.getDatePicker().getMonth(),
                dialog.getDatePicker().getDayOfMonth());
        assertEquals(today, shown.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void timePickerAnswersThePage() {
        bridge.timePicker();
        TimePickerDialog dialog = (TimePickerDialog) shownFragment("timePicker").getDialog();
        // 7:05 set in the dialog must come back zero-padded.
        dialog.updateTime(7, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:dev.control.callback._callbackTimePicker('07:05')", page());
    }

    @Test
    public void sharesTextAndADownloadedImage() throws Exception {
        // With an empty image address only text is shared; the started intent wraps the send in
        // EXTRA_INTENT.
        bridge.shareItem("Aarti", "Jai", "");
        Intent text = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Jai", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Aarti", text.getStringExtra(Intent.EXTRA_SUBJECT));

        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/diya.jpg", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[] {1, 2, 3, 4});
            exchange.close();
        });
        server.start();
        try {
            bridge.shareWebImage("Diya", "Light", "http://127.0.0.1:" + server.getAddress().getPort() + "/diya.jpg");
            // nextStarted waits for the download thread to post before the share intent exists.
            Intent image = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
            File file = new File(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            assertEquals(activity.getCacheDir(), file.getParentFile());
            assertEquals(4, Files.readAllBytes(file.toPath()).length);
            assertEquals("Light", image.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedDownloadSharesNothing() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A 404 with no body makes openStream throw, so the download never calls back.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            asked.countDown();
        });
        server.start();
        try {
            bridge.shareItem("Missing", "", "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.jpg");
            // The latch proves the request reached the server before the test checks that nothing
            // was shared.
            assertTrue(asked.await(5, TimeUnit.SECONDS));
            // Gives the download thread time to finish its failure path before the main looper is
            // drained.
            Thread.sleep(300);
            page();
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pingAndOpenPortCheck() throws Exception {
        assertTrue(bridge.pingIp("127.0.0.1"));
        try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            int port = open.getLocalPort();
            // Backlog 1 on loopback with port 0 gives an open port the test controls.
            assertTrue(bridge.checkOpenPort("127.0.0.1", port));
            assertEquals("javascript:dev.net.callback._openPortCheck('127.0.0.1','" + port + "',true)", page());
            // Once the socket is closed the same port refuses, so the second check gives false.
            open.close();
            assertEquals(false, bridge.checkOpenPort("127.0.0.1", port));
            assertEquals("javascript:dev.net.callback._openPortCheck('127.0.0.1','" + port + "',false)", page());
        }
    }

    /**
     * Creates the note table and one seed row, so the database starts with id 1, "seed", 0.5.
     */
    static final String SCHEMA = "[\"CREATE TABLE note(id INTEGER PRIMARY KEY, text TEXT, weight REAL)\","
            + "\"INSERT INTO note(text, weight) VALUES('seed', 0.5)\"]";

    @Test
    public void databasesOfThePage() throws Exception {
        assertTrue(bridge.addDb("puja", SCHEMA));
        assertEquals("[]", bridge.execDb("INSERT INTO note(text) VALUES('diya')"));
        // The row inserted without a weight comes back with null, and the ids 1 and 2 are whole
        // numbers.
        assertEquals("[{\"id\":1,\"text\":\"seed\",\"weight\":0.5},{\"id\":2,\"text\":\"diya\",\"weight\":null}]",
                bridge.execDb("SELECT * FROM note"));

        bridge.importSql("[\"INSERT INTO note(text) VALUES('a')\",\"INSERT INTO note(text) VALUES('b')\"]");
        // An empty message in the callback means the import succeeded.
        assertEquals("javascript:dev.db.callback.importComplite(\"\")", page());
        // One seed row, one insert and two imported rows make 4.
        assertEquals("[{\"n\":4}]", bridge.execDb("SELECT count(*) AS n FROM note"));

        // Added again, an existing database keeps its rows and its schema isn't run again.
        bridge.addDb("puja", SCHEMA);
        // Adding another database doesn't make it current, so the next count still reads puja.
        bridge.addDb("other", "[\"CREATE TABLE other(x)\"]");
        assertEquals("[{\"n\":4}]", bridge.execDb("SELECT count(*) AS n FROM note"));
        assertTrue(bridge.changeDb("other"));
        assertEquals("[]", bridge.execDb("SELECT * FROM other"));
    }

    @Test
    public void databaseErrors() throws Exception {
        // With no database added, even a query that needs no table returns the error array.
        assertEquals("error", new JSONArray(bridge.execDb("SELECT 1")).getJSONObject(0).getString("type"));
        assertEquals(false, bridge.changeDb("never"));

        bridge.addDb("puja", SCHEMA);
        JSONArray error = new JSONArray(bridge.execDb("SELECT * FROM \"no such\""));
        assertEquals("error", error.getJSONObject(0).getString("type"));
        assertTrue(error.getJSONObject(0).getString("message").contains("no such table"));

        // One bad statement undoes the whole import.
        bridge.importSql("[\"INSERT INTO note(text) VALUES('a')\",\"INSERT INTO nowhere VALUES(1)\"]");
        assertTrue(page().contains("no such table: nowhere"));
        // Still only the seed row: the "a" insert was rolled back along with the failed statement.
        assertEquals("[{\"n\":1}]", bridge.execDb("SELECT count(*) AS n FROM note"));
    }
}
