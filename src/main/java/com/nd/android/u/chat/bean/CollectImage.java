/*
 * Stores one collected emoticon image entry, made of its row _id, an image fileName, the owning
 * uid and an isadd flag, each reached only through its own getter and setter.
 */
package com.nd.android.u.chat.bean;

/*
 * 表情收藏保存数据
 */
public class CollectImage {

    private int _id;

    private String fileName;

    private boolean isadd;

    private long uid;

    public boolean IsAdd() {
        return isadd;
    }

    public void setIsAdd(boolean add) {
        isadd = add;
    }

    public int get_id() {
        return _id;
    }

    public long getUid() {
        return uid;
    }

    public String getFileName() {
        return fileName;
    }

    public void set_id(int id) {
        _id = id;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setFileName(String name) {
        fileName = name;
    }

}
