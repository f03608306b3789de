/*
 * Groups one category's channel list with a category label and a display name; only the channel
 * list can be replaced after construction.
 */
package com.calrenor.gold.genhosting.models;

import java.util.List;

public class FullModel {
    private String category;
    private List<ChannelModel> channels;
    private String name;

    public FullModel(String category, List<ChannelModel> channels, String name) {
        this.category = category;
        // The list is kept as given, not copied, so later changes made through the caller's
        // reference show here.
        this.channels = channels;
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public List<ChannelModel> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelModel> channels) {
        this.channels = channels;
    }

    public String getName() {
        return name;
    }
}
