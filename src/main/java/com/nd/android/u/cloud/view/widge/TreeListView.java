/*
 * Wraps a ListView of tree nodes together with a header bar that names the group the top visible
 * user row belongs to. The two-argument constructor inflates the layout and hooks up the scroll
 * listener; callers then supply the adapter and the item-click handler. On every scroll the
 * listener reads the node at the first visible position, shows or hides the header, and sets the
 * header title from that node's parent.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.oap.sass.R;

public class TreeListView extends FrameLayout
{
	private static final String TAG = "TreeListView";

	private ListView listView;

	private Context context;

	private RelativeLayout headerLayout;

	private RelativeLayout.LayoutParams layoutPms;

	private TextView titleText;

	private TextView onLineText;

	private ImageView expandView;

	private ImageView refreshView;

	public TreeListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);

	}

	public TreeListView(Context context, AttributeSet attrs)
	{
		// Only this constructor inflates the layout, so the other constructors
		// leave every view field null.
		super(context, attrs);
		Log.d(TAG, "TreeListView");
		this.context = context;
		getView();
	}

	public TreeListView(Context context)
	{
		super(context, null);

	}

	public void getView()
	{
		LayoutInflater.from(context).inflate(R.layout.treelist, this, true);
		headerLayout = (RelativeLayout) findViewById(R.id.treenode_item_group);
		listView = (ListView) findViewById(R.id.treelist_item_tree);
		layoutPms = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
		titleText = (TextView) findViewById(R.id.treenode_group_item_text_title);
		onLineText = (TextView) findViewById(R.id.treenode_group_item_text_count);
		expandView = (ImageView) findViewById(R.id.treenode_group_item_img_expand);
		refreshView = (ImageView) findViewById(R.id.treenode_group_item_img_refresh);
		listView.setOnScrollListener(myOnScrollListener);
		// A cache color hint of 0 is transparent, so the list background shows through while
		// scrolling; a null divider removes the row separators.
		listView.setCacheColorHint(0);
		listView.setDivider(null);
	}

	public void registEvent(AdapterView.OnItemClickListener myItemClick)
	{
		// A null listener is ignored, so any listener set earlier stays in place.
		if (myItemClick != null)
		{
			listView.setOnItemClickListener(myItemClick);
		}
	}

	public void setAdapter(BaseAdapter adapter)
	{
		// Every item in the adapter must be a TreeNode, because the scroll listener casts each top
		// item to that type.
		listView.setAdapter(adapter);
	}

	AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener()
	{

		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{

			// Until an adapter is set, scrolling leaves the header unchanged.
			if (view.getAdapter() != null)
			{
				TreeNode treeNode = (TreeNode) view.getAdapter().getItem(firstVisibleItem);
				// A user row (type 2) shows its parent unit or department name in the header.
				if (treeNode.getType() == TreeNode.OAPUSERNODETYPE)
				{
					// The header is shown only while the first visible row is a user row.
					headerLayout.setVisibility(View.VISIBLE);
					// A user row with no parent, or with a parent of some other type, keeps the
					// previous title while the header is shown.
					if (treeNode.getParent() != null)
					{
						if (treeNode.getParent().getType() == TreeNode.OAPUNITNODETYPE)
						{
							// For a unit parent the title comes from the user node's own getUnit,
							// while for a department parent it comes from the parent's department
							// name.
							titleText.setText(treeNode.getUnit().getName());
						}
						else if (treeNode.getParent().getType() == TreeNode.OAPDEPARTNODETYPE)
						{
							titleText.setText(treeNode.getParent().getDepart().getDeptname());
						}
					}

				}
				else
				{
					// Any other node type at the first visible position hides the header.
					headerLayout.setVisibility(View.GONE);
				}
			}

		}
	};
}
