/*
 * Extends SimpleServerResponse with a list of ArchivedChatMessage objects; the setter stores the
 * caller's list and the getter returns that same list without copying.
 */
package com.belvevik.luul.model;

import java.util.List;

public class ArchivedMessagesServerResponse extends SimpleServerResponse {
    private List<ArchivedChatMessage> archivedChatMessageResponseData;

    public List<ArchivedChatMessage> getArchivedChatMessageResponseData() {
        return archivedChatMessageResponseData;
    }

    public void setArchivedChatMessageResponseData(List<ArchivedChatMessage> archivedChatMessageResponseData) {
        this.archivedChatMessageResponseData = archivedChatMessageResponseData;
    }
}
