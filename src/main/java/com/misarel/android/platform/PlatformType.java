/*
 * Names the distribution platform of a build; MainActivityHolder.PLATFORM holds the current one.
 */
package com.misarel.android.platform;

public enum PlatformType {
    OFFICIAL,
    QIHOO360,
    QIHOO360_WS
}
