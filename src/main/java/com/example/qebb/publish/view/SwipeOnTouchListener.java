/*
 * A touch listener that can also report whether a swipe gesture is in progress.
 */
package com.example.qebb.publish.view;

import android.view.View;

public interface SwipeOnTouchListener extends View.OnTouchListener {
    public boolean isSwiping();
}
