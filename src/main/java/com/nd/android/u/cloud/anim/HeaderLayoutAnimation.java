/*
 * Slides a header view up out of sight and back down with 400 ms accelerating vertical
 * translations, switching its visibility at the right moment. hideHeader acts only on a VISIBLE
 * header: it moves the header up by its current height and sets it GONE when the animation ends.
 * showHeader acts only on a GONE header: it makes the header VISIBLE first, then slides it down
 * from one height above its place. Both end callbacks clear the animation, so the view keeps no
 * finished animation attached.
 */
package com.nd.android.u.cloud.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class HeaderLayoutAnimation {

    public static void hideHeader(final ViewGroup headerLayout) {
        // A null, INVISIBLE or GONE header is left alone, so calling this again while the header
        // is hidden does nothing.
        if (headerLayout != null && headerLayout.getVisibility() == View.VISIBLE) {
            int height = headerLayout.getHeight();
            // Moves from y offset 0 to -height; a 120 px header ends exactly one height above its
            // own top edge.
            final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -height);
            
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setDuration(400);
            headerLayout.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only after the slide finishes, so the header stays drawn while
                    // it moves; GONE also releases its layout space.
                    headerLayout.setVisibility(View.GONE);
                    headerLayout.clearAnimation();
                }
            });
        }
    }
    
    public static void showHeader(final ViewGroup headerLayout) {
        // Only a GONE header is shown; an INVISIBLE one is not touched.
        if (headerLayout != null && headerLayout.getVisibility() == View.GONE) {
            // Visibility has to change before the animation starts, or the header would not be
            // drawn while it slides in.
            headerLayout.setVisibility(View.VISIBLE);
            int height = headerLayout.getHeight();
            // Runs from -height to 0: the header starts one height above its laid-out position and
            // ends on it.
            TranslateAnimation  animation = new TranslateAnimation(0, 0, -height, 0);
            
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(400);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    headerLayout.clearAnimation();
                }
            });
            headerLayout.startAnimation(animation);
        }
    }

}
