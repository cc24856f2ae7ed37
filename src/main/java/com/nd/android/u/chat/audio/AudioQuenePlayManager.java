/*
 * Steps through a run of consecutive voice messages from one speaker as playback finishes.
 * setDetailList stores the list and the starting position, and calls getLast to find the run's
 * last index. The finish listener registered on the shared AudioPlayer then advances one position
 * per finished clip, up to that end, and calls toggleAnim on the matching MessageView. setListView
 * and setDetailList must both be called before a clip finishes, since the listener reads that list
 * and searches that ListView.
 */
package com.nd.android.u.chat.audio;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.ui.widge.MessageView;

import java.util.List;

public class AudioQuenePlayManager {

    private static AudioQuenePlayManager mInstance;
    private List<DetailEntity>           mDetailList;
    private int                          mPlayingPosition;

    private int                          mEnd;

    private Context                      mContext;

    private ListView                     mMeesageViewGroup;

    public static AudioQuenePlayManager getInstance() {
        if (mInstance == null) {
            mInstance = new AudioQuenePlayManager();
        }
        return mInstance;
    }

    /**
     * Each construction replaces AudioPlayer's single finish listener, so whichever instance was
     * built last gets the callbacks.
     */
    public AudioQuenePlayManager() {
        AudioPlayer.getInstance().setOnPlayFinishListener(playFinishListener);
    }

    public void setListView(ListView lv) {
        mMeesageViewGroup = lv;
        mMeesageViewGroup.setWillNotDraw(false);
    }

    public void setDetailList(Context context, List<DetailEntity> detailList, int start, int whosay) {
        mContext = context;
        mDetailList = detailList;
        mPlayingPosition = start;

        mEnd = getLast(whosay, start, detailList.size());// 获取从start开始的第一个不是语音消息的消息的位置-1
        Log.d("debug", "start=" + start + ",end=" + mEnd);
    }

    /**
     * 根据起始位置获取最后一个要播放的消息
     * 
     * @param whosay 本次对话的说话对象
     * @param index 起始位置
     * @param count 总数
     * @return
     */
    private int getLast(int whosay, int index, int count) {
        // Recurses forward while entries come from the same speaker with type 20480. Example: size
        // 5, start 1, entries 1 and 2 match and 3 does not, so the calls for 2 and 3 return 3-1=2.
        // A run reaching the end stops at count-1. A start outside the list gives size-1, or 0 for
        // an empty list.
        int size = mDetailList.size();

        int pos = index;
        if (pos >= 0 && pos < size) {
            DetailEntity de = mDetailList.get(pos);
            // 判断是否需要继续循环
            if (de.getWhoSay() == whosay && de.getMsg().getType() == 20480) {// 仍然是语音
                if (pos < count - 1) {
                    pos = getLast(whosay, pos + 1, count);
                }
            } else {
                pos--;
            }
        } else {
            pos = size > 0 ? size - 1 : 0;
        }
        return pos;
    }

    /**
     * 通过详细实体获取到视图
     * 
     * @param entity
     * @return
     */
    private MessageView getMessageView(DetailEntity entity) {
        int childNum = mDetailList.size();
        // A ListView holds only its visible children, so getChildAt returns null past them and an
        // entity scrolled off screen yields null.
        for (int i = 0; i < childNum; i++) {
            View view = mMeesageViewGroup.getChildAt(i);
            if (view != null && view instanceof MessageView) {
                MessageView mv = (MessageView) view;
                if (mv.getEntity().equals(entity)) {
                    return mv;
                }
            }
        }

        return null;
    }

    private AudioPlayer.onPlayFinishListener playFinishListener = new AudioPlayer.onPlayFinishListener() {

                                                        @Override
                                                        public void onFinish() {
                                                            // With start 1 and end 2, the first finish moves to
                                                            // 2 and toggles it. The next finish finds 2 not
                                                            // below 2 and does nothing.
                                                            if (mPlayingPosition < mEnd) {
                                                                mPlayingPosition++;
                                                                Log.d("debug", "mPlayingPosition=" + mPlayingPosition);
                                                                DetailEntity de = mDetailList.get(mPlayingPosition);
                                                                MessageView mv = getMessageView(de);
                                                                if (mv == null) {
                                                                    Log.d("debug", "null view");
                                                                    // For an off-screen entry, a detached MessageView is
                                                                    // built so that toggleAnim can still run.
                                                                    mv = new MessageView(mContext, new Handler(), MessageView.MESSAGE_MODULE_CONVERSATION);
                                                                    mv.initDetailEntity(de, MessageView.FACE_HIDE, false, mPlayingPosition);
                                                                }
                                                                mv.setWillNotDraw(false);
                                                                mv.toggleAnim(de.getWhoSay());
                                                            }
                                                        }

                                                    };

}
