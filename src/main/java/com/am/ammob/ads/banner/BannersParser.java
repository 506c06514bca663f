/*
 * Turns the ad-rules JSON into banner objects: standard banners go into layerPool and
 * interstitials into a fresh iLayer. parse reads the top-level flags first, and when the "sm" flag
 * is true it returns true at once and leaves every earlier result in place. Otherwise it stores
 * the global settings, clears layerPool, fills it from the "s" array under "bs", rebuilds iLayer
 * from the "i" array and returns false. Both loops read per-banner values with defaults, put
 * keyword pairs into the text, then pass it through adReplacer when one is set. The getters expose
 * the results of the last parse.
 */
package com.am.ammob.ads.banner;

import com.am.ammob.ads.AdReplacer;
import com.am.ammob.ads.Enums;
import com.am.ammob.ads.Layer;
import com.am.ammob.ads.interstitial.IBanner;
import com.am.ammob.helper.JSONParser;
import com.am.pumper.Logging;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannersParser extends JSONParser {

    /**
     * Short JSON keys. The top level holds sm, a, st, dur, rv and bs, and bs holds the s
     * (standard) and i (interstitial) arrays. Each banner object uses the remaining keys, and each
     * kwargs entry is a k/v pair.
     */
    public static final String DATA_UPDATE_RATE = "dur";
    public static final String SAME = "sm";
    public static final String ACTIVE = "a";
    public static final String LEVEL = "lvl";
    public static final String BANNER_TYPE_STANDARD = "s";
    public static final String BANNER_TYPE_INTERSTITIAL = "i";
    public static final String BANNER = "bs";
    public static final String BANNER_ID = "bid";
    public static final String WEIGHT = "wt";
    public static final String REFRESH_RATE = "r";
    public static final String FILL_TYPE = "ft";
    public static final String NAME = "n";
    public static final String COMPANY = "cn";
    public static final String TEXT = "t";
    public static final String TEXT_TYPE = "tt";
    public static final String RULE_VERSION = "rv";
    public static final String BASE_URL = "bu";
    public static final String LOAD_TYPE = "lt";
    public static final String CLICK_LOAD_TYPE = "clt";
    public static final String CROSS_BUTTON_VIEW_MODE = "cbvm";
    public static final String CROSS_BUTTON_SIZE = "cbs";
    public static final String CROSS_BUTTON_POSITION = "cbp";
    public static final String KEYWORD_ARGUMENT = "kwargs";
    public static final String WIDTH = "w";
    public static final String HEIGHT = "h";
    public static final String STAT_PROB = "st";
    public static final String KEY = "k";
    public static final String WORD = "v";

    /**
     * Used until a parse supplies "dur", and again whenever a full parse finds it missing.
     */
    public static final int DEFAULT_DATA_UPDATE_RATE_IN_SECONDS = 600;
    public static final int DEFAULT_ALLOWED_TIME_IN_MINUTES = 300;

    /**
     * Optional; when null, banner text skips the general replacement step.
     */
    protected AdReplacer adReplacer;

    /**
     * Created once and cleared on every full parse, so the object returned by getLayerPool stays
     * the same while its contents change.
     */
    protected LayerPool layerPool;

    /**
     * Replaced by a new Layer on each full parse and null until the first one; a caller that keeps
     * an older reference keeps the older banners.
     */
    protected Layer iLayer;

    protected int dataUpdateRate;

    protected boolean active;

    protected boolean same;

    protected String ruleVersion;

    protected int statProb;

    public BannersParser(AdReplacer adReplacer) {
        this.adReplacer = adReplacer;
        layerPool = new LayerPool();
        dataUpdateRate = DEFAULT_DATA_UPDATE_RATE_IN_SECONDS;
    }

    @Override
    public boolean parse(String dataStr) throws Exception {
        JSONObject data = new JSONObject(dataStr);
        // Read before anything else. When true, the other fields, layerPool and iLayer all keep
        // what the previous full parse left.
        same = getBoolean(data, SAME, false);
        if (same) {
            return true;
        }
        // Defaults when absent: active true, statProb 0, update rate 600, rule version empty.
        active = getBoolean(data, ACTIVE, true);
        statProb = getInt(data, STAT_PROB, 0);
        dataUpdateRate = getInt(data, DATA_UPDATE_RATE, DEFAULT_DATA_UPDATE_RATE_IN_SECONDS);
        ruleVersion = getString(data, RULE_VERSION, "");

        Logging.verbose("same: " + same);
        Logging.verbose("active: " + active);
        Logging.verbose("statProb: " + statProb);

        Logging.verbose("dataUpdateRate: " + dataUpdateRate);
        Logging.verbose("ruleVersion: " + ruleVersion);

        JSONObject bannerJSONObject = getJSONObject(data, BANNER);

        JSONArray standardBanners = getJSONArray(bannerJSONObject, BANNER_TYPE_STANDARD);
        // Cleared before the loop, even when the array is missing or empty, so a full parse never
        // mixes in banners from an earlier one; a missing array leaves the pool empty.
        layerPool.clear();
        Logging.verbose("STANDARD BANNERS:\n");
        if (standardBanners != null && standardBanners.length() > 0) {
            for (int i = 0; i < standardBanners.length(); i++) {

                JSONObject bannerDataJSON = getJSONObject(standardBanners, i);

                // Per-banner defaults are id 0, level 1, weight 1, refresh rate 5000 and fill type
                // 1; name, company, text and base URL are read without a default.
                int bannerId = getInt(bannerDataJSON, BANNER_ID, 0);
                int levelId = getInt(bannerDataJSON, LEVEL, 1);
                double weight = getDouble(bannerDataJSON, WEIGHT, 1);
                int refreshRate = getInt(bannerDataJSON, REFRESH_RATE, 5000);
                int fillType = getInt(bannerDataJSON, FILL_TYPE, 1);
                String name = getString(bannerDataJSON, NAME);
                String company = getString(bannerDataJSON, COMPANY);
                String text = getString(bannerDataJSON, TEXT);

                int textType = getInt(bannerDataJSON, TEXT_TYPE, 1);
                String baseUrl = getString(bannerDataJSON, BASE_URL);
                JSONArray keywords = getJSONArray(bannerDataJSON, KEYWORD_ARGUMENT);
                // Each pair replaces every literal occurrence of k with v, in array order, so a
                // later key can also match text put in by an earlier word. For example, with text
                // "Hi {n}", k "{n}" and v "Bob", the text becomes "Hi Bob".
                if (keywords != null) {
                    for (int j = 0; j < keywords.length(); j++) {
                        JSONObject keyword = getJSONObject(keywords, j);
                        String key = getString(keyword, KEY);
                        String word = getString(keyword, WORD);
                        try {
                            // A pair that fails here, such as one with a null key or word, is
                            // logged and skipped, and the loop goes on with the next pair.
                            text = text.replace(key, word);
                        } catch (Exception e) {
                            Logging.err("KWARGS replace error", e);
                        }
                    }
                }

                // Defaults are load type 0, click load type 1, cross view mode 1, cross size 100
                // and cross position 0.
                int loadType = getInt(bannerDataJSON, LOAD_TYPE, 0);
                int clickLoadType = getInt(bannerDataJSON, CLICK_LOAD_TYPE, 1);
                int crossButtonViewMode = getInt(bannerDataJSON, CROSS_BUTTON_VIEW_MODE, 1);
                int crossButtonSize = getInt(bannerDataJSON, CROSS_BUTTON_SIZE, 100);
                int crossButtonPosition = getInt(bannerDataJSON, CROSS_BUTTON_POSITION, 0);

                if (adReplacer != null) {
                    // The second argument is true only when the text type equals the ordinal of
                    // Enums.TextType.URL.
                    text = adReplacer.generalReplace(text, textType == Enums.TextType.URL.ordinal());
                }
                Banner banner = new Banner();
                banner.setBannerId(bannerId);
                banner.setLevelId(levelId);
                banner.setWeight(weight);
                banner.setRefreshRate(refreshRate);
                banner.setFillType(fillType);
                banner.setName(name);
                banner.setCompany(company);
                banner.setText(text);
                banner.setTextType(textType);
                banner.setBaseUrl(baseUrl);
                banner.setLoadType(loadType);
                banner.setClickLoadType(clickLoadType);
                banner.setCrossButtonViewMode(crossButtonViewMode);
                banner.setCrossButtonSize(crossButtonSize);
                banner.setCrossButtonPosition(crossButtonPosition);
                // Every standard banner goes into the layer for the constant 0, not the layer for
                // the banner's levelId.
                Layer layer = layerPool.getCorrespondingLayer(0);
                // active and statProb are global, so setting them for each banner writes the same
                // values every time; the layer gets them only when at least one standard banner is
                // present.
                layer.setActive(active);
                layer.setStatProb(statProb);
                layer.addBanner(banner);

                Logging.verbose("   ====================== STANDART " + " " + (i + 1) + "  ====================");
                Logging.verbose("   bannerId: " + bannerId);
                Logging.verbose("   levelId: " + levelId);
                Logging.verbose("   weight: " + weight);
                Logging.verbose("   refreshRate: " + refreshRate);
                Logging.verbose("   fillType: " + fillType);
                Logging.verbose("   name: " + name);
                Logging.verbose("   company: " + company);
                Logging.verbose("   text: " + text);
                Logging.verbose("   texType: " + textType);
                Logging.verbose("   baseUrl: " + baseUrl);
                Logging.verbose("   loadType: " + loadType);
                Logging.verbose("   clickLoadType: " + clickLoadType);
                Logging.verbose("   crossButtonViewMode: " + crossButtonViewMode);
                Logging.verbose("   crossButtonSize: " + crossButtonSize);
                Logging.verbose("   crossButtonPosition: " + crossButtonPosition);
                Logging.verbose("   keywords = " + keywords);
            }
        } else {
            Logging.warn("No standard banners in JSON");
        }
        // Built even when no interstitials arrive, so after a full parse getILayer returns an
        // empty, non-null layer carrying the global flags.
        iLayer = new Layer(0);
        iLayer.setActive(active);
        iLayer.setStatProb(statProb);
        JSONArray interstitialBanners = getJSONArray(bannerJSONObject, BANNER_TYPE_INTERSTITIAL);
        Logging.verbose("INTERSTITIALS BANNERS:\n");
        if (interstitialBanners != null && interstitialBanners.length() > 0) {
            for (int i = 0; i < interstitialBanners.length(); i++) {
                JSONObject bannerDataJSON = getJSONObject(interstitialBanners, i);

                int bannerId = getInt(bannerDataJSON, BANNER_ID, 0);
                int levelId = getInt(bannerDataJSON, LEVEL, 1);
                double weight = getDouble(bannerDataJSON, WEIGHT, 1);
                String name = getString(bannerDataJSON, NAME);
                String company = getString(bannerDataJSON, COMPANY);
                String text = getString(bannerDataJSON, TEXT);
                int textType = getInt(bannerDataJSON, TEXT_TYPE);
                String baseUrl = getString(bannerDataJSON, BASE_URL);
                JSONArray keywords = getJSONArray(bannerDataJSON, KEYWORD_ARGUMENT);
                if (keywords != null) {
                    for (int j = 0; j < keywords.length(); j++) {
                        JSONObject keyword = getJSONObject(keywords, j);
                        String key = getString(keyword, KEY);
                        String word = getString(keyword, WORD);

                        // Unlike the standard loop, a failing replacement here is not caught: it
                        // propagates out of parse and stops it, and iLayer keeps only the banners
                        // added so far.
                        text = text.replace(key, word);
                    }
                }
                if (adReplacer != null) {
                    text = adReplacer.generalReplace(text, textType == Enums.TextType.URL.ordinal());
                }

                // When w or h is missing, the interstitial size defaults to 300 x 250; standard
                // banners carry no size of their own.
                int width = getInt(bannerDataJSON, WIDTH, 300);
                int height = getInt(bannerDataJSON, HEIGHT, 250);
                int loadType = getInt(bannerDataJSON, LOAD_TYPE, 0);
                int clickLoadType = getInt(bannerDataJSON, CLICK_LOAD_TYPE, 1);
                int crossButtonViewMode = getInt(bannerDataJSON, CROSS_BUTTON_VIEW_MODE, 1);
                int crossButtonSize = getInt(bannerDataJSON, CROSS_BUTTON_SIZE, 100);
                int crossButtonPosition = getInt(bannerDataJSON, CROSS_BUTTON_POSITION, 0);

                if (adReplacer != null) {
                    text = adReplacer.generalReplace(text, textType == Enums.TextType.URL.ordinal());
                }
                IBanner banner = new IBanner();

                banner.setBannerId(bannerId);
                banner.setLevelId(levelId);
                banner.setWeight(weight);
                banner.setName(name);
                banner.setCompany(company);
                banner.setText(text);
                banner.setTextType(textType);
                banner.setBaseUrl(baseUrl);
                banner.setWidth(width);
                banner.setHeight(height);
                banner.setLoadType(loadType);
                banner.setClickLoadType(clickLoadType);
                banner.setCrossButtonViewMode(crossButtonViewMode);
                banner.setCrossButtonSize(crossButtonSize);
                banner.setCrossButtonPosition(crossButtonPosition);
                iLayer.addBanner(banner);

                Logging.verbose("   ====================== INTERSTITITAL " + " " + (i + 1) + "  ====================");
                Logging.verbose("   bannerId: " + bannerId);
                Logging.verbose("   levelId: " + levelId);
                Logging.verbose("   weight: " + weight);
                Logging.verbose("   name: " + name);
                Logging.verbose("   company: " + company);
                Logging.verbose("   text: " + text);
                Logging.verbose("   texType: " + textType);
                Logging.verbose("   baseUrl: " + baseUrl);
                Logging.verbose("   width: " + width);
                Logging.verbose("   height: " + height);
                Logging.verbose("   loadType: " + loadType);
                Logging.verbose("   clickLoadType: " + clickLoadType);
                Logging.verbose("   crossButtonViewMode: " + crossButtonViewMode);
                Logging.verbose("   crossButtonSize: " + crossButtonSize);
                Logging.verbose("   crossButtonPosition: " + crossButtonPosition);
                Logging.verbose("   keywords = " + keywords);
            }
        } else {
            Logging.warn("no interstitial banners in JSON");
        }

        // false marks a full rebuild; only the sm shortcut returns true.
        return false;
    }

    public int getDataUpdateRate() {
        return dataUpdateRate;
    }

    /**
     * Never returns null: before the first full parse, or when the stored value is null, callers
     * get an empty string.
     */
    public String getRuleVersion() {
        return ruleVersion != null ? ruleVersion : "";
    }

    /**
     * Logs the flag on each call, then reports whether the last parse took the sm shortcut.
     */
    public boolean isSame() {
        Logging.trace("same = " + same);
        return same;
    }

    public LayerPool getLayerPool() {
        return layerPool;
    }

    public Layer getILayer() {
        return iLayer;
    }
}
