package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 response: tells a request's callback that the request has run;
 * the user it brings is null when it failed.
 */
public class Response {
    Response() {
    }
}
