/*
 * Holds a singleton that picks the share channel from MainActivityHolder.PLATFORM each time it is
 * asked, so a change to PLATFORM takes effect on the next call.
 */
package com.misarel.hellolua.aps.proxy;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.platform.PlatformType;
import com.misarel.hellolua.aps.ShareType;

public class APSShareProxy {
    private static final APSShareProxy INSTANCE = new APSShareProxy();

    public static APSShareProxy getInstance() {
        return INSTANCE;
    }

    /**
     * The type of this platform's share channel: 360's on the 360 platforms, WeChat's otherwise.
     */
    public int getShareType() {
        // Example: QIHOO360_WS gives 2, while OFFICIAL gives 1.
        if (MainActivityHolder.PLATFORM == PlatformType.QIHOO360 || MainActivityHolder.PLATFORM == PlatformType.QIHOO360_WS) {
            return ShareType.QIHOO.getType();
        }
        return ShareType.WECHAT.getType();
    }
}
