/*
 * Holds a file box's total capacity and used space in bytes as two long fields, each set on its
 * own; nothing here checks the used space against the capacity.
 */
package com.nd.teamfile.sdk.type;

/**
 * 文件框的容量与已用空间(字节)
 */
public class ServerCapacity {
    private long capacity;
    private long usedSize;

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public long getUsedSize() {
        return usedSize;
    }

    public void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
    }
}
