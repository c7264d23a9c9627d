/*
 * One-method hook that returns a boolean for an event to its caller.
 */
package com.belritra.sixbuses;

public interface EventInterceptor {
	boolean event();
}
