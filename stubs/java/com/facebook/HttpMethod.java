// Stand-in for the Facebook SDK 4.x HttpMethod (the served SDK reaches only graph.facebook.com).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
