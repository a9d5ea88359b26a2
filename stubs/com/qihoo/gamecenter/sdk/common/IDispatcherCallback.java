/*
 * Stand-in for the 360 game-center SDK's callback type, which is not served; WXEntryActivityBase
 * finds it by reflection.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
}
