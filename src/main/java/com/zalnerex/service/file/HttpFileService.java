/*
 * Implements the file service against one box server whose base URL comes from ServiceConfig. Each
 * public call hands a Work to run, which executes it on a pooled thread through retrying. The work
 * uses call and json for blocking HTTP and returns a Runnable that run posts to the main thread; a
 * thrown failure instead becomes onFail with the HTTP status, or -1. checkServer alone blocks on
 * the caller's thread.
 */
package com.zalnerex.service.file;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnerex.service.ServiceConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

/**
 * The cloud disk's file service: talks to the box server over HTTP off the main thread.
 */
public class HttpFileService extends AbsFileService {
    public static final String SERVICE_TYPE = "box";
    /**
     * One client is shared by all instances, so they also share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ServiceConfig config;

    public HttpFileService(ServiceConfig config) {
        this.config = config;
    }

    @Override
    public String getServiceType() {
        return SERVICE_TYPE;
    }

    /**
     * One box server serves every class: it is usable once its base URL is set.
     */
    @Override
    public boolean isServerEnable(int classId) {
        return !TextUtils.isEmpty(config.getBaseUrl());
    }

    @Override
    public boolean checkServer() {
        // Any 2xx counts as up, and the body is never read. A non-2xx status arrives as
        // HttpFailure, an IOException, and a malformed base URL as IllegalArgumentException; both
        // give false.
        try (Response response = call(new Request.Builder().url(url("/api/box/status")).build())) {
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void reqDownloadUrl(FileServiceStatus.TransformRequest request, FileServiceCallback.Transform callback) {
        run(request, callback, () -> {
            String downloadUrl = downloadUrl(request);
            return () -> callback.onSuccess(request, downloadUrl);
        });
    }

    @Override
    public void reqDownloadUrlList(List<FileServiceStatus.TransformRequest> requests, int classId, FileServiceCallback.MultiTransform callback) {
        // This bare request only carries the class id, and its own retry setting decides whether
        // the whole list is tried again.
        FileServiceRequest listRequest = new FileServiceRequest().setClassId(classId);
        run(listRequest, callback, () -> {
            // Created inside the work, so a retry starts from an empty list instead of appending
            // to the first attempt's URLs.
            List<String> urls = new ArrayList<>();
            for (FileServiceStatus.TransformRequest request : requests) {
                // The caller's requests are given the list's class id, and their URLs are then
                // asked one after another. The first failure ends the whole list with onFail.
                request.setClassId(classId);
                urls.add(downloadUrl(request));
            }
            return () -> callback.onSuccess(urls);
        });
    }

    @Override
    public void upload(FileServiceStatus.UploadRequest request, FileServiceCallback.Upload callback) {
        run(request, callback, () -> {
            File file = new File(request.getFilePath());
            if (!file.isFile()) {
                throw new HttpFailure(-1, "文件不存在: " + request.getFilePath());
            }
            // Only the file's own name goes in the name parameter, e.g. /sdcard/a/b.png is sent as
            // name=b.png.
            HttpUrl url = url("/api/box/upload").newBuilder().addQueryParameter("name", file.getName()).build();
            RequestBody body = RequestBody.create(file, MediaType.get("application/octet-stream"));
            JsonObject json = json(new Request.Builder().url(url).post(body).build());
            // A missing fileId or url key makes get return null, and the exception that follows
            // reaches run as a failure with code -1.
            String fileId = json.get("fileId").getAsString();
            String fileUrl = json.get("url").getAsString();
            return () -> callback.onSuccess(fileId, fileUrl);
        });
    }

    @Override
    public void download(FileServiceStatus.DownRequest request, @Nullable FileServiceCallback.Download callback) {
        run(request, callback, () -> {
            String source = request.getUrl();
            // The file comes from the box by fileId when ONLY_FROM_BOX is set or the request has
            // no url, e.g. fileId 42 gives the base URL plus /api/box/file/42.
            if (request.hasFlag(FileServiceRequest.ONLY_FROM_BOX) || TextUtils.isEmpty(source)) {
                if (TextUtils.isEmpty(request.getFileId())) {
                    throw new HttpFailure(-1, "云盘文件id为空");
                }
                source = url("/api/box/file/" + request.getFileId()).toString();
            }
            File target = new File(request.getSavePath());
            try (Response response = call(new Request.Builder().url(source).build())) {
                // Parent folders are made only after a 2xx answer, so a refused request creates
                // nothing on disk.
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (okio.BufferedSink sink = Okio.buffer(Okio.sink(target))) {
                    sink.writeAll(response.body().source());
                }
            }
            return callback == null ? null : () -> callback.onSuccess(target.getAbsolutePath());
        });
    }

    /**
     * Blocking GET for one file's download URL, asked with the request's fileId and classId; the
     * url field of the answer is returned.
     */
    private String downloadUrl(FileServiceStatus.TransformRequest request) throws IOException {
        HttpUrl url = url("/api/box/downloadUrl").newBuilder()
                .addQueryParameter("fileId", request.getFileId())
                .addQueryParameter("classId", String.valueOf(request.getClassId()))
                .build();
        return json(new Request.Builder().url(url).build()).get("url").getAsString();
    }

    private HttpUrl url(String path) {
        // Base URL and path are joined as text, so a base ending in a slash gives a double slash.
        // A result that cannot be parsed throws IllegalArgumentException, which run reports with
        // code -1.
        return HttpUrl.get(config.getBaseUrl() + path);
    }

    /**
     * The response of a 2xx answer; anything else throws.
     */
    private Response call(Request request) throws IOException {
        Response response = CLIENT.newCall(request).execute();
        // The response is closed before throwing, so a failed call holds no connection; on success
        // the caller must close it.
        if (!response.isSuccessful()) {
            response.close();
            throw new HttpFailure(response.code(), response.message());
        }
        return response;
    }

    private JsonObject json(Request request) throws IOException {
        try (Response response = call(request)) {
            // A body that is not a JSON object throws from getAsJsonObject and ends as a failure
            // with code -1.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * Runs the work off the main thread and hands its result, or the failure, to the main thread.
     */
    private void run(FileServiceRequest request, @Nullable FileServiceCallback.Fail callback, Work work) {
        executor.execute(() -> {
            Runnable result;
            try {
                result = retrying(request, work);
            } catch (Exception e) {
                // Example: a 404 gives onFail(404, the status message); any other exception, such
                // as a parse error, gives -1.
                int code = e instanceof HttpFailure ? ((HttpFailure) e).code : -1;
                result = callback == null ? null : () -> callback.onFail(code, e.getMessage());
            }
            // A null result posts nothing, which is how a download without a callback stays silent
            // on both outcomes.
            if (result != null) {
                mainHandler.post(result);
            }
        });
    }

    /**
     * A failed call is made once more when the request retries automatically.
     */
    private static Runnable retrying(FileServiceRequest request, Work work) throws Exception {
        try {
            return work.run();
        } catch (Exception e) {
            // Any exception is retried, including HTTP error statuses, but only once; a second
            // failure goes on to run.
            if (!request.isAutoRetry()) {
                throw e;
            }
            return work.run();
        }
    }

    private interface Work {
        /**
         * Does the call and returns what to tell the callback, or null for nothing.
         */
        Runnable run() throws Exception;
    }

    /**
     * Extends IOException so that it passes through the IOException clauses of call, json and
     * checkServer while keeping the status code for onFail.
     */
    private static class HttpFailure extends IOException {
        final int code;

        HttpFailure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
