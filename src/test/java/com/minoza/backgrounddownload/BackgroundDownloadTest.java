/*
 * Tests the background download plugin and its service against a local HTTP server, with Unity
 * messages captured by the UnityMessages rule. Each test calls BackgroundDownloadPlugin.initialize
 * with a receiver name before anything else, then starts a download, which queues a service intent
 * on the application. startService turns that intent into a live service, and waitFor pumps the
 * main looper while download threads run. While the app is paused the plugin must hold its Unity
 * messages and replay them in order on the next initialize. tearDown destroys the service and
 * resets the plugin's static state so tests stay independent.
 */
package com.minoza.backgrounddownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvano.platform.UnityMessages;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {
    /**
     * Captures each UnitySendMessage call as a "UnitySendMessage <object> <method> <arg>" line,
     * read back through text().
     */
    @Rule public final UnityMessages unity = new UnityMessages();
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private HttpServer server;
    private String baseUrl, savePath;
    private Activity activity;
    /**
     * Set by startService or directly by a test; tearDown destroys it only when it was created.
     */
    private ServiceController<BackgroundDownloadService> service;

    @Before
    public void setUp() throws Exception {
        // the CDN: "<name>" answers "content of <name>"; slow.bundle pauses mid-file, missing.bundle is not there
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/patch/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/patch/".length());
            byte[] body = ("content of " + name).getBytes(StandardCharsets.UTF_8);
            // The 404 goes out with length -1, meaning no body, so the client sees only the
            // status.
            if (name.equals("missing.bundle")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The declared length is the whole body, so slow.bundle's client waits through the
            // pause instead of taking five bytes as the end of the file.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body, 0, 5);
                os.flush();
                // For "content of slow.bundle" (22 bytes), 5 bytes go out, then 700 ms pass, then
                // the remaining 17.
                if (name.equals("slow.bundle")) Thread.sleep(700);
                os.write(body, 5, body.length - 5);
            } catch (InterruptedException e) {
                // The handler may throw only IOException, so the interrupt is wrapped unchecked.
                throw new RuntimeException(e);
            }
        });
        // A thread pool lets the other files be served while slow.bundle sleeps.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/patch/";
        // Only the path is built here; the bundles folder is not created by the test.
        savePath = dir.getRoot() + "/bundles";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plugin and service look up the host activity through this static field.
        UnityPlayer.currentActivity = activity;
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        // Clears the plugin's static receiver name and queued messages, which would otherwise
        // carry into the next test.
        BackgroundDownloadPlugin.cleanup();
        server.stop(0);
    }

    @Test
    public void downloadsWhilePausedAndRepliesOnResume() throws Exception {
        String info = dir.getRoot() + "/servermetainfo.json";
        BackgroundDownloadPlugin.initialize("Patcher");
        BackgroundDownloadPlugin.onAppPaused();
        // Asks for three files but lists only two in the server info; the expected metadata below
        // is the server-info entries' sizes, 20 + 23 = 43.
        BackgroundDownloadPlugin.startDownloadWithServerInfo("[\"a.bundle\",\"slow.bundle\",\"missing.bundle\"]", baseUrl, savePath,
                44, "Patch", "Downloading", "[{\"FileName\":\"a.bundle\",\"MD5\":\"m1\",\"FileSize\":20},{\"FileName\":\"slow.bundle\",\"FileSize\":23}]",
                info, 3, 2, 1);
        // Start id 1 belongs to this first command.
        startService(1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf()); // finished: the service stops itself
        // Paused, so nothing may reach Unity yet, even after the service has finished.
        assertFalse(unity.text().contains("UnitySendMessage"));

        BackgroundDownloadPlugin.initialize("Patcher"); // the game is back
        waitFor(() -> unity.text().contains("OnBackgroundDownloadComplete"));
        String replies = unity.text();
        assertTrue(replies.contains("UnitySendMessage Patcher OnBackgroundDownloadProgress "));
        assertTrue(replies.contains("UnitySendMessage Patcher OnBackgroundDownloadFileComplete a.bundle\n"));
        assertTrue(replies.contains("UnitySendMessage Patcher OnBackgroundDownloadFileComplete slow.bundle\n"));
        assertTrue(replies.contains("UnitySendMessage Patcher OnBackgroundDownloadError missing.bundle:HTTP Error: 404\n"));
        // The 404 on missing.bundle makes the overall result false, and completion must be the
        // last message replayed.
        assertTrue(replies.endsWith("UnitySendMessage Patcher OnBackgroundDownloadComplete false\n"));
        assertEquals("content of slow.bundle", new String(Files.readAllBytes(Paths.get(savePath, "slow.bundle")), StandardCharsets.UTF_8));
        assertFalse(Files.exists(Paths.get(savePath, "missing.bundle")));

        JSONObject local = new JSONObject(new String(Files.readAllBytes(Paths.get(info)), StandardCharsets.UTF_8));
        // Version 3 and ndtVersion 1 are the first and third of the trailing integers passed at
        // the start.
        assertEquals(3, local.getInt("version"));
        assertEquals(1, local.getInt("ndtVersion"));
        assertEquals(2, local.getInt("fileCount"));
        assertEquals(43, local.getLong("totalFileSize"));
    }

    @Test
    public void nextDownloadStartedOnCompletionKeepsTheService() throws Exception {
        BackgroundDownloadPlugin.initialize("Patcher");
        BackgroundDownloadPlugin.startDownload("[\"a.bundle\"]", baseUrl, savePath, 0, "", "");
        startService(1);
        waitFor(() -> unity.text().contains("OnBackgroundDownloadComplete true"));

        BackgroundDownloadPlugin.startDownload("[\"slow.bundle\"]", baseUrl, savePath, 0, "", "");
        // The second command gets start id 2, so the first download's stop request for id 1 must
        // not end the service.
        service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the first download's delayed stop
        // Fails if the delayed stop from the first run shut the service down under the new
        // download.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        waitFor(() -> unity.text().contains("OnBackgroundDownloadFileComplete slow.bundle"));
    }

    @Test
    public void awayAndBackBeforeTheReplayKeepsTheOrder() throws Exception {
        BackgroundDownloadPlugin.initialize("Patcher");
        BackgroundDownloadPlugin.onAppPaused();
        BackgroundDownloadPlugin.startDownload("[\"a.bundle\",\"b.bundle\",\"c.bundle\",\"d.bundle\"]", baseUrl, savePath, 0, "", "");
        startService(1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        BackgroundDownloadPlugin.initialize("Patcher"); // back, away again and back before the replay has begun
        BackgroundDownloadPlugin.onAppPaused();
        // Sent while paused again, so its immediate StartError must queue behind the four-file
        // run's replay.
        BackgroundDownloadPlugin.startDownload("[]", baseUrl, savePath, 0, "", "");
        BackgroundDownloadPlugin.initialize("Patcher");
        waitFor(() -> unity.text().contains("OnBackgroundDownloadComplete") && unity.text().contains("Empty file list"));
        // The empty list sent through the plugin is rejected as a StartError, unlike
        // emptyDownloadListCompletes, where the service itself gets an empty list and reports
        // success.
        assertTrue(unity.text().endsWith("UnitySendMessage Patcher OnBackgroundDownloadComplete true\n"
                + "UnitySendMessage Patcher OnBackgroundDownloadError StartError:Empty file list\n"));
    }

    @Test
    public void emptyDownloadListCompletes() throws Exception {
        BackgroundDownloadPlugin.initialize("Patcher");
        // Builds the start intent by hand, so the service gets an empty list that the plugin would
        // have refused.
        Intent start = new Intent(activity, BackgroundDownloadService.class).setAction(BackgroundDownloadService.ACTION_START_DOWNLOAD)
                .putStringArrayListExtra(BackgroundDownloadService.EXTRA_DOWNLOAD_LIST, new ArrayList<>())
                .putExtra(BackgroundDownloadService.EXTRA_BASE_URL, baseUrl).putExtra(BackgroundDownloadService.EXTRA_SAVE_PATH, savePath);
        service = Robolectric.buildService(BackgroundDownloadService.class, start).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(unity.text().endsWith("UnitySendMessage Patcher OnBackgroundDownloadComplete true\n"));
    }

    private void startService(int startId) {
        service = Robolectric.buildService(BackgroundDownloadService.class, shadowOf(activity.getApplication()).getNextStartedService())
                .create().startCommand(0, startId);
    }

    /** runs the main looper (and its clock) while the download threads work */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms real time plus 200 ms of looper time, about 10 s real and 40
        // s simulated, before the final assertion fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(done.getAsBoolean());
    }
}
