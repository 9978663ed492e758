/*
 * Process-wide singleton holding an init flag and reporting screen orientation; the nested holder
 * class creates the instance on the first getInstance call.
 */
package com.m3839.sdk.common;

import android.content.res.Configuration;
import android.content.res.Resources;

public class CommonMananger {
    public boolean initOk;

    public static CommonMananger getInstance() {
        return Holder.instance;
    }

    public static class Holder {
        public static final CommonMananger instance = new CommonMananger();
    }

    /**
     * @return 0 横屏，1 竖屏
     */
    public int getOrientation() {
        // The configuration comes from system resources, so any value other than landscape,
        // including undefined, reports 1.
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    public void setInitOk(boolean initOk) {
        this.initOk = initOk;
    }
}
