/*
 * Every callback has an empty body, so an anonymous subclass can override just one method, such as
 * onAnimationEnd.
 */
package com.evtania.app.view.compat;

import android.view.animation.Animation;

/**
 * 空实现的动画监听器，子类只覆盖需要的回调
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
