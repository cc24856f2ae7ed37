/*
 * Lets the user keep a per-user list of quick reply texts, loaded from the DAO and seeded from a
 * string array resource when storage has none. The list is shown in a ListView that a drag
 * controller can reorder, with one edit box for adding, changing and deleting texts. Tapping an
 * item copies its text into the edit box, stores its index in mPosition and switches the buttons
 * to delete/modify mode. In that mode a footer row is shown, and tapping it returns to add mode.
 * Dragging only reorders the list in memory and sets a flag, and onPause writes every reply back.
 */
package com.nd.android.u.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.QuickReply;
import com.nd.android.u.chat.bean.QuickReplyList;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.QuickReplyDao;
import com.nd.android.u.chat.ui.adapter.QuickReplyAdapter;
import com.nd.android.u.chat.ui.widge.DragListViewController;
import com.nd.android.u.chat.utils.ToastUtils;

public class QuickReplyAcitivty extends BaseActivity implements View.OnClickListener {
    /**
     * Modes passed to changeLayout: add mode shows only the add button; delete mode shows modify
     * and delete plus the footer row.
     */
    private static final int SHOW_ADD = 0;
    private static final int SHOW_DEL = 1;
    /**
     * A fixed id is given to the footer so onClick can tell its clicks apart from the button ids.
     */
    private static final int FOOTER_VIEW_ID = 99;
    private Button btAdd;
    private Button btDel;
    private Button btModify;
    private EditText etText;
    private QuickReplyAdapter mQuickReplyAdapter;
    private QuickReplyList mQuickReplyList;
    private ListView lvQuickReply;
    private QuickReplyDao mQuickReplyDao;
    /**
     * Index of the reply chosen by tapping, or -1 when none; onModity and onDel read it, and a
     * successful delete resets it.
     */
    private int mPosition = -1;
    private DragListViewController mDragListViewController;
    /**
     * Becomes true once any drag changes the order; onModity then skips its own DAO update, and
     * onPause persists every row.
     */
    private boolean mbIsResorted = false;
    private View mFooterView;
    private DragListViewController.onEventListener listener = new DragListViewController.onEventListener() {
        @Override
        public void onSwitch(int drag, int drop) {
            // Dropping an item back onto its own slot changes nothing, so the flag stays unset.
            if (drag != drop) {
                mbIsResorted = true;
                mQuickReplyList.exchange(drag, drop);
                mQuickReplyAdapter.notifyDataSetChanged();
                changeLayout(SHOW_ADD);
            }
        }

        @Override
        public void onClick(int position) {
            // Positions outside the list's range are ignored.
            if (position >= 0 && position < mQuickReplyList.size()) {
                etText.setText(mQuickReplyList.get(position).getText());
                changeLayout(SHOW_DEL);
                etText.requestFocus();
                mPosition = position;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_reply);
        initView();
    }

    private void initView() {
        btAdd = (Button) findViewById(R.id.btAdd);
        btDel = (Button) findViewById(R.id.btDel);
        btModify = (Button) findViewById(R.id.btModify);
        etText = (EditText) findViewById(R.id.etText);
        TextView tvTitle = (TextView) findViewById(R.id.header_text_title);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(R.string.quick_reply);
        findViewById(R.id.header_btn_left).setOnClickListener(this);
        findViewById(R.id.header_layout_right).setVisibility(View.INVISIBLE);
        btAdd.setOnClickListener(this);
        btDel.setOnClickListener(this);
        btModify.setOnClickListener(this);
        // The list must be loaded first, because the adapter and the drag controller are both
        // built around this same list object.
        getReplyTexts();
        lvQuickReply = (ListView) findViewById(R.id.lvQuickReply);
        mQuickReplyAdapter = new QuickReplyAdapter(this, mQuickReplyList);
        // The footer comes from the adapter, so the adapter has to exist before this call.
        getFooterView();
        lvQuickReply.addFooterView(mFooterView);
        lvQuickReply.setAdapter(mQuickReplyAdapter);
        mDragListViewController = new DragListViewController(this, lvQuickReply, mQuickReplyList);
        mDragListViewController.setOnEventListener(listener);
        mbIsResorted = false;
        // Add mode removes the footer added above; it reappears only when an item is tapped.
        changeLayout(SHOW_ADD);
    }

    private void getFooterView() {
        mFooterView = mQuickReplyAdapter.getFooterView();
        mFooterView.setTag(false);
        mFooterView.setId(FOOTER_VIEW_ID);
        mFooterView.setOnClickListener(this);
    }

    private void removeFooterView() {
        // The adapter is unbound before the footer is removed and then bound again, so the list
        // rebuilds without the footer row.
        lvQuickReply.setAdapter(null);
        lvQuickReply.removeFooterView(mFooterView);
        lvQuickReply.setAdapter(mQuickReplyAdapter);
    }

    private void getReplyTexts() {
        mQuickReplyDao = ChatDaoFactory.getInstance().getQuickReplyDao();
        mQuickReplyList = mQuickReplyDao.getReplyByUid(ChatConfiguration.mUid);
        // With no stored replies, each resource string becomes a reply whose order is its index
        // (three strings give orders 0, 1, 2), and each is inserted into the DAO.
        if (mQuickReplyList == null || mQuickReplyList.size() == 0) {
            String[] replys = getResources().getStringArray(R.array.quick_reply);
            mQuickReplyList = new QuickReplyList();
            int length = replys.length;
            for (int i = 0; i < length; i++) {
                QuickReply reply = new QuickReply();
                reply.setText(replys[i]);
                reply.setOrder(i);
                mQuickReplyList.add(reply);
                mQuickReplyDao.insertReply(reply);
            }
        }

    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.header_btn_left) {
            finish();
        }
        else if (id == R.id.btDel) {
            onDel();
        }
        else if (id == R.id.btAdd) {
            onAdd();
        }
        else if (id == R.id.btModify) {
            onModity();
        }
        else if (id == FOOTER_VIEW_ID) {
           changeLayout(SHOW_ADD);
        }
    }

