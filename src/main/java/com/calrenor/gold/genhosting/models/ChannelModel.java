/*
 * Carries one live channel's fields, mostly strings, plus an int cell and a favourite flag, all
 * filled through setters after construction. Every field has a setter, but epg_channel_id has no
 * getter.
 */
package com.calrenor.gold.genhosting.models;

import java.io.Serializable;

/**
 * Serializable, so a channel can be put in an Intent extra or a Bundle; its fields are Strings, an
 * int and a boolean, which serialize with no extra code.
 */
public class ChannelModel implements Serializable {
    private String num;
    private String name;
    private String stream_type;
    private String stream_id;
    private String category_id;
    /**
     * The only int field; it stays 0 until setCell runs.
     */
    private int cell;
    private String stream_icon;
    private String tv_archive;
    private String epg_channel_id;
    private String added;
    private String direct_source;
    private String custom_sid;
    /**
     * Starts false; a channel becomes a favourite only through setIs_favorite.
     */
    private boolean is_favorite;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_type() {
        return stream_type;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public int getCell() {
        return cell;
    }

    public void setCell(int cell) {
        this.cell = cell;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getTv_archive() {
        return tv_archive;
    }

    public void setTv_archive(String tv_archive) {
        this.tv_archive = tv_archive;
    }

    /**
     * The EPG channel id can be stored here but not read back through this class.
     */
    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getDirect_source() {
        return direct_source;
    }

    public void setDirect_source(String direct_source) {
        this.direct_source = direct_source;
    }

    public String getCustom_sid() {
        return custom_sid;
    }

    public void setCustom_sid(String custom_sid) {
        this.custom_sid = custom_sid;
    }

    /**
     * This getter has no get or is prefix and shares the field's name, so code that looks for
     * bean-style names will not find it.
     */
    public boolean is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }
}
