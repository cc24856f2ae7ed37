/*
 * Adds a search box to a header-based user picker. Typing text hides the tree view and shows a
 * list filtered through FriendGridAdapter. Clearing the text brings the tree back. Tapping a list
 * row toggles that user's selection through tnObserver, based on the shared selection state in
 * TreeNodeStatusObserverListeren. treeviewrl and tnObserver are not assigned in this class.
 */
package com.nd.android.u.cloud.ui.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.FriendGridAdapter;
import com.nd.android.u.cloud.ui.event.TreeNodeStatusObserverListeren;
import com.nd.android.u.oap.sass.R;

public class SelectUserActivity extends HeaderActivity
{
    protected static final String TAG = "SelectUserActivity";

    // 添加grid

    protected LinearLayout gridviewly;

    protected RelativeLayout searchBarLayout;

    /**
     * Clicking it clears the search text, which restores the tree view.
     */
    private LinearLayout deletely;

    protected RelativeLayout treeviewrl;

    private EditText mEditText;

    private ImageView clearimg;

    /**
     * Created lazily, either by the first non-empty search text or by onResume.
     */
    private FriendGridAdapter mFriendGridAdapter;

    /**
     * Receives every add and delete made from the search list.
     */
    protected TreeNodeStatusObserverListeren tnObserver;

    private ListView mGridView;

    /**
     * Read from the "personpermission" intent extra, default 0, and passed to each
     * FriendGridAdapter.
     */
    protected int personpermission;

    @Override
    protected void initComponent()
    {
        // Called first so the inherited header views exist before this class looks up its own.
        super.initComponent();

        gridviewly = (LinearLayout) findViewById(R.id.gridview_ly);
        mGridView = (ListView) findViewById(R.id.gridview);
        deletely = (LinearLayout) findViewById(R.id.btn_delete_layout);

        // The search list stays hidden until there is search text.
        gridviewly.setVisibility(View.GONE);
        PubFunction.hideKeyboard(this, mEditText);

        deletely.setOnClickListener(imgOnClick);
        clearimg.setOnClickListener(imgOnClick);
        mGridView.setOnItemClickListener(mOnItemClickListener);

        personpermission = this.getIntent().getIntExtra("personpermission", 0);

        mEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                // Non-empty text swaps the tree for the filtered list. Filter.filter runs
                // asynchronously and publishes its results to the adapter later.
                if (s != null && !TextHelper.isEmpty(s.toString()))
                {

                    gridviewly.setVisibility(View.VISIBLE);

                    treeviewrl.setVisibility(View.GONE);

                    if (mFriendGridAdapter == null)
                    {
                        mFriendGridAdapter = new FriendGridAdapter(SelectUserActivity.this, personpermission);
                        mGridView.setAdapter(mFriendGridAdapter);
                    }

                    mFriendGridAdapter.getFilter().filter(s);
                }
                else
                {
                    // Empty or cleared text restores the tree and only redraws the list.
                    treeviewrl.setVisibility(View.VISIBLE);
                    gridviewly.setVisibility(View.GONE);
                    refresh();
                }
            }
        });
    }

    /**
     * Shared by the delete layout and the clear image. Setting empty text fires afterTextChanged,
     * which switches back to the tree.
     */
    private View.OnClickListener imgOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            mEditText.setText("");
        }
    };

    private android.widget.AdapterView.OnItemClickListener mOnItemClickListener = new android.widget.AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Each adapter item is a Long user id. Selected ids are removed and others are added,
            // so a tap toggles the selection.
            Long fid = (Long) mFriendGridAdapter.getItem(position);
            if (TreeNodeStatusObserverListeren.contains(fid))
            {
                delete(fid);
            }
            else
            {
                add(fid);
            }
            // Redraws the rows so their selection marks match the new state.
            mFriendGridAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        // Makes sure the adapter exists, then asks it to refresh its data each time the screen
        // resumes.
        if (mFriendGridAdapter == null)
        {
            mFriendGridAdapter = new FriendGridAdapter(SelectUserActivity.this, personpermission);
            mGridView.setAdapter(mFriendGridAdapter);
        }
        mFriendGridAdapter.refresh();
    }

    /**
     * Only redraws existing rows and does not reload data, unlike the adapter refresh in onResume.
     */
    public void refresh()
    {
        if (mFriendGridAdapter != null)
        {
            mFriendGridAdapter.notifyDataSetChanged();
        }
    }

    public void add(Long item)
    {
        tnObserver.updateAddSelected(item);
    }

    public void delete(Long item)
    {
        tnObserver.updateDeleteSelected(item);
    }
}
