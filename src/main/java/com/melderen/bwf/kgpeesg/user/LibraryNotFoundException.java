/*
 * Unchecked error raised when a named native library has no archive entry.
 */
package com.melderen.bwf.kgpeesg.user;

final class LibraryNotFoundException extends RuntimeException {
    public LibraryNotFoundException(final String detailMessage) {
        super(detailMessage);
    }
}
