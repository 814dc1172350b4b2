/*
 * Stand-in for TwitterSession of Twitter Kit (com.twitter.sdk.android.core, discontinued).
 * Type only: the beans that name it call no member of it.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
}
