/*
 * Holds five text fields of a movie, rating and release date included. Director can be set but has
 * no getter, so it cannot be read back from here.
 */
package com.calrenor.gold.genhosting.models;

import java.io.Serializable;

/**
 * Details of one movie from get_vod_info's "info" object.
 */
public class MovieModel implements Serializable {
    private String director;
    private String releasedate;
    private String cast;
    private String plot;
    /**
     * The rating is text; parse it before sorting or comparing numbers.
     */
    private String rating;

    public void setDirector(String director) {
        this.director = director;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public void setReleasedate(String releasedate) {
        this.releasedate = releasedate;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
