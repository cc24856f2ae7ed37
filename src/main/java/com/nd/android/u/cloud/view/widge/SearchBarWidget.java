/*
 * A search bar that starts in a view state, where the text box cannot take focus, and switches to
 * an edit state when the box is touched. In the edit state a cancel area slides in from the right
 * and the right-side image slides left by the same width. Touching the box and pressing cancel
 * both go through setSearchBarState, which checks the cancel area's visibility so that a repeated
 * request for the current state does nothing. Each text change toggles the clear button and passes
 * the text to the OnSearchListener, and cancel also hides the keyboard and calls onSearchCancel.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.u.oap.sass.R;

/**
 * <p>Title: SearchBar插件</p>
 * <p>Description: 主要就是显示在上方的搜索框</p>
 */
public class SearchBarWidget extends LinearLayout {
	/**
	 * These are the only values setSearchBarState acts on; any other value runs just the width
	 * measurement and then changes nothing.
	 */
	public static final int LAYOUT_STATE_VIEW = 1;
	public static final int LAYOUT_STATE_EDIT = 2;
	private EditText mSearchEditText = null;
	private ImageView mSearchRightImageView = null;
	private Button mSearchCancelButton = null;
	private Button clearinput = null;
	private LinearLayout mSearchCancelLayout;
	private OnSearchListener mOnSearchListener = null;
	private InputMethodManager imm;
	/**
	 * Slide distance in pixels, used when the cancel area still measures zero width.
	 */
	private final int DEFAULTWIDTH = 90; //默认宽度

	public SearchBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// viewInit must run before logicInit, because logicInit attaches listeners to the views
		// that viewInit looks up, and setTextEditable dereferences mSearchEditText.
		viewInit(context);
		logicInit();

