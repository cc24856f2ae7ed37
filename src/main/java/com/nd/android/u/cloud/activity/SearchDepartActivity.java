/*
 * Lets the user search units and departments by name and choose one as the photo-screen filter.
 * Each change to the search text queries the department DAO. When the current user's unit name
 * contains the text, that unit is listed ahead of the matching departments. Each row shows the
 * node name, its member count from TreeNodeNumberCacheManager, and a checkbox marking the
 * selection passed in as "unitid" and "deptid". Tapping a row stores the choice in the
 * PhotoScreenCondition singleton and closes the screen.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.cache.TreeNodeNumberCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.PhotoScreenUnitHeaderActivity;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;

public class SearchDepartActivity extends PhotoScreenUnitHeaderActivity {
    protected static final String TAG = "SearchDepartActivity";
    
    /**
     * Selected unit id from the intent; 0 makes the unit row appear checked.
     */
    private int unitid;
    /**
     * Selected department id from the intent; 0 together with a unitid equal to the user's own
     * unit also checks the unit row.
     */
    private int deptid;
    private ListView listView;
    private SearchDepartAdapter mSearchDepartAdapter;
    
    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        // The layout must be set before initComponent, whose findViewById calls need it.
        setContentView(R.layout.search_depart);
        
        initComponent();
        initEvent();
        
        // The current field value, 0, is the default when the extra is missing.
        unitid = getIntent().getIntExtra("unitid", unitid);
        deptid = getIntent().getIntExtra("deptid", deptid);
        
        
        titleText.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);
        
        return super._onCreate(savedInstanceState);
    }
    
    @Override
    protected void initComponent() {
        super.initComponent();
        listView = (ListView)findViewById(R.id.search_depart_listview);
        mSearchDepartAdapter = new SearchDepartAdapter(this);
        listView.setAdapter(mSearchDepartAdapter);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        
        searchEdit.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            public void afterTextChanged(Editable s) {
                // Empty text clears the list, so getCount returns 0 and the list shows nothing.
                if(s != null && !("").equals(s.toString())){
                    List<SearchDepartNode> nodeList = new ArrayList<SearchDepartNode>();
                    List<OapDepart> list = DaoFactory.getInstance().getOapDepartDao().searchDepartByName(GlobalVariable.getInstance().getUid(), s.toString());
                    
                    // The match is a case-sensitive substring test on the unit name. With a unit
                    // named "Science College", typing "Sci" puts the unit row first, followed by
                    // any matching departments.
                    if(GlobalVariable.getInstance().getCurrentUser() != null && GlobalVariable.getInstance().getCurrentUser().getUnitname().contains(s.toString())){
                        SearchDepartNode newNode = new SearchDepartNode(GlobalVariable.getInstance().getCurrentUser().getUnitid(), GlobalVariable.getInstance().getCurrentUser().getUnitname());
                        nodeList.add(newNode);
                    }
                    for(OapDepart od : list){
                        SearchDepartNode treeNode = new SearchDepartNode(od);
                        nodeList.add(treeNode);
                    }
                    mSearchDepartAdapter.setList(nodeList);
                }else{
                    mSearchDepartAdapter.setList(null);
                }
                
                // Called in both branches, so the list redraws whether results were set or
                // cleared.
                mSearchDepartAdapter.notifyDataSetChanged();
            }
        });
    }
    
    class SearchDepartAdapter extends BaseAdapter {
        private List<SearchDepartNode> list;
        protected Context mContext;
        
        public void setList(List<SearchDepartNode> list) {
            this.list = list;
        }
        
        /**
         * Custom constructor
         * 
         * @param context
         */
        public SearchDepartAdapter(Context context) {
            mContext = context;
        }
        
        public int getCount() {
            return list == null ? 0 : list.size();
        }
        
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }
        
        /**
         * Items are not given distinct ids; every row reports 0.
         */
        public long getItemId(int position) {
            return 0;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.singleselect_unit_item, null);
                holder.unitNameText = (TextView)convertView.findViewById(R.id.singleselect_unit_item_name);
                holder.checkbox = (CheckBox)convertView.findViewById(R.id.singleselect_unit_item_checkbox);
                // One listener is created per inflated row and rebound to the current node on
                // every getView, so a recycled row acts on the node it now shows.
                holder.mOnCheckedChangeListener = new MyOnClickListener();
                convertView.setOnClickListener(holder.mOnCheckedChangeListener);
                convertView.setTag(holder);
            }
            else {
                holder = (Holder)convertView.getTag();
            }
            
            SearchDepartNode node = list.get(position);
            // Node types are swapped here: a department node becomes Node type 1 and a unit node
            // becomes Node type 0, as the count cache expects.
            Node treeNode = new Node();
            if(node.depart != null){
                treeNode.setUnitid(node.depart.getUnitid());
                treeNode.setUid(node.depart.getUid());
            }
            if(node.type == 0){//部门
                treeNode.setType(1);
                if(node.depart != null){
                    treeNode.setDeptid(node.depart.getDeptid());
                    // A department row is checked only when its id equals the incoming deptid.
                    // Every other case explicitly unchecks it, because recycled rows keep their
                    // old checkbox state.
                    if (deptid == node.depart.getDeptid()) {
                        holder.checkbox.setChecked(true);
                    }
                    else {
                        holder.checkbox.setChecked(false);
                    }
                }else{
                    holder.checkbox.setChecked(false);
                }
            }
            else {
                treeNode.setType(0);
                treeNode.setUnitid(node.unitid);
                treeNode.setUid(GlobalVariable.getInstance().getUid());
                if((unitid == 0) 
                    || (GlobalVariable.getInstance().getCurrentUser() != null && unitid == GlobalVariable.getInstance().getCurrentUser().getUnitid() && deptid == 0)) {//默认选中全部单位
                    holder.checkbox.setChecked(true);
                }else {
                    holder.checkbox.setChecked(false);
                }
            }
            
            // The count is appended in brackets, so a department "Physics" with 12 members shows
            // as "Physics[12]".
            int count = TreeNodeNumberCacheManager.getInstance().getUserCount(treeNode);
            holder.unitNameText.setText(node.getNodeName() + "[" + count + "]");
            holder.mOnCheckedChangeListener.setTreeNode(node);
            
            return convertView;
        }

        class Holder {
            TextView unitNameText;
            CheckBox checkbox;
            MyOnClickListener mOnCheckedChangeListener;
        }
    }
    
    class MyOnClickListener implements View.OnClickListener {
        SearchDepartNode treeNode;
        
        public void setTreeNode(SearchDepartNode treeNode) {
            this.treeNode = treeNode;
        }
        
        @Override
        public void onClick(View v) {
            // A department node without a depart object does nothing and keeps the screen open.
            if (treeNode.type == 0) {// oapDepart
                if(treeNode.depart == null){
                    return;
                }
                PhotoScreenCondition.getInstance().setUnitParam(treeNode.depart.getUnitid(), treeNode.depart.getDeptid(), treeNode.getNodeName());
            }
            else {
                // Choosing a unit stores deptid 0, which means the whole unit rather than one
                // department.
                PhotoScreenCondition.getInstance().setUnitParam(treeNode.unitid, 0, treeNode.getNodeName());
            }
            finish();
        }
    }
    
    class SearchDepartNode {
        int type;
        /*TYPE:0为部门，1为单位*/
        
        OapDepart depart;
        String unitName;//type为1时用到
        int unitid;//type为1时用到
        
        /**
         * Unit node built from the current user's unit id and name, with no OapDepart attached.
         */
        public SearchDepartNode(int unitid, String unitName){
            this.type = 1;
            this.unitName = unitName;
            this.unitid = unitid;
        }
        public SearchDepartNode(OapDepart depart){
            this.type = 0;
            this.depart = depart;
        }
        
        /**
         * Falls back to an empty name when the field for this node's type is missing.
         */
        public String getNodeName(){
            switch (type) {
            case 0:
                if (depart != null) {
                    return depart.getDeptname();
                }
                break;
            case 1:
                if (unitName != null) {
                    return unitName;
                }
                break;
            default:
                break;
            }
            return "";
        }
    }
}
