package com.facebook;

/** Stand-in for Facebook's FacebookException: a runtime error with a message. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
