/*
 * Models one chat message, either one-to-one or group, holding its text, images, font format,
 * audio and attachment details, and values derived from fields inherited from BaseMessage (time,
 * type, groupType, groupKey, isGroupMsg, groupMsgType, data). Several getters compute a value on
 * first call and cache it in a field: getMsgDate, getGid, getClassid, getDescribeText,
 * getSystemMsgContent and getDuration. Later changes to the inherited fields are not seen once a
 * cache is filled. The groupKey pattern checks also write classid, classType and deptid as side
 * effects, so the order of calls affects the cached values.
 */
package com.nd.android.u.chat.message;

import android.net.Uri;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.audio.AudioFileNotFoundException;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.MD5Arithmetic;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.RegexUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息体
 */

public class ImsMessage extends BaseMessage implements Serializable  {
    private static final long serialVersionUID = 1L;
    public static final int USERMSGTYPE  = 0 ;
    public static final int GROUPMSGTYPE = 1 ;
    public static final String SPLITTITLE = "DB30DF15-01F5-4464-B701-3026D7A24581";
    /**
     * Starts as "" but clear() sets it to null, which is why getText guards against null.
     */
    private String text                   = "";
    private List<ImageMessage> imagemsgList;
    private FontFormat fmt;
    private  int msgclassify;
    
    private String describeText = null;
    private String fkey; //图片上传后返回的关键值    
    private long  msgid;//消息id;   
    /**
     * Zero means not yet resolved; getGid fills it from a numeric groupKey.
     */
    private long  gid;
    // 来电邀请，答复消息类型：0，语音通话，1：视频通话
     private              int messageType;
    // 用于标记是否为多端同步的消息，其余两个字段是使用转入消息处
    private int extraflag;//1表示是多端同步现在 
    private long    multptid; //扩展字段同步的消息使用  代办人。
    
    private String generateId ;
    
    /**
     * 含有音频的消息体备用字段
     */
    private String audioUrl;
    private String audioFileName = null;
    //记录附件消息的字段。
    private String FileName = null;
    private long FileSize = 0;
    /**
     * 发送音频消息使用：音频消息上传返回的检索地址
     */
    private String uploadUrl;
    private Contact contact;
    
    /**
     * 对应存在Contact的相关path属性；本地SD卡加密信息的路径（audio/photo）
     */
    private String filePath;
    
    /**
     * 消息内容是否为缩略图
     */
    private boolean thumbnail;
    
    /**
     * 消息内容本地路径uri
     */
    private Uri     uri;
    
    /**
     * Stays null until getMsgDate fills it.
     */
    private Date msgDate = null;
    
    private Date preDate;
    
    /**
     * Falls back to the msgDate field itself, not getMsgDate(), so this returns null if getMsgDate
     * has not yet run.
     */
    public Date getPreDate() {
        if ( preDate == null )
            preDate = msgDate;
        return preDate;
    }
    
    public void setPreDate(Date preDate) {
        this.preDate = preDate;
    }

    public ImsMessage() {
        text = "";
    }
    
    public ImsMessage(String text, List<ImageMessage> imgMsg, FontFormat fmt)
    {
        this.text = text;
        this.imagemsgList = imgMsg;
        setFmt(fmt);
        
    }
    
    /**
     * 群公告是否发送给群组内部全部用户
     */
    private boolean isSendMoreUser = false;
    /**
     * 群公告发送对象
     */
    private ArrayList<Long> receiveUserList;
    
    public boolean isSendMoreUser() {
        return isSendMoreUser;
    }
    public void setSendMoreUser(boolean isSendMoreUser) {
        this.isSendMoreUser = isSendMoreUser;
    }
    public ArrayList<Long> getReceiveUserList() {
        return receiveUserList;
    }
    public void setReceiveUserList(ArrayList<Long> receiveUserList) {
        this.receiveUserList = receiveUserList;
    }
    /**标记音频上传是否次数到峰值*/
    private boolean audioFault = false;
    public boolean isAudioFault() {
        return audioFault;
    }
    public void setUploadFault(boolean audioFault) {
        this.audioFault = audioFault;
    }
    public String getUploadUrl() {
        return uploadUrl;
    }
    public String getAudioUrl() {
        return audioUrl;
    }
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
    
