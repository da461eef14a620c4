package com.belvevik.luul.data.model;

import java.io.InputStream;

/**
 * A photo ready to go out through an XMPP file transfer: its bytes, file name, size and the
 * description "chatName:::chatProfileImageUrl".
 */
public class TransferFileWrapper {

    private InputStream fileStream;
    private String fileName;
    private long fileSize;
    private String fileDescription;

    public InputStream getFileStream() {
        return fileStream;
    }

    public void setFileStream(InputStream fileStream) {
        this.fileStream = fileStream;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileDescription() {
        return fileDescription;
    }

    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }
}
