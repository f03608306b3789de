package com.calrenor.gold.genhosting.models;

import java.util.List;

/** A channel with its full guide, handed from the catch-up list to the catch-up player. */
public class FullEpgModel {
    private String name;
    private String stream_id;
    private List<EventModel> models;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public List<EventModel> getModels() {
        return models;
    }

    public void setModels(List<EventModel> models) {
        this.models = models;
    }
}
