/*
 * Stand-in for the maker's app library (com.cj.lib.app, not published): the form fields of a
 * request, in the order they were put; a later put of a name replaces its value.
 */
package com.cj.lib.app.http.request;

import java.util.LinkedHashMap;

public class RequestParams extends LinkedHashMap<String, String> {
}
