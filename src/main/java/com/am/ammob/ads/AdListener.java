package com.am.ammob.ads;

/**
 * Handed to the banners by the app; the library calls none of its members yet.
 */
public interface AdListener {
}
