/*
 * Fills the {app_id} and {package} placeholders in banner texts with this app's id and package
 * name. Both values are URL-encoded when the text is an address.
 */
package com.am.ammob.ads;

import android.content.Context;

import com.am.ammob.AMMob;
import com.am.pumper.Logging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fills the placeholders that banner texts may hold.
 */
public class AdReplacer {

    public static final String APP_ID = "{app_id}";
    public static final String PACKAGE = "{package}";

    private Context context;

    public AdReplacer(Context context) {
        this.context = context;
    }

    /**
     * Values are URL-encoded when the text is a URL. A null text stays null.
     */
    public String generalReplace(String text, boolean isUrl) {
        if (text == null) {
            return null;
        }
        // String.replace swaps every occurrence, so a placeholder repeated in the text is filled
        // each time; for example, app id "a b" in "x?id={app_id}" gives "x?id=a+b" when isUrl is
        // true.
        return text.replace(APP_ID, value(AMMob.getAppId(context), isUrl))
                .replace(PACKAGE, value(context.getPackageName(), isUrl));
    }

    private String value(String value, boolean isUrl) {
        if (isUrl) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logging.err(e);
            }
        }
        return value;
    }
}
