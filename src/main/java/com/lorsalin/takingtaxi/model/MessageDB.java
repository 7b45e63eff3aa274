/*
 * Entity of the local message table, one row per stored chat or notice message. The no-argument
 * constructor and the setters let callers fill a row field by field. The full constructor takes
 * every column in field order. Only id and time are boxed Long values and may be null.
 */
package com.lorsalin.takingtaxi.model;

/**
 * A locally stored private-chat or notice message (table MESSAGE_DB, see MessageDBDao).
 */
public class MessageDB {
    /**
     * Boxed, so it may be null.
     */
    private Long id;
    private int sendId;
    private int receiveId;
    /**
     * friendId is stored alongside sendId and receiveId; nothing here derives it from them.
     */
    private int friendId;
    private int messageType;
    private int readStatus;
    private int friendSamewayId;
    private String sameWayNameInfo;
    private int samewayId;
    private String content;
    /**
     * isRead is a boolean kept apart from the int readStatus, so setting one does not change the
     * other.
     */
    private boolean isRead;
    private String imageUrl;
    private String nickName;
    private String startTime;
    private int voiceTime;
    /**
     * A boxed Long: null when unset, and unboxing it then throws.
     */
    private Long time;

    public MessageDB() {
    }

    /**
     * Takes sixteen parameters in field order. Swapping two of the same type, e.g. sendId and
     * receiveId, still compiles but stores the wrong values.
     */
    public MessageDB(Long id, int sendId, int receiveId, int friendId, int messageType, int readStatus,
                     int friendSamewayId, String sameWayNameInfo, int samewayId, String content, boolean isRead,
                     String imageUrl, String nickName, String startTime, int voiceTime, Long time) {
        this.id = id;
        this.sendId = sendId;
        this.receiveId = receiveId;
        this.friendId = friendId;
        this.messageType = messageType;
        this.readStatus = readStatus;
        this.friendSamewayId = friendSamewayId;
        this.sameWayNameInfo = sameWayNameInfo;
        this.samewayId = samewayId;
        this.content = content;
        this.isRead = isRead;
        this.imageUrl = imageUrl;
        this.nickName = nickName;
        this.startTime = startTime;
        this.voiceTime = voiceTime;
        this.time = time;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getSendId() { return sendId; }
    public void setSendId(int sendId) { this.sendId = sendId; }
    public int getReceiveId() { return receiveId; }
    public void setReceiveId(int receiveId) { this.receiveId = receiveId; }
    public int getFriendId() { return friendId; }
    public void setFriendId(int friendId) { this.friendId = friendId; }
    public int getMessageType() { return messageType; }
    public void setMessageType(int messageType) { this.messageType = messageType; }
    public int getReadStatus() { return readStatus; }
    public void setReadStatus(int readStatus) { this.readStatus = readStatus; }
    public int getFriendSamewayId() { return friendSamewayId; }
    public void setFriendSamewayId(int friendSamewayId) { this.friendSamewayId = friendSamewayId; }
    public String getSameWayNameInfo() { return sameWayNameInfo; }
    public void setSameWayNameInfo(String sameWayNameInfo) { this.sameWayNameInfo = sameWayNameInfo; }
    public int getSamewayId() { return samewayId; }
    public void setSamewayId(int samewayId) { this.samewayId = samewayId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public boolean getIsRead() { return isRead; }
    public void setIsRead(boolean isRead) { this.isRead = isRead; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public int getVoiceTime() { return voiceTime; }
    public void setVoiceTime(int voiceTime) { this.voiceTime = voiceTime; }
    public Long getTime() { return time; }
    public void setTime(Long time) { this.time = time; }
}
