package com.google.android.gms.common.api;

/**
 * Stand-in for a Play services API key; a client compares it by identity.
 */
public final class Api {
}
