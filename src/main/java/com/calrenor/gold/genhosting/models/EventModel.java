/*
 * Builds guide programmes from a decoded panel answer. fromEpg walks the map's epg_listings list
 * and returns one EventModel per entry, in list order. For each entry, the second timestamps
 * become milliseconds and decode turns title and description from Base64 into text.
 */
package com.calrenor.gold.genhosting.models;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One programme of a channel's full guide; start and stop are milliseconds. */
public class EventModel {
    private String epg_id;
    private long start_time;
    private long stop_time;
    private String title;
    private String dec;

    /** The programmes of a panel EPG answer: timestamps in seconds, title and description Base64. */
    public static List<EventModel> fromEpg(Map map) {
        List<EventModel> models = new ArrayList<>();
        // A null map or a missing epg_listings key gives an empty list rather than null.
        List listings = map == null ? null : (List) map.get("epg_listings");
        if (listings == null) return models;
        for (Object item : listings) {
            // Each entry must be a Map; any other element throws ClassCastException.
            Map listing = (Map) item;
            EventModel model = new EventModel();
            model.setEpg_id(String.valueOf(listing.get("epg_id")));
            // A start of 120 s becomes 120000 ms. A missing value becomes the text "null", so
            // parseLong throws and the whole parse ends.
            model.setStart_time(Long.parseLong(String.valueOf(listing.get("start_timestamp"))) * 1000);
            model.setStop_time(Long.parseLong(String.valueOf(listing.get("stop_timestamp"))) * 1000);
            model.setTitle(decode(listing.get("title")));
            model.setDec(decode(listing.get("description")));
            models.add(model);
        }
        return models;
    }

    private static String decode(Object text) {
        // A missing field gives an empty string. Bytes become text in the platform default
        // charset, and invalid Base64 makes decode throw IllegalArgumentException.
        return text == null ? "" : new String(Base64.decode(String.valueOf(text), Base64.DEFAULT));
    }

    public String getEpg_id() {
        return epg_id;
    }

    public void setEpg_id(String epg_id) {
        this.epg_id = epg_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getStop_time() {
        return stop_time;
    }

    public void setStop_time(long stop_time) {
        this.stop_time = stop_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }
}