		//显示软键盘
		imm = (InputMethodManager) mSearchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchEditText, 0);
	}

	public SearchBarWidget(Context context) {
		super(context);
		viewInit(context);
		logicInit();

		//显示软键盘
		imm = (InputMethodManager) mSearchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchEditText, 0);
	}
	
	/**
	 * 初始化视图
	 * @param context
	 */
	private void viewInit(Context context){
		inflate(context, R.layout.search_bar_layout, this);
		mSearchCancelLayout = (LinearLayout) findViewById(R.id.search_cancel_layout);
		mSearchCancelButton = (Button) findViewById(R.id.search_cancel_button);
		clearinput = (Button) findViewById(R.id.btn_clear_input);
		mSearchRightImageView = (ImageView) findViewById(R.id.search_right);
		mSearchEditText = (EditText) findViewById(R.id.search_text);
	}
	
	/**
	 * 初始化逻辑操作
	 */
	private void logicInit(){
		if(mSearchCancelButton != null){
			mSearchCancelButton.setOnClickListener(mSearchCancelClickListener);
		}
		if(clearinput != null){
			clearinput.setOnClickListener(mSearchCancelClickListener);
		}
		if(mSearchEditText != null){
			mSearchEditText.setOnTouchListener(mSearchEditTextOnTouchListener);
			mSearchEditText.addTextChangedListener(mSearchTextWatcher);
		}
		// Starting non-editable means the first touch on the box is what switches the bar into the
		// edit state.
		setTextEditable(false);
	}
	
	/**
	 * 设置mSearchEditText是否支持编辑
	 * @param isEditable
	 */
	private void setTextEditable(boolean isEditable){
		if(isEditable){
			mSearchEditText.setFocusableInTouchMode(true);
			mSearchEditText.setFocusable(true);
			mSearchEditText.requestFocus();
		} else {
			// Focus is cleared before focusability is turned off, so the box does not keep focus
			// it can no longer hold.
			mSearchEditText.clearFocus();
			mSearchEditText.setFocusable(false);
		}
	}
	
	/**
	 * 设置SearchBar的状态
	 * @param state
	 */
	public void setSearchBarState(int state){
		// The width is 0 before the first layout or while the area is GONE, so the view is
		// measured with no limits to get its natural width. If an 80px area has never been laid
		// out, the measurement gives 80 and both views slide 80px.
		int mSearchCancelWidth = mSearchCancelLayout.getWidth();
		if(mSearchCancelWidth == 0){
			mSearchCancelLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mSearchCancelWidth = mSearchCancelLayout.getMeasuredWidth();
			if(mSearchCancelWidth == 0) mSearchCancelWidth = DEFAULTWIDTH;
		}
		switch (state) {
		case LAYOUT_STATE_VIEW:
			// The visibility checks make each state change happen once, so repeated touches or
			// cancels do not restart the animations.
			if(mSearchCancelLayout.getVisibility() != View.GONE){
				// Clearing the text runs the text watcher, which hides the clear button and sends
				// an empty string to onSearchChange.
				mSearchEditText.setText("");
				mSearchCancelLayout.startAnimation(getButtonTranslateAnimation(false, mSearchCancelWidth));
				mSearchRightImageView.startAnimation(getImageTranslateAnimation(false, mSearchCancelWidth));
				setTextEditable(false);
				mSearchCancelLayout.setVisibility(View.GONE);
			}
			break;

		case LAYOUT_STATE_EDIT:
			if(mSearchCancelLayout.getVisibility() != View.VISIBLE){
				mSearchCancelLayout.startAnimation(getButtonTranslateAnimation(true, mSearchCancelWidth));
				mSearchRightImageView.startAnimation(getImageTranslateAnimation(true, mSearchCancelWidth));
				setTextEditable(true);
				mSearchCancelLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	public void hideInputStatus(){
		if(imm != null && mSearchEditText.getWindowToken() != null){
			imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The cancel area moves only horizontally: showing goes from +width to 0, so it enters from
	 * the right, and hiding goes from 0 to +width. setFillAfter keeps the end position after the
	 * 300ms animation.
	 */
	private TranslateAnimation getButtonTranslateAnimation(boolean isShow, int width){
		TranslateAnimation ta = null;
	    if (isShow) {
	    	ta = new TranslateAnimation(width, 0f, 0, 0f);
	    } else {
	    	ta = new TranslateAnimation(0, width, 0f, 0f);
	    }
	    ta.setDuration(300L);
        ta.setFillAfter(true);
	    return ta;
	}
	
	/**
	 * The image moves opposite to the cancel area. With width 90, showing moves it from 0 to -90
	 * to make room, and hiding brings it back from -90 to 0.
	 */
	private TranslateAnimation getImageTranslateAnimation(boolean isShow, int width){
		TranslateAnimation ta = null;
	    if (isShow) {
	    	ta = new TranslateAnimation(0, -width, 0f, 0f);
	    } else {
	    	ta = new TranslateAnimation(-width, 0, 0f, 0f);
	    }
	    ta.setDuration(300L);
        ta.setFillAfter(true);
	    return ta;
	}

	/**
	 * One listener serves both the cancel button and the clear button and tells them apart by view
	 * id.
	 */
	private View.OnClickListener mSearchCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_clear_input){
				mSearchEditText.setText("");
			} else {
				// The bar collapses only if it is expanded, but hiding the keyboard and calling
				// onSearchCancel happen on every cancel click.
				if(mSearchCancelLayout != null && mSearchCancelLayout.getVisibility() == View.VISIBLE){
					setSearchBarState(LAYOUT_STATE_VIEW);
				}
				// The window token is null while the view is detached, and hiding the keyboard is
				// skipped in that case.
				if(imm != null && mSearchEditText.getWindowToken() != null){
					//取消取值时隐藏输入法
					imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				if(mOnSearchListener != null){
					mOnSearchListener.onSearchCancel();
				}
			}
		}
	};
	
	private View.OnTouchListener mSearchEditTextOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mSearchCancelLayout != null
					&& mSearchCancelLayout.getVisibility() != View.VISIBLE) {
				setSearchBarState(LAYOUT_STATE_EDIT);
			}
			// Returning false lets the EditText still handle the touch itself, for example placing
			// the cursor.
			return false;
		}
	};
	
	private TextWatcher mSearchTextWatcher = new TextWatcher(){
		 public void afterTextChanged(Editable s) {
         }
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            String filter = s.toString();
            // The clear button shows only for non-empty text. Every change reaches onSearchChange,
            // including setText("") from this class.
            if(filter != null && filter.length() > 0){
            	clearinput.setVisibility(View.VISIBLE);
            } else {
            	clearinput.setVisibility(View.GONE);
            }
            if(mOnSearchListener != null){
            	mOnSearchListener.onSearchChange(filter);
            }
         }
	};

	public interface OnSearchListener {

		/**
		 * 搜索选项改变调用
		 * @param filterKey
		 */
		public void onSearchChange(String filterKey);

		/**
		 * 搜索取消按钮选中
		 */
		public void onSearchCancel();
	}

	/**
	 * 设置搜索监听器
	 * @param listener
	 */
	public void setOnSearchListener(OnSearchListener listener) {
		// A null argument is ignored, so passing null cannot remove a listener that is already
		// set.
		if(listener != null)
			mOnSearchListener = listener;
	}

    /**
     * Unlike the LAYOUT_STATE_VIEW path, this hides the cancel area without animation and does not
     * call setTextEditable(false), so the box stays focusable.
     */
    public void clearEditText()
    {
        if(mSearchEditText != null)
        {
            mSearchEditText.setText("");
        }
        if(mSearchCancelLayout.getVisibility() != View.GONE){
        	mSearchCancelLayout.setVisibility(View.GONE);
        }
    }
}