    private void onDel() {
        // Does nothing while no reply is selected (mPosition is -1).
        if (mPosition > -1 && mPosition < mQuickReplyList.size()) {
            QuickReply quickReply = mQuickReplyList.get(mPosition);
            boolean result = mQuickReplyDao.deleteReply(quickReply);
            // The list and view change only after the DAO confirms the delete, so memory stays in
            // step with storage.
            if (result) {
                mPosition = -1;
                mQuickReplyList.remove(quickReply);
                mQuickReplyAdapter.notifyDataSetChanged();
                changeLayout(SHOW_ADD);
            }else{
                ToastUtils.display(this, R.string.quick_reply_del_fail);
            }
        }
    }

    private void onAdd() {
        String text = etText.getText().toString().trim();

        // On rejection, isIllegalText has already shown its own toast.
        if (!isIllegalText(text)) {
            QuickReply reply = new QuickReply();
            reply.setText(text);
            // A new reply goes to the end: with 4 replies it gets order 4.
            reply.setOrder(mQuickReplyList.size());
            long rowId = mQuickReplyDao.insertReply(reply);
            // A negative row id means the insert failed, and the reply is then kept out of the
            // list.
            if (rowId < 0) {
                ToastUtils.display(this, R.string.quick_reply_add_fail);
            }else{
                mQuickReplyList.add(reply);
                mQuickReplyAdapter.notifyDataSetChanged();
                hideSoftInput();
                etText.setText("");
            }
        }
    }

    private void onModity() {
        String text = etText.getText().toString().trim();
        if (!isIllegalText(text)) {
            // The text is set on the in-memory reply before the DAO update, so it stays changed in
            // the list even if the update fails.
            if (mPosition >= 0) {
                QuickReply quickReply = mQuickReplyList.get(mPosition);
                quickReply.setText(text);
                // When a resort is pending, onPause saves every reply, including this text, so
                // only the view is refreshed here.
                if (!mbIsResorted) {
                    long rowId = mQuickReplyDao.updateReply(quickReply);
                    if (rowId < 0) {
                        ToastUtils.display(this, R.string.quick_reply_modify_fail);
                    } else {
                        mQuickReplyAdapter.notifyDataSetChanged();
                    }
                } else {
                    mQuickReplyAdapter.notifyDataSetChanged();
                }
                hideSoftInput();
            }
        }
    }

    /**
     * Returns true, after showing a toast, for empty text or text the list already reports as
     * existing; callers pass trimmed text.
     */
    private boolean isIllegalText(String text) {
        boolean isIllegal = true;
        if (TextUtils.isEmpty(text)) {
            ToastUtils.display(this, R.string.quick_reply_empty);
        }
        else if (mQuickReplyList.isExist(text)) {
            ToastUtils.display(this, R.string.quick_reply_add_repeat);
        }else{
            isIllegal = false;
        }
        return isIllegal;
    }

    private void changeLayout(int show) {
        if (show == SHOW_DEL) {
            btAdd.setVisibility(View.GONE);
            btModify.setVisibility(View.VISIBLE);
            btDel.setVisibility(View.VISIBLE);
            // The footer is added only when absent, so repeated item taps never stack footers; the
            // adapter is then set again so the new footer shows.
            int footerViewCount = lvQuickReply.getFooterViewsCount();
            if (footerViewCount == 0) {
                lvQuickReply.addFooterView(mFooterView);
                lvQuickReply.setAdapter(mQuickReplyAdapter);
            }
        }else{
            btAdd.setVisibility(View.VISIBLE);
            btModify.setVisibility(View.GONE);
            btDel.setVisibility(View.GONE);
            etText.setText("");
            removeFooterView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After resort(), each reply is written back with updateReply; the first failure shows a
        // toast and stops the loop, leaving later rows unsaved.
        if (mbIsResorted) {
            mQuickReplyList.resort();
            for (QuickReply reply : mQuickReplyList) {
                long rowId = mQuickReplyDao.updateReply(reply);
                if (rowId < 0) {
                    ToastUtils.display(this, R.string.quick_reply_modify_fail);
                    return;
                }
            }
        }
    }
}
