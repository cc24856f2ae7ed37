/*
 * Renders one chat message row as a LinearLayout that inflates a two-sided layout once and then,
 * on each initDetailEntity call, shows either the local user's or the peer's side. That side is
 * filled as voice, file, or text with inline images. Binding stores the entity and position in
 * fields that the voice click listeners, image callbacks and toggleAnim read later, so
 * initDetailEntity must run before any of them fire. Voice rows size their bubble from the message
 * duration and sync their animation with the global AudioPlayer. Image parts go through the shared
 * profile image cache, whose asynchronous refresh updates whichever view mImage last pointed to,
 * and retry taps hand messages to the upload or download managers before sending a notify
 * broadcast.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.audio.AudioDownloadManager;
import com.nd.android.u.chat.audio.AudioFileNotFoundException;
import com.nd.android.u.chat.audio.AudioPlayer;
import com.nd.android.u.chat.audio.AudioUploadManager;
import com.nd.android.u.chat.audio.FileDownloadManager;
import com.nd.android.u.chat.com.ImageCom;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.event.UserFaceImgOnClickListeren;
import com.nd.android.u.chat.image.ImageCache;
import com.nd.android.u.chat.image.ProfileImageCacheCallback;
import com.nd.android.u.chat.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.ImageMessage;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.ui.ReadImageActivity;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.MD5Arithmetic;
import com.nd.android.u.chat.utils.NetWorkUtils;
import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.TimeUtils;
import com.nd.android.u.chat.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * A row view whose child views all come from list_say_item; fields starting with he and my hold
 * the peer's and the local user's halves, and each bind makes exactly one half visible.
 */
public class MessageView extends LinearLayout {
    private final int TITLE_COLOR = Color.rgb(4, 73, 190); // 接受时候下载的信息的字样颜色
    private final int RECEIVE_PROMPT_COLOR = Color.rgb(236, 247, 212); // 接收成功的提示信息颜色
    private LinearLayout heTextLayout;
    private LinearLayout heTextContent;
    private LinearLayout myTextLayout;
    private LinearLayout myTextContent;
    private TextView timeText;
    private ImageView myface;
    private ImageView heface;
    private TextView heUserNameText;
    private TextView myUserNameText;
    private UserFaceImgOnClickListeren frienddetailonClick;
    private LinearLayout heTalkLayout;
    private LinearLayout myTalkLayout;
    private AnimImageView heTalkAnim;
    private AnimImageView myTalkAnim;
    private TextView heDurationText;
    private TextView myDurationText;
    private ImageView myAudioStatusImg;
    private ImageView heAudioStatusImg;
    private ProgressBar progressbar;
    private ImageView myTextfailed;
    /**
     * Entity bound by the last initDetailEntity call with show type 0 to 3; the click listeners
     * and the cache callback read it when they fire, not when they were created, so a rebind
     * points them at the new message.
     */
    private DetailEntity mEntity;
    /**
     * Row position given to initDetailEntity and handed back through onTalkFinish.
     */
    private int mPosition = 0;
    private Context mContext;
    /**
     * Only used by MyMsgOnClickListener, which skips sending when it is null.
     */
    private Handler handler;
    public static final int MESSAGE_MODULE_CHAT = 2;
    public static final int MESSAGE_MODULE_CONVERSATION = 1;
    /**
     * MESSAGE_MODULE_CHAT or MESSAGE_MODULE_CONVERSATION as passed by the caller; addImgView
     * attaches retry listeners to failed uploads only when this equals
     * MESSAGE_MODULE_CONVERSATION.
     */
    private int module;
    private onToggledListener mToggledListener;
    private static final String TAG = "MessageView";
    
    /**
     * Base width in pixels of a voice bubble: the talk-layout setup methods add up to 180 to it
     * from the duration, and use it alone when the audio or its duration cannot be read.
     */
    private final int MINWIDTH = 100;
    
    
    /**
     * Thresholds for displayFile's size text; a size exactly equal to MB is not greater than it,
     * so 1048576 bytes shows as 1024.00KB.
     */
    private static final int KB = 1024;
    private static final int MB = 1048576;
    /**
     * Image view and state text targeted by display and mImageCacheCallback; addImgView reassigns
     * them for each image it builds, and LoadImageOnClickListener points them back at the tapped
     * image.
     */
    private ImageView mImage;
    private TextView mImageStateText;
    /**
     * URL of the latest display request; the cache callback ignores refreshes for any other URL.
     */
    private String mUrl ;
    /**
     * Receives taps on a voice bubble of a voice message, with the bound row position and the
     * entity's whoSay value.
     */
    public interface onToggledListener {
        void onTalkFinish(int position, int whoSay);
    };

    /**
     * Inflates and wires the child views immediately; no entity is bound until initDetailEntity
     * runs, and the talk-layout listeners read mEntity, so they must not fire before that.
     */
    public MessageView(Context context, Handler handler, int module) {
        super(context);
        mContext = context;
        this.handler = handler;
        this.module = module;
        getView();
    }

