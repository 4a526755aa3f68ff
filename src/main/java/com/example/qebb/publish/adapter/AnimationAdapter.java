/*
 * Wraps another adapter: count, item, id, view type and enabled queries go straight to it, and
 * getView takes its row and may animate it. The first time a position above the highest animated
 * one is drawn, the row fades in together with the subclass's animators, staggered from one shared
 * start time. A recycled view has its running set cancelled before reuse. Subclasses supply the
 * animators, the stagger step and the duration.
 */
package com.example.qebb.publish.adapter;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 包装一个BaseAdapter, 列表行第一次出现时播放动画: 子类给出的动画(getAnimators)加上淡入,
 * 同一批出现的行按getAnimationDelayMillis依次错开, 每个动画历时getAnimationDurationMillis.
 */
public abstract class AnimationAdapter extends BaseAdapter {

	protected final BaseAdapter mDecoratedBaseAdapter;
	private AbsListView mAbsListView;

	/** 正在播放的动画, 以行View的hashCode为键; 行View被复用时取消 */
	private final SparseArray<Animator> mAnimators = new SparseArray<Animator>();
	/**
	 * Set once, at the first animated row; with mFirstAnimatedPosition it anchors every later
	 * delay.
	 */
	private long mAnimationStartMillis = -1;
	private int mFirstAnimatedPosition = -1;
	/**
	 * Positions at or below this are drawn at full alpha without animation, so scrolling back does
	 * not replay.
	 */
	private int mLastAnimatedPosition = -1;

	public AnimationAdapter(BaseAdapter baseAdapter) {
		mDecoratedBaseAdapter = baseAdapter;
		// Passes the wrapped adapter's change events on, so lists bound to this wrapper redraw.
		mDecoratedBaseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		return mDecoratedBaseAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDecoratedBaseAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDecoratedBaseAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mDecoratedBaseAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return mDecoratedBaseAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mDecoratedBaseAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mDecoratedBaseAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mDecoratedBaseAdapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mAbsListView == null && parent instanceof AbsListView) {
			mAbsListView = (AbsListView) parent;
		}
		if (convertView != null) {
			// Otherwise the old set would keep changing alpha on a row that now shows another
			// position.
			Animator running = mAnimators.get(convertView.hashCode());
			if (running != null) {
				running.cancel();
				mAnimators.remove(convertView.hashCode());
			}
		}
		View view = mDecoratedBaseAdapter.getView(position, convertView, parent);
		if (position > mLastAnimatedPosition) {
			animateView(position, parent, view);
			mLastAnimatedPosition = position;
		} else {
			// Full alpha is forced because a reused view may have been stopped midway through a
			// cancelled fade.
			ViewHelper.setAlpha(view, 1);
		}
		return view;
	}

	private void animateView(int position, ViewGroup parent, View view) {
		if (mAnimationStartMillis == -1) {
			mAnimationStartMillis = SystemClock.uptimeMillis();
			mFirstAnimatedPosition = position;
		}
		// Hidden before the set starts, so the row does not flash during its start delay.
		ViewHelper.setAlpha(view, 0);
		Animator[] childAnimators = getAnimators(parent, view);
		Animator[] all = new Animator[childAnimators.length + 1];
		System.arraycopy(childAnimators, 0, all, 0, childAnimators.length);
		// The fade goes last in the array and shares the set's delay and duration with the
		// subclass animators.
		all[childAnimators.length] = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(all);
		set.setStartDelay(calculateAnimationDelay(position));
		set.setDuration(getAnimationDurationMillis());
		set.start();
		mAnimators.put(view.hashCode(), set);
	}

	/** 同一批出现的行依次错开; 滚动时单独出现的行不等待 */
	private long calculateAnimationDelay(int position) {
		if (mAbsListView != null) {
			// Example: visible positions 0..5 give 5; with first animated 0, position 8 counts 7,
			// and since 6 < 7 it starts at once.
			int numberOfItemsOnScreen = mAbsListView.getLastVisiblePosition() - mAbsListView.getFirstVisiblePosition();
			int numberOfAnimatedItems = position - 1 - mFirstAnimatedPosition;
			if (numberOfItemsOnScreen + 1 < numberOfAnimatedItems) {
				return 0;
			}
		}
		// Example: step 100 ms, first animated 0, position 3 drawn 50 ms after the start: 0 + 300
		// - 50 = 250 ms. Rows drawn long after the start come out negative and are clamped to 0.
		long delay = mAnimationStartMillis
				+ getAnimationDelayMillis() * (position - mFirstAnimatedPosition)
				- SystemClock.uptimeMillis();
		return Math.max(0, delay);
	}

	/** 相邻两行动画开始的间隔 */
	protected abstract long getAnimationDelayMillis();

	/** 每行动画的时长 */
	protected abstract long getAnimationDurationMillis();

	/** 子类给每一行的动画(会与淡入一起播放) */
	public abstract Animator[] getAnimators(ViewGroup parent, View view);
}
