/*
 * Provides one shared entry point for cloud-disk file work. A lazily created singleton builds a
 * FileServiceDispatcher from the box file-service config and asks it for the current file service
 * on each operation. Status checks register that service with ServiceManager and then start an
 * asynchronous cluster check. Upload, download and download-URL requests go straight to the file
 * service together with the caller's callback.
 */
package com.zalnerex.service.box;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnerex.service.ServerConfig;
import com.zalnerex.service.ServiceCallback;
import com.zalnerex.service.ServiceManager;
import com.zalnerex.service.ServiceRequest;
import com.zalnerex.service.file.AbsFileService;
import com.zalnerex.service.file.FileServiceCallback;
import com.zalnerex.service.file.FileServiceStatus;
import com.zalnerex.service.file.dispatch.FileServiceDispatcher;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BoxServer {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile BoxServer boxServer;
    private FileServiceDispatcher fileServiceDispatcher;

    public static BoxServer getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check, made
        // under the class lock, stops two threads that both saw null from each building an
        // instance.
        if (boxServer == null) {
            synchronized (BoxServer.class) {
                if (boxServer == null) {
                    boxServer = new BoxServer();
                }
            }
        }

        return boxServer;
    }

    private BoxServer() {
        // The box config is read once, here; later config changes do not reach this dispatcher.
        fileServiceDispatcher = new FileServiceDispatcher(ServerConfig.getConfig().boxFileServiceConfig());
    }

    public AbsFileService getFileService(){
        // This is not cached in a field, so each caller gets whatever service the dispatcher
        // returns at the moment of the call.
        return fileServiceDispatcher.actualService();
    }

    /**
     * 是否支持云盘
     */
    public boolean isBoxEnable(){
        return getFileService().isServerEnable(0);
    }

    /**
     * 校验是否支持云盘
     */
    @Deprecated
    public void checkBoxEnable(@Nullable ServiceCallback.ServerClusterCheck callback){
        checkBoxStatus(callback);
    }

    /**
     * 检查云盘服务是否可用
     */
    public void checkBoxStatus(@Nullable ServiceCallback.ServerClusterCheck callback){
        AbsFileService fileService = getFileService();
        // The service is added to ServiceManager before the request is built from its service
        // type. The asynchronous cluster check therefore runs against a manager that already holds
        // it.
        ServiceManager.getInstance().addCustomService(fileService);
        ServiceRequest serviceRequest = new ServiceRequest.Builder().serviceType(fileService.getServiceType()).build();
        // The result arrives later through the callback. When the callback is null, the check
        // still runs.
        ServiceManager.getInstance().asyncCheckServiceCluster(serviceRequest, callback);
    }

    /**
     * 获取云盘文件下载信息
     */
    public void requestDownloadUrl(@NonNull FileServiceStatus.TransformRequest query,
                                   @NonNull FileServiceCallback.Transform callback){
        getFileService().reqDownloadUrl(query,callback);
    }

    /**
     * 获取云盘文件下载信息列表
     */
    @Deprecated
    public void requestDownloadUrlList(@NonNull  List<FileServiceStatus.TransformRequest> queryList,
                                       @NonNull FileServiceCallback.MultiTransform callback){
        getFileService().reqDownloadUrlList(queryList,0,callback);
    }

    /**
     * 文件上传统一入口
     */
    public void upload(@NonNull FileServiceStatus.UploadRequest request,
                       @NonNull FileServiceCallback.Upload callback){
        getFileService().upload(request,callback);
    }

    /**
     * 文件下载统一入口
     */
    public void download(@NotNull FileServiceStatus.DownRequest request, @Nullable FileServiceCallback.Download callback) {
        // The callback may be null here, unlike in upload and the download-URL requests.
        getFileService().download(request, callback);
    }
}
