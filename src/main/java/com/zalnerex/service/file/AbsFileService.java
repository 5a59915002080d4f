/*
 * Contract for a cloud-disk file backend: callers build a request from FileServiceStatus, pass the
 * matching FileServiceCallback and hear back through it. FileServiceDispatcher hands out
 * HttpFileService as the implementation.
 */
package com.zalnerex.service.file;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * A file service of the cloud disk. Callbacks are called on the main thread.
 */
public abstract class AbsFileService {

    /**
     * Names the backend kind; HttpFileService answers box.
     */
    public abstract String getServiceType();

    /**
     * Whether the service can be used for the class's files.
     */
    public abstract boolean isServerEnable(int classId);

    /**
     * Whether the server answers; blocks, so call it off the main thread.
     */
    public abstract boolean checkServer();

    public abstract void reqDownloadUrl(FileServiceStatus.TransformRequest request, FileServiceCallback.Transform callback);

    /**
     * The download URLs of the requests, in their order, each for the class's files.
     */
    public abstract void reqDownloadUrlList(List<FileServiceStatus.TransformRequest> requests, int classId, FileServiceCallback.MultiTransform callback);

    public abstract void upload(FileServiceStatus.UploadRequest request, FileServiceCallback.Upload callback);

    public abstract void download(FileServiceStatus.DownRequest request, @Nullable FileServiceCallback.Download callback);
}
