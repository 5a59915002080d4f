/*
 * Starts a local school server on a free port and points the box file service's base URL at it. It
 * then checks the box status, uploads a 3500-byte text file, asks for a download URL for the
 * returned file id, downloads to a second path and compares the bytes. Every call answers through
 * a callback that writes into the one-slot result array, and await() polls the main looper until
 * that slot fills. The steps run strictly in order because each uses the previous answer, and the
 * finally block clears the base URL and stops the server.
 */
package com.zalnerex.service.box;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xh.school.SchoolServer;
import com.zalnerex.service.ServerConfig;
import com.zalnerex.service.file.FileServiceCallback;
import com.zalnerex.service.file.FileServiceStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud disk's example (not a test: its name matches no Surefire pattern):
 *   mvn -B test -Dtest=BoxExample
 * starts the school-server stand-in, points the box at it, checks the box, uploads a file,
 * asks for its download URL, downloads it to another path and compares the two files.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxExample {
    /**
     * The one answer slot shared by every callback and await(): null while waiting, the answer on
     * success, and a RuntimeException on failure.
     */
    private final Object[] result = new Object[1];

    @Test
    public void run() throws Exception {
        File dir = Files.createTempDirectory("box-example").toFile();
        // Port 0 lets the system pick a free port; baseUrl() reports the one actually used.
        SchoolServer server = SchoolServer.start(0, new File("stubs/school-data.json"), new File(dir, "box"));
        try {
            ServerConfig.getConfig().boxFileServiceConfig().setBaseUrl(server.baseUrl());
            BoxServer box = BoxServer.getInstance();
            System.out.println("box enabled: " + box.isBoxEnable());
            // A false answer is still stored as a non-null Boolean, so await() returns it instead
            // of timing out.
            box.checkBoxStatus(enable -> result[0] = enable);
            System.out.println("box answers: " + await());

            File source = new File(dir, "notes.txt");
            // The line is 35 characters, so 100 copies make a 3500-byte file.
            Files.writeString(source.toPath(), "Hello from the cloud disk example.\n".repeat(100));
            box.upload(new FileServiceStatus.UploadRequest(source.getPath()), new FileServiceCallback.Upload() {
                public void onSuccess(String fileId, String url) { result[0] = fileId; }
                // A failure is stored as an exception, which await() then throws in place of
                // returning.
                public void onFail(int code, String msg) { result[0] = new RuntimeException("upload: " + code + " " + msg); }
            });
            String fileId = (String) await();
            System.out.println("uploaded " + source + " as " + fileId);

            box.requestDownloadUrl(new FileServiceStatus.TransformRequest(fileId), new FileServiceCallback.Transform() {
                public void onSuccess(FileServiceStatus.TransformRequest request, String url) { result[0] = url; }
                public void onFail(int code, String msg) { result[0] = new RuntimeException("url: " + code + " " + msg); }
            });
            String url = (String) await();
            System.out.println("download URL: " + url);

            FileServiceStatus.DownRequest down = new FileServiceStatus.DownRequest(fileId, new File(dir, "copy/notes.txt").getPath());
            // The download uses the URL from the previous step, not one it looks up itself.
            down.setUrl(url);
            box.download(down, new FileServiceCallback.Download() {
                public void onSuccess(String savePath) { result[0] = savePath; }
                public void onFail(int code, String msg) { result[0] = new RuntimeException("download: " + code + " " + msg); }
            });
            File copy = new File((String) await());
            // Compares every byte of the two files, not just their lengths.
            boolean same = Arrays.equals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
            System.out.println("uploaded " + source.length() + " bytes, downloaded " + copy.length()
                    + " bytes to " + copy + ", same content: " + same);
        } finally {
            // Clears the base URL so later code in the same process does not reach the stopped
            // server.
            ServerConfig.getConfig().boxFileServiceConfig().setBaseUrl(null);
            server.stop();
        }
    }

    /**
     * Clears the slot on entry, so only an answer stored after the call counts; it then polls up
     * to 250 times, 20 ms apart (about 5 s), idling the main looper so callbacks posted there run.
     */
    private Object await() throws Exception {
        result[0] = null;
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (result[0] == null || result[0] instanceof RuntimeException) {
            // No answer in time becomes an IllegalStateException; a stored failure is rethrown as
            // it is.
            throw result[0] == null ? new IllegalStateException("no answer") : (RuntimeException) result[0];
        }
        return result[0];
    }
}
