/*
 * Holds one group chat message as plain fields with getters and setters, with no logic besides the
 * seconds conversion in setCreatedAt(long). The group is named by gid together with grouptype, the
 * sender by uidFrom, and file messages carry filename and filesize; nothing here validates the
 * fields or links them to each other.
 */
package com.nd.android.u.chat.bean;

public class ChatGroupRecord {

    private long msgid;

    private String gid;

    private String message;

    private String msgseq;

    private String filename;

    private int grouptype;

    private long uidFrom;

    private int type;

    /**
     * Stored in whole seconds, and both setCreatedAt overloads write this field.
     */
    private int createdAt;

    private int id;

    private int ifRead;

    private int extraflag;

    private long uid;

    private long filesize;

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int time) {
        createdAt = time;
    }

    public void setCreatedAt(long time) {
        // Divides milliseconds by 1000 before the int cast, so 1500000000123 becomes 1500000000;
        // the fraction is dropped, and a seconds value above Integer.MAX_VALUE wraps when cast.
        createdAt = (int) (time / 1000);
    }

    public long getUidFrom() {
        return uidFrom;
    }

    public void setUidFrom(long uidFrom) {
        this.uidFrom = uidFrom;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getIfRead() {
        return ifRead;
    }

    public void setIfRead(int ifRead) {
        this.ifRead = ifRead;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGrouptype() {
        return grouptype;
    }

    /**
     * The setter is spelled setGroupType while the getter is getGrouptype, so callers must use the
     * two names exactly as written.
     */
    public void setGroupType(int grouptype) {
        this.grouptype = grouptype;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getMsgseq() {
        return msgseq;
    }

    public void setMsgseq(String msgseq) {
        this.msgseq = msgseq;
    }

    public int getExtraflag() {
        return extraflag;
    }

    public void setExtraflag(int extraflag) {
        this.extraflag = extraflag;
    }

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

}
