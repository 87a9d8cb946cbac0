/*
 * Carries one promotion as LoganSquare maps it from JSON, with a no-argument constructor for the
 * parser and a full constructor for building one in code. Every field is a string, start_date and
 * end_date included, so no date parsing or range checking happens here and anything that formats
 * or compares the period must do it itself.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A promotion card: small icon, big image, title, description and its period as text.
 */
@JsonObject
public class Promo {
    @JsonField(name = "id")
    private String id;

    @JsonField(name = "description")
    private String description;

    @JsonField(name = "title")
    private String title;

    @JsonField(name = "icon")
    private String icon;

    /**
     * img is the big image and icon the small one; both are kept exactly as received, with no
     * check on their content.
     */
    @JsonField(name = "img")
    private String img;

    /**
     * Raw text from start_date; nothing here compares it with end_date or with the current time.
     */
    @JsonField(name = "start_date")
    private String startDate;

    @JsonField(name = "end_date")
    private String endDate;

    public Promo() {
    }

    /**
     * Arguments run id, description, title, icon, img, start, end, with description before title,
     * so check positions when calling.
     */
    public Promo(String id, String description, String title, String icon, String img, String startDate, String endDate) {
        this.id = id;
        this.description = description;
        this.title = title;
        this.icon = icon;
        this.img = img;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
