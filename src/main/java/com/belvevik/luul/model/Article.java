package com.belvevik.luul.model;

import java.util.Date;

/**
 * A news article (business/get_articles), read with Gson by field name. articleDate is display
 * text such as "Mon, 5 May 2014 at 10:30"; auther (sic) is the site name.
 */
public class Article {

    private String title;
    private String summary;
    private String imageUrl;
    private String articleDate;
    private Date publishedDate;
    private String auther;
    private String fullSummaryUrl;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getArticleDate() {
        return articleDate;
    }

    public Date getPublishedDate() {
        return publishedDate;
    }

    public String getAuther() {
        return auther;
    }

    public String getFullSummaryUrl() {
        return fullSummaryUrl;
    }
}
