/*
 * Names HTTP methods; callers pass a constant's name as the method string.
 */
package com.xh.networkclient;

public class HttpRequest {

    public enum RequestMethod {
        GET
    }
}
