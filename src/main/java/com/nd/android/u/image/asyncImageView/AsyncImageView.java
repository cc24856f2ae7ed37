/*
 * Shows a placeholder image and replaces it with a bitmap fetched for a URL. A request first looks
 * in ImageLoaderCache. On a miss, and unless paused, it starts one DownImageTask on the DownUtils
 * executor. That task reports back through ImageHandler messages, which call the onImage callbacks
 * on the thread that created the view. Those callbacks clear the held task and display the bitmap
 * only when its URL still equals mUrl, so a result for an older URL is dropped. Each bitmap shown
 * from the cache or from a task also has its size posted to the optional outHandler.
 */
package com.nd.android.u.image.asyncImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * AsyncImageView 类提供异步加载图片的控件
 */
public class AsyncImageView extends ImageView implements ImageRequest
{	
    private static final String TAG = "AsyncImageView";
    
	/**
	 * Selects which default field setDefaultImage uses; the unknown value makes it clear the image
	 * instead.
	 */
	private static final int IMAGE_SOURCE_UNKNOWN = -1;
	private static final int IMAGE_SOURCE_RESOURCE = 0;
	private static final int IMAGE_SOURCE_DRAWABLE = 1;
	private static final int IMAGE_SOURCE_BITMAP = 2;
	
	/*
	 * 默认图片类型
	 */
	private int mImageSource;
	
	/*
	 * 默认图片的Resource ID
	 */
	private int mDefaultResId;
	
	/*
	 * 默认图片位图
	 */
	private Bitmap mDefaultBitmap;
	
	/*
	 * 默认图片Drawable
	 */
	private Drawable mDefaultDrawable;
	
	/*
	 * 视图当前显示图片位图
	 */
	private Bitmap mBitmap;
	
	/*
	 *URL地址
	 */
	private String mUrl;
	
	/*
	 * 是否暂停加载图片
	 */
	private boolean mPaused;
	
	/*
	 * 异步图片下载任务
	 */
	private DownImageTask mDownImageTask;
	
	/**
	 * Passed to each new task; when set, the task builds the bitmap through it instead of decoding
	 * the downloaded file.
	 */
	private ImageProcessor mImageProcessor;
	
	/**
	 * Passed to each new task, which appends it to the request URL; a task without a sid reports a
	 * cancel instead of downloading.
	 */
	private String sid;
	
	/**
	 * Forwarded by the task to DownUtils.getImagePathByURL to choose the local file path for the
	 * URL.
	 */
	private boolean m_bCheckTempPath = true;
	public void setCheckPath(boolean bCheck)
	{
		m_bCheckTempPath = bCheck;
	}	

	/**
	 * Optional receiver of the displayed bitmap's size: setOutHanlerValue posts what 2 with the
	 * width in arg1 and the height in arg2.
	 */
	private Handler outHandler;
	
	private ImageHandler mHandler;
	
	/*
	 * 完成通知对象（可空）
	 */
	private MsgNotify mNotify;

	
	public AsyncImageView(Context context) 
	{
		this(context, null);
	}

