package com.obteria.activecloakmediasample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.obteria.activecloakmediasample.internal.data.ACMS_ContentDescriptor;
import com.obteria.activecloakmediasample.internal.data.ACMS_LibraryManager;
import com.obteria.media.ActiveCloakUrlType;
import com.obteria.media.DownloadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The downloader service, started with a content descriptor and bound through its binder, queues
 * the content on the content manager and downloads it from a local HTTP server into the
 * downloads directory.
 */
@RunWith(RobolectricTestRunner.class)
public class ACMS_DownloaderServiceTest {

    private static final int SIZE = 300 * 1024;

    private final byte[] data = new byte[SIZE];
    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(data);
        // Plain GETs get the whole file; the downloader's range requests from 0 get the first
        // half, then wait for the gate; range requests from later offsets get the rest.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/media/", this::serve);
        server.createContext("/hls/", exchange -> {
            byte[] manifest = ("#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"sv\",NAME=\"Svenska\"\n"
                    + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",LANGUAGE=\"en\",NAME=\"English\"\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,AUDIO=\"a\"\nlow.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2400000,AUDIO=\"a\"\nhigh.m3u8\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, manifest.length);
            exchange.getResponseBody().write(manifest);
            exchange.close();
        });
        server.start();

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L * 1024 * 1024;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private void serve(HttpExchange exchange) {
        try {
            String range = exchange.getRequestHeaders().getFirst("Range");
            long offset = range == null ? -1 : Long.parseLong(range.substring(6, range.length() - 1));
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            if (offset < 0) {
                exchange.sendResponseHeaders(200, SIZE);
                exchange.getResponseBody().write(data);
            } else {
                exchange.sendResponseHeaders(206, SIZE - offset);
                OutputStream out = exchange.getResponseBody();
                if (offset == 0) {
                    out.write(data, 0, SIZE / 2);
                    out.flush();
                    gate.await(20, TimeUnit.SECONDS);
                    out.write(data, SIZE / 2, SIZE - SIZE / 2);
                } else {
                    out.write(data, (int) offset, (int) (SIZE - offset));
                }
            }
            exchange.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    @After
    public void tearDown() throws Exception {
        gate.countDown();
        DownloadManager.getInstance().stopDownloader();
        // The service keeps its content manager, and the manager its instance, per process.
        setStatic(ACMS_DownloaderService.class, "mActiveCloakContentManager", null);
        setStatic(DownloadManager.class, "instance", null);
        setStatic(DownloadManager.class, "activeDownloadCount", 0);
        server.stop(0);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private ACMS_ContentDescriptor content(String name) {
        return new ACMS_ContentDescriptor(name, "http://127.0.0.1:" + server.getAddress().getPort() + "/media/" + name,
                ActiveCloakUrlType.HLS, false, false);
    }

    private static Intent start(ACMS_ContentDescriptor cd, String priority) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACMS_DownloaderService.class);
        intent.putExtra("com.obteria.activecloakmediasample.contentdescriptor", cd);
        intent.putExtra(ACMS_DownloaderService.PRIORITY_EXTRA, priority);
        return intent;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void startedDownloadPausesResumesAndCompletesAsTheLocalFile() throws Exception {
        ACMS_ContentDescriptor cd = content("movie.mp4");
        Intent intent = start(cd, ACMS_DownloaderService.PRIORITY_NORMAL);
        ServiceController<ACMS_DownloaderService> controller = Robolectric.buildService(ACMS_DownloaderService.class, intent).create();
        ACMS_DownloaderService service = ((ACMS_DownloaderService.ACMS_DownloaderBinder) controller.get().onBind(intent)).getService();

        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("File added to download queue.", ShadowToast.getTextOfLatestToast());
        String local = ACMS_DownloaderService.getLocalUriForRemoteUri(cd.getUrl());
        assertEquals("file://" + ACMS_DownloaderService.getDownloadsDirectory() + "/movie.mp4", local);
        assertEquals(local, ACMS_LibraryManager.INSTANCE.getLibrary(service).get(0).getUrl());

        // The first half has come (progress is reported every 64 KiB) when the server holds back.
        await(() -> service.getBytesDownloaded(cd) >= 128 * 1024);
        assertEquals(SIZE, service.getTotalFileSize(cd));
        assertTrue(service.getPercentComplete(cd) > 0.4f);
        assertFalse(service.isCompleted(cd));
        assertEquals(1, DownloadManager.getInstance().getTotalDownloads());

        service.pauseDownload(cd);
        assertTrue(service.isPaused(cd));
        gate.countDown();
        service.resumeDownload(cd);
        assertFalse(service.isPaused(cd));

        await(() -> service.isCompleted(cd));
        assertArrayEquals(data, Files.readAllBytes(new File(URI.create(local)).toPath()));
    }

    @Test
    public void highPriorityDownloadPausesTheRunningOnes() throws Exception {
        ACMS_ContentDescriptor first = content("first.mp4");
        ServiceController<ACMS_DownloaderService> controller =
                Robolectric.buildService(ACMS_DownloaderService.class, start(first, ACMS_DownloaderService.PRIORITY_NORMAL)).create().startCommand(0, 1);
        ACMS_DownloaderService service = controller.get();
        await(() -> service.getBytesDownloaded(first) >= 128 * 1024);

        ACMS_ContentDescriptor second = content("second.mp4");
        controller.withIntent(start(second, ACMS_DownloaderService.PRIORITY_HIGH)).startCommand(0, 2);

        assertTrue(service.isPaused(first));
        assertFalse(service.isPaused(second));
        assertEquals(2, ACMS_LibraryManager.INSTANCE.getLibrary(service).size());
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        ACMS_ContentDescriptor cd = content("dropped.mp4");
        ACMS_DownloaderService service = Robolectric.buildService(ACMS_DownloaderService.class, start(cd, null))
                .create().startCommand(0, 1).get();
        await(() -> service.getBytesDownloaded(cd) >= 128 * 1024);

        service.cancelDownload(cd);
        gate.countDown();

        File local = new File(ACMS_DownloaderService.getDownloadsDirectory(), "dropped.mp4");
        await(() -> !local.exists());
        assertEquals(0, service.getPercentComplete(cd), 0f);
    }

    @Test
    public void deletingContentNeverDownloadedTellsTheUser() {
        ACMS_DownloaderService service = Robolectric.buildService(ACMS_DownloaderService.class).create().get();

        assertFalse(service.deleteDownloadedFile(content("absent.mp4")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Exception trying to delete file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingRemoteFileIsNotQueued() {
        ACMS_ContentDescriptor cd = new ACMS_ContentDescriptor("gone", "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.mp4",
                ActiveCloakUrlType.HLS, false, false);
        ServiceController<ACMS_DownloaderService> controller =
                Robolectric.buildService(ACMS_DownloaderService.class, start(cd, null)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("File not added to queue. No file found at URL given.", ShadowToast.getTextOfLatestToast());
        assertTrue(ACMS_LibraryManager.INSTANCE.getLibrary(controller.get()).isEmpty());
    }

    @Test
    public void contentMetadataComesFromTheManifest() {
        ACMS_DownloaderService service = Robolectric.buildService(ACMS_DownloaderService.class).create().get();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hls/master.m3u8";

        assertEquals("Content metadata for " + url + "\n\tDRM Type: NONE\n\tURL Type: HLS\n\tBitrates: 800000\t2400000\t"
                + "\n\tAudio Options: sv\t\n\tSubtitle Options: en\t", service.getContentMetadataString(url));
    }

    @Test
    public void protectedContentStartsTheLicenceService() throws Exception {
        ACMS_ContentDescriptor cd = new ACMS_ContentDescriptor("locked.mp4",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/media/locked.mp4", ActiveCloakUrlType.HLS, true, false);
        Robolectric.buildService(ACMS_DownloaderService.class, start(cd, null)).create().startCommand(0, 1);

        Intent licence = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ACMS_LicenseManagerService.class.getName(), licence.getComponent().getClassName());
        assertEquals("com.obteria.activecloakmediasample.licensemanager.AcquireLicense",
                licence.getStringExtra("com.obteria.activecloakmediasample.licensemanager"));
    }

    @Test
    public void contentAlreadyOnDiskIsNotQueued() throws Exception {
        ACMS_ContentDescriptor cd = content("kept.mp4");
        ServiceController<ACMS_DownloaderService> controller =
                Robolectric.buildService(ACMS_DownloaderService.class, start(cd, null)).create();
        Files.write(new File(ACMS_DownloaderService.getDownloadsDirectory(), "kept.mp4").toPath(), new byte[]{1});

        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("File not added to queue. It may already exist on the external storage.", ShadowToast.getTextOfLatestToast());
        assertTrue(ACMS_LibraryManager.INSTANCE.getLibrary(controller.get()).isEmpty());
    }
}
