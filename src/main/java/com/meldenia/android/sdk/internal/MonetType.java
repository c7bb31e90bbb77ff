package com.meldenia.android.sdk.internal;

/**
 * The kinds of monetization a game can show.
 */
public enum MonetType {
}
