/*
 * Base for the objects a banner uses to report shows and clicks. Subclasses implement sendStat,
 * and getStatData builds the shared event map: the app id, the package, the event name, the
 * banner's company and name, the level and the banner's test mode.
 */
package com.am.ammob.ads;

import android.content.Context;

import com.am.ammob.AMMob;
import com.am.ammob.ads.banner.AMBaseBanner;

import java.util.HashMap;
import java.util.Map;

public abstract class StatListener {

    protected Context context;

    protected AMBaseBanner amBaseWebView;

    public StatListener(Context context, AMBaseBanner amBaseWebView) {
        this.context = context;
        this.amBaseWebView = amBaseWebView;
    }

    public abstract void sendStat(Enums.StatType eventType);

    protected Map<String, Object> getStatData(Context context, Enums.StatType eventType, String company, String name, int levelId) {
        Map<String, Object> data = new HashMap<>();
        data.put("app_id", AMMob.getAppId(context));
        data.put("package", context.getPackageName());
        // The event is sent by its constant name, such as "SHOW" or "CLICK".
        data.put("event", eventType.name());
        data.put("company", company);
        data.put("name", name);
        data.put("level", levelId);
        data.put("test_mode", amBaseWebView.isTestMode());
        return data;
    }
}
