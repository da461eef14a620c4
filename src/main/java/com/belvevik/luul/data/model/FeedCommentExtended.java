package com.belvevik.luul.data.model;

import java.util.Date;

/**
 * A comment on a home feed item (user/get_comments), with the commenter's name and photo; read
 * with Gson by field name. CommonUtils.getContentValuesFromFeedCommentExtended turns it into a
 * CommentContent.CommentMessage row.
 */
public class FeedCommentExtended {

    private Integer id;
    private String comment;
    private Date feedDate;
    private int commenterId;
    private Integer homeFeedType;
    private Integer homeFeedId;
    private String commenterProfilePhotoUrl;
    private String commenterName;

    public Integer getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public Date getFeedDate() {
        return feedDate;
    }

    public int getCommenterId() {
        return commenterId;
    }

    public Integer getHomeFeedType() {
        return homeFeedType;
    }

    public Integer getHomeFeedId() {
        return homeFeedId;
    }

    public String getCommenterProfilePhotoUrl() {
        return commenterProfilePhotoUrl;
    }

    public String getCommenterName() {
        return commenterName;
    }
}
