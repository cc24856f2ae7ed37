/*
 * Binds user head images and app icons to ImageViews. Each display tags the view with its URL and
 * sets the bitmap the cache manager returns at once, cached or placeholder. It also passes a
 * callback that swaps in the downloaded bitmap later, but only if the view's tag still equals that
 * URL, so a reused list row keeps its current image. An empty URL sets a local default and clears
 * the tag.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nd.android.u.chat.image.ImageManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.sass.R;

/**
 * 头像显示类
 *
 */
public class SimpleHeadImageLoader {
	private static final String TAG = "SimpleHeadImageLoader";
    
    /**
     * isConverToGray picks between the gray and normal default when there is no URL and is passed
     * on to the cache manager.
     */
    private static void display(ImageView iv, long uid,int sysavatar ,String headurl,boolean isConverToGray){
        
        if(iv!=null){
            if(headurl!=null&&!"".equals(headurl)){ //头像地址不为空时加载
                iv.setTag( headurl );
                iv.setImageBitmap( OapApplication.getmProfileHeadImageCacheManager().get( uid,sysavatar, headurl, isConverToGray, createImageViewCallback(iv)) );
            }else{
                if(isConverToGray){
                    iv.setImageBitmap( HeadImageManager.mDefaultGrayBitmap );
                }else{
                    iv.setImageBitmap( HeadImageManager.mDefaultBitmap );
                }
                // Clearing the tag makes any late callback for an earlier URL fail the tag check.
                iv.setTag(null);
            }
        }
        
    }
    
    /**
     * Picks the sysavatar value for the cache lookup: the current user's from GlobalVariable,
     * anyone else's from UserCacheManager, and 1 when the user is not loaded.
     */
    public static void display(ImageView iv, long uid){ 
        if(uid == GlobalVariable.getInstance().getUid()){
            if(GlobalVariable.getInstance().getCurrentUser() != null){
                display(iv, uid,GlobalVariable.getInstance().getCurrentUser().getSysavatar() ,OapImageSupportCom.getFaceurl(uid),false);
            }else{
                display(iv, uid,1 ,OapImageSupportCom.getFaceurl(uid),false); //默认使用系统头像
            }
            
        }else{       
            OapUser  oapUser = UserCacheManager.getInstance().getUser(uid);      
            if(oapUser!=null){
                display(iv, uid,oapUser.getSysavatar(), OapImageSupportCom.getFaceurl(uid),false);
            }else{
                display(iv, uid,1, OapImageSupportCom.getFaceurl(uid),false); //默认使用系统头像
            }
        }
        
    }
    
    /**
     * Same tag-and-callback pattern for an app icon, with the album placeholder when the URL is
     * empty.
     */
    public static void display(ImageView iv, long uid,int appid,String cachename,String appIconUrl){
        
        if(iv!=null){
            if(appIconUrl!=null&&!"".equals(appIconUrl)){ 
                iv.setTag(appIconUrl );
                iv.setImageBitmap( OapApplication.getmProfileIconImageCacheManager().getAppIcon( uid,appid,cachename,appIconUrl, createAppIconImageViewCallback(iv)) );
            }else{
                iv.setImageBitmap( ImageManager.drawableToBitmap( R.drawable.card_album_default ) );
                iv.setTag(null);
            }
        }
        
    }
    
    /**
     * Loads an icon by type code, falling back to the app_91pp drawable.
     */
    public static void display(ImageView iv,String typecode,String appIconUrl){
        if(appIconUrl!=null&&!"".equals(appIconUrl)){ 
            iv.setTag(appIconUrl );
            iv.setImageBitmap( OapApplication.getmProfileIconImageCacheManager().getAppTypeIcon( typecode,appIconUrl, createAppIconImageViewCallback(iv)) );
        }else{
            
            iv.setImageBitmap( ImageManager.drawableToBitmap( R.drawable.app_91pp) );
            iv.setTag(null);
            
        }
        
    }
    
    public static ProfileHeadImageCacheCallback createImageViewCallback(final ImageView imageView) {
        return new ProfileHeadImageCacheCallback() {
            
            @Override
            public void refresh(String url, boolean isGray, Bitmap bitmap) {
                // Compares against the current tag so only the view's latest request is applied.
                if(url.equals(imageView.getTag())){
                    imageView.setImageBitmap(bitmap);
                }
                
            }

            
        };
    }
    
    public static AppIconProfileImageCacheCallback createAppIconImageViewCallback(final ImageView imageView) {
        return new AppIconProfileImageCacheCallback() {
            
			@Override
			public void refresh(String url, Bitmap bitmap) {
                if(url.equals(imageView.getTag())){
                    imageView.setImageBitmap(bitmap);
                }
			}
            
        };
    }
    
}
