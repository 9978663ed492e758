/*
 * Marker interface with no methods, implemented by the review API client.
 */
package com.m3839.sdk.review;

public interface ReviewApi {
}
