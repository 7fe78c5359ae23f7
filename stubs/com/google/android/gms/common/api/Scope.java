package com.google.android.gms.common.api;

/**
 * Stand-in for an OAuth scope; the stand-in client grants every scope.
 */
public final class Scope {
}
