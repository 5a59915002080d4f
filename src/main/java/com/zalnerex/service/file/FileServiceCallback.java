/*
 * Result listeners for the file service, one per operation, each also receiving failures through
 * Fail.onFail.
 */
package com.zalnerex.service.file;

import java.util.List;

public interface FileServiceCallback {

    /**
     * code is the server's HTTP status, or -1 when it gave none.
     */
    interface Fail {
        void onFail(int code, String msg);
    }

    interface Transform extends Fail {
        void onSuccess(FileServiceStatus.TransformRequest request, String downloadUrl);
    }

    interface MultiTransform extends Fail {
        void onSuccess(List<String> downloadUrls);
    }

    interface Upload extends Fail {
        /**
         * fileId and url come from the box server's upload answer.
         */
        void onSuccess(String fileId, String url);
    }

    interface Download extends Fail {
        /**
         * savePath is the absolute path of the written file.
         */
        void onSuccess(String savePath);
    }
}
