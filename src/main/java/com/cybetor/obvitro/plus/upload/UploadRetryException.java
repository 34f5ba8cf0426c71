/*
 * Unchecked exception that carries another Throwable as its cause and adds nothing else.
 */
package com.cybetor.obvitro.plus.upload;

/**
 * @noinspection SerializableHasSerialVersionUIDField
 */
public class UploadRetryException extends RuntimeException {
    public UploadRetryException(Throwable t) {
        super(t);
    }
}