    public String getAudioFileName() {
        return audioFileName;
    }
    public void setAudioFileName(String audioFileName) {
        this.audioFileName = audioFileName;
    }
    /**
     * 设置音频上传的url 备用
     * @param uploadUrl：文件贡云上传返回的url
     */
    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
    /**
     * The inherited time is in seconds and is multiplied by 1000L to get milliseconds, e.g. 1
     * becomes 1000 ms. With time 0 the current moment is used and cached, so the date stays fixed
     * from the first call on.
     */
    public Date getMsgDate()

    {
        if (this.msgDate != null)
        {
            return this.msgDate;
        } else if(this.msgDate == null && getTime() != 0 )
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(getTime() * 1000L);
            this.msgDate = calendar.getTime();
        }else
        {
            this.msgDate = Calendar.getInstance().getTime();
        }
        return this.msgDate;
    }

    public ImsMessage(String text, List<ImageMessage> imgMsg, FontFormat fmt,String fkey)
    {
        this(text, imgMsg, fmt);
        this.fkey = fkey;
       
    }

    public String getFkey() {
        return fkey;
    }
    
    public void setFkey(String fkey) {
        this.fkey = fkey;
    }
    
    public List<ImageMessage> getImagemsgList() {
        return imagemsgList;
    }
    public void setImagemsgList(List<ImageMessage> imagemsgList) {
        this.imagemsgList = imagemsgList;
    }    

    
    /**
     * Strips a trailing "\r\n" only when its first occurrence is at the very end: "hi\r\n" gives
     * "hi", but "a\r\nb\r\n" finds index 1, not 4, and is returned unchanged.
     */
    public String getText() {
        if (text == null) {
            return "";
        }
        if (text.contains("\r\n")) {
            int index = text.indexOf("\r\n");
            if (index == text.length() - 2) {
                return text.substring(0, text.length() - 2);
            }
        }

        return text;
    }
    public void setText(String text)
    {
        this.text = text;
    }
    public void setFmt(FontFormat fmt)
    {
        this.fmt = fmt;
    }
    public int getMsgclassify() {
        return msgclassify;
    }

    public void setMsgclassify(int msgclassify) {
        this.msgclassify = msgclassify;
    }
    
    
    public FontFormat getFmt()
    {
        return fmt;
    }
    /**
     * 消息体的解析体
     */
    public void analyMessage()
    {
     
        AnalyMessageHelper.getInstance().analyReceiveMessage(this);
    }
    /**
     * Empties the image list in place instead of dropping it, so any other holder of the same list
     * sees it empty too.
     */
    public void clear()
    {
        text = null;
        if (imagemsgList != null) {
            imagemsgList.clear();
        }
    }
    
    /**
     * A null text is appended as the word "null". The format part comes from the static
     * FontFormat.getString(), not from this message's fmt field.
     */
    public  String toString()
    {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(text);
        strbuf.append(imgMsgToStr());
        strbuf.append(FontFormat.getString());
        
        return  strbuf.toString();
    }
 
    public void addImgMsg(ImageMessage imgmsg)
    {
        if (imagemsgList == null) {
            imagemsgList = new ArrayList<ImageMessage>();
        }
        imagemsgList.add(imgmsg);
    }
   
    
    /**
     * Compares the addressing, time, group and class fields plus appid and code. getGid and
     * getClassid may fill their caches during the comparison. The argument's getCode() must be
     * non-null, or equals throws.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof ImsMessage) {
            ImsMessage imsMsg = (ImsMessage) obj;
            if (imsMsg.getToUid() == this.getToUid() && imsMsg.getFromUid() == this.getFromUid() 
                    && imsMsg.getTime() == this.getTime() && imsMsg.getGid() == this.getGid()
                    && imsMsg.getClassid() == this.getClassid() && imsMsg.getClassType() == this.getClassType()
                    && imsMsg.getIsGroupMsg() == this.getIsGroupMsg()
                    && imsMsg.getAppid() == this.getAppid()
                    && imsMsg.getCode().equals(this.getCode())) {
                isEqual = true;
            }
        }
        return isEqual;
    }
    /**
     * Wraps the image strings in "&<img>" and "<img>&" and skips null entries. An empty list still
     * gives "&<img><img>&"; only a null list gives "".
     */
    public String imgMsgToStr()
    {
        if (imagemsgList != null) {
            StringBuffer strbuf = new StringBuffer();
            strbuf.append("&<img>");
            Iterator<ImageMessage> iter = imagemsgList.iterator();
            while (iter.hasNext()) {
                ImageMessage imgmsg = iter.next();
                if (imgmsg != null) {
                    strbuf.append(imgmsg.toString());
                }
            }
            strbuf.append("<img>&");
            return strbuf.toString();
        } else {
            return "";
        }
       
    }
    
    /**
     * On first call the message is parsed and the notification text is cached. Whitespace-only
     * text is returned as "", but it stays cached, so the helper is not called again.
     */
    public  String getDescribeText() {
        if (describeText == null) {
            AnalyMessageHelper.getInstance().analyReceiveMessage(this);
            describeText = AnalyMessageHelper.getInstance().getNotifyMsgContent(this);
        }
        if (describeText != null && !"".equals(describeText.trim())) {
            return describeText;
        } else {
            return "";
        }
       
    }
    
    /**
     * 当前消息所属对话者的用户id
     * @return 好友的ID
     */
    public long getFriendId() {
        // Type 100 and discussion-group messages always resolve to the sender. Otherwise the peer
        // is whichever side is not the logged-in user ChatConfiguration.mUid.
        if ( type == 100 )
            return getFromUid();
        else {
            if ( groupType == ChatGroup.getDiscussionGroupType() )
                return getFromUid();
            else {
                if ( getFromUid() == ChatConfiguration.mUid )
                    return getToUid();
                else
                    return getFromUid();
            }
        }
    }
    
    public long getGid() {
        // A groupKey of "12345" gives 12345, which is cached. A non-numeric key returns 0 without
        // caching, so it is checked again on each call.
        if ( gid != 0 )
            return gid;
        else {
            if ( RegexUtils.isNumeric(groupKey) ) {
                gid = Long.parseLong(groupKey); 
                return gid;
            } else {
                return 0;
            }
        }
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
    
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String path) {
        this.filePath = path;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }
    
    public Uri getUri() {
        return uri;
    }
    
    public void setUri(Uri uri) {
        this.uri = uri;
    }
    
    /**聊天集团下班级编号*/
    
    private int deptid =-1;
    /**
     * -1 means not yet derived from groupKey; getClassid fills it.
     */
    private int classid = -1;
    /**班级聊天类型 0：无，1：教室群体私聊，2：老师家长交流，3：教师家长班级班务交流 */
    private int classType = 0;
    
    public int getClassid() {
        // A null or empty groupKey sets classid to 0, but the groupType branch below still runs.
        // For groupType 10 neither pattern matches an empty key, so 0 is returned. For a type-10
        // key matching neither pattern, classid stays -1, is returned as -1 and is derived again
        // next time. A NumberFormatException is caught the same way, leaving classid unchanged.
        if(this.classid != -1) {
            return this.classid;
        } else {
            if(groupKey == null || "".equals(groupKey))
                classid = 0;//非班级class为0
            try {
                if(groupType == 10) {
                    
                    //群名格式：xx-c-xx-s 或 xx-mt-xx-c-xx-s
                    if (compileClassGroupType(groupKey)) {
                        // Class group, e.g. "5-c-7-s": "-c" is at index 1, so classid becomes 5.
                        // compileClassGroupType has already reset classType to 0.
                        int pos = groupKey.indexOf("-c");
                        if(pos != -1) {
                            String classIdStr = groupKey.substring(0, pos);
                            classid = Integer.valueOf(classIdStr);
                        }                       
                    } else if (compileClassSubGroupType(groupKey)) {
                        // Subgroup, e.g. "2-mt-8-c-5-s": "-mt-" is at 1, so classType becomes 2.
                        // "-c-" is at 6, so pos + 4 = 5 < 6 and classid becomes the "8" between
                        // them.
                        int pos = groupKey.indexOf("-mt-");
                        if (pos != -1) {
                            classType = Integer.valueOf(groupKey.substring(0, pos));
                        }  
                        int pos2 = groupKey.indexOf("-c-");                       
                        if (pos != -1 && pos2 != -1) {
                            if (pos + 4 < pos2) {
                                classid = Integer.valueOf(groupKey.substring(pos + 4, pos2));
                            }
                        }   
                    }
                } else {
                    classid = 0; //非班级class为0
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            return classid;           
        }
    }
    
    /**
     * 判断消息是部门聊天(即xx-d-xx-u格式) 
     * @param groupKey
     * @return
     */
    public boolean compileDepartGroupType(String groupKey) {
        boolean isDepartType = false;
        // The pattern is anchored only at the start and matched with find(), so a key like
        // "2-d-2-u-more" also counts. A match sets classid and classType to 0, which marks classid
        // as resolved for getClassid.
        if(!TextHelper.isEmpty(groupKey)) {
            //群名格式：xx-d-xx-u
            Pattern pattern = Pattern.compile("^\\d+-d-\\d+-u");// 正则表达式(班级部门，形如2-d-2-u格式)           
            Matcher macher = pattern.matcher(groupKey);
            if(macher.find()) {
                isDepartType = true;
                this.classid = 0; //classid临时初始值
                this.classType = 0;//默认部门聊天classType值为0
            }
        }
        
        return isDepartType;
    }
    
    /**
     * 判断消息是班级群聊天(即xx-c-xx-s格式) 
     * @param groupKey
     * @return
     */
    public boolean compileClassGroupType(String groupKey) {
        boolean isClassType = false;
        // A match such as "3-c-9-s" also resets classType and deptid to 0, overwriting any earlier
        // values.
        if(!TextHelper.isEmpty(groupKey)) {
            //群名格式：xx-c-xx-s
            Pattern pattern = Pattern.compile("^\\d+-c-\\d+-s");// 正则表达式(班级，形如2-c-2-s格式)           
            Matcher macher = pattern.matcher(groupKey);
            if(macher.find()) {
                isClassType = true;
                this.classType = 0; //classType临时默认值
                this.deptid = 0;
            }
        }
        return isClassType;
    }
    
    
    /**
     * 判断消息是群分组聊天(即xx-mt-xx-c-xx-s格式)
     * 
     * @param groupKey
     * 
     * @return
     */
    public boolean compileClassSubGroupType(String groupKey) {
        boolean isSubGroup = false;
        // The leading digit is limited to 1–3, the same range as the classType values, since
        // getClassid reads classType from that digit.
        if (!TextHelper.isEmpty(groupKey)) {
            // 群名格式：xx-mt-xx-c-xx-s
            Pattern pattern = Pattern.compile("^[1-3]-mt-\\d+-c-\\d+-s");// 正则表达式(班级，形如2-mt-2-c-2-s格式)           
            Matcher macher = pattern.matcher(groupKey);
            if (macher.find()) {
                isSubGroup = true;
                this.deptid = 0;
            }
        }
        return isSubGroup;
    }
    
    public int getClassType() {
        // Runs getClassid only for the -1 marker; otherwise it returns whatever classType holds,
        // which may be its initial 0.
        if(classType == -1) {
            getClassid();
        }
        return classType;
    }
    private String sysMsgContent = null;
    public long getMultptid() {
        return multptid;
    }
    public void setMultptid(long multptid) {
        this.multptid = multptid;
    }
    public String getFileName() {
        return FileName;
    }
    public long getFileSize() {
        return FileSize;
    }
    public void setFileName(String fileName) {
        this.FileName =fileName;
    }
    public void setFileSize(long fileSize) {
        this.FileSize =fileSize;
    }
    /**
     * 获得系统通知类消息内容
     * @return
     */
    public String getSystemMsgContent() {
        // Built once and cached. For one-to-one messages it starts with getUserComment for the
        // peer from getFriendId, then appends a string resource for types 1, 3 and 65; other types
        // get only the comment. This needs IMSGlobalVariable's context to be set. For group
        // messages every groupMsgType, listed or not, appends the raw data.
        if (sysMsgContent != null) {
            return sysMsgContent;
        } else {
            StringBuffer content = new StringBuffer();
            if (isGroupMsg == 0) {
                content.append(ObtainDetailProxy.getInstance().getUserComment(getFriendId()));
                switch (type) {
                case 1:
                    content.append(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.pass_to_add_friend));
                    break;
                case 3:
                    content.append(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.rejected_to_add_friend));
                    break;
                case 65:
                    content.append(IMSGlobalVariable.getInstance().getmContext().getResources().getString(R.string.request_to_add_you_as_a_friend));
                    break;
                default:
                    break;
                }
            } else {
                switch (groupMsgType) {
                case 10002:
                case 10003:
                case 10004:
                case 10005:
                case 10006:
                case 10007:
                case 10008:
                case 10009:
                    content.append(data);
                    break;
                default:
                    content.append(data);
                    break;
                }
            }
            sysMsgContent = content.toString();
            return sysMsgContent;
        }
    }
    
    /**
     * 获得消息类型
     * @return
     */
    
    public int getMessageType() {
        return messageType;
    }
    
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
    
    public String getGenerateId() { 
        return generateId;
    }
    
    public void setGenerateId(String generateId) {
        this.generateId = generateId;
    }
    
    public boolean isSystemMsg() {
        // One-to-one messages count as system messages only for types 65, 1, 3 and 4. Type 4 gets
        // no resource text in getSystemMsgContent. Group messages count as system for every
        // groupMsgType except 0, 20480 and 20481.
        if (isGroupMsg == 0) {
            if (type == 65
                    || type == 1
                    || type == 3
                    || type == 4) {
                return true;
            }
            return false;
        } else {
            if ( groupMsgType == 0 ||
                    groupMsgType == 20480 ||                 
                    groupMsgType == 20481 ) {
                return false;
            }
            return true;
        }
    }
    
    /**
     *  初始化音频消息文件名（已包含路径）
     */
    private void initAudioFileName () {
        // With extraflag 0 the path is built under FileHelper's "Audio" directory as
        // "androidVoice" + MD5 of data + ".amr". Otherwise data itself is taken as the path. An
        // IOException stores "", so the name is never built again and getDuration returns 0.
        if (audioFileName == null) {
            try {
                if (getExtraflag() == 0) {
                    File path = FileHelper.getBasePath("Audio");
                    String filesuffix = "androidVoice" + MD5Arithmetic.getMd5(getData());
                    String filename = filesuffix + ".amr";
                    File voiceFile = new File(path,filename);
                    audioFileName = voiceFile.getPath();
                } else {
                    audioFileName = getData();
                }
            } catch (IOException e) {
                e.printStackTrace();
                audioFileName = "";
            }
        }
    }
    /**音频时长*/
    private int duration = -1;
    private int durationMsel = 0;
    /**
     * Returns seconds rounded half up: 1499 ms gives (1499 + 500) / 1000 = 1, and 1500 ms gives 2.
     * After a missing file stores -2, later calls skip the check and return (−2 + 500) / 1000 = 0
     * without throwing. An empty file name returns 0 without caching.
     */
    public int getDuration() throws AudioFileNotFoundException {
        if (duration == -1) {
            try {
                initAudioFileName();
                if (audioFileName == null || "".equals(audioFileName)) {
                    return 0;
                }
                File file = new File(audioFileName);
                // Throwing here sets duration to -2 first, so only the first call for a deleted
                // file reports the exception.
                if (file == null || !file.exists()) {
                    duration = -2;//某些情况下音频消息的文件在保存过一次后被删除
                    throw new AudioFileNotFoundException();
                }
                duration = MediaPlayerUtils.getAudioDuration(audioFileName);
                // MediaPlayerUtils reporting -1 leaves duration at -1, so the next call measures
                // again.
                if (duration == -1) {
                    throw new AudioFileNotFoundException();
                }
                durationMsel = duration + 500;
            } catch (IOException e) {
                // An IOException leaves duration at -1, so this call returns (−1 + 500) / 1000 = 0
                // and the next call retries.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
                throw new AudioFileNotFoundException();
            }
            
        }
        return (duration + 500)/1000;
    }   
    
    /**
     * Stays 0 until getDuration has measured the file, then holds the milliseconds plus 500.
     */
    public int getDurationMsel() {
        return durationMsel;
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
}
