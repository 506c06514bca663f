/*
 * Holds one banner's settings as parsed from the server's banner data, and is Serializable so it
 * can travel inside a Layer in a broadcast. Layer files the banner by level id and picks among a
 * level's banners by weight. AMBaseBanner then loads the text either as HTML with the base URL or
 * as an address.
 */
package com.am.ammob.ads;

import java.io.Serializable;

/**
 * The int settings pick their Enums constant by ordinal.
 */
public class BaseBanner implements Serializable {

    private int bannerId;
    /**
     * Layer.addBanner reads this when the banner is added, so it must be set before then; changing
     * it later does not move the banner to another level.
     */
    private int levelId;
    /**
     * A relative share within the level: weights 1 and 3 give the second banner three picks in
     * four.
     */
    private double weight;
    private String name;
    private String company;
    private String text;
    /**
     * 0 means HTML and 1 means URL; any other value makes getTextType throw an
     * ArrayIndexOutOfBoundsException.
     */
    private int textType;
    private String baseUrl;
    private int loadType;
    private int clickLoadType;
    /**
     * 0 to 3 stand for SQUARE, CLOSE, SKIP and HIDE; the same out-of-range rule holds for this
     * value and for the position below.
     */
    private int crossButtonViewMode;
    private int crossButtonSize;
    private int crossButtonPosition;
    private int width;
    private int height;

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Enums.TextType getTextType() {
        return Enums.TextType.values()[textType];
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getClickLoadType() {
        return clickLoadType;
    }

    public void setClickLoadType(int clickLoadType) {
        this.clickLoadType = clickLoadType;
    }

    public Enums.CrossMode getCrossButtonViewMode() {
        return Enums.CrossMode.values()[crossButtonViewMode];
    }

    public void setCrossButtonViewMode(int crossButtonViewMode) {
        this.crossButtonViewMode = crossButtonViewMode;
    }

    public int getCrossButtonSize() {
        return crossButtonSize;
    }

    public void setCrossButtonSize(int crossButtonSize) {
        this.crossButtonSize = crossButtonSize;
    }

    public Enums.CrossPosition getCrossButtonPosition() {
        return Enums.CrossPosition.values()[crossButtonPosition];
    }

    public void setCrossButtonPosition(int crossButtonPosition) {
        this.crossButtonPosition = crossButtonPosition;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
