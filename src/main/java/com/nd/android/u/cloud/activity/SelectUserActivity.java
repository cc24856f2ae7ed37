/*
 * Lets the user pick contacts from paged tabs, shows the picks as a row of avatars, and then acts
 * on the choice with the Finish button. The pick list lives in the SelectedMemberQueue singleton;
 * the avatar adapter is handed the list that getList returns, and the tab pages report taps
 * through the shared Handler. Finish does one of four things: returns the list to the caller in
 * club mode, opens a one-to-one chat for a single pick, creates a discussion after asking for a
 * name, or adds the picks to the discussion given by the "gid" extra. onCreate must run initData
 * before initComponent, because the flags and the FragmentManager it sets decide which tabs the
 * pager adapter builds.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.OapDiscussionCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.adapter.ContactFragmentAdapter;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.cloud.ui.dialog.DlgModifyText;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.viewpagerindicator.TitlePageIndicatorExl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SelectUserActivity extends BaseReceiverFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    static public final String FIRST_INTENT_TAG = "first";
    static public final String SECOND_INTENT_TAG = "second";
    static public final int FIRST_VIEW = 0;
    static public final int SECOND_VIEW = 1;

    private static final String TAG = "SelectUserActivity";
    /**
     * 全局的FragmentManager，可供外部使用
     */
    public static FragmentManager fm;
    
    private ImageView mLeftBtn;
    private ImageView mAddBtn;
    private ImageView mSearchBtn;
    private TextView mTitleText;
    private ContactFragmentAdapter adapter;
    /**
     * Set from the what of every message the Handler receives, so handler_CMD_31 refreshes
     * whichever value arrived last.
     */
    private int mCurrentTabId;
    /**
     * Starts true and is cleared when the "addmember" extra is present; onClick uses it to choose
     * between creating a discussion and adding members.
     */
    protected boolean isCreate = true;
    private Button finishBtn;
    private GridView gridView;
    private ImageAdapter imageAdatper;
    /**
     * Screen width in pixels; avatar columns take a sixth of it each and avatar cells an eighth.
     */
    protected int mScreenWidth;
    /**
     * Holds the discussion id from the "gid" extra in add mode; CreateDiscussionTask overwrites it
     * with the new group's id, which the create listener then opens.
     */
    protected long gid;
    /**
     * True puts the screen in club mode: two tabs, a different title, and Finish returns the list
     * instead of calling the server.
     */
    private boolean isAddClubMember;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.select_member);
        this.initData();
        this.initComponent();
        this.initEvent();
    }

    /**
     * Only the presence of "addmember" matters, not its value; "gid" and "isAddClubMember" are
     * read only when their keys exist, so missing extras keep the field defaults.
     */
    protected void initData() {
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        fm = getSupportFragmentManager();
        
        Intent intent = getIntent();
        
        
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("addmember")) {
                    this.isCreate = false;
                }
                if (bundle.containsKey("gid")) {
                    gid = bundle.getLong("gid");
                }
                if(bundle.containsKey("isAddClubMember")){
                    isAddClubMember = bundle.getBoolean("isAddClubMember");
                }
            }
        }
    }
    
    @Override
    public void handler_CMD_31() {
        // Re-renders the tab whose id came in the last Handler message.
        adapter.refresh(mCurrentTabId);
    }

    public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED() {
        adapter.refreshGroupList();
    }

    /**
     * Receives messages from the pager adapter and the page indicator; before the switch, every
     * message's what is stored as the current tab and passed to refresh, including the action
     * codes 50–52.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mCurrentTabId = msg.what;
            adapter.refresh(msg.what);

            switch (msg.what) {
            //点击用户
            case 50:
                // For codes 50 and 51, obj must be a Long uid, or the unboxing cast throws.
                long uid = (Long)msg.obj;
                // addUid ignores a uid that is already present, so a repeated tap does not add a
                // second avatar.
                imageAdatper.addUid(uid);
                imageAdatper.notifyDataSetChanged();
                setGridViewWidth();
                setFinishBtnText();
                break;
            //取消选中
            case 51:
                long f_id = (Long)msg.obj;
                imageAdatper.removeUid(f_id);
                imageAdatper.notifyDataSetChanged();
                setGridViewWidth();
                setFinishBtnText();
                break;
            //从选择好的列表中移除
            case 52:
                // The entry was already removed elsewhere, so only the views and the button are
                // brought up to date.
                imageAdatper.notifyDataSetChanged();
                setFinishBtnText();
                setGridViewWidth();
                break;
            default:
                break;

            }
        }
    };

    /**
     * With 3 picks the button shows the finish label followed by "(3)" and is enabled; with none
     * it shows the bare label and is disabled, so Finish cannot be pressed with an empty list.
     */
    public void setFinishBtnText() {
        if (SelectedMemberQueue.getInstance().getList().size() == 0) {
            finishBtn.setText(getString(R.string.finish));
            finishBtn.setEnabled(false);
        } else {
            finishBtn.setText(getString(R.string.finish) + "(" + SelectedMemberQueue.getInstance().getList().size() + ")");
            finishBtn.setEnabled(true);
        }
    }

    /**
     * Sizes the avatar strip to one column more than the number of picks; e.g. a 720 px screen
     * with 2 picks gives 3 columns of 720/6 = 120 px, a width of 360 px. The division happens
     * before the multiplication, so any remainder is dropped per column.
     */
    public void setGridViewWidth() {
        if (adapter != null) {
            gridView.setColumnWidth(imageAdatper.getCount() + 1);
            int width = (mScreenWidth / 6) * (imageAdatper.getCount() + 1);
            gridView.setNumColumns(imageAdatper.getCount() + 1);
            ViewGroup.LayoutParams params;
            // Reusing the existing params keeps their other settings and changes only the width.
            if (gridView.getLayoutParams() != null) {
                params = gridView.getLayoutParams();
                params.width = width;
            } else {
                params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            gridView.setLayoutParams(params);
        }
    }
    
    

    @Override
    protected void initComponent() {
        mLeftBtn = (ImageView) findViewById(R.id.main_header_btn_left);
        mLeftBtn.setVisibility(View.VISIBLE);
        mAddBtn = (ImageView) findViewById(R.id.main_header_btn_add);
        mSearchBtn = (ImageView) findViewById(R.id.main_header_btn_search);
        mAddBtn.setVisibility(View.GONE);
        mSearchBtn.setVisibility(View.GONE);
        mTitleText = (TextView) findViewById(R.id.main_header_text_title);
        if (isAddClubMember) {
            String[] addClubMemberTabs = { getResources().getString(R.string.friend), getResources().getString(R.string.organization) };
            adapter = new ContactFragmentAdapter(fm, true, handler, addClubMemberTabs);
        } else {
            adapter = new ContactFragmentAdapter(fm, true, handler, null);
        }
        
        finishBtn = (Button) findViewById(R.id.btn);

        MyViewPager pager = (MyViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TitlePageIndicatorExl indicator = (TitlePageIndicatorExl) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
        // The indicator posts to the same Handler as the pages, so its messages also update
        // mCurrentTabId and trigger refresh.
        indicator.setmHandler(handler);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        gridView = (MyGridView) findViewById(R.id.gallery);
        imageAdatper = new ImageAdapter(this, this);
        // The strip shows the list obtained from the queue, so entries added or removed through
        // the queue appear once notifyDataSetChanged is called.
        imageAdatper.setList(SelectedMemberQueue.getInstance().getList());
        gridView.setAdapter(imageAdatper);
        // Run here so the strip is sized for any picks already in the queue before the first
        // layout.
        setGridViewWidth();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        gridView.setOnItemClickListener(this);
        finishBtn.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
    }
    
    
 
    @Override
    protected void onStart() {
        super.onStart();
        if(null!=GlobalVariable.getInstance().getCurrentUser())
        {    
            if(isAddClubMember){
                mTitleText.setText(R.string.add_club_member);
            }else{
                mTitleText.setText(R.string.choose_member);
            }               
        }
        setGridViewWidth();
        setFinishBtnText();
    }

    /**
     * Turns a list of uids into avatar cells, one per uid; getItem and getItemId both return the
     * position, because callers work with the list itself.
     */
    public class ImageAdapter extends BaseAdapter {

        private ArrayList<Long> list = new ArrayList<Long>();
        private View.OnClickListener onClickListener;

        class Holder {
            ImageView img;
        }

        public ImageAdapter(Context context, View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public void addUid(long uid) {
            // contains compares boxed Long values, which keeps each uid at most once.
            if (!list.contains(uid))
                list.add(uid);
        }

        public void setList(ArrayList<Long> list) {
            // A null list is replaced with an empty one so that getCount and getView never see
            // null.
            this.list = list;
            if (this.list == null) {
                this.list = new ArrayList<Long>();
            }
        }

        public void removeUid(long uid) {
            if (list.contains(uid))
                list.remove(Long.valueOf(uid));
        }

        public void removePosition(int position) {
            // Removes by index, unlike removeUid, which removes by value.
            if (list.size() >= position) {
                list.remove(position);
            }
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectUserActivity.this).inflate(R.layout.detail_gallery_item, null);
                holder = new Holder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.img.setOnClickListener(onClickListener);

                AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(mScreenWidth / 8, mScreenWidth / 8);
                convertView.setLayoutParams(mParams);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            long fid = list.get(position);
            holder.img.setTag(R.id.face, fid);
            // Only users already in the cache get their head image loaded; any other uid shows the
            // default face drawable.
            OapUser user = UserCacheManager.getInstance().getUser(fid);
            if (user != null) {
                
                SimpleHeadImageLoader.display(holder.img, fid);
                
            } else {
                holder.img.setImageResource(R.drawable.face);
            }
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the last cell is ignored; any other position removes that entry and refreshes
        // the strip, the tabs and the button.
        if (position != imageAdatper.getCount() - 1) {
            imageAdatper.removePosition(position);
            imageAdatper.notifyDataSetChanged();
            setGridViewWidth();
            adapter.refresh();
            setFinishBtnText();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img:
            // The uid comes from the tag that getView set; a missing tag or a uid of 0 does
            // nothing, and removal goes through the queue, not the adapter.
            if (v.getTag(R.id.face) != null) {
                long fid = (Long) v.getTag(R.id.face);
                if (fid != 0) {
                    SelectedMemberQueue.getInstance().removeUid(fid);
                    imageAdatper.notifyDataSetChanged();
                    adapter.refresh();
                    setGridViewWidth();
                    setFinishBtnText();
                }
            }
            break;
        case R.id.main_header_btn_left:
            finish();
            break;
        case R.id.btn:
            // Club mode returns the selection under "members" with RESULT_OK and finishes without
            // any server call.
            if(isAddClubMember){
                ArrayList<Long> list = SelectedMemberQueue.getInstance().getList();
                Intent data=new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("members", list);        
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }else if (isCreate) {
                createDiscussion();
            } else {
                addDiscussionMember();
            }
            break;
        }
    }
    
    
    /**
     * Exactly one pick opens a direct conversation with that user instead of a discussion; any
     * other count, including zero, shows the name dialog unless a create task is still running,
     * which blocks a second submit.
     */
    private void createDiscussion() {
        ArrayList<Long> tmpList = SelectedMemberQueue.getInstance().getList();
        if (tmpList != null && tmpList.size() == 1) {
            NdChatCommplatform.openConversationByUser(tmpList.get(0), this);
            finish();
        } else {
            if (null == createDiscussionTask || createDiscussionTask.getStatus() != AsyncTask.Status.RUNNING) {
                showGroupName();
            }
        }

    }
    
    private void showGroupName() {
       // The default name is the current user's name, a fixed resource suffix and four digits for
       // month then day, all from the device clock.
       Calendar c = Calendar.getInstance();
       SimpleDateFormat sf = new SimpleDateFormat("MMdd");
       String str_discussion = GlobalVariable.getInstance().getCurrentUserName() + getResources().getString(R.string.someone_discussion) + sf.format(c.getTime());
       String strDlgTitle = getString(R.string.personal_discussion);
       String strHint = strDlgTitle;
       // The DlgModifyText constructor takes the title, the hint, the prefilled name and the
       // dialog style; the listener receives the text once the dialog is dismissed.
       DlgModifyText dlg = new DlgModifyText(this, 2, strDlgTitle, strHint, str_discussion, R.style.Style_Self_Info_Dlg);
       dlg.setOnAfterDismissListener(dismissListener);
       dlg.show();
    }
 // 添加讨论组成员
    private void addDiscussionMember() {
        ArrayList<Long> tmpList = SelectedMemberQueue.getInstance().getList();
        if (tmpList == null || tmpList.size() == 0) {
            finish();
        }
        // A second press while a previous add task is still running does not start another one.
        if (null == addDiscussionMemberTask || addDiscussionMemberTask.getStatus() != AsyncTask.Status.RUNNING) {
            addDiscussionMemberTask = new AddDiscussionMemberTask();
            addDiscussionMemberTask.setListener(addDiscussionMemberTaskListener);
            TaskParams params = new TaskParams();
            addDiscussionMemberTask.execute(params);
        }
    }
  //创建讨论组的名称输入框的中监听事件
    DlgModifyText.OnDlgModifyTextDismissListener dismissListener = new DlgModifyText.OnDlgModifyTextDismissListener() {

        @Override
        public void GetTextValue(String strTextValue) {
            //创建讨论组
            createDiscussionTask = new CreateDiscussionTask();
            createDiscussionTask.setListener(createDiscussionTaskListener);
            TaskParams params = new TaskParams();
            params.put("name", strTextValue);
            createDiscussionTask.execute(params);

        }
    };

    protected GenericTask createDiscussionTask;
   //创建讨论组的实现异步任务
    private class CreateDiscussionTask extends GenericTask {

        // Copied when the task is constructed on the UI thread, so the shared selection list is
        // neither read nor changed from the background.
        private final ArrayList<Long> members = new ArrayList<Long>(SelectedMemberQueue.getInstance().getList());

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                // The name arrives only through params, so a call without params fails at once.
                if (null == params || params.length <= 0) {
                    return TaskResult.FAILED;
                }
                String groupName = params[0].getString("name");
                ArrayList<Long> tmpList = new ArrayList<Long>(members);
                OapDiscussionCom discussionCom = new OapDiscussionCom();
                // The current user's uid is appended to a copy of the selection list before the
                // request, so the creator becomes a member.
                tmpList.add(GlobalVariable.getInstance().getUid());
                gid = discussionCom.createDiscussion(groupName, tmpList);
                OapGroup oapGroup = new OapGroup();
                oapGroup.setUid(GlobalVariable.getInstance().getUid());
                oapGroup.setGid(gid);
                oapGroup.setGroupname(groupName);
                oapGroup.setGroupType(3);
                List<OapGroupRelation> list = new ArrayList<OapGroupRelation>();
                OapGroupRelation ogr = null;
                // Sized after the creator was appended, so the chat platform is told about the
                // creator as well as the picks.
                long[] mids = new long[tmpList.size()];
                int index = 0;
                for (long fid : tmpList) {
                    ogr = new OapGroupRelation();
                    ogr.setUid(GlobalVariable.getInstance().getUid());
                    ogr.setGid(gid);
                    ogr.setFid(fid);
                    // Each relation row goes into the database as it is built; the group row
                    // follows only after the loop.
                    DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(ogr);
                    list.add(ogr);
                    mids[index++] = fid;
                }
                oapGroup.setGroupMemberList(list);
                OapGroupPro.getInstance().addDiscussion(oapGroup);
                DaoFactory.getInstance().getOapGroupDao().insertGroup(oapGroup);
                CallPlatformIImpl.getInstance().group_cmd_c2n_add_member(oapGroup.getGroupKey(),
                        oapGroup.getChatGroupType(), mids);
            } catch (HttpException e) {
                e.printStackTrace();
                return TaskResult.FAILED;
            }catch(Exception e){
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

    protected TaskListener createDiscussionTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            onBegin(getResources().getString(R.string.create_discussion), getResources().getString(R.string.wait_for_create_discussion));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // m_dialog is the dialog opened by onBegin.
            if (m_dialog != null) {
                m_dialog.dismiss();
            }

            if (result == TaskResult.OK) {
                // gid now holds the id the background task stored, so the new discussion opens
                // before this screen closes.
                NdChatCommplatform.openConversationByDiscussion(gid, SelectUserActivity.this);
                finish();
            } else {
                ToastUtils.display(SelectUserActivity.this, R.string.create_discussion_fail);
            }
            if (createDiscussionTask != null && createDiscussionTask.getStatus() == AsyncTask.Status.RUNNING) {
                createDiscussionTask.cancel(true);
            }
        }
    };

    protected GenericTask addDiscussionMemberTask;
// 添加讨论组成员
    private class AddDiscussionMemberTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                OapDiscussionCom discussionCom = new OapDiscussionCom();
                // The queue list is read here, on the background thread, not copied when the task
                // is built.
                ArrayList<Long> tmpList = SelectedMemberQueue.getInstance().getList();
                discussionCom.addDisscussion(gid, tmpList);
                long mids[] = new long[tmpList.size()];
                int i = 0;
                for (Long uidtmp : tmpList) {
                    mids[i++] = uidtmp;
                }
               
                CallPlatformIImpl.getInstance().group_cmd_c2n_add_member(gid + "", ChatGroup.getDiscussionGroupType(), mids);
                List<OapGroupRelation> listTemp = SynOapGroupPro.getInstance().getDiscussionMember(gid);
                OapGroup group = GlobalVariable.getInstance().findGroupByGid(gid);
                if (group != null) {
                    group.setGroupMemberList(listTemp);
                }
            } catch (HttpException e) {
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

    protected TaskListener addDiscussionMemberTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            onBegin(getResources().getString(R.string.add_discussion_member), getResources().getString(R.string.waiting_for_add_discussion_member));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (m_dialog != null) {
                m_dialog.dismiss();
            }

            // Success closes the screen; failure shows a toast and leaves the picks in place so
            // the user can press Finish again.
            if (result == TaskResult.OK) {
                finish();
            } else {
                ToastUtils.display(SelectUserActivity.this, R.string.add_error);
            }
            if (addDiscussionMemberTask != null && addDiscussionMemberTask.getStatus() == AsyncTask.Status.RUNNING) {
                addDiscussionMemberTask.cancel(true);
            }
        }
    };

    /**
     * The dialog is indeterminate and can be cancelled with Back; cancelling it only closes the
     * dialog, because no cancel listener is attached to stop the task.
     */
    protected void onBegin(String title, String msg) {
        m_dialog = ProgressDialog.show(SelectUserActivity.this, title, msg, true);       
        m_dialog.setCancelable(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (createDiscussionTask != null && createDiscussionTask.getStatus() == AsyncTask.Status.RUNNING) {
            createDiscussionTask.cancel(true);
        }
        if (addDiscussionMemberTask != null && addDiscussionMemberTask.getStatus() == AsyncTask.Status.RUNNING) {
            addDiscussionMemberTask.cancel(true);
        }
        if (m_dialog != null)
            m_dialog.cancel();
    }
}
