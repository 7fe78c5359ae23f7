package com.facebook.ads;

/**
 * Stand-in for an Audience Network ad, as the listeners receive it.
 */
public interface Ad {
}
