/*
 * Sends one statistics event for a standard banner: it reads the company, name and level from the
 * host view's current banner, builds the shared payload with getStatData, adds banner_type 0 and
 * passes it to a new StatSender.
 */
package com.am.ammob.ads.banner;

import android.content.Context;

import com.am.ammob.ads.Enums;
import com.am.ammob.ads.StatListener;
import com.am.ammob.ads.StatSender;

import java.util.Map;

public class AMBannerStatListener extends StatListener {

    public AMBannerStatListener(Context context, AMBaseBanner amBaseWebView) {
        super(context, amBaseWebView);
    }

    @Override
    public void sendStat(Enums.StatType eventType) {

        String company = amBaseWebView.getCurrentBanner().getCompany();
        String name = amBaseWebView.getCurrentBanner().getName();
        int levelId = amBaseWebView.getCurrentBanner().getLevelId();

        Map<String, Object> data = getStatData(context, eventType, company, name, levelId);
        data.put("banner_type", 0);
        StatSender statSender = new StatSender(eventType, data, company, name);
        statSender.send(context);

    }
}
