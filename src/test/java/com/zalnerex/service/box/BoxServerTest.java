/*
 * Exercises the BoxServer singleton against live HTTP servers: a MockWebServer with queued
 * responses, or a SchoolServer built from stub data. Setting the box base URL in ServerConfig
 * turns the box on, and tearDown clears it again. Every callback goes through set, which records
 * the value only when it runs on the main thread, and await idles the main looper until a value
 * arrives. One test traces the retry rules through a queue of response codes.
 */
package com.zalnerex.service.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xh.school.SchoolServer;
import com.zalnerex.service.ServerConfig;
import com.zalnerex.service.file.FileServiceCallback;
import com.zalnerex.service.file.FileServiceRequest;
import com.zalnerex.service.file.FileServiceStatus.DownRequest;
import com.zalnerex.service.file.FileServiceStatus.TransformRequest;
import com.zalnerex.service.file.FileServiceStatus.UploadRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoxServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The instance is shared by all tests, so per-test state lives only in ServerConfig and is
     * reset after each test.
     */
    private final BoxServer box = BoxServer.getInstance();
    private final MockWebServer web = new MockWebServer();
    private Object got;

    @After
    public void tearDown() throws Exception {
        ServerConfig.getConfig().boxFileServiceConfig().setBaseUrl(null);
        web.shutdown();
    }

    @Test
    public void boxIsEnabledOnceItsUrlIsSet() {
        assertFalse(box.isBoxEnable());
        setUrl("http://127.0.0.1:1");
        assertTrue(box.isBoxEnable());
    }

    @Test
    public void checkHearsOnMainThreadWhetherTheServerAnswers() throws Exception {
        // Port 0 lets the school server take any free port. It serves the stub data and stores
        // files in a new temporary folder.
        SchoolServer school = SchoolServer.start(0, new File("stubs/school-data.json"), tmp.newFolder());
        try {
            setUrl(school.baseUrl());
            box.checkBoxStatus(enable -> set(enable));
            assertEquals(true, await());
        } finally {
            school.stop();
        }
        // After the school server stops, nothing answers at the same URL, so the check reports
        // false.
        box.checkBoxEnable(enable -> set(enable));
        assertEquals(false, await());
    }

    @Test
    public void uploadSendsTheFileAndHandsBackIdAndUrl() throws Exception {
        File file = tmp.newFile("a.txt");
        Files.writeString(file.toPath(), "abc");
        web.enqueue(new MockResponse().setBody("{\"fileId\":\"f1\",\"url\":\"http://x/f1\"}"));
        // setUrl strips the trailing slash, so paths such as /api/box/upload join cleanly.
        setUrl(web.url("/").toString());
        box.upload(new UploadRequest(file.getPath()), new Cb());
        assertEquals("f1 http://x/f1", await());
        RecordedRequest request = web.takeRequest();
        // The upload is a POST with the file name in the query and the raw file bytes as the body.
        assertEquals("POST /api/box/upload?name=a.txt", request.getMethod() + " " + request.getPath());
        assertEquals("abc", request.getBody().readUtf8());
    }

    @Test
    public void downloadUrlOfOneFileAndOfSeveral() throws Exception {
        // The three responses are served in order: u1 for the single request, then u2 and u3 for
        // the list. Each request carries its own fileId.
        for (String id : new String[] {"1", "2", "3"}) {
            web.enqueue(new MockResponse().setBody("{\"url\":\"u" + id + "\"}"));
        }
        setUrl(web.url("").toString());
        box.requestDownloadUrl(new TransformRequest("f1"), new Cb());
        assertEquals("u1", await());
        box.requestDownloadUrlList(Arrays.asList(new TransformRequest("f2"), new TransformRequest("f3")), new Cb());
        assertEquals("[u2, u3]", await());
        for (String id : new String[] {"1", "2", "3"}) {
            assertEquals("f" + id, web.takeRequest().getRequestUrl().queryParameter("fileId"));
        }
    }

    @Test
    public void downloadSavesFromTheUrlElseFromTheBox() throws Exception {
        web.enqueue(new MockResponse().setBody("one"));
        web.enqueue(new MockResponse().setBody("two"));
        setUrl(web.url("").toString());
        // The save path sits in a subfolder that does not exist yet, so the download has to create
        // it.
        DownRequest fromUrl = new DownRequest("f1", tmp.getRoot() + "/sub/one");
        fromUrl.setUrl(web.url("/elsewhere").toString());
        box.download(fromUrl, new Cb());
        assertEquals(fromUrl.getSavePath(), await());
        assertEquals("one", Files.readString(new File(fromUrl.getSavePath()).toPath()));
        File two = new File(tmp.getRoot(), "two");
        // With a null callback nothing signals completion, so the test polls for up to about 2
        // seconds until the file holds the three bytes of "two".
        box.download(new DownRequest("f2", two.getPath()), null);
        for (int i = 0; i < 100 && two.length() < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals("two", Files.readString(two.toPath()));
        // A request with its own URL is fetched from that URL. A request without one falls back to
        // the box endpoint for its file id.
        assertEquals("/elsewhere", web.takeRequest().getPath());
        assertEquals("/api/box/file/f2", web.takeRequest().getPath());
    }

    @Test
    public void autoRetryRetriesOnceUntilRemovedAndOnlyFromBoxIgnoresTheUrl() throws Exception {
        // Trace of the codes: the first request gets 500 and then 200 on its retry, so 2 requests
        // are made. The second gets 500 and 500 and fails after one retry, 4 in total. With
        // AUTO_RETRY removed, a single 500 fails at once, 5 in total. The last 200 serves the
        // ONLY_FROM_BOX download.
        for (int code : new int[] {500, 200, 500, 500, 500, 200}) {
            web.enqueue(new MockResponse().setResponseCode(code).setBody("{\"url\":\"u\"}"));
        }
        setUrl(web.url("").toString());
        box.requestDownloadUrl(new TransformRequest("f"), new Cb());
        assertEquals("u", await());
        assertEquals(2, web.getRequestCount());
        box.requestDownloadUrl(new TransformRequest("f"), new Cb());
        assertEquals("fail 500", await());
        assertEquals(4, web.getRequestCount());
        TransformRequest once = new TransformRequest("f");
        once.removeFlag(FileServiceRequest.AUTO_RETRY);
        box.requestDownloadUrl(once, new Cb());
        assertEquals("fail 500", await());
        assertEquals(5, web.getRequestCount());
        DownRequest down = new DownRequest("f9", tmp.getRoot() + "/box");
        down.setUrl(web.url("/elsewhere").toString());
        down.addFlag(FileServiceRequest.ONLY_FROM_BOX);
        box.download(down, new Cb());
        assertEquals(down.getSavePath(), await());
        // Skips the five transform requests already recorded, so the next one taken is the
        // download.
        for (int i = 0; i < 5; i++) {
            web.takeRequest();
        }
        assertEquals("/api/box/file/f9", web.takeRequest().getPath());
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        SchoolServer school = SchoolServer.start(0, new File("stubs/school-data.json"), tmp.newFolder());
        try {
            setUrl(school.baseUrl());
            box.requestDownloadUrl(new TransformRequest("nosuchfile"), new Cb());
            // The school server returns 404 for an unknown file id. A failed download leaves no
            // file at the save path.
            assertEquals("fail 404", await());
            File saved = new File(tmp.getRoot(), "saved");
            box.download(new DownRequest("nosuchfile", saved.getPath()), new Cb());
            assertEquals("fail 404", await());
            assertFalse(saved.exists());
            box.upload(new UploadRequest(tmp.getRoot() + "/missing.txt"), new Cb());
            assertEquals("fail -1", await());
        } finally {
            school.stop();
        }
        // With the school server stopped, uploading a file that exists also fails with code -1.
        box.upload(new UploadRequest(tmp.newFile("b.txt").getPath()), new Cb());
        assertEquals("fail -1", await());
    }

    private void setUrl(String url) {
        ServerConfig.getConfig().boxFileServiceConfig().setBaseUrl(url.replaceAll("/$", ""));
    }

    private void set(Object value) {
        // Delivery off the main thread stores a marker string instead, so every assertion on a
        // value also proves it arrived on the main thread.
        got = Looper.myLooper() == Looper.getMainLooper() ? value : "off the main thread";
    }

    private Object await() throws InterruptedException {
        got = null;
        // got is cleared first so an earlier result is never returned. The wait is at most 200 ×
        // 20 ms, about 4 seconds.
        for (int i = 0; i < 200 && got == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got;
    }

    /**
     * One class serves every callback interface. Each success shape becomes a comparable string,
     * and every failure becomes "fail " plus its code.
     */
    private class Cb implements FileServiceCallback.Transform, FileServiceCallback.MultiTransform,
            FileServiceCallback.Upload, FileServiceCallback.Download {
        public void onSuccess(TransformRequest request, String url) { set(url); }
        public void onSuccess(List<String> urls) { set(urls.toString()); }
        public void onSuccess(String fileId, String url) { set(fileId + " " + url); }
        public void onSuccess(String savePath) { set(savePath); }
        public void onFail(int code, String msg) { set("fail " + code); }
    }
}
