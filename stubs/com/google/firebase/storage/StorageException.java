package com.google.firebase.storage;

/** A failed operation of the in-memory Firebase Storage replacement. */
public class StorageException extends Exception {
    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