	public AsyncImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context Context 应用上下文环境
	 * @param attrs AttributeSet 属性集合（可空）
	 * @param defStyle 默认风格（可空）
	 * @see android.content.Context
	 * @see android.util.AttributeSet
	 */
	public AsyncImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initializeDefaultValues();
	}
	
	/**
	 * 设置自定义图片处理类
	 * 
	 * @param imageProcessor ImageProcessor 自定义图片处理类
	 */
	public void  setImageProcessor(ImageProcessor imageProcessor)
	{
		mImageProcessor = imageProcessor;
	}
	
	/**
	 * 设制默认显示图片
	 * 
	 * @param drawable Drawable 默认显示图片Drawable
	 * @see android.graphics.drawable.Drawable
	 */
	public void setDefaultImageDrawable(Drawable drawable)
	{
		mImageSource = IMAGE_SOURCE_DRAWABLE;
		mDefaultDrawable = drawable;
		setDefaultImage();
	}
	
	/**
	 * 设制默认显示图片
	 * 
	 * @param bitmap Bitmap 默认显示图片位图
	 * @see android.graphics.Bitmap
	 */
	public void setDefaultImageBitmap(Bitmap bitmap)
	{
		mImageSource = IMAGE_SOURCE_BITMAP;
		mDefaultBitmap = bitmap;
		setDefaultImage();
	}
	
	/**
	 * 设制默认显示图片
	 * 
	 * @param resId int 默认显示图片的资源ID
	 */
	public void setDefaultImageResource(int resId)
	{
		mImageSource = IMAGE_SOURCE_RESOURCE;
		mDefaultResId = resId;
		setDefaultImage();
	}
	
	/*
	 * 初始化默认值
	 */
	private void initializeDefaultValues()
	{
		mImageSource = IMAGE_SOURCE_UNKNOWN;
		
		mPaused = false;
		
		// Built with the no-argument Handler constructor, so it binds to the looper of the thread
		// running this constructor, and task results are delivered on that thread.
		mHandler = new ImageHandler(this);
	}
	
	/**
	 * 暂停或恢复加载图片
	 * 
	 * @param paused boolean 暂停加载标志
	 */
	public void setPaused(boolean paused)
	{		
		// Only a change counts; going from paused to running retries the stored URL, while pausing
		// leaves a running task alone.
		if (mPaused != paused)
		{
			mPaused = paused;
			if (!mPaused)
			{
				loadImage();
			}
		}
	}
	
	/**
	 * 设制图片URL
	 * 
	 * @param url String URL字符串
	 */
	public void setUrl(String url)
	{
		// A null URL is ignored, and the same URL is skipped only once a bitmap is held; an empty
		// URL is stored and clears mBitmap without loading. Unlike setImage, the current picture
		// stays until the new one arrives.
		if(url != null && (mBitmap == null || mUrl == null || !mUrl.equals(url)))
		{
			mUrl = url;
			
			if (TextUtils.isEmpty(mUrl))
			{
				mBitmap = null;
			}
			else			
			{	
				loadImage();		
			}
		}	
	}
	
	public void setImage(String url)
	{
	    // Same test as setUrl, but the default image is shown first so the old picture is replaced
	    // while loading.
	    if (url != null && (mBitmap == null || mUrl == null || !mUrl.equals(url)))
	    {	        
	        setDefaultImage();
	        
	        mUrl = url;
	        
	        if (TextUtils.isEmpty(mUrl))
	        {
	            mBitmap = null;
	        }
	        else
	        {
	            loadImage();
	        }
	    }
	    else
	    {
	        Log.v(TAG, "url:" + url + " mUrl:" + mUrl + " mBitmap:" + mBitmap);
	    }
	}
	
	public void setDefaultImage(String url)
	{
		if(url != null && (mBitmap == null || mUrl == null || !mUrl.equals(url)))
		{
			setDefaultImage();
			// Cancelling the held task here lets reload start one for the new URL; setUrl and
			// setImage keep an older task, whose result is then dropped for not matching mUrl.
			stopLoading();
			
			mUrl = url;
			
			if (TextUtils.isEmpty(mUrl))
			{
				mBitmap = null;
			}
			else			
			{	
				loadImage();				
			}
		}
	}
	/*
	 * 请求加载图片
	 */
	private void loadImage()
	{
		// mBitmap is assigned only here from the cache, or set to null elsewhere; bitmaps
		// delivered by tasks are displayed but not stored in it.
		mBitmap = ImageLoaderCache.getInstance().getImageCache(mUrl);
		
		if (mBitmap != null && !mBitmap.isRecycled())
		{		

			setImageBitmap(mBitmap);
			
			setOutHanlerValue(mBitmap);
			
		}
		else
		{
			// While paused nothing is queued; setPaused(false) calls loadImage again for the
			// stored URL.
			if(!mPaused)
			{
				reload();
			}
		}
	}
	
	private void reload()
	{
		// There is at most one task per view. stopLoading, or the task's end, success or failure,
		// sets mDownImageTask back to null, so a second url does not start a task while one is held.
		if(mDownImageTask == null && null != mUrl)
		{
		    mDownImageTask = new DownImageTask(mUrl, mNotify, mHandler, mImageProcessor, sid,m_bCheckTempPath);
		    DownUtils.getExecutor().execute(mDownImageTask);
		}
	}
	
	/*
	 * 设制默认图片
	 */
	private void setDefaultImage()
	{
		// Only the bitmap default reports its size to outHandler; resource and drawable defaults
		// do not.
		switch (mImageSource)
		{
		case IMAGE_SOURCE_RESOURCE:
			setImageResource(mDefaultResId);
			break;
		case IMAGE_SOURCE_DRAWABLE:
			setImageDrawable(mDefaultDrawable);
			break;
		case IMAGE_SOURCE_BITMAP:
			setImageBitmap(mDefaultBitmap);						
			setOutHanlerValue(mDefaultBitmap);			
			break;
		// No default chosen yet, so the view is cleared.
		default:
			setImageDrawable(null);
			break;
		}
	}
	
	private void setOutHanlerValue(Bitmap bitmap)
	{
		if(outHandler != null)
		{
			Message msg = outHandler.obtainMessage();
			msg.arg1 = bitmap.getWidth();
			msg.arg2 = bitmap.getHeight();
			msg.what = 2;
			outHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 设制完成通知对象（可空）
	 * 
	 * @param notify MsgNotify 完成通知对象
	 */
	public void setMsgNotify(MsgNotify notify)
	{
		mNotify = notify;
	}
	
	public void stopLoading()
	{
		if(mDownImageTask != null)
		{
			// doFileGet checks this flag between reads and returns -1 once it is set; the executor
			// is also asked to remove the task, and clearing the field lets reload start a new
			// one.
			mDownImageTask.bCancel = true;
			DownUtils.getExecutor().remove(mDownImageTask);
			mDownImageTask = null;
		}
	}
	
	/**
	 * 图片请求彻底完成事件处理
	 * 
	 * @param object ImageObject 图片对象
	 */
	public void onImageDownSucc(ImageObject object)
	{
		mDownImageTask = null;
		// Compares against the current mUrl so that a late result for a URL replaced since the
		// request is not shown; an ImageObject with a null or recycled bitmap is only logged.
		if(object != null && object.getUrl().equals(mUrl))
		{
			Bitmap bm = object.getBitmap();
			if(bm != null && !bm.isRecycled() )
			{
				setImageBitmap(bm);
				setOutHanlerValue(bm);	
				Log.d("onImageDownSucc", "url=" + mUrl);
			}
			else
			{
				Log.d("onImageDownSucc", "Bitmap null");
			}
		}
		else
		{
			Log.d("onImageDownSucc", "url not equal");
		}
	}
	
	public void onImageExist(ImageObject object)
	{
		mDownImageTask = null;
		if(object != null && object.getUrl().equals(mUrl))
		{
			Bitmap bm = object.getBitmap();
			if(bm != null && !bm.isRecycled() )
			{			
				setImageBitmap(bm);
				setOutHanlerValue(bm);
				
				// Puts the bitmap into ImageLoaderCache under mUrl, so a later loadImage for this
				// URL shows it without a task.
				ImageLoaderCache.getInstance().addImageCache(mUrl, bm);
			}			
		}
		Log.d("onImageExist", "url=" + mUrl);
	}
	
	/**
	 * 图片请求取消事件处理
	 */
	public void onImageDownCancel()
	{
		Log.d("onImageDownCancel", "url=" + mUrl);
	}
	
	/**
	 * 图片开始请求事件处理
	 */
	public void onImageDownStart()
	{
		Log.d("onImageDownStart", "url=" + mUrl);
	}
	
	/**
	 * 图片请求失败事件处理
	 */
	public void onImageDownFail()
	{
		mDownImageTask = null;
		Log.d("onImageDownFail", "url=" + mUrl);
	}
	
	public interface ImageProcessor
	{
		/**
		 * 自定义图片处理
		 * 
		 * @param imagePath 图片路径
		 * @return 返回处理后的图片对象
		 */
		public Bitmap processImage(String imagePath);
	}
	
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
	
	public void setOutHandler( Handler handler)
	{
		this.outHandler = handler ;
	}
	
	/**
	 * Turns task messages into ImageRequest calls; ON_END and ON_EXIST carry an ImageObject in
	 * obj, the other codes carry nothing, and unknown codes go to the default Handler.
	 */
	class ImageHandler extends Handler
	{
		private ImageRequest mRequest;
		public ImageHandler(ImageRequest request)
		{
			super();
			mRequest = request;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			if(mRequest != null)
			{
				switch (msg.what)
				{
				case DownImageTask.ON_START:
					mRequest.onImageDownStart();
					break;
				case DownImageTask.ON_END:
				{
					ImageObject object = (ImageObject) msg.obj;
					mRequest.onImageDownSucc(object);
				}
				break;
				case DownImageTask.ON_EXIST:
				{
					ImageObject existobject = (ImageObject) msg.obj;
					mRequest.onImageExist(existobject);
				}
				break;
				case DownImageTask.ON_FAIL:
					mRequest.onImageDownFail();
					break;
				case DownImageTask.ON_CANCEL:
					mRequest.onImageDownCancel();
					break;
				default:
					super.handleMessage(msg);
				}
			}
		}
	}
	/**
	 * 释放当前Bitmap资源
	 */
	public void recycle()
	{
	    // Recycles only a bitmap not yet recycled and then drops the reference; since mBitmap
	    // comes from the cache lookup, that is the cached bitmap for mUrl.
	    if (mBitmap != null )
	    {
	        if (!mBitmap.isRecycled())
	        {
	            mBitmap.recycle();
	            mBitmap = null;
	        }
	    }
	}
	
	/**
	 * 返回显示的Bitmap对象引用
	 * 
	 * @return Bitmap 控件的显示的Bitmap对象引用
	 */
	public Bitmap getBitmap()
	{
		return mBitmap;
	}
}
