// Stand-in for florent37 ViewAnimator (com.github.florent37.viewanimator).
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates properties of a view, built in a chain: {@code ViewAnimator.animate(view).alpha(1, 0)
 * .duration(300).onStop(...).start()}.
 */
public class ViewAnimator {

    private final View mView;
    private final List<Animator> mAnimators = new ArrayList<>();
    private long mDuration = 300;
    private TimeInterpolator mInterpolator;
    private AnimationListener.Stop mStopListener;

    private ViewAnimator(View view) {
        mView = view;
    }

    /**
     * This stub's animate takes one view and returns the ViewAnimator itself. The library's
     * animate takes any number of views and returns an AnimationBuilder, whose start() gives the
     * ViewAnimator.
     */
    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator translationY(float... y) {
        mAnimators.add(ObjectAnimator.ofFloat(mView, View.TRANSLATION_Y, y));
        return this;
    }

    public ViewAnimator alpha(float... alpha) {
        mAnimators.add(ObjectAnimator.ofFloat(mView, View.ALPHA, alpha));
        return this;
    }

    public ViewAnimator decelerate() {
        mInterpolator = new DecelerateInterpolator();
        return this;
    }

    public ViewAnimator duration(long duration) {
        mDuration = duration;
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop stopListener) {
        mStopListener = stopListener;
        return this;
    }

    public ViewAnimator start() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(mAnimators);
        set.setDuration(mDuration);
        if (mInterpolator != null) {
            set.setInterpolator(mInterpolator);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mStopListener != null) {
                    mStopListener.onStop();
                }
            }
        });
        set.start();
        return this;
    }
}
