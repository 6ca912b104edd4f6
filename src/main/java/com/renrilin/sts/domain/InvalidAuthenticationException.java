package com.renrilin.sts.domain;

/**
 * Thrown when a computer guid and login key do not authenticate.
 */
public class InvalidAuthenticationException extends Exception {
    public InvalidAuthenticationException(final String message) {
        super(message);
    }
}
