/*
 * Assembles binary request packets for group commands, each identified by a command number, and
 * returns them as byte arrays. Every builder follows the same path: convert the string fields with
 * DataNarrow, add up the body size from the field widths, have a fresh AssemblyCmdUtil write the
 * header (command, sequence, body length), then append the fields in wire order and return
 * getBuf(). Most builders take their sequence number from the shared static counter
 * AssemblyIMSCmdImpl.wSeq and increment it first; U_CMD_65063 and the two U_CMD_65088/U_MCMD_65088
 * variants with a sequence parameter use the caller's number and leave the counter untouched. The
 * header length is computed separately from the appends, so any field added or removed must change
 * both.
 */
package com.nd.android.u.ims.utils.impl;

import com.nd.android.u.ims.helper.AssemblyCmdUtil;
import com.nd.android.u.ims.helper.DataNarrow;
import com.nd.android.u.ims.utils.AssemblyIMSGroupCmd;

import java.util.UUID;

public class AssemblyIMSGroupCmdImpl implements AssemblyIMSGroupCmd {
    /**
     * Lazily created single instance. It holds no state of its own; sequence numbers live in
     * AssemblyIMSCmdImpl.wSeq.
     */
    private static AssemblyIMSGroupCmdImpl _instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AssemblyIMSGroupCmdImpl getInstance() {
        if (null == _instance) {
            _instance = new AssemblyIMSGroupCmdImpl();
        }
        return _instance;
    }

