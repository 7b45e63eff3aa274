/*
 * Plain holder for one chat message's display data: text or media links, the people involved, the
 * time, the kind (MsgTypeEnum) and the direction (MsgDirectionEnum). No constructor fills the
 * fields; they are set one by one, so unset objects read as null and unset ints as 0.
 */
package com.lorsalin.takingtaxi.model;

/**
 * One chat message as the chat lists show it.
 */
public class IMMessage {
    private String content;
    private MsgDirectionEnum direction;
    private MsgTypeEnum msgType;
    private String name;
    private String headUrl;
    private int resId;
    /**
     * time is a boxed Long, so an unset time is null, and unboxing it into a long throws.
     */
    private Long time;
    /**
     * userId and friendId are primitive ints, so an unset id reads as 0, not null.
     */
    private int userId;
    private int friendId;
    private String voiceUrl;
    private int voiceTime;
    private String imageUrl;
    private String sameWayNameInfo;
    private String startTime;
    /** the heading of an invite message */
    public String title;

    /**
     * Every field has accessors except title, which is public and read or written directly.
     */
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public MsgDirectionEnum getDirection() { return direction; }
    public void setDirection(MsgDirectionEnum direction) { this.direction = direction; }
    public MsgTypeEnum getMsgType() { return msgType; }
    public void setMsgType(MsgTypeEnum msgType) { this.msgType = msgType; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    public int getResId() { return resId; }
    public void setResId(int resId) { this.resId = resId; }
    public Long getTime() { return time; }
    public void setTime(Long time) { this.time = time; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getFriendId() { return friendId; }
    public void setFriendId(int friendId) { this.friendId = friendId; }
    public String getVoiceUrl() { return voiceUrl; }
    public void setVoiceUrl(String voiceUrl) { this.voiceUrl = voiceUrl; }
    public int getVoiceTime() { return voiceTime; }
    public void setVoiceTime(int voiceTime) { this.voiceTime = voiceTime; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getSameWayNameInfo() { return sameWayNameInfo; }
    public void setSameWayNameInfo(String sameWayNameInfo) { this.sameWayNameInfo = sameWayNameInfo; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
}
