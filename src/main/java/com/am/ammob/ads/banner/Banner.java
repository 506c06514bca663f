/*
 * Serializable standard-banner record that adds a fill type and a refresh rate to the BaseBanner
 * fields; BannersParser fills them from the "ft" and "r" keys.
 */
package com.am.ammob.ads.banner;

import com.am.ammob.ads.BaseBanner;

import java.io.Serializable;

public class Banner extends BaseBanner implements Serializable {

    private int fillType;

    private int refreshRate;

    public int getFillType() {
        return fillType;
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }

}
