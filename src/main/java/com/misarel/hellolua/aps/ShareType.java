/*
 * Maps each share channel to the integer code that APSShareProxy returns.
 */
package com.misarel.hellolua.aps;

public enum ShareType {
    WECHAT(1),
    QIHOO(2);

    private final int type;

    ShareType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
