/*
 * Carries one locally stored chat message between a sender uidFrom and a receiver uidTo,
 * optionally within a group given by gid and groupType, along with file details and approval
 * fields. It is Serializable, so it can be passed whole through Java serialization, and apart from
 * setCreatedAt(long) every method only reads or writes a single field.
 */
package com.nd.android.u.chat.bean;

import java.io.Serializable;

/*
 * 本地聊天记录数据。
 */
public class ChatRecord implements Serializable {

    /**
     * Pinned explicitly so Java serialization does not derive a version from the shape of the
     * class; serialized data keeps matching for as long as this value stays the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Static, so it is not part of the serialized state; getTag exposes it.
     */
    private static final String tag = "ChatRecord";

    private String gid;

    private long uidFrom;

    private long uidTo;

    private String message;

    private int type;

    /**
     * Holds seconds, not milliseconds: setCreatedAt(int) stores its argument unchanged, while
     * setCreatedAt(long) converts.
     */
    private int createdAt;

    private int id;

    private int ifRead;

    private int groupType;

    private long msgid;

    private String msgseq;

    private String filename;

    private long filesize;

    private int extraflag;

    private long uid;

    private int approvalType;

    private int approvalResult;

    /**
     * This is the only capitalized field, so setApprovalStr assigns it without "this." because the
     * parameter name differs in case.
     */
    private String ApprovalStr;

    public int getApprovalType() {
        return approvalType;
    }

    public int getApprovalResult() {
        return approvalResult;
    }

    public String getApprovalStr() {
        return ApprovalStr;
    }

    public void setApprovalType(int approvalType) {
        this.approvalType = approvalType;
    }

    public void setApprovalResult(int approvalResult) {
        this.approvalResult = approvalResult;
    }

    public void setApprovalStr(String approvalStr) {
        ApprovalStr = approvalStr;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int type) {
        groupType = type;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String Gid) {
        gid = Gid;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int time) {
        createdAt = time;
    }

    public void setCreatedAt(long time) {
        // Takes milliseconds and keeps whole seconds, for example 1500000000999 stores 1500000000;
        // the remainder is dropped, and the int cast wraps beyond Integer.MAX_VALUE seconds.
        createdAt = (int) (time / 1000);
    }

    public long getUidFrom() {
        return uidFrom;
    }

    public void setUidFrom(long uidFrom) {
        this.uidFrom = uidFrom;
    }

    public long getUidTo() {
        return uidTo;
    }

    public void setUidTo(long uidTo) {
        this.uidTo = uidTo;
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

    public static String getTag() {
        return tag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsgseq() {
        return msgseq;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setMsgseq(String msgseq) {
        this.msgseq = msgseq;
    }

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public int getExtraflag() {
        return extraflag;
    }

    public void setExtraflag(int extraflag) {
        this.extraflag = extraflag;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

}