    @Override
    public byte[] U_CMD_65062(String gid, int type, long targetuid, int approvalType, int approvalResult, String approvalMsg){
        // Incrementing before the header is written gives this packet the next number in the
        // shared sequence, so consecutive commands never reuse the previous value.
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        byte[] approvalMsgByte = DataNarrow.str2Tobyte(approvalMsg);

        // Field widths follow the append order below: gid bytes, 2 for type, 8 for targetuid, 2
        // for approvalType, 1 for approvalResult, then the message bytes. With a 10-byte gid and a
        // 6-byte message, the body is 10+2+8+2+1+6 = 29.
        int bodyLength = gidlen + 2 + 1 + 8 + 2 +approvalMsgByte.length;
        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The header is written first because it carries the body length; the setters after it
        // must append exactly bodyLength bytes for the packet to match.
        cmdutil.msgDataHead(65062, AssemblyIMSCmdImpl.wSeq, bodyLength);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setLong(targetuid);
        cmdutil.setShort(approvalType);
        cmdutil.setBtye(approvalResult);
        cmdutil.setString(approvalMsgByte);
        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65064(String gid, int type, int roles_count, int role, int frdcount, long uid) {
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;
        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The body is the gid plus four shorts (type, roles_count, role, frdcount) and one long
        // uid: gidlen + 8 + 8.
        cmdutil.msgDataHead(65064, AssemblyIMSCmdImpl.wSeq, gidlen + 2 + 2 + 2 + 2 + 8);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setShort(roles_count);
        cmdutil.setShort(role);
        cmdutil.setShort(frdcount);
        cmdutil.setLong(uid);
        return cmdutil.getBuf();
    }

    /**
     * Uses the caller's sequence number instead of the shared counter.
     */
    @Override
    public byte[] U_CMD_65063(String gid, int type, int count, long uid, int wSeq){
        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The caller supplies wSeq here, so a reply or retry can carry a specific sequence number,
        // and the shared counter is not advanced. Body: gid, two shorts, one long uid.
        cmdutil.msgDataHead(65063, wSeq, gidlen + 2 + 2 + 8);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setShort(count);
        cmdutil.setLong(uid);
        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65281(String gid, int type) {
        // Uses the header variant that takes a status code and passes 200; the body is still only
        // gid and type.
        return commonDatabyte(65281, 200, gid, type);
    }

    @Override
    public byte[] U_CMD_65025(String gid, int type) {
        // The command has no payload beyond gid and type, so the shared builder produces it.
        return commonDatabyte(65025, gid, type);
    }


    @Override
    public byte[] U_CMD_65026(String gid, int type) {
        return commonDatabyte(65026, gid, type);
    }

    /**
     * An offline message count of -1 sends the request without the count field.
     */
    @Override
    public byte[] U_CMD_65027(String gid, int type, int offline_msgs_count){
        // On the -1 path, commonDatabyte advances the sequence itself. The increment below
        // therefore runs only on the other path, and each call advances wSeq exactly once.
        if(-1 == offline_msgs_count){
            return commonDatabyte(65027, gid, type);
        }
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;
        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The body is gid plus two shorts (type and offline_msgs_count), hence gidlen + 2 + 2.
        cmdutil.msgDataHead(65027, AssemblyIMSCmdImpl.wSeq, gidlen + 2 + 2);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setShort(offline_msgs_count);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65028(String gid, int type, int status_type, String status_desc){
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;
        byte[] status_descbyte = DataNarrow.str2Tobyte(status_desc);
        int status_desclen = status_descbyte.length;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The 4 covers the two shorts type and status_type; the description bytes follow.
        cmdutil.msgDataHead(65028, AssemblyIMSCmdImpl.wSeq, gidlen + 4 + status_desclen);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setShort(status_type);
        cmdutil.setString(status_descbyte);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65029(String gid, int type) {
        return commonDatabyte(65029, gid, type);
    }

    @Override
    public byte[] U_CMD_65030(String gid, int type) {
        return commonDatabyte(65030, gid, type);
    }

    @Override
    public byte[] U_CMD_65031(String gid, int type) {
        return commonDatabyte(65031, gid, type);
    }

    @Override
    public byte[] U_CMD_65056(String gid, int type, String modify_str){
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;
        byte[] modify_strbyte = DataNarrow.str2Tobyte(modify_str);
        int modify_strlen = modify_strbyte.length;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The body is gid, a 2-byte type, and the modify string bytes with no further fields.
        cmdutil.msgDataHead(65056, AssemblyIMSCmdImpl.wSeq, gidlen + 2 + modify_strlen);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setString(modify_strbyte);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65057(String gid, int type) {
        return commonDatabyte(65057, gid, type);
    }

    @Override
    public byte[] U_CMD_65058(String gid, int type) {
        return commonDatabyte(65058, gid, type);
    }

    @Override
    public byte[] U_CMD_65061(String gid, int type, int count, long[] frd_uid, String inv_msg) {
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        byte[] inv_msgbyte = DataNarrow.str2Tobyte(inv_msg);
        int inv_msglen = inv_msgbyte.length;

        // Each friend uid takes 8 bytes, so 3 uids with a 10-byte gid and a 5-byte message give
        // 10+2+2+24+5 = 43.
        int bodylen = gidlen + 2 + 2 +count*8 + inv_msglen;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        cmdutil.msgDataHead(65061, AssemblyIMSCmdImpl.wSeq, bodylen);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);

        // The count written here also drives the loop, so frd_uid must hold at least count
        // entries; a shorter array throws ArrayIndexOutOfBoundsException midway through building.
        cmdutil.setShort(count);
        for (int i = 0; i<count; i++) {
            cmdutil.setLong(frd_uid[i]);
        }

        cmdutil.setString(inv_msgbyte);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65060(String gid, int type, String auth_msg){
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;
        byte[] auth_msgbyte = DataNarrow.str2Tobyte(auth_msg);
        int auth_msglen = auth_msgbyte.length;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The body is gid, a 2-byte type, then the auth message bytes.
        cmdutil.msgDataHead(65060, AssemblyIMSCmdImpl.wSeq, gidlen + 2 + auth_msglen);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setString(auth_msgbyte);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65088(String gid, int type, int msg_type, String msg_data){
        AssemblyIMSCmdImpl.wSeq++;
        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        byte[] msg_databyte = DataNarrow.str2Tobyte(msg_data);
        int msg_datalen = msg_databyte.length;


        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The 4 covers the two shorts type and msg_type ahead of the message data.
        cmdutil.msgDataHead(65088, AssemblyIMSCmdImpl.wSeq, gidlen + 4 + msg_datalen);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setShort(msg_type);
        cmdutil.setString(msg_databyte);

        return cmdutil.getBuf();
    }

    /**
     * File message; the file name sent is generated as a voice file name, not taken from the parameter.
     */
    @Override
    public byte[] U_CMD_65088(String gid, int type, int msg_type,  String filename, long filesize, String fkey, String fileowner, String file_info){
        AssemblyIMSCmdImpl.wSeq++;
        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;
        // Both filehash and length start out fixed; length then accumulates the converted sizes of
        // the six string fields.
        String filehash = "";
        int length = 0;

        // A new random UUID string becomes the transfer session id, so each call produces a
        // different id.
        String ftsessionid = UUID.randomUUID().toString();
        String s = "androidVoice"+System.currentTimeMillis()+".amr";
        byte[] byftsessionid =  DataNarrow.str2Tobyte(ftsessionid);
        byte[] byfilename = DataNarrow.str2Tobyte(s);
        byte[] byfilehash = DataNarrow.str2Tobyte(filehash);
        byte[] byfileowner = DataNarrow.str2Tobyte(fileowner);
        byte[] byfkey = DataNarrow.str2Tobyte(fkey);
        byte[] byfile_info = DataNarrow.str2Tobyte(file_info);
        // Only the variable-size string fields are summed here; the fixed-width fields are added
        // in the header call below.
        length += byftsessionid.length;
        length += byfilename.length;
        length += byfilehash.length;
        length += byfileowner.length;
        length += byfkey.length;
        length += byfile_info.length;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The fixed part is two shorts (type, msg_type) = 4, two single bytes = 2, and the 8-byte
        // filesize; length and gidlen add the variable fields.
        cmdutil.msgDataHead(65088, AssemblyIMSCmdImpl.wSeq, 2 * 2 + 2 + 8 + length + gidlen);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setShort(msg_type);
        cmdutil.setString(byftsessionid);
        // These two single bytes sit between the session id and the file name and account for the
        // 2 in the body length.
        cmdutil.setBtye(3);
        cmdutil.setBtye(0);
        cmdutil.setString(byfilename);
        cmdutil.setLong(filesize);
        cmdutil.setString(byfilehash);
        cmdutil.setString(byfileowner);
        cmdutil.setString(byfkey);
        cmdutil.setString(byfile_info);

        return cmdutil.getBuf();
    }


    @Override
    public byte[] U_CMD_65088(String gid, int type, int msg_type, int mywseq,  String msg_data){
        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        byte[] msg_databyte = DataNarrow.str2Tobyte(msg_data);
        int msg_datalen = msg_databyte.length;


        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The caller's mywseq is used instead of the shared counter. Otherwise this overload
        // produces the same layout as the first text variant.
        cmdutil.msgDataHead(65088, mywseq, gidlen + 4 + msg_datalen);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setShort(msg_type);
        cmdutil.setString(msg_databyte);

        return cmdutil.getBuf();
    }

    /**
     * Splits the message data into sections of at most 1950 bytes, one command per section,
     * each section prefixed with its length.
     */
    @Override
    public byte[][] U_MCMD_65088(String gid, int type, int msg_type, int mywseq, String msg_data){
        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;
        
        // This path converts with strTobyte rather than str2Tobyte and writes its own 2-byte
        // length ahead of each section below.
        byte[] msg_databyte = DataNarrow.strTobyte(msg_data);
        int msg_datalen = msg_databyte.length;
        
        // The count rounds up for lengths of 1950 or more, and any shorter length, including 0,
        // gives 1. For example, 4000 bytes gives 4000/1950 = 2 plus 1 for the remainder 100, so 3
        // commands; 3900 bytes gives exactly 2.
        int cmdcount = msg_datalen/1950>=1?(msg_datalen/1950)+(msg_datalen%1950==0?0:1):1;
        
        byte[][] asscmd = new byte[cmdcount][];
        
        for(int i=0; i<cmdcount; i++)
        {
            AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
            
            int sectionlen;
            // Only the last section can be short. With 4000 bytes the last section is 4000 % 1950
            // = 100 bytes. When the length is an exact multiple such as 3900, the remainder test
            // fails and the last section stays 1950. Empty data takes the first branch and yields
            // one 0-length section.
            if(((cmdcount-1)==i) && ((msg_datalen%1950)!=0 || msg_datalen==0)){
                sectionlen = msg_datalen%1950;
            }else{
                sectionlen = 1950;
            }
            // Two extra bytes hold the section length, which shortToBytes writes at offset 0.
            byte[] bysection = new byte[sectionlen+2];
            DataNarrow.shortToBytes(sectionlen, bysection, 0);
            // Section i starts at byte i*1950 of the data and is copied after the 2-byte length
            // prefix.
            System.arraycopy(msg_databyte, i*1950, bysection, 2, sectionlen);    
            // Every section carries the same mywseq. The body is gid, the two shorts, the 2-byte
            // prefix and the section bytes.
            cmdutil.msgDataHead(65088, mywseq, gidlen + 4 + 2 + sectionlen);

            cmdutil.setString(gidbyte);
            cmdutil.setShort(type);
            cmdutil.setShort(msg_type);
            cmdutil.setString(bysection);      
            // Each section becomes a complete, separately framed packet, in data order.
            asscmd[i] = cmdutil.getBuf();

        }
        
        return asscmd;
    }

    @Override
    public byte[] U_CMD_65089(String gid, int type, long msg_id){
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The body is gid, a 2-byte type and the 8-byte msg_id.
        cmdutil.msgDataHead(65089, AssemblyIMSCmdImpl.wSeq, gidlen + 2 + 8);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setLong(msg_id);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65090(String gid, int type, int msg_type, int msg_level, String msg_data){
        AssemblyIMSCmdImpl.wSeq++;
        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        byte[] msg_databyte = DataNarrow.str2Tobyte(msg_data);
        int msg_datalen = msg_databyte.length;


        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The 6 covers the three shorts type, msg_type and msg_level ahead of the data.
        cmdutil.msgDataHead(65090, AssemblyIMSCmdImpl.wSeq, gidlen + 6 + msg_datalen);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setShort(msg_type);
        cmdutil.setShort(msg_level);
        cmdutil.setString(msg_databyte);

        return cmdutil.getBuf();
    }


    @Override
    public byte[] U_CMD_65091(String gid, int type, long msg_id){
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        cmdutil.msgDataHead(65091, AssemblyIMSCmdImpl.wSeq, gidlen + 2 + 8);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setLong(msg_id);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65092(String gid, int type, int target_count, long[] target_uid,String msg_data) {
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        byte[] msg_databyte = DataNarrow.str2Tobyte(msg_data);
        int msg_datalen = msg_databyte.length;

        // Same layout as the invite list: a count short, then 8 bytes per target uid, then the
        // message.
        int bodylen = gidlen + 2 + 2 +target_count*8 + msg_datalen;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        cmdutil.msgDataHead(65092, AssemblyIMSCmdImpl.wSeq, bodylen);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);

        cmdutil.setShort(target_count);
        // target_uid must have at least target_count entries; the count short written above and
        // the number of longs appended here both come from target_count.
        for (int i = 0; i<target_count; i++) {
            cmdutil.setLong(target_uid[i]);
        }

        cmdutil.setString(msg_databyte);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65093(String gid, int type, long msg_id){
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        cmdutil.msgDataHead(65093, AssemblyIMSCmdImpl.wSeq, gidlen + 2 + 8);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setLong(msg_id);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65094(String gid, int type, int target_count, long[] target_uid,String msg_data) {
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        byte[] msg_databyte = DataNarrow.str2Tobyte(msg_data);
        int msg_datalen = msg_databyte.length;

        // The layout matches U_CMD_65092: gid, type, count, 8 bytes per uid, then the data.
        int bodylen = gidlen + 2 + 2 +target_count*8 + msg_datalen;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        cmdutil.msgDataHead(65094, AssemblyIMSCmdImpl.wSeq, bodylen);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);

        cmdutil.setShort(target_count);
        for (int i = 0; i<target_count; i++) {
            cmdutil.setLong(target_uid[i]);
        }

        cmdutil.setString(msg_databyte);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65095(String gid, int type, long msg_id){
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        cmdutil.msgDataHead(65095, AssemblyIMSCmdImpl.wSeq, gidlen + 2 + 8);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setLong(msg_id);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65096(String gid, int type, int notify_type, int notify_level, String notify_data){
        AssemblyIMSCmdImpl.wSeq++;
        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        byte[] notify_databyte = DataNarrow.str2Tobyte(notify_data);
        int notify_datalen = notify_databyte.length;


        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // The 6 covers the three shorts type, notify_type and notify_level.
        cmdutil.msgDataHead(65096, AssemblyIMSCmdImpl.wSeq, gidlen + 6 + notify_datalen);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setShort(notify_type);
        cmdutil.setShort(notify_level);
        cmdutil.setString(notify_databyte);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65097(String gid, int type, int target_count, long[] target_uid,String msg_data) {
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        byte[] msg_databyte = DataNarrow.str2Tobyte(msg_data);
        int msg_datalen = msg_databyte.length;

        // With 2 targets, a 10-byte gid and 4 bytes of data, the body is 10+2+2+16+4 = 34.
        int bodylen = gidlen + 2 + 2 +target_count*8 + msg_datalen;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        cmdutil.msgDataHead(65097, AssemblyIMSCmdImpl.wSeq, bodylen);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);

        cmdutil.setShort(target_count);
        for (int i = 0; i<target_count; i++) {
            cmdutil.setLong(target_uid[i]);
        }

        cmdutil.setString(msg_databyte);

        return cmdutil.getBuf();
    }

    @Override
    public byte[] U_CMD_65105(String gid, int type, long frd_uid, long frd_multptid, long ack_id) {
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        // Three longs (frd_uid, frd_multptid, ack_id) account for 8*3 after gid and type.
        cmdutil.msgDataHead(65105, AssemblyIMSCmdImpl.wSeq, gidlen + 2 + 8*3);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);
        cmdutil.setLong(frd_uid);
        cmdutil.setLong(frd_multptid);
        cmdutil.setLong(ack_id);

        return cmdutil.getBuf();
    }

    /**
     * Shared builder for commands whose body is only the gid and a 2-byte type. It advances the
     * shared sequence like the dedicated builders.
     */
    public byte[] commonDatabyte(int cmd, String gid, int type){
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        cmdutil.msgDataHead(cmd, AssemblyIMSCmdImpl.wSeq, gidlen + 2);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);

        return cmdutil.getBuf();
    }

    /**
     * Same body as the three-argument builder, but the header also carries the given status code
     * through the four-argument msgDataHead.
     */
    public byte[] commonDatabyte(int cmd, int wStatusCode, String gid, int type){
        AssemblyIMSCmdImpl.wSeq++;

        byte[] gidbyte = DataNarrow.str2Tobyte(gid);
        int gidlen = gidbyte.length;

        AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
        cmdutil.msgDataHead(cmd, wStatusCode, AssemblyIMSCmdImpl.wSeq, gidlen + 2);

        cmdutil.setString(gidbyte);
        cmdutil.setShort(type);

        return cmdutil.getBuf();
    }

}
