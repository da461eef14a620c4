package com.belvevik.luul.model;

import java.util.Date;

/**
 * A one-to-one chat message kept by the server (user/load_chat_history), read with Gson by field
 * name: who sent it to whom, the sender's first name, the text, when it was sent, and the photo
 * URL for a photo message.
 */
public class ArchivedChatMessage {

    private Integer senderId;
    private Integer receiverId;
    private String senderName;
    private String body;
    private Date sentDate;
    private String photoUrl;

    public Integer getSenderId() {
        return senderId;
    }

    public Integer getReceiverId() {
        return receiverId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getBody() {
        return body;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
