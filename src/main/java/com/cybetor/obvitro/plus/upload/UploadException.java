/*
 * Unchecked wrapper for upload failures, passed to the crash log by UploadHandler.
 */
package com.cybetor.obvitro.plus.upload;

public class UploadException extends RuntimeException {
    public UploadException(Throwable cause) {
        super(cause);
    }
}
