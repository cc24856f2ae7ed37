/*
 * Renders one profile section as a tappable card. The card shows a title and a progress indicator,
 * then either a grid of avatars, album photos or tags, or a per-type placeholder image or amount
 * text. The constructor inflates the layout, sets the title and starts InitData, which pulls the
 * section's data from ProfileDataCall into mFids, mAlbumList, mTags or mXYMoney; its listener then
 * calls afterUpdateData to pick grid or placeholder. The update* setters replace a list and
 * re-render at once, updateView reloads through a new task, and onDestory cancels a running one.
 * Taps on the foreground view go by type to ProfileItemClickListener.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.ImageUtil;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.image.asyncImageView.AsyncImageView;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.image.asyncimage.MaskImageProcessor;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

public class CommonView extends FrameLayout {

    /**
     * SINGLE is the list size that gets one cell with no grid reshaping. The MAX_* values cap how
     * many cells show, and COLUMN_* with ROW set the grid shape. For example, avatars are 3
     * columns by 2 rows, which gives MAX_AVATAR 6. Albums are 2 by 2, which gives MAX_ALBUM 4.
     * Tags use ROW as their column count, so they are also 2 by 2, which gives MAX_TAG 4.
     */
    public final static int    SINGLE        = 1;
    public final static int    ROW           = 2;
    public final static int    MAX_AVATAR    = 6;
    public final static int    MAX_ALBUM     = 4;
    public final static int    MAX_TAG       = 4;
    public final static int    COLUMN_AVATAR = 3;
    public final static int    COLUMN_ALBUM  = 2;
    /**
     * Total grid height in dp; initView converts it to pixels, and multi-cell grids give each of
     * the two rows half of it.
     */
    public final static int    HEIGHT_DP     = 60;
    // 点击view回调
    private ProfileItemClickListener mClickListener;
    // 提供数据接口
    private ProfileDataCall    mDataCall;
    /**
     * One of the ViewType values; it selects the title, data call, placeholder, cell kind and
     * click target.
     */
    private int                mType         = 0;
    private ImageView          ivDefault;
    private TextView           tvDefault;
    private View               pbLoad;
    private GridView           gridContent;
    private TextView           tvTitle;
    private ViewAdapter        mAdapter;
    // 每个人自己拥有的相片列表
    private ArrayList<Image>   mAlbumList    = null;
    private ArrayList<Long>    mFids;          // fid列表
    // 每个人自己拥有的性格标签列表
    private ArrayList<String>  mTags;
    /**
     * Set only for XYMONEY by the background fetch, and shown as text by initBlankImage.
     */
    private float              mXYMoney;

    private int                GridHeight    = 0;
    private boolean            isClubManager = false;
    private Context            mContext;
    /**
     * Placeholder bitmap from the latest initBlankImage; a type with no case there leaves the
     * previous value in place.
     */
    private Bitmap             contentBitmap;
    /**
     * Cell layout params shared with ViewAdapter. initView creates them at full GridHeight and
     * setItemHeight replaces them, so cells created afterwards take the newest height.
     */
    private AbsListView.LayoutParams params;
    private Long               mUid;
    /**
     * Holds the latest load task; getImageOrTagData only replaces it when it is not running.
     */
    private GenericTask        getImageOrTagTask;

    private View.OnClickListener click        = new View.OnClickListener() {

                                                  @Override
                                                  public void onClick(View v) {
                                                      doClick();
                                                  }
                                              };

    public CommonView(Context context, int type, Long uid, ProfileDataCall dataCall, ProfileItemClickListener clickListener){
        super(context);
        mContext = context;
        mDataCall = dataCall;
        mClickListener = clickListener;
        mType = type;
        mUid = uid;
        initView();
    }

    /*
     * 初始化
     */
    private void initView() {
        // The layout is attached to this FrameLayout, so the findViewById calls below search its
        // children.
        LayoutInflater.from(mContext).inflate(com.nd.android.u.oap.sass.R.layout.view, this, true);
        ivDefault = (ImageView) findViewById(com.nd.android.u.oap.sass.R.id.ivDefault);
        tvDefault = (TextView) findViewById(com.nd.android.u.oap.sass.R.id.tvDefault);
        tvTitle = (TextView) findViewById(com.nd.weibo.R.id.tvTitle);
        pbLoad = findViewById(com.nd.android.u.oap.sass.R.id.pbLoad);
        // Only this foreground view gets a click listener, and grid cells have no item listener,
        // so every tap on the card goes through doClick.
        findViewById(com.nd.android.u.oap.sass.R.id.ivForeGround).setOnClickListener(click);
        gridContent = (GridView) findViewById(com.nd.android.u.oap.sass.R.id.gridContent);
        // Converts dp to pixels, e.g. 60 dp at density 2.0 gives 120 px, so each of two rows is 60
        // px.
        GridHeight = (int) (HEIGHT_DP * ImageUtil.getDisplayMetrics(mContext).density);
        params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, GridHeight);
        // The load starts last, so every view reference above is set before the task's result is
        // rendered.
        initTitle();
        getImageOrTagData();
    }

    /**
     * Calls the listener method matching mType; with no listener or a type outside the switch, a
     * tap does nothing.
     */
    public void doClick() {
        switch (mType) {
            case ViewType.VISTORS:
                if (mClickListener != null) mClickListener.doVistor();
                break;
            case ViewType.PERSONALINFO:
                if (mClickListener != null) mClickListener.doPersonalInfo();
                break;
            case ViewType.PHOTO:
                if (mClickListener != null) mClickListener.doPhoto();
                break;
            case ViewType.PERSONALITYTAG:
                if (mClickListener != null) mClickListener.doPersonalityTag();
                break;
            case ViewType.BLACKLIST:
                if (mClickListener != null) mClickListener.doBlackList();
                break;
            case ViewType.FLOWERMANAGE:
                if (mClickListener != null) mClickListener.doSendFlowerManage();
                break;
            case ViewType.XYMONEY:
                if (mClickListener != null) mClickListener.doXYMoney();
                break;
            case ViewType.GROUPMEMBER:
                if (mClickListener != null) mClickListener.doClubMember();
                break;
            case ViewType.FOLLOWER:
                if (mClickListener != null) mClickListener.doFollower();
                break;
            case ViewType.FOLLOWING:
                if (mClickListener != null) mClickListener.doFollowing();
                break;
            case ViewType.HIDDENLOVEMANAGE:
                if (mClickListener != null) mClickListener.doHiddenLoveManage();
                break;
            default:
                break;
        }

    }

    public void setXYMoney(float num) {
        // Shows the float as Java prints it, e.g. 3f becomes "3.0" and 12.5f becomes "12.5".
        tvDefault.setText(num + "");
    }

    /**
     * Shows the empty state: hides the grid and shows either the type's placeholder image or, for
     * XYMONEY, the amount text.
     */
    private void initBlankImage() {
        gridContent.setVisibility(View.INVISIBLE);
        gridContent.setAdapter(null);
        // Zeroing the count keeps a retained adapter from indexing into lists that may now be
        // empty.
        if (mAdapter != null) mAdapter.setItemCount(0);
        switch (mType) {
            case ViewType.VISTORS:
            case ViewType.PERSONALINFO:
            case ViewType.GROUPMEMBER:
            case ViewType.FOLLOWER:
            case ViewType.FOLLOWING:
                contentBitmap = ImageUtil.getZoomBitmap(mContext, com.nd.android.u.oap.sass.R.drawable.no_header);
                break;
            case ViewType.PHOTO:
                contentBitmap = ImageUtil.getZoomBitmap(mContext, com.nd.android.u.oap.sass.R.drawable.no_photo);
                break;
            case ViewType.PERSONALITYTAG:
                contentBitmap = ImageUtil.getZoomBitmap(mContext, com.nd.android.u.oap.sass.R.drawable.no_tag);
                break;
            case ViewType.BLACKLIST:
                contentBitmap = ImageUtil.getZoomBitmap(mContext, com.nd.android.u.oap.sass.R.drawable.black_list);
                break;
            case ViewType.FLOWERMANAGE:
                contentBitmap = ImageUtil.getZoomBitmap(mContext, com.nd.android.u.oap.sass.R.drawable.flower);
                break;
            case ViewType.XYMONEY:
                // XYMONEY has no placeholder image; it returns before ivDefault is shown, leaving
                // only the amount text visible.
                setXYMoney(mXYMoney);
                tvDefault.setVisibility(View.VISIBLE);
                return;
            case ViewType.HIDDENLOVEMANAGE:
                contentBitmap = ImageUtil.getZoomBitmap(mContext, com.nd.android.u.oap.sass.R.drawable.hidden_love_bg);
                break;
            default:
                break;
        }
        ivDefault.setVisibility(View.VISIBLE);
        ivDefault.setBackgroundDrawable(new BitmapDrawable(contentBitmap));
    }

    /*
     * 初始化title
     */
    private void initTitle() {
        // GROUPMEMBER goes through updateClubTitle, which shows club_member until
        // setIsClubManager(true) is called.
        switch (mType) {
            case ViewType.VISTORS:
                tvTitle.setText(R.string.vistor);
                break;
            case ViewType.PERSONALINFO:
                tvTitle.setText(R.string.person_info);
                break;
            case ViewType.PHOTO:
                tvTitle.setText(R.string.photo);
                break;
            case ViewType.PERSONALITYTAG:
                tvTitle.setText(R.string.personality_tag);
                break;
            case ViewType.BLACKLIST:
                tvTitle.setText(R.string.black_list);
                break;
            case ViewType.FLOWERMANAGE:
                tvTitle.setText(R.string.sendflower);
                break;
            case ViewType.XYMONEY:
                tvTitle.setText(R.string.xymoney);
                break;
            case ViewType.GROUPMEMBER:
                updateClubTitle();
                break;
            case ViewType.FOLLOWER:
                tvTitle.setText(R.string.follower);
                break;
            case ViewType.FOLLOWING:
                tvTitle.setText(R.string.following);
                break;
            case ViewType.HIDDENLOVEMANAGE:
                tvTitle.setText(R.string.hidden_love_tab);
                break;
            default:
                break;
        }
    }

    /**
     * 若是群成员VIEW,则通过该接口更新title
     */
    public void setIsClubManager(boolean isClubManager) {
        this.isClubManager = isClubManager;
        updateClubTitle();
    }

    private void updateClubTitle() {
        if (isClubManager) tvTitle.setText(R.string.club_manage);
        else tvTitle.setText(R.string.club_member);
    }

    /**
     * Appends the count to the title for FOLLOWER and FOLLOWING only, e.g. following text plus 5
     * gives "<following>5"; other types are left unchanged.
     */
    public void updateNum(int num) {
        if (mType == ViewType.FOLLOWER) {
            tvTitle.setText(getResources().getString(R.string.follower) + num);
        } else if (mType == ViewType.FOLLOWING) {
            tvTitle.setText(getResources().getString(R.string.following) + num);
        }
    }

    /**
     * FLOWERMANAGE and HIDDENLOVEMANAGE fetch no data and keep their placeholder, so they skip the
     * reload. Other types show the progress view and hide content until afterUpdateData runs.
     */
    public void updateView() {
        if (mType == ViewType.FLOWERMANAGE || mType == ViewType.HIDDENLOVEMANAGE) {
            return;
        }
        pbLoad.setVisibility(View.VISIBLE);
        gridContent.setVisibility(View.GONE);
        ivDefault.setVisibility(View.GONE);
        getImageOrTagData();

    }

    private void getImageOrTagData() {
        // A request made while a load is still running is dropped rather than queued; the running
        // task's result is what gets rendered.
        if (getImageOrTagTask == null || getImageOrTagTask.getStatus() != AsyncTask.Status.RUNNING) {
            getImageOrTagTask = new InitData();
            getImageOrTagTask.setListener(initDataTaskListener);
            TaskParams params = new TaskParams();
            getImageOrTagTask.execute(params);
        }
    }

    /**
     * Renders after each load finishes, which is where the data fetched in the background reaches
     * the views.
     */
    private TaskListener initDataTaskListener = new TaskAdapter() {

                                                  @Override
                                                  public void onPostExecute(GenericTask task, TaskResult result) {
                                                      afterUpdateData();
                                                  }
                                              };

    /**
     * Chooses what to show from mType and the current lists. PERSONALITYTAG reads mTags, PHOTO
     * reads mAlbumList, and every other type reads mFids. For FLOWERMANAGE, HIDDENLOVEMANAGE and
     * XYMONEY, mFids stays null, so they always reach initBlankImage.
     */
    private void afterUpdateData() {
        if (pbLoad.getVisibility() == View.VISIBLE) {
            pbLoad.setVisibility(View.GONE);
        }
        if (mType == ViewType.PERSONALITYTAG) {
            if (mTags == null || mTags.size() == 0) {
                initBlankImage();
            } else {
                ivDefault.setVisibility(View.GONE);
                gridContent.setVisibility(View.VISIBLE);
                mAdapter = new ViewAdapter();
                // The count is capped so getView never reads past the shown cells, e.g. 7 tags
                // show 4.
                if (mTags.size() > MAX_TAG) {
                    mAdapter.setItemCount(MAX_TAG);
                } else {
                    mAdapter.setItemCount(mTags.size());
                }
                gridContent.setNumColumns(ROW);
                mAdapter.setItemHeight(GridHeight / ROW);
                mAdapter.notifyDataSetChanged();
                gridContent.setAdapter(mAdapter);
            }
        } else if (mType == ViewType.PHOTO) {
            if (mAlbumList == null || mAlbumList.size() == 0) {
                initBlankImage();
            } else {
                DownUtils.setFileRoot("160");
                mAdapter = new ViewAdapter();
                ivDefault.setVisibility(View.GONE);
                gridContent.setVisibility(View.VISIBLE);
                // A single item gets one cell with the grid's column count and the current params
                // height left unchanged. Two or more items get two columns and half-height rows.
                if (mAlbumList.size() == SINGLE) {
                    mAdapter.setItemCount(SINGLE);
                } else {
                    if (mAlbumList.size() > MAX_ALBUM) {
                        mAdapter.setItemCount(MAX_ALBUM);
                    } else {
                        mAdapter.setItemCount(mAlbumList.size());
                    }
                    gridContent.setNumColumns(COLUMN_ALBUM);
                    mAdapter.setItemHeight(GridHeight / ROW);
                }
                mAdapter.notifyDataSetChanged();
                gridContent.setAdapter(mAdapter);
            }
        } else {
            // FOLLOWING
            if (mType == ViewType.FOLLOWING && mUid.equals(GlobalVariable.getInstance().getUid())) {
                updateNum(mFids == null ? 0 : mFids.size());
            }
            if (mFids == null || mFids.size() == 0) {
                initBlankImage();
            } else {
                ivDefault.setVisibility(View.GONE);
                gridContent.setVisibility(View.VISIBLE);
                mAdapter = new ViewAdapter();
                // Same shape rules as photos, with three columns: e.g. 2 ids give 2 cells in the
                // 3-column grid, 9 ids give 6.
                if (mFids.size() == SINGLE) {
                    mAdapter.setItemCount(SINGLE);
                } else {
                    if (mFids.size() > MAX_AVATAR) {
                        mAdapter.setItemCount(MAX_AVATAR);
                    } else {
                        mAdapter.setItemCount(mFids.size());
                    }
                    gridContent.setNumColumns(COLUMN_AVATAR);
                    mAdapter.setItemHeight(GridHeight / ROW);
                }
                mAdapter.notifyDataSetChanged();
                gridContent.setAdapter(mAdapter);
            }
        }
    }

    /**
     * The item count comes from setItemCount, not from a list size. getView indexes the current
     * list by position, so the count must never exceed that list's size.
     */
    class ViewAdapter extends BaseAdapter {

        /**
         * Set from outside by afterUpdateData, not derived from a list.
         */
        private int                         itemCount    = 0;
        private int                         mItemHeight  = 0;
        private AsyncImageView.ImageProcessor mImageProcessor;

        public int getCount() {
            return itemCount;
        }

        public void setItemCount(int num) {
            itemCount = num;
        }

        public Object getItem(int position) {
            // No item objects are exposed; getView reads the outer lists by position directly.
            return null;
        }

        /**
         * A new adapter starts at 0, so the first nonzero height always rebuilds the shared
         * params. Those params apply only to cells created after this call.
         */
        public void setItemHeight(int height) {
            if (height != mItemHeight) {
                mItemHeight = height;
                params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, mItemHeight);
                notifyDataSetChanged();
            }
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (mType == ViewType.PHOTO) {
                // One processor is created lazily and shared by every photo cell of this adapter.
                if (mImageProcessor == null) mImageProcessor = new MaskImageProcessor();
                AsyncImageView imageview = null;
                if (convertView == null) {
                    imageview = new AsyncImageView(mContext);
                    imageview.setImageProcessor(mImageProcessor);
                    imageview.setDefaultImageResource(com.nd.android.u.oap.sass.R.drawable.card_album_default);
                    imageview.setLayoutParams(params);
                    imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageview.setPadding(1, 1, 1, 1);
                    convertView = imageview;
                } else {
                    imageview = (AsyncImageView) convertView;
                }
                // An emptied album list leaves the recycled or default cell as is instead of
                // indexing into it.
                if (mAlbumList == null || mAlbumList.size() == 0) {
                    return convertView;
                }
                final Image albumInfo = mAlbumList.get(position);
                // The session id is passed to the image view only when a system configuration is
                // present.
                if (GlobalVariable.getInstance().getSysconfiguration() != null) imageview.setSid(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
                imageview.setDefaultImage(albumInfo.getUrl_160());
            } else if (mType == ViewType.PERSONALITYTAG) {
                TextView textView = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(com.nd.android.u.oap.sass.R.layout.textview_item, null);
                    textView = (TextView) convertView.findViewById(com.nd.android.u.oap.sass.R.id.tvItem);
                    if (textView == null) {
                        Log.e("PERSONALITYTAG", "textView == null");
                    }
                    convertView.setLayoutParams(params);
                    convertView.setTag(textView);
                } else {
                    textView = (TextView) convertView.getTag();
                }
                // Cycles three tag backgrounds by position, e.g. positions 0, 1, 2 and 3 get
                // styles 1, 2, 3 and 1.
                int tmp = position % 3;
                switch (tmp) {
                    case 0:
                        textView.setBackgroundResource(com.nd.android.u.oap.sass.R.drawable.tag_item1_bg_selector);
                        break;
                    case 1:
                        textView.setBackgroundResource(com.nd.android.u.oap.sass.R.drawable.tag_item2_bg_selector);
                        break;
                    case 2:
                        textView.setBackgroundResource(com.nd.android.u.oap.sass.R.drawable.tag_item3_bg_selector);
                        break;
                }
                if (mTags != null) {
                    textView.setText(mTags.get(position));
                }
            } else {
                ImageView imageView = null;
                if (convertView == null) {
                    imageView = new ImageView(mContext);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setPadding(1, 1, 1, 1);
                    convertView = imageView;
                } else {
                    imageView = (ImageView) convertView;
                }
                if (mFids != null) {
                    // Avatar cells show the head image for the id at this position.
                    SimpleHeadImageLoader.display(imageView, mFids.get(position));
                }
            }
            return convertView;
        }
    }

    /**
     * Replaces the album list and renders at once; it touches views, so it must be called on the
     * main thread. updateHeaderData and updateTag follow the same rules.
     */
    public void updataImage(ArrayList<Image> imags) {
        mAlbumList = imags;
        afterUpdateData();
    }

    /*
     * 更新异步载入的人头列表
     */
    public void updateHeaderData(ArrayList<Long> fids) {
        mFids = fids;
        afterUpdateData();
    }

    public void updateTag(ArrayList<String> tags) {
        mTags = tags;
        afterUpdateData();
    }

    /**
     * 清空已有数据
     */
    private void clearData() {
        // Empties the current lists in place before a refetch. A type whose data call does not
        // reassign its list is then left with an empty list and renders the placeholder.
        if (mFids != null) {
            mFids.clear();
        }
        if (mAlbumList != null) {
            mAlbumList.clear();
        }
        if (mTags != null) {
            mTags.clear();
        }
    }

    /**
     * Runs inside InitData's background step and fills only the field read for mType. Types
     * outside the switch, such as FLOWERMANAGE, fetch nothing.
     */
    private void getDataAndProcessBitmap() {
        clearData();
        switch (mType) {
            case ViewType.VISTORS:
                if (mDataCall != null) {
                    mFids = mDataCall.getVistor();
                }
                break;
            case ViewType.PERSONALINFO:
                if (mDataCall != null) {
                    Long uid = mDataCall.getPersonalInfo();
                    // The cached user for this uid is dereferenced directly. The avatar shows only
                    // when getSysavatar is 0; otherwise mFids stays empty and the no_header
                    // placeholder appears.
                    OapUser userFace = UserCacheManager.getInstance().getUser(uid);
                    if (userFace.getSysavatar() == 0) {
                        mFids = new ArrayList<Long>();
                        mFids.add(uid);
                    }
                }
                break;
            case ViewType.PHOTO:
                if (mDataCall != null) {
                    mAlbumList = mDataCall.getPhoto();
                }
                break;
            case ViewType.PERSONALITYTAG:
                if (mDataCall != null) {
                    mTags = mDataCall.getPersonalityTag();
                }
                break;
            case ViewType.BLACKLIST:
                if (mDataCall != null) {
                    mFids = mDataCall.getBlackList();
                }
                break;
            case ViewType.XYMONEY:
                if (mDataCall != null) {
                    mXYMoney = mDataCall.getXYMoney();
                }
                break;
            case ViewType.GROUPMEMBER:
                if (mDataCall != null) {
                    mFids = mDataCall.getClubMember();
                }
                break;
            case ViewType.FOLLOWER:
                if (mDataCall != null) {
                    mFids = mDataCall.getFollower();
                }
                break;
            case ViewType.FOLLOWING:
                if (mDataCall != null) mFids = mDataCall.getFollowing();
                break;
            default:
                break;
        }
    }

    public void onDestory() {
        // Only a running task is cancelled, with interruption allowed.
        if (getImageOrTagTask != null && getImageOrTagTask.getStatus() == AsyncTask.Status.RUNNING) {
            getImageOrTagTask.cancel(true);
        }
    }

    /**
     * Background load whose only work is getDataAndProcessBitmap; it always reports OK, and
     * rendering happens in initDataTaskListener.
     */
    private class InitData extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            getDataAndProcessBitmap();
            return TaskResult.OK;
        }
    }

    // view向数据提供者获取数据
    public interface ProfileDataCall {

        /**
         * Each getter is called for its own type from getDataAndProcessBitmap in the background
         * task; returning null or an empty list yields the placeholder.
         */
        public float getXYMoney();

        public ArrayList<Long> getVistor();

        public Long getPersonalInfo();

        public ArrayList<Image> getPhoto();

        public ArrayList<String> getPersonalityTag();

        public ArrayList<Long> getBlackList();

        public ArrayList<Long> getClubMember();

        public ArrayList<Long> getFollower();

        public ArrayList<Long> getFollowing();
    }

    // item被点击时 通知activity作一些处理
    public interface ProfileItemClickListener {

        /**
         * Called from doClick on a tap, one method per type.
         */
        public void doVistor();

        public void doPersonalInfo();

        public void doPhoto();

        public void doPersonalityTag();

        public void doBlackList();

        public void doSendFlowerManage();

        public void doXYMoney();

        public void doClubMember();

        public void doFollower();

        public void doFollowing();

        public void doHiddenLoveManage();
    }

    public class ViewType {

        /**
         * Values passed as the constructor's type and matched by every switch in CommonView.
         */
        public final static int VISTORS              = 0;
        public final static int PERSONALINFO         = 1;
        public final static int PHOTO                = 2;
        public final static int PERSONALITYTAG       = 3;
        public final static int BLACKLIST            = 4;
        public final static int FLOWERMANAGE         = 5;
        public final static int XYMONEY              = 6;
        public final static int GROUPMEMBER          = 7;
        public final static int FOLLOWER             = 8;
        public final static int FOLLOWING            = 9;
        public final static int HIDDENLOVEMANAGE     = 10;
    }
}
