/*
 * Groups the three request types of the file service. Each extends FileServiceRequest, which
 * carries the class id, url, flags and retry setting that the service reads.
 */
package com.zalnerex.service.file;

/**
 * The requests of the file service.
 */
public class FileServiceStatus {

    /**
     * Asks for the download URL of a file on the box.
     */
    public static class TransformRequest extends FileServiceRequest {
        private final String fileId;

        /**
         * fileId is sent as a query parameter together with the request's class id.
         */
        public TransformRequest(String fileId) {
            this.fileId = fileId;
        }

        public String getFileId() {
            return fileId;
        }
    }

    public static class UploadRequest extends FileServiceRequest {
        private final String filePath;

        /**
         * The path must name an existing regular file when the upload runs, else the upload fails
         * with code -1.
         */
        public UploadRequest(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    /**
     * Saves a file at savePath: from its url when one is set, else (and always with ONLY_FROM_BOX)
     * from the box by its fileId.
     */
    public static class DownRequest extends FileServiceRequest {
        private final String fileId;
        private final String savePath;

        /**
         * fileId is needed only when the file comes from the box; an empty one then fails with
         * code -1.
         */
        public DownRequest(String fileId, String savePath) {
            this.fileId = fileId;
            this.savePath = savePath;
        }

        public String getFileId() {
            return fileId;
        }

        public String getSavePath() {
            return savePath;
        }
    }
}