    /**
     * Inflates the row layout straight into this view, caches the child views, and shares one
     * UserFaceImgOnClickListeren between both avatars, so showUserFace only updates its id. It
     * also installs the talk-layout click listeners.
     */
    private void getView() {
        int layoutId = getSayItemLayoutId();
        LayoutInflater.from(mContext).inflate(layoutId, this,  true);
        heTextLayout = (LinearLayout) findViewById(R.id.messagedetail_row_layout_he);
        heTextContent = (LinearLayout) findViewById(R.id.messagedetail_row_text_he);
        myTextLayout = (LinearLayout) findViewById(R.id.messagedetail_row_layout_me);
        myTextContent = (LinearLayout) findViewById(R.id.messagedetail_row_text_me);
        myTextfailed = (ImageView) findViewById(R.id.msg_state_failed_img);
        timeText = (TextView) findViewById(R.id.messagedetail_time_tv);
        myface = (ImageView) findViewById(R.id.messagedetail_row_face_me);
        heface = (ImageView) findViewById(R.id.messagedetail_row_face_he);

        frienddetailonClick = new UserFaceImgOnClickListeren(mContext);
        myface.setOnClickListener(frienddetailonClick);
        heface.setOnClickListener(frienddetailonClick);
        heUserNameText = (TextView) findViewById(R.id.messagedetail_heusername_tv);
        myUserNameText = (TextView) findViewById(R.id.messagedetail_myusername_tv);

        heTalkLayout = (LinearLayout) findViewById(R.id.chatting_from_anim_area);
        myTalkLayout = (LinearLayout) findViewById(R.id.chatting_to_anim_area);
        heTalkAnim = (AnimImageView) findViewById(R.id.chatting_from_voice_loading);
        myTalkAnim = (AnimImageView) findViewById(R.id.chatting_to_voice_loading);
        heDurationText = (TextView) findViewById(R.id.chatting_from_voice_duration);
        myDurationText = (TextView) findViewById(R.id.chatting_to_voice_duration);
        myAudioStatusImg = (ImageView) findViewById(R.id.chatting_to_voice_unupload);
        heAudioStatusImg = (ImageView) findViewById(R.id.chatting_to_voice_undownload);
        progressbar = (ProgressBar) findViewById(R.id.chatting_to_voice_progressbar);
        // Both animations start with an empty file name before any message is bound; the voice
        // setup methods later set a real path or null.
        heTalkAnim.setFileName("");
        myTalkAnim.setFileName("");
        // A tap toggles the local animation and, for voice messages only, reports the tap to
        // mToggledListener; toggleAnim() reaches this code through performClick.
        myTalkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myTalkAnim.toggleAnim();
                // 20480: 语音消息
                if (mEntity.getMsg().getType() == 20480
                        && mToggledListener != null)
                    mToggledListener.onTalkFinish(mPosition,
                            mEntity.getWhoSay());
            }
        });

        // Same behaviour as the local listener, for the peer's voice bubble.
        heTalkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                heTalkAnim.toggleAnim();
                if (mEntity.getMsg().getType() == 20480
                        && mToggledListener != null)
                    mToggledListener.onTalkFinish(mPosition,
                            mEntity.getWhoSay());
            }
        });

    }

    /**
     * Picks the side by visibility: if the local talk layout is GONE the peer bubble is clicked,
     * otherwise the local one, so the click listener does both the toggling and the listener
     * notification.
     */
    public void toggleAnim() {
        Log.d("debug", "messageview toggleAnim");
        if (myTalkLayout.getVisibility() == View.GONE) {
            heTalkLayout.performClick();
        } else {
            myTalkLayout.performClick();
        }
    }

    /**
     * Toggles only the animation, without notifying mToggledListener; whoSay 0 selects the peer
     * side and any other value the local side.
     */
    public void toggleAnim(int whoSay) {
        if (whoSay == 0) {
            heTalkAnim.toggleAnim();
        } else {
            myTalkAnim.toggleAnim();
        }
        Log.d("debug", mEntity.getMsg().getAudioFileName() + ","
                + mEntity.getMsg().getText());
    }

    public DetailEntity getEntity() {
        return mEntity;
    }

    public void setOnToggledListener(onToggledListener finishListener) {
        mToggledListener = finishListener;
    }

    /**
     * Show types 0 to 3 are all rendered the same way; any other show type returns without
     * touching the views or mEntity, so the previous content stays on screen.
     */
    public void initDetailEntity(DetailEntity entity, int showFace, boolean showTime, int position) {
        switch (entity.getShowType()) {
        case 0:
        case 1:
        case 2:
        case 3:
            initDetailEntityByFriend(entity, showFace, showTime,position);
            break;
        default:
            break;
        }
    }
    
    /**
     * Order matters: entity and position are stored first because every helper below reads
     * mEntity, then time, avatar, failure marker, text sizes, the side-specific content and
     * finally the name labels.
     */
    private void initDetailEntityByFriend(DetailEntity entity, int showFace, boolean showTime, int position) {
        mEntity = entity;
        mPosition = position;

        //显示时间
        showTimeText(showFace,showTime);

        //显示头像，并为其加上设置点击事件
        showUserFace(entity,showFace);

        // A message counts as failed when its state is false or its generated id is still in the
        // global list of unacknowledged messages. In the second case the entity's state is also
        // set to false, so later binds keep showing it as failed even after the id leaves that
        // list.
        if (!entity.isMsgState()
                || ChatGlobalVariable.getInstance().getNoAckMsgList()
                        .contains(entity.getGenerateId())) {
            entity.setMsgState(false);
            myTextfailed.setVisibility(View.VISIBLE);
        } else {
            myTextfailed.setVisibility(View.GONE);
        }
        // Sizes are reapplied from the global setting on every bind, so a changed chat text size
        // takes effect as soon as rows are rebound.
        timeText.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());
        heUserNameText.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());;
        myUserNameText.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());;
        heDurationText.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());;
        myDurationText.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());;
        // Hidden on every bind; only setHeTalkLayout shows it again, while a download of the
        // peer's voice is running.
        progressbar.setVisibility(View.GONE);
        // whoSay 1 means the local user sent the message; every other value is treated as the
        // peer.
        if (entity.getWhoSay() == 1) {
            showMyViewByMsgType();
        } else {
            showHeViewByMsgType();
        }
        setUserName(showFace);
    }
   
    /**
     * 根据MsgType显示自己消息内容
     */
    private void showMyViewByMsgType(){
        // Type 20481 is rendered by displayFile, and any type other than it and 20480 is parsed as
        // text with inline images; the pressed or normal background follows mEntity.isDown.
        int type = mEntity.getMsg().getType();
        switch (type) {
        case 20480:
            myTextLayout.setVisibility(View.VISIBLE);
            myDurationText.setVisibility(View.VISIBLE);
            heTextLayout.setVisibility(View.GONE);
            myTextContent.setVisibility(View.GONE);
            myTalkLayout.setVisibility(View.VISIBLE);
            myTalkAnim.setMyTalk(true);

            // Runs after the visibilities are set because it may show myAudioStatusImg again and
            // overwrite the duration text.
            setMyTalkLayout();
            break;
        case 20481:{
            myTextLayout.setVisibility(View.VISIBLE);
            myDurationText.setVisibility(View.GONE);
            heTextLayout.setVisibility(View.GONE);
            myTextContent.setVisibility(View.VISIBLE);
            myTalkLayout.setVisibility(View.GONE);
            if (mEntity.isDown) {
                myTextContent.setBackgroundResource(R.drawable.chatto_bg_pressed);
            } else {
                myTextContent.setBackgroundResource(R.drawable.chatto_bg_normal);
            }
            myAudioStatusImg.setVisibility(View.GONE);
            // The file branch hides the status icon, which an earlier voice bind of this view may
            // have left visible.
            displayFile(myTextContent);
            break;
        }
        default:
            myTextLayout.setVisibility(View.VISIBLE);
            myDurationText.setVisibility(View.GONE);
            heTextLayout.setVisibility(View.GONE);
            myTextContent.setVisibility(View.VISIBLE);
            myTalkLayout.setVisibility(View.GONE);
            if (mEntity.isDown) {
                myTextContent.setBackgroundResource(R.drawable.chatto_bg_pressed);
            } else {
                myTextContent.setBackgroundResource(R.drawable.chatto_bg_normal);
            }
            // 0 marks the content as the local user's, which addImgView uses to choose send-side
            // failure texts.
            displayContent(myTextContent,0);
            myAudioStatusImg.setVisibility(View.GONE);
            break;
        }
    }
    
    /**
     * 根据MsgType显示对方的消息内容
     */
    private void showHeViewByMsgType(){
        // Mirrors the local version for received messages; text content is passed isHeSay 1 so
        // image prompts use the receive-side texts and colour.
        int type = mEntity.getMsg().getType();
        switch (type) {
        case 20480:
            myTextLayout.setVisibility(View.GONE);
            heTextLayout.setVisibility(View.VISIBLE);
            heDurationText.setVisibility(View.VISIBLE);
            heTextContent.setVisibility(View.GONE);
            heTalkLayout.setVisibility(View.VISIBLE);
            heTalkAnim.setMyTalk(false);
            
            // Shown first; setHeTalkLayout hides it again when the audio file is present or still
            // downloading.
            heAudioStatusImg.setVisibility(View.VISIBLE);
            setHeTalkLayout();
            break;
            
        case 20481:{
            myTextLayout.setVisibility(View.GONE);
            heTextLayout.setVisibility(View.VISIBLE);
            heTextContent.setVisibility(View.VISIBLE);
            heTalkLayout.setVisibility(View.GONE);
            heDurationText.setVisibility(View.GONE);
            heAudioStatusImg.setVisibility(View.GONE);
            if (mEntity.isDown) {
                heTextContent.setBackgroundResource(R.drawable.chatfrom_bg_pressed);
            } else {
                heTextContent.setBackgroundResource(R.drawable.chatfrom_bg_normal);
            }
            displayFile(heTextContent);

            break;
        }
        default:
            myTextLayout.setVisibility(View.GONE);
            heTextLayout.setVisibility(View.VISIBLE);
            heTextContent.setVisibility(View.VISIBLE);
            heTalkLayout.setVisibility(View.GONE);
            heDurationText.setVisibility(View.GONE);
            heAudioStatusImg.setVisibility(View.GONE);
            if (mEntity.isDown) {
                heTextContent.setBackgroundResource(R.drawable.chatfrom_bg_pressed);
            } else {
                heTextContent.setBackgroundResource(R.drawable.chatfrom_bg_normal);
            }
            displayContent(heTextContent,1);
            break;
        }
    }
    
    /**
     * 处理文件消息
     */
    private void displayFile(LinearLayout subLayout) {
        // Rebuilds the content as one styled line describing the file. Group messages always get
        // the group text. Single-chat ones report, in this priority, downloading, failed, already
        // on disk, or available with their size.
        if (subLayout != null) {
            subLayout.removeAllViews();
            ImsMessage ims = mEntity.getMsg();
            String name = ims.getFileName();
            long fileSize = ims.getFileSize();
            DecimalFormat df = new DecimalFormat("0.00");
            String sizeStr;
            // Example: 1572864 bytes is above MB, giving 1.5 and the text 1.50MB; 2048 bytes gives
            // 2.00KB.
            if (fileSize > MB) {
                float size = fileSize / (float) MB;
                sizeStr = String.valueOf(df.format(size)) + "MB";
            } else {
                float size = fileSize / (float) KB;
                sizeStr = String.valueOf(df.format(size)) + "KB";
            }
            String info;
            if (ims.getIsGroupMsg() == 0) {// 单聊的文件消息
                if (mEntity.isDownloading) {
                    info = mContext.getString(R.string.chat_receiveing_file,
                            name);
                } else if (mEntity.isDownloadFail) {
                    info = mContext.getString(R.string.chat_receive_file_fail,
                            name);
                } else {
                    try {
                        // An IOException while resolving the local path shows the path-failure
                        // text instead of the size.
                        File file = FileDownloadManager.getOfflineFile(name, ims.getData());
                        if (file != null && file.exists()) {
                            info = mContext.getString(
                                    R.string.chat_receive_file_finish, name);
                        } else {
                            info = mContext.getString(R.string.chat_receive_file,
                                    name, sizeStr);
                        }
                    } catch (IOException e) {
                        info = mContext.getString(R.string.chat_receive_file_fail_path,name);
                    }
                }
            } else {// 群聊的文件消息
                info = mContext.getString(R.string.chat_receive_file_group, 
                        name);
            }
            // getSpan highlights the file name inside the chosen text, so each of these strings is
            // expected to contain the name.
            CharSequence cs = getSpan(info, name);
            addSpanTextView(subLayout, cs);
        }
    }
    
    /**
     * 为文件名加上下划线且颜色为blue
     * 
     * @param src
     * @param toSpan
     * @return
     */
    private SpannableString getSpan(String src, String toSpan) {
        // Colours and underlines the first occurrence of toSpan, then enlarges everything from the
        // first newline to the end; a newline at index 0 is not enlarged because the check
        // requires start > 0.
        int start = src.indexOf(toSpan);
        int end = start + toSpan.length(); 
        int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        SpannableString ss = new SpannableString(src);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
                flags);
        ss.setSpan(new UnderlineSpan(), start, end, flags);
        start = src.indexOf('\n') ;
        if (start > 0) { // 部分字符显示放大
            end = src.length() ;
            // Example: a chat text size of 16 gives (int) 19.2 = 19, applied in dip because the
            // span's second argument is true.
            int size = (int) (1.2 * ChatGlobalVariable.getInstance().getChatTextSize());
            ss.setSpan(new AbsoluteSizeSpan(size, true), start, 
                    end, flags);
        }
        return ss ;
    }
    
    /**
     * 根据自己语音消息的长度调整背景
     */
    private void setMyTalkLayout() {
        // Width grows by 10 per unit of duration, capped at 180 before the base is added. Duration
        // 5 gives 50 + 100 = 150; duration 30 gives 300, capped to 180, for 280. If getDuration
        // throws, the bubble shrinks to MINWIDTH, the animation loses its file, the status icon
        // becomes a re-upload button, and the method returns early.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) myTalkLayout
                .getLayoutParams(); // 取控件myTalkLayout当前的布局参数
        try {
            if (linearParams != null) {// 设置长度的范围
                int width = mEntity.getMsg().getDuration() * 10;
                if (width > 180) {
                    width = 180;
                } 
                width += MINWIDTH;
                linearParams.width = width;
                myTalkLayout.setLayoutParams(linearParams);
            }
        } catch (AudioFileNotFoundException e) {
            myDurationText.setText("");
            myAudioStatusImg.setVisibility(View.VISIBLE);
            if (linearParams != null) {
                linearParams.width = MINWIDTH;
                myTalkLayout.setLayoutParams(linearParams);
            }
            myTalkAnim.setFileName(null);
            myAudioStatusImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (SdCardUtils.isSdCardExist()) {
                        // The message data is copied into its audio URL before the whole message
                        // goes to the upload manager; the broadcast then tells receivers to
                        // refresh.
                        mEntity.getMsg().setAudioUrl(
                                mEntity.getMsg().getData());
                        AudioUploadManager.getInstance().doUploadAudio(
                                mEntity.getMsg());
                        SendBroadcastMsg.getInstance().sendNotifyMsg();
                    } else {
                        ToastUtils
                                .display(mContext, R.string.no_sdcard_for_talking);
                    }
                }
            });
            return;
        }
        // Starts the animation only when the global player's file equals this message's non-empty
        // file name; when nothing is loaded in the player the animation state is left as it is.
        String playFileName = AudioPlayer.getInstance().getFileName();
        String filename = mEntity.getMsg().getAudioFileName();
        if (playFileName != null) {
            if (!playFileName.equals(filename) || "".equals(filename)) {
                myTalkAnim.stop();
            } else {
                myTalkAnim.start();
            }
        }
        // With no stored file name, one is derived and written back to the message: normally the
        // Audio base dir plus androidVoice, the MD5 of the data and .amr, but for extraflag 400
        // the data itself is the path. An IOException leaves the name empty.
        if (TextUtils.isEmpty(filename)) {
            try {
                if (mEntity.getMsg().getExtraflag() != 400) {
                    File path = FileHelper.getBasePath("Audio");
                    String name = "androidVoice"
                            + MD5Arithmetic.getMd5(mEntity.getMsg().getData())
                            + ".amr"; // 声音文件名
                    File file = new File(path, name);
                    mEntity.getMsg().setAudioFileName(file.getPath());
                    filename = file.getPath();
                } else {
                    mEntity.getMsg().setAudioFileName(mEntity.getMsg().getData());
                    filename = mEntity.getMsg().getData();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The status icon shows only when the audio is marked faulty and the download manager is
        // not continuing a download for this data.
        if (mEntity.getMsg().isAudioFault()
                && !AudioDownloadManager.getInstance().isContinue(
                        mEntity.getMsg().getData())) {
            myAudioStatusImg.setVisibility(View.VISIBLE);
        } else {
            myAudioStatusImg.setVisibility(View.GONE);
        }
        myTalkAnim.setFileName(filename);
        // getDuration is read again here; if it throws now, the status icon becomes a download
        // button rather than the re-upload button used above.
        try {
            // A zero duration shows no text; otherwise a duration of 7 becomes the text 7 followed
            // by a double quote.
            if (mEntity.getMsg().getDuration() != 0) {
                myDurationText.setText(mEntity.getMsg().getDuration() + "\"");
            } else {
                myDurationText.setText("");
            }
        } catch (AudioFileNotFoundException e) {
            Log.d("debug", "AudioFileNotFoundException");
            myDurationText.setText("");
            myTalkAnim.setFileName(null);
            myAudioStatusImg.setVisibility(View.VISIBLE);
            myAudioStatusImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SdCardUtils.isSdCardExist()) {
                        mEntity.getMsg().setAudioUrl(
                                mEntity.getMsg().getData());
                        AudioDownloadManager.getInstance().doDownloadAudio(
                                mEntity.getMsg());
                        SendBroadcastMsg.getInstance().sendNotifyMsg();
                    } else {
                        ToastUtils
                                .display(mContext, R.string.no_sdcard_for_talking);
                    }
                }
            });
        }
    }

    /**
     * 根据别人语音的长度调整背景
     */
    private void setHeTalkLayout() {
        // Chooses one of three states from the local file. If the MD5-named file exists, the
        // bubble is sized, its duration shown and its animation synced with the player. If a
        // download for this data is continuing, a progress bar replaces the status icon. Otherwise
        // the bubble drops to MINWIDTH and the status icon starts a download when tapped.
        File file = null;
        try {
            // Received audio is looked up at the same MD5-derived path as sent audio, so a
            // downloaded file is found again on later binds.
            File path = FileHelper.getBasePath("Audio");
            String name = "androidVoice"
                    + MD5Arithmetic.getMd5(mEntity.getMsg().getData()) + ".amr"; // 声音文件名
            file = new File(path, name);
            if (file != null && file.exists()) {// 如果文件存在则从本地获取
                mEntity.getMsg().setAudioFileName(file.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set before the branches so the animation uses the stored name; the failure branches
        // below replace it with null.
        heTalkAnim.setFileName(mEntity.getMsg().getAudioFileName());
        if (file != null && file.exists()) {
            heAudioStatusImg.setVisibility(View.GONE);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) heTalkLayout
                    .getLayoutParams(); // 取控件heTalkLayout当前的布局参数
            try {
                if (linearParams != null) {// 设置长度的范围
                    // Same sizing rule as the local side: duration times 10, capped at 180, plus
                    // MINWIDTH.
                    int width = mEntity.getMsg().getDuration() * 10;
                    if (width > 180) {
                        width = 180;
                    } 
                    width += MINWIDTH;
                    linearParams.width = width;
                    heTalkLayout.setLayoutParams(linearParams);
                }
            } catch (AudioFileNotFoundException e) {
                e.printStackTrace();
                // If the duration cannot be read, the bubble falls back to MINWIDTH and the status
                // icon requests a download of the message; the method returns before the player
                // sync.
                heTalkAnim.setFileName(null);
                heDurationText.setText("");
                heAudioStatusImg.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) heTalkLayout
                        .getLayoutParams(); // 取控件heTalkLayout当前的布局参数
                if (p != null) {
                    p.width = MINWIDTH;
                    heTalkLayout.setLayoutParams(p);
                }
                heAudioStatusImg
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (SdCardUtils.isSdCardExist()) {
                                    AudioDownloadManager.getInstance()
                                            .doDownloadAudio(mEntity.getMsg());
                                    SendBroadcastMsg.getInstance()
                                            .sendNotifyMsg();
                                } else {
                                    ToastUtils
                                            .display(mContext, R.string.no_sdcard_for_talking);
                                }
                            }
                        });
                return;
            }

            try {
                if (mEntity.getMsg().getDuration() != 0) {
                    heDurationText.setText(mEntity.getMsg().getDuration() + "\"");
                } else {
                    heDurationText.setText("");
                }
            } catch (AudioFileNotFoundException e) {
                // A duration failure after sizing succeeded is handled like the sizing failure,
                // but the audio URL is set from the data before the download request.
                heDurationText.setText("");
                heAudioStatusImg.setVisibility(View.VISIBLE);
                heTalkAnim.setFileName(null);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) heTalkLayout
                        .getLayoutParams(); // 取控件heTalkLayout当前的布局参数
                if (p != null) {
                    p.width = MINWIDTH;
                    heTalkLayout.setLayoutParams(p);
                }
                heAudioStatusImg
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SdCardUtils.isSdCardExist()) {
                                    mEntity.getMsg().setAudioUrl(
                                            mEntity.getMsg().getData());
                                    AudioDownloadManager.getInstance()
                                            .doDownloadAudio(mEntity.getMsg());
                                    SendBroadcastMsg.getInstance()
                                            .sendNotifyMsg();
                                } else {
                                    ToastUtils
                                            .display(mContext, R.string.no_sdcard_for_talking);
                                }
                            }
                        });
                return;
            }
            // Same player sync as the local side, but without the empty-name check.
            if (AudioPlayer.getInstance().getFileName() != null) {
                if (!AudioPlayer.getInstance().getFileName()
                        .equals(mEntity.getMsg().getAudioFileName())) {
                    heTalkAnim.stop();
                } else {
                    heTalkAnim.start();
                }
            }
            if (mEntity.getMsg().getAudioFileName() == null
                    || "".equals(mEntity.getMsg().getAudioFileName())) {
                if (file != null && file.exists()) {// 如果文件存在则从本地获取
                    mEntity.getMsg().setAudioFileName(file.getPath());
                }
            }
        } else if (AudioDownloadManager.getInstance().isContinue(
                mEntity.getMsg().getData())) {
            // A download is already running: the status icon is hidden and the duration cleared
            // while the progress bar shows.
            heAudioStatusImg.setVisibility(View.GONE);
            heDurationText.setText("");
            progressbar.setVisibility(View.VISIBLE);
        } else {
            // No local file and no running download: tapping the icon sets the audio URL from the
            // data and asks the download manager for the audio, or shows a toast without an SD
            // card.
            heAudioStatusImg.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) heTalkLayout
                    .getLayoutParams(); // 取控件heTalkLayout当前的布局参数
            if (p != null) {
                p.width = MINWIDTH;
                heTalkLayout.setLayoutParams(p);
            }
            heTalkAnim.setFileName(null);
            heAudioStatusImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SdCardUtils.isSdCardExist()) {
                        mEntity.getMsg().setAudioUrl(mEntity.getMsg().getData());
                        AudioDownloadManager.getInstance().doDownloadAudio(
                                mEntity.getMsg());
                        SendBroadcastMsg.getInstance().sendNotifyMsg();
                    } else {
                        ToastUtils.display(mContext, R.string.no_sdcard_for_talking);
                    }
                }
            });
            heTalkAnim.stop();
        }
    }
    
    
    /**
     * 显示时间
     * @param showFace
     * @param showTime
     */
    private void showTimeText(int showFace,boolean showTime){
        // The time label is optional only in FACE_HIDE mode, where showTime decides; in every
        // other mode it is always shown.
        if (showFace == FACE_HIDE) {
            if (showTime) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(TimeUtils.parseDate(mEntity.getDate(),
                        1));
            } else {
                timeText.setVisibility(View.GONE);
            }
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(TimeUtils.parseDate(mEntity.getDate(),
                    1));
        }
    }
    
    /**
     * 显示头像，并为其加上设置点击事件
     * @param entity
     * @param showFace
     */
    private void showUserFace(DetailEntity entity, int showFace){
        // Loads the avatar by user id and points the shared avatar listener at a person: the
        // configured local uid for own messages, otherwise the message's from uid, while the peer
        // image itself is loaded by its friend id.
        if (entity.getWhoSay() == 1) {
            myface.setVisibility(View.VISIBLE);
            heface.setVisibility(View.GONE);
            SimpleChatHeadImageLoader.displayByUser(myface, ChatConfiguration.mUid);
            frienddetailonClick.setFid(ChatConfiguration.mUid);
        } else {
            myface.setVisibility(View.GONE);
            heface.setVisibility(View.VISIBLE);
            SimpleChatHeadImageLoader.displayByUser(heface, entity.getMsg()
                    .getFriendId());
            frienddetailonClick.setFid(entity.getMsg().getFromUid());
        }
    }
    
    /**
     * Name labels appear only with FACE_SHOW; the local name comes from ChatConfiguration and the
     * peer's from the user comment ObtainDetailProxy holds for the friend id.
     */
    public void setUserName(int showFace) {
        if (showFace == FACE_SHOW) {
            if (mEntity.getWhoSay() == 1) {
                myUserNameText.setVisibility(View.VISIBLE);
                heUserNameText.setVisibility(View.GONE);
                myUserNameText.setText(ChatConfiguration.mUserName);
            } else {// 朋友

                myUserNameText.setVisibility(View.GONE);
                heUserNameText.setVisibility(View.VISIBLE);
                // 将去除html格式的名字添加到textview
                heUserNameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance()
                        .getUserComment(mEntity.getMsg().getFriendId())));
            }
        } else {
            heUserNameText.setVisibility(View.GONE);
            myUserNameText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Values of the showFace argument; any value other than FACE_SHOW hides the name labels, and
     * any value other than FACE_HIDE forces the time to show.
     */
    final public static int FACE_HIDE = 0;
    final public static int FACE_SHOW = 1;
    /**
     * 解析并显示文本内容
     * @param layout 显示的容器
     * @param isHeSay 1 为对方发出的消息，0 为自己的
     */
    public void displayContent(LinearLayout layout,int isHeSay) {
    	// Image entries carry positions into the original text. Type 257 splices smiley markup
    	// into the text, and countIndex adds up the inserted length so later positions shift onto
    	// the expanded text. Types 256, 258 and 259 cut the text from start up to the shifted
    	// position into a TextView, then add an image block, and other types are ignored.
    	try {
	    	if (layout != null) 
	    		layout.removeAllViews();
	    	int countIndex = 0; //计数
	    	int start = 0;
	    	ImsMessage ims = mEntity.getMsg();
	    	String text = ims.getText();
	    	// One trailing newline is dropped so the last text view does not end with an empty
	    	// line.
	    	if (text != null && text.length() != 0 && text.lastIndexOf("\n") == text.length()-1 )
	    		text = text.substring(0, text.length()-1);
	    	List<ImageMessage> imgMsglist = ims.getImagemsgList();
	    	if (imgMsglist != null && imgMsglist.size() != 0) {
		    	for (ImageMessage imageMessage : imgMsglist) {
		    		switch(imageMessage.getType()){
		    			case 256:
		    			case 258:
		    			case 259:{
		    				// Preceding text is emitted only when the text is not blank and not
		    				// just the U+FFFC placeholder.
		    				if (text != null && !"".equals(text.trim()) && !"\uFFFC".equals(text)) {
			    				String strtemp ;
			    				if (imageMessage.getPosition()+countIndex < text.length() && start < imageMessage.getPosition()+countIndex) {
			    					strtemp = text.substring(start, imageMessage.getPosition()+countIndex);
			    					start = countIndex + imageMessage.getPosition();
			    					addTextView(layout, strtemp);	    					
			    				} else {
			    					strtemp = text.substring(start, imageMessage.getPosition()+countIndex);
			    					start = countIndex + imageMessage.getPosition();
			    					addTextView(layout, strtemp);	 
			    				}
		    				}
		    				LinearLayout subLayout = new LinearLayout(mContext);
		    				layout.addView(subLayout);
		    				addImgView(layout,subLayout,imageMessage,isHeSay);
		    				break;
		    			}
		    			case 257:{
		    				// Example: text abcdef with a smiley at position 2 becomes ab, the
		    				// markup, then cdef, and countIndex grows by the markup length, so an
		    				// image at original position 4 is cut at 4 plus that length.
		    				String smilyStr = Smileyhelper.HEAD 
		   	    					+ imageMessage.getImgurl() + Smileyhelper.TAIL ;
		    				if (text != null && !text.equals("")) {
			    				// Inside the text the markup is spliced in, and exactly at the end
			    				// it is appended; beyond the end the text stays unchanged though
			    				// countIndex still advances. With no text the markup becomes the
			    				// whole text.
			    				if (imageMessage.getPosition()+countIndex < text.length()) {		    				
			    					text = text.substring(0, imageMessage.getPosition()+countIndex) + smilyStr
			    							+ text.substring(imageMessage.getPosition()+countIndex) ;
			    				} else if (imageMessage.getPosition()+countIndex == text.length()) {
			    					text = text.substring(0, imageMessage.getPosition()+countIndex) + smilyStr ;
			    				} 
		    				} else {
		    					text = smilyStr ;
		    				}	
		    				countIndex += smilyStr.length() ;
		    				break;
		    			}
		    		}
		    	}
	    	}
			// Whatever follows the last image is emitted after U+FFFC placeholders are removed; if
			// only whitespace is left, nothing is added.
			if (start != text.length()) {
				// replace the "\uFFFC"
				text = text.substring(start).replace("\uFFFC", "");
				if (text == null || "".equals(text.trim()) || "\uFFFC".equals(text)) {
					return;
				} 
				addTextView(layout, text);
			}  
		} catch (RuntimeException e) {
			e.printStackTrace() ;
		}
    }
    
    /**
     * Each text segment gets its own inflated TextView; Smileyhelper turns smiley markup into
     * spans, and link movement is enabled only when the string is recognised as HTML so its links
     * can be tapped.
     */
    public void addTextView(LinearLayout layout,String str){
    	int layoutId = getChatTextLayoutId();
    	View view = LayoutInflater.from(mContext).inflate(layoutId, null);
    	TextView textView = (TextView) view;
        textView.setTextColor(Color.BLACK);
        textView.setMinHeight(30);
        textView.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());
        textView.setText(Smileyhelper.getInstance().getSpannableString(str));
        if (Smileyhelper.getInstance().isHtml(str)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setFocusable(true);
        layout.addView(textView);
    }
    
    /**
     * 添加有格式的文本
     * @param layout
     * @param str
     */
    public void addSpanTextView(LinearLayout layout, CharSequence str) {
    	// Same styling as addTextView, but shows an already-styled sequence as is, without smiley
    	// parsing or link handling.
    	int layoutId = getChatTextLayoutId();
    	View view = LayoutInflater.from(mContext).inflate(layoutId, null);
    	TextView textView = (TextView) view;
        textView.setTextColor(Color.BLACK);
        textView.setMinHeight(30);
        textView.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());
        textView.setFocusable(true);
        textView.setText(str);
        layout.addView(textView);
    }
    
    /**
     * Builds one image block inside subLayout. The state shown is chosen in order: no SD card
     * shows a failure; an uploading image shows a send failure or sending progress; otherwise the
     * image shows a cached error, the cached image, a running download, a WiFi auto-download, or a
     * manual receive prompt.
     */
    public void addImgView(LinearLayout layout1,LinearLayout subLayout,ImageMessage imgmsg,int isHeSay){
    	imgmsg.getImgurl();  	
		int type = imgmsg.getType();
		String url;
		switch(type){
	    	case 256:
	    	case 258:
	    	case 259:{
	    		// Download URL on the share file service, built from the image URL and the local
	    		// uid; the receive branches look this exact string up in the profile image cache.
	    		url = ImageCom.getInstance().getShareFileServiceDownUrl(imgmsg.getImgurl(),
                        ChatConfiguration.mUid);
	    		LayoutInflater inflate = LayoutInflater.from(mContext);
	    		View view = inflate.inflate(R.layout.chat_list_image, null);
    			subLayout.addView(view);
    			mImage = (ImageView)view.findViewById(R.id.chat_list_image);
    			mImageStateText = (TextView)view.findViewById(R.id.chat_list_image_tx);
    			TextView lengTextView = (TextView)view.findViewById(R.id.chat_list_image_size);
    			// Without an SD card no loading is attempted: only the failure text and the
    			// default failure bitmap are shown, with no tap handler.
    			if (!SdCardUtils.isSdCardExist()) {
    				if (isHeSay == 0) {
	    				mImageStateText.setText(R.string.send_fail);
    				} else {
    					mImageStateText.setText(R.string.receive_fail);
    					mImageStateText.setTextColor(RECEIVE_PROMPT_COLOR);
    				}
    				Bitmap bitmap = ImageCache.mFailDefaultUploadBitmap;
    				mImage.setImageBitmap(bitmap);
    			} else {
	        		// 对于离线图片的特殊处理
	        		// 离线图片中extraflag为400表示该消息是未上传的状态
	        		// 如果离线图片未上传成功，则其uploadurl字段为空
	        		// 需要将filepath 及 uploadUrl 设为图片的url
	        		if (mEntity.getMsg().getExtraflag() == 400) {
		        		// Completes the offline-image state. The image counts as uploading, and as
		        		// failed unless the upload manager still holds its image URL. The
		        		// message's file path and upload URL both become that URL, so display can
		        		// load the local image.
		        		if (mEntity.getMsg().getUploadUrl() == null
		        				|| "".equals(mEntity.getMsg().getUploadUrl())) {
			        		imgmsg.setUploading(true);
			        		if (ChatConfiguration.getUploadImageManager().contains(
			        				imgmsg.getImgurl())) {
			        			imgmsg.setUploaderror(false);
			        		} else {
			        			imgmsg.setUploaderror(true);
			        		}
			        		mEntity.getMsg().setFilePath(imgmsg.getImgurl());
			        		mEntity.getMsg().setUploadUrl(imgmsg.getImgurl());
		        		}
	        		}
	        		if (imgmsg.isUpload()) { // 正在发送图片的状态
	        			if (imgmsg.isUploaderror()) { //   当前图片发送失败
	        				mImageStateText.setText(R.string.send_fail);
	        				Bitmap bitmap = ImageCache.mFailDefaultUploadBitmap;
	        				mImage.setImageBitmap(bitmap);
	        				// A retry tap is wired only in the conversation module, using the
	        				// multi-recipient upload when the message was sent to more users.
	        				if( module== MESSAGE_MODULE_CONVERSATION ){
        				        if(mEntity.getMsg().isSendMoreUser()){
        				            mImage.setOnClickListener(new UpLoadImageToMoreUserOnClickListener(mImageStateText, mImage,imgmsg));
        				        }else{
        				            mImage.setOnClickListener(new UpLoadImageOnClickListener(mImageStateText, mImage,imgmsg));
        				        }
        				    }
	        			} else { // 没有发送失败但是处于发送状态
	        				mImageStateText.setText(R.string.sending_pic);
	        				if (imgmsg.getLength() > 0) {
	        					lengTextView.setText(imgmsg.getLengthStr());
	        					lengTextView.setVisibility(VISIBLE);
	        				} else {
	        					lengTextView.setVisibility(GONE);
	        				}
	        				// While sending, the preview loads from the message's upload URL
	        				// rather than the share-service URL.
	        				display(mEntity.getMsg().getUploadUrl());
	        			}
	        		} else { // 不是发送图片的消息，接收图片消息
	        			// A URL already in the cache manager's error list shows the failure
	        			// bitmap, and tapping either the image or its text retries the load.
	        			if (ChatConfiguration.getmProfileImageCacheManager().errorContain(url)) { // 图片加载已经失败
	        				if (isHeSay == 0) {
	        					mImageStateText.setText(R.string.download_fail);
	        				} else {
	        					mImageStateText.setText(R.string.receive_fail);
	        					mImageStateText.setTextColor(RECEIVE_PROMPT_COLOR);
	        				}
	        				mImage.setImageBitmap(ImageCache.mFailDefaultUploadBitmap);
	        				LoadImageOnClickListener myImgClick = new MessageView.LoadImageOnClickListener(
	        						mImage, mImageStateText, url);
	        				mImage.setOnClickListener(myImgClick);
	        				mImageStateText.setOnClickListener(myImgClick);
	        			} else {
     	        			// A cached image is shown right away, and tapping the image or its
     	        			// text opens the full-size viewer.
     	        			if (ChatConfiguration.getmProfileImageCacheManager().getImageManager().contains(url)) {
     	        				display(url);
		        				if (isHeSay == 0) {
		        					mImageStateText.setText(R.string.send_success);
		        					mImageStateText.setTextColor(Color.GRAY);
		        					if (imgmsg.getLength() > 0) {
			        					lengTextView.setText(imgmsg.getLengthStr());
			        					lengTextView.setVisibility(VISIBLE);
			        				} else {
			        					lengTextView.setVisibility(GONE);
			        				}
		        				} else {
		        					mImageStateText.setTextColor(RECEIVE_PROMPT_COLOR);
		        					mImageStateText.setText(R.string.receive_success);
		        				}
		        				mImage.setOnClickListener(new MyImgLookOnClickListener(url));
		        				mImageStateText.setOnClickListener(new MyImgLookOnClickListener(url));
	        				} else {
	        					// Placeholder while the image is not cached. An ongoing download
	        					// only shows the receiving prompt. On WiFi the download starts
	        					// automatically after any earlier error is cleared. On other
	        					// networks a tap is needed to start it.
	        					mImage.setImageBitmap(getLocalBitmap(R.drawable.start));
	        					if (ChatConfiguration.getmProfileImageCacheManager().isDownLoading(url)) {
	        						mImageStateText.setText(R.string.receiving);
	        						mImageStateText.setTextColor(TITLE_COLOR);
	        					} else {
		        					// 仅 WIFI 时自动下载
		        					if (NetWorkUtils.getAPNType(mContext) == NetWorkUtils.WIFI) {
		        						mImageStateText.setText(R.string.receiving);
		        						mImageStateText.setTextColor(TITLE_COLOR);
		        						ChatConfiguration.getmProfileImageCacheManager().removeErrorUrl(url);
		        						display(url);
		        					} else {
		        						mImageStateText.setText(R.string.receive);
		        						mImageStateText.setTextColor(TITLE_COLOR);
		        						LoadImageOnClickListener myImgClick = new MessageView.LoadImageOnClickListener(
				        						mImage, mImageStateText, url);
				        				mImageStateText.setOnClickListener(myImgClick);
		        						mImage.setOnClickListener(myImgClick);
		        					}
	        					}
	        				}
	        			}
	        		}
    			}
	    	}break;
    	}
    }
	 
    /**
     * Decodes a drawable resource through a BitmapDrawable and closes the raw stream in finally,
     * whether or not decoding succeeds.
     */
    public Bitmap getLocalBitmap(int rid) {
		Resources res = mContext.getResources();
		InputStream is = res.openRawResource(rid);
		try {
			BitmapDrawable bmpDraw = new BitmapDrawable(is);
			Bitmap bmp = bmpDraw.getBitmap();
			return bmp;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	 
    /**
     * Opens ReadImageActivity with the image URL in the url extra.
     */
    class MyImgLookOnClickListener implements View.OnClickListener {
		String url;
		public MyImgLookOnClickListener(String url1) {
			url = url1;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			intent.putExtras(bundle);
			intent.setClass(MessageView.this.mContext,ReadImageActivity.class);
			MessageView.this.mContext.startActivity(intent);
		}
    }
    /**
     * Sends empty message 5557 to the row's handler, and does nothing when no handler was given.
     */
    class MyMsgOnClickListener implements OnClickListener {
    	@Override
    	public void onClick(View v) {
    	    if ( MessageView.this.handler != null)  
    	    { 
    	        MessageView.this.handler.sendEmptyMessage(5557); 
    	    } 
    	}    
   }
    
    /**
     * Manual retry for an image that is not shown yet. It reports receiving and repoints mImage
     * and mImageStateText at this listener's views, so the cache callback updates the tapped
     * image. It removes the URL from the error list, so it is no longer treated as failed, then
     * requests it.
     */
    class LoadImageOnClickListener implements View.OnClickListener {
		ImageView imgView;
		String url;
		TextView textView;

		public LoadImageOnClickListener(ImageView imgView1, TextView textView,
				String url1) {
			imgView = imgView1;
			url = url1;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			textView.setText(R.string.receiving);
			mImage = imgView;
			mImageStateText = textView;
			// 此处需要移除已经下载失败的URL列表
			ChatConfiguration.getmProfileImageCacheManager().removeErrorUrl(url);
			display(url);
		}
	}
    
   
    /**
     * Resend for a failed upload: resets the image message to uploading without error, shows the
     * default upload bitmap, submits the whole bound message to the upload manager and broadcasts
     * an upload notification.
     */
    class UpLoadImageOnClickListener implements View.OnClickListener {
		ImageView imgView;
		String url;
		TextView textView;
		ImageMessage imgmsg;
		public UpLoadImageOnClickListener(TextView textView,ImageView imgView,ImageMessage imgmsg) {
			this.textView = textView;
			this.imgView = imgView;
			this.imgmsg = imgmsg;
		}
		
		@Override
		public void onClick(View v) {
			textView.setText(R.string.sending_pic);
			imgmsg.setUploading(true);
			imgmsg.setUploaderror(false);
			imgView.setImageBitmap(ImageCache.mDefaultUploadBitmap);
			ChatConfiguration.getUploadImageManager().doUploadImage(mEntity.getMsg());
			SendBroadcastMsg.getInstance().sendNotifyUploadImage();
		}
	}
    /**
     * Same resend, but through the multi-recipient upload with the message's receive user list.
     */
    class UpLoadImageToMoreUserOnClickListener implements View.OnClickListener {
        ImageView imgView;
        String url;
        TextView textView;
        ImageMessage imgmsg;
        public UpLoadImageToMoreUserOnClickListener(TextView textView,ImageView imgView,ImageMessage imgmsg) {
            this.textView = textView;
            this.imgView = imgView;
            this.imgmsg = imgmsg;
        }
        
        @Override
        public void onClick(View v) {
            textView.setText(R.string.sending_pic);
            imgmsg.setUploading(true);
            imgmsg.setUploaderror(false);
            imgView.setImageBitmap(ImageCache.mDefaultUploadBitmap);
            ChatConfiguration.getUploadImageManager().doUploadImageToMoreuser(mEntity.getMsg(),mEntity.getMsg().getReceiveUserList());
            SendBroadcastMsg.getInstance().sendNotifyUploadImage();
        }
    }
   
    /**
     * Sets the bitmap the profile cache returns for the URL and passes mImageCacheCallback for
     * later results; nothing happens without a target view or with an empty URL.
     */
    private void display(String url) {
        if (mImage != null && !TextUtils.isEmpty(url)) {
            mUrl = url;
            mImage.setImageBitmap(ChatConfiguration.getmProfileImageCacheManager().getUpLoad(url, mImageCacheCallback));
        }
    }
    
    /**
     * Applies a bitmap only if its URL matches the latest display request and the bitmap is not
     * recycled, then switches the state text to success: the receive text for whoSay 0, the send
     * text otherwise.
     */
    private ProfileImageCacheCallback mImageCacheCallback = new ProfileImageCacheCallback() {

        @Override
        public void refresh(String url, Bitmap bitmap) {
            if (!TextUtils.isEmpty(mUrl) && mUrl.equals(url)) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    mImage.setImageBitmap(bitmap);
                    if (mEntity.getWhoSay() == 0) {
                        mImageStateText.setText(R.string.receive_success);
                        mImageStateText.setTextColor(RECEIVE_PROMPT_COLOR);
                    } else {
                        mImageStateText.setText(R.string.send_success);
                        mImageStateText.setTextColor(Color.GRAY);
                    }
                    
                }
            }

        }
    };
    
    /**
     * Layout inflated for every text segment in addTextView and addSpanTextView.
     */
    private int getChatTextLayoutId(){
        return R.layout.chat_item_text;
    }
    /**
     * Row layout inflated once by getView, which calls methods on several looked-up views right
     * away, so those ids must be present in it.
     */
    private int getSayItemLayoutId(){
    	return R.layout.list_say_item;
    }
    
    
}
