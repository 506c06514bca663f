/*
 * Carries one event's data map and sends it when send is called. The address is built from the
 * server meta-data, and the map is written as a JSON body on a new thread for each call. Company
 * and name appear only in the log line.
 */
package com.am.ammob.ads;

import android.content.Context;

import com.am.ammob.helper.GHelper;
import com.am.ammob.services.BService;
import com.am.pumper.Logging;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts one event as JSON to the ad server's stat address, off the calling thread.
 */
public class StatSender {

    private Enums.StatType eventType;
    private Map<String, Object> data;
    private String company;
    private String name;

    public StatSender(Enums.StatType eventType, Map<String, Object> data, String company, String name) {
        this.eventType = eventType;
        this.data = data;
        this.company = company;
        this.name = name;
    }

    public void send(Context context) {
        // When the meta-data is absent, the address becomes "/stat". new URL rejects that inside
        // the thread, so the failure is only logged.
        final String address = GHelper.getStringMetaData(context, BService.SERVER_URL) + "/stat";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(new JSONObject(data).toString().getBytes("UTF-8"));
                    out.close();
                    // getResponseCode waits for the server's answer after the body is written; the
                    // code is logged, not checked.
                    Logging.trace("Stat " + eventType + " " + company + " " + name + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Logging.err("Stat " + eventType + " not sent", e);
                }
            }
        }).start();
    }
}
