// Stand-in for the app's API server (which can't be had): one route's handler.
package com.example.qebb.server;

/**
 * One endpoint of the stand-in server. The returned object is written as JSON (a Map, a List
 * or a bean, through Gson); a {@link Served} is written as it is (files, web pages).
 */
@FunctionalInterface
public interface Route {
	Object handle(Req req) throws Exception;
}
