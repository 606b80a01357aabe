// Stand-in for the Crashlytics kit: a plain object passed to Fabric.with; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
