/*
 * Stand-in for the crash-reporting kit the app hands to Fabric.with: it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
