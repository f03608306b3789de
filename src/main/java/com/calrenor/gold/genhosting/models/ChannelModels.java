/*
 * Holds one guide entry of a channel as strings, filled only through setters. epg_start and
 * channel_id can be set but have no getters, so callers read an entry's times through epg_end and
 * the two timestamp fields.
 */
package com.calrenor.gold.genhosting.models;

public class ChannelModels {
    private String id;
    private String epg_id;
    private String epg_start;
    private String epg_end;
    private String title;
    private String desc;
    private String channel_id;
    /**
     * Timestamps stay strings; parse them before comparing, since "999" sorts after "1000" as
     * text.
     */
    private String start_timestamp;
    private String end_timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEpg_id() {
        return epg_id;
    }

    public void setEpg_id(String epg_id) {
        this.epg_id = epg_id;
    }

    public void setEpg_start(String epg_start) {
        this.epg_start = epg_start;
    }

    public String getEpg_end() {
        return epg_end;
    }

    public void setEpg_end(String epg_end) {
        this.epg_end = epg_end;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getStart_timestamp() {
        return start_timestamp;
    }

    public void setStart_timestamp(String start_timestamp) {
        this.start_timestamp = start_timestamp;
    }

    public String getEnd_timestamp() {
        return end_timestamp;
    }

    public void setEnd_timestamp(String end_timestamp) {
        this.end_timestamp = end_timestamp;
    }
}
