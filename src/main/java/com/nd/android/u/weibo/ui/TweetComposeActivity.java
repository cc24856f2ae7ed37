/*
 * Runs the screen for writing a new tweet or a retweet, then hands the text to PostTweetService
 * and closes. onCreate reads the retweet ids and any default text from the launching intent and
 * sets up the buttons for that mode. The user can type (a watcher keeps a remaining-character
 * counter), insert smileys or an @name at the cursor, attach a photo from the camera or the album,
 * and toggle syncing to Sina. Results from the contact list, camera, album and binding screens
 * come back through onActivityResult, routed by the request-code constants. Those results update
 * the shared fields mUploadImagePath and mIsIncludeSina, which send() later copies into the
 * service intent.
 */
package com.nd.android.u.weibo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.chat.bean.SmileyMap;
import com.nd.android.u.cloud.activity.BindWeibo;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.buss.PostTweetService;
import com.nd.android.u.weibo.util.ImageResizer;
import com.nd.android.u.weibo.util.Utils;
import com.nd.weibo.GlobalSetting;

import java.io.File;

/**
 * 
 * Title: 微博编辑界面
 */
public class TweetComposeActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "TweetComposeActivity";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * decide how to read each result.
     */
    private static final int CAMERA_PICKED_WITH_DATA = 100;
    private static final int ALBUM_PICKED_WITH_DATA = 101;
    private static final int LOCATION_PICKED_WITH_DATA = 102;
    private static final int AT_FRIEND_WITH_NAME = 103;
    private static final int BIND_WEIBO = 104;
    /**
     * Limit on String length (UTF-16 chars), used both by send() to reject long posts and by
     * MyTextWatcher for the counter.
     */
    private static final int MAX_SIZE_OF_TWEET = 140;

    private EditText mEdtContent;
    private GridView mSmileyGridView;
    private SmileyGridViewAdapter mSmileyGridViewAdapter;
    /**
     * Tells whether the smiley grid is showing, so the smiley button can toggle between grid and
     * keyboard and the @ button can close the grid.
     */
    private boolean isSmileyShow = false;

    private long mRetweetId;
    private long mRetweetSinaId;
    private String mContent;
    private TextView mWords;
    /**
     * Stays null until a camera or album pick succeeds; send() passes it to the service as is,
     * null included.
     */
    private String mUploadImagePath;
    /**
     * Set to true for a Sina retweet, otherwise set from the binding state; changed by the sync
     * toggle and the bind result, and read by send() when it works out is_only_sina.
     */
    private boolean mIsIncludeSina;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tweet_compose);

        // Missing extras default to 0, which the rest of the class treats as "not a retweet of
        // that kind".
        mRetweetId = getIntent().getLongExtra("retweet_id", 0);
        mRetweetSinaId = getIntent().getLongExtra("retweet_sina_id", 0);
        mContent = getIntent().getStringExtra("content");

        if (mRetweetSinaId > 0) {
            mIsIncludeSina = true;
        }

        mEdtContent = (EditText) findViewById(R.id.content);
        mEdtContent.addTextChangedListener(new MyTextWatcher());
        mEdtContent.setOnClickListener(this);
        mWords = (TextView) findViewById(R.id.words);

        // Retweets hide the photo area and the sync button, so in this mode neither photoPick nor
        // the sync toggle can run and mIsIncludeSina keeps the value set above.
        if (mRetweetId > 0 || mRetweetSinaId > 0) {
            findViewById(R.id.photo_content).setVisibility(View.GONE);
            findViewById(R.id.sync_sina).setVisibility(View.GONE);
        } else {
            findViewById(R.id.photo).setOnClickListener(this);
            // 根据是否绑定了sina，设置同步按钮的初始状态
            findViewById(R.id.sync_sina).setOnClickListener(this);
            if (isSinaBinded()) {
                mIsIncludeSina = true;
                ((ImageButton) findViewById(R.id.sync_sina))
                        .setImageResource(R.drawable.btn_sync_sina_selected);
            } else {
                mIsIncludeSina = false;
                ((ImageButton) findViewById(R.id.sync_sina))
                        .setImageResource(R.drawable.btn_sync_sina);
            }

        }
        findViewById(R.id.at).setOnClickListener(this);
        findViewById(R.id.smiley).setOnClickListener(this);

        mSmileyGridView = (GridView) findViewById(R.id.smiley_grid_view);
        mSmileyGridViewAdapter = new SmileyGridViewAdapter(this);
        mSmileyGridView.setAdapter(mSmileyGridViewAdapter);
        mSmileyGridView.setOnItemClickListener(this);

        findViewById(com.nd.android.u.chat.R.id.back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);

        // 有默认文本时填入编辑框
        if (mContent != null) {
            // Default text goes through Utils.resolveSmiley, the same path used when a smiley or a
            // name is inserted, so all text put into the editor is built the same way.
            mEdtContent.setText(Utils.resolveSmiley(this, mContent));
            mEdtContent.requestFocus();
            // 转发微博时，将光标默认到开头；否则将光标默认到结尾
            if (mRetweetId == 0)
                mEdtContent.setSelection(mContent.length());
            else
                mEdtContent.setSelection(0);
            // 激活编辑区域
            Utils.showSoftInputMethod(this, mEdtContent);
        }

        // Warning only; the screen stays usable and send() checks the network again.
        if (!IMSUtils.JudgeNetWorkStatus())
            Toast.makeText(this, R.string.net_warn_no_network, Toast.LENGTH_LONG)
                    .show();
    }

    @Override
    protected void onResume() {
        // Runs on every return, including from the contact list, camera and album, so the grid is
        // hidden and isSmileyShow is reset to match the keyboard being shown.
        Utils.showSoftInputMethod(this, mEdtContent);
        mSmileyGridView.setVisibility(View.GONE);
        isSmileyShow = false;
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case com.nd.android.u.chat.R.id.back:
            finish();
            break;

        case R.id.content:
            mSmileyGridView.setVisibility(View.GONE);
            break;
        case R.id.send:
            send();
            break;

        case R.id.at:
            // Switches back from the smiley grid to the keyboard before opening the contact list.
            if (isSmileyShow) {
                Utils.showSoftInputMethod(this, mEdtContent);
                mSmileyGridView.setVisibility(View.GONE);
                isSmileyShow = false;
            }
            atFriend();
            break;

        case R.id.smiley:
            // Keyboard and grid take turns: if the grid is showing, bring the keyboard back; if
            // not, hide the keyboard and show the grid.
            if (isSmileyShow) {
                Utils.showSoftInputMethod(this, mEdtContent);
                mSmileyGridView.setVisibility(View.GONE);
            } else {
                Utils.collapseSoftInputMethod(this, mEdtContent.getWindowToken());
                mSmileyGridView.setVisibility(View.VISIBLE);
            }
            isSmileyShow = !isSmileyShow;
            break;

        case R.id.photo:
            photoPick();
            break;
        case R.id.sync_sina:
            // Toggling only works with a bound account; otherwise a dialog offers binding, and a
            // BIND_WEIBO result later turns sync on.
            if (isSinaBinded()) {
                mIsIncludeSina = !mIsIncludeSina;
                if (mIsIncludeSina) {
                    ((ImageButton) findViewById(R.id.sync_sina))
                            .setImageResource(R.drawable.btn_sync_sina_selected);
                } else {
                    ((ImageButton) findViewById(R.id.sync_sina))
                            .setImageResource(R.drawable.btn_sync_sina);
                }
            } else {
                showBindSinaHint();
            }
            break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Grid items are drawable resource ids; addSmileyRes maps each id to its text code.
        int resId = mSmileyGridViewAdapter.getItem(position);
        addSmileyRes(resId);
    }

    private void send() {
        String content;
        if (!IMSUtils.JudgeNetWorkStatus()) {
            Toast.makeText(this, R.string.net_warn_no_network, Toast.LENGTH_LONG)
                    .show();
        } else {
            content = mEdtContent.getEditableText().toString();
            // Rejects empty and whitespace-only text, e.g. "   " trims to "" and shows the
            // not-null toast.
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                Toast.makeText(this, R.string.weibo_content_not_null,
                        Toast.LENGTH_LONG).show();
            } else if (content.length() > MAX_SIZE_OF_TWEET) {
                // Over-length example: 141 chars is rejected here, while exactly 140 goes on to
                // posting.
                Toast.makeText(this, R.string.weibo_content_max,
                        Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, PostTweetService.class);
                boolean isOnlySina;
                // isOnlySina is false only when sync is off and this is not a Sina-only retweet.
                // Examples: a normal post with sync off gives false; a normal post with sync on
                // gives true; retweet_sina_id 5 with retweet_id 0 gives true whatever the toggle.
                if ((mRetweetId != 0 || mRetweetSinaId == 0)
                        && !mIsIncludeSina) {
                    isOnlySina = false;
                } else {
                    isOnlySina = true;
                }

                // Retweet ids are added only when non-zero, so for a new post the service sees
                // these extras missing.
                if (mRetweetId != 0) {
                    intent.putExtra("retweet_id", mRetweetId);
                }
                if (mRetweetSinaId != 0) {
                    intent.putExtra("retweet_sina_id", mRetweetSinaId);
                }
                intent.putExtra("content", content);
                intent.putExtra("file_path", mUploadImagePath);
                intent.putExtra("is_only_sina", isOnlySina);
                startService(intent);
                // Closes right after starting the service; this screen never learns whether
                // posting worked.
                finish();
            }
        }
    }

    private void addSmileyRes(int resId) {
        // Rebuilds the whole text with the smiley code inserted at the cursor. Example: content
        // "ab", cursor 1, code S gives "a"+S+"b", and the cursor ends at 1+S.length(), just after
        // the smiley.
        String strSmiley = SmileyMap.SMILEY_MAP.get(resId);
        int cursorPostion = mEdtContent.getSelectionStart();
        String contentString = mEdtContent.getEditableText().toString();
        String subBeginString = contentString.substring(0, cursorPostion);
        String subEndString = contentString.substring(cursorPostion);
        subBeginString += strSmiley;
        SpannableString spannableStringBegin = Utils.resolveSmiley(this,
                subBeginString + subEndString);
        mEdtContent.setText(spannableStringBegin);
        mEdtContent.setSelection(subBeginString.length());
    }

    private void atFriend() {
        // The chosen contact comes back under AT_FRIEND_WITH_NAME as a "name" extra.
        Intent intent = new Intent(this, ContactListActivity.class);
        startActivityForResult(intent, AT_FRIEND_WITH_NAME);
    }

    private void photoPick() {
        // Item order must match the switch below: index 0 is the camera, 1 is the album.
        String[] item = new String[2];
        item[0] = getResources().getString(R.string.take_photo);
        item[1] = getResources().getString(R.string.get_photo_from_album);

        AlertDialog.Builder builder = new AlertDialog.Builder(TweetComposeActivity.this);
        builder.setTitle(R.string.pic).setItems(item,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            startPickFromCamera();
                            break;
                        case 1:
                            startPickFromAlbum();
                            break;
                        default:
                            break;
                        }
                    }
                });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private void startPickFromCamera() {
        // The camera writes the full photo to the fixed temp file instead of returning it in the
        // intent; afterCameraPick reads back the same path.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tmpFile = getCameraTmpFile();
        Uri outputUri = Uri.fromFile(tmpFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 50);
        startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
    }

    private void startPickFromAlbum() {
        // Pick from external images; the chosen item's Uri comes back via data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, ALBUM_PICKED_WITH_DATA);
    }

    private void afterCameraPick() {
        
        // Same fixed path the camera wrote to. If the file exists, a small sample (48, 72) is
        // decoded as the photo button's background and the path is kept for upload.
        File tmpFile = getCameraTmpFile();
        if (tmpFile.exists()) {
            Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(
                    tmpFile.getPath(), 48, 72);
            findViewById(R.id.photo).setBackgroundDrawable(
                    new BitmapDrawable(bitmap));
            mUploadImagePath = tmpFile.getPath();
        }
    }

    private void afterAlbumPick(Uri photoUri) {
        // Asks the media store for the file path (DATA) and SIZE; if no row comes back, the Uri's
        // own path is used instead.
        String[] columnNames = new String[] { android.provider.MediaStore.Images.Media.DATA,
                android.provider.MediaStore.Images.Media.SIZE };
        Cursor cursor = MediaStore.Images.Media.query(this.getContentResolver(), photoUri,
                columnNames);
        if (cursor != null && cursor.moveToNext()) {
            mUploadImagePath = cursor.getString(0);
            // The size is only logged.
            int srcSize = cursor.getInt(1);
            Log.d(TAG, "srcSize" + srcSize);
        } else {
            mUploadImagePath = photoUri.getPath();
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "srcPath:" + mUploadImagePath);

        // Preview thumbnail on the photo button, decoded from whichever path was picked above.
        Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(mUploadImagePath, 48, 72);
        findViewById(R.id.photo).setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    private File getCameraTmpFile() {
        File path = Environment.getExternalStorageDirectory();
        // Fixed file name in the external storage root, so each capture overwrites the one before.
        String tmpFilePath = path.getAbsolutePath() + "/camera-t.jpg";
        File tmpFile = new File(tmpFilePath);
        return tmpFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel ends here silently for every request code; a canceled bind screen leaves sync
        // unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Other non-OK results show a toast for image and location requests; for any other request
        // code they fall through to the branches below.
        boolean isImageRequest = requestCode == ALBUM_PICKED_WITH_DATA
                || requestCode == CAMERA_PICKED_WITH_DATA;
        if (resultCode != Activity.RESULT_OK && isImageRequest) {
            Toast.makeText(this, R.string.get_pic_file_fail, Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if (resultCode != Activity.RESULT_OK
                && LOCATION_PICKED_WITH_DATA == requestCode) {
            Toast.makeText(this, R.string.canot_get_location,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (requestCode == ALBUM_PICKED_WITH_DATA) {
            // In the album branch data is used without a null check.
            Uri photoUri = data.getData();
            afterAlbumPick(photoUri);
        } else if (requestCode == CAMERA_PICKED_WITH_DATA) {
            afterCameraPick();
        } else if (requestCode == LOCATION_PICKED_WITH_DATA) {
            // 位置结果不做处理
        } else if (requestCode == AT_FRIEND_WITH_NAME && data != null) {
            // Inserts the name at the cursor the same way addSmileyRes inserts a smiley, e.g. "hi
            // |there" with "@Tom" gives "hi @Tomthere", cursor after the name.
            String atString = data.getStringExtra("name");
            if (TextUtils.isEmpty(atString)) {
                return;
            }
            int cursorPostion = mEdtContent.getSelectionStart();
            String contentString = mEdtContent.getEditableText().toString();
            String subBeginString = contentString.substring(0, cursorPostion);
            String subEndString = contentString.substring(cursorPostion);
            subBeginString += atString;
            SpannableString spannableStringBegin = Utils.resolveSmiley(this,
                    subBeginString + subEndString);
            mEdtContent.setText(spannableStringBegin);
            mEdtContent.setSelection(subBeginString.length());
        } else if (requestCode == BIND_WEIBO) {
            ((ImageButton) findViewById(R.id.sync_sina))
                    .setImageResource(R.drawable.btn_sync_sina_selected);
            // Any non-cancel result from the bind screen turns sync on; the token is not checked
            // again here.
            mIsIncludeSina = true;

        }
        Log.d(TAG, "onActivityResult OK");
    }

    private void showBindSinaHint() {
        // "Yes" opens BindWeibo for a BIND_WEIBO result; "No" only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.not_bind_xina_weibo)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TweetComposeActivity.this, BindWeibo.class);
                        startActivityForResult(intent, BIND_WEIBO);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    /**
     * After each edit the counter shows 140 minus the length: 150 chars gives "-10/140" in red,
     * 140 chars gives "0/140" in black.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            int words = MAX_SIZE_OF_TWEET - s.toString().length();

            if (words >= 0) {
                mWords.setTextColor(Color.BLACK);
            } else {
                mWords.setTextColor(Color.RED);
            }

            mWords.setText(new StringBuilder()
                    .append(words)
                    .append("/")
                    .append(MAX_SIZE_OF_TWEET)
                    .toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

    /**
     * Bound means GlobalSetting returns a non-null OAuth2 access token for this context.
     */
    private boolean isSinaBinded() {
        return GlobalSetting.getOauth2AccessToken(TweetComposeActivity.this) != null;
    }
}
