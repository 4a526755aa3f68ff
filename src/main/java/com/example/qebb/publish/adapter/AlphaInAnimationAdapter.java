/*
 * Wraps a BaseAdapter in AnimationAdapter with fixed timing: each item waits 100 ms and then
 * animates for 300 ms.
 */
package com.example.qebb.publish.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;

public class AlphaInAnimationAdapter extends AnimationAdapter {

    public AlphaInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    protected long getAnimationDelayMillis() {
        return 100;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return 300;
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        // Supplies no animators of its own for any item view.
        return new Animator[0];
    }
}
