/*
 * Turns the sticky-header list fragment into an expandable one with its own layout, and offers a
 * default animation executor that opens or closes a section's view by animating its layout height
 * over 200 ms. Each view's full height is recorded once in a weak map, so repeated toggles grow
 * and shrink to the same size and entries can go once the view is no longer referenced. The
 * default executor is only used after setDefaultAnimExecutor is called; setAnimExecutor installs
 * any other one.
 */
package com.bellebex.ultimatefram.ui;

import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.ReloadExpandStickyHeaderListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.WeakHashMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class UltimateStickyExpandHeaderListFrag extends UltimateStickyHeaderListFrag {
    /**
     * Full height of each animated view, keyed weakly by the view and recorded only on the first
     * animation of that view.
     */
    private final WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<>();

    private class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {
        @Override
        public void executeAnim(final View target, final int animType) {
            // Nothing to do when the view is already in the target state: expanding a visible view
            // or collapsing one that is not visible.
            if ((animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND && target.getVisibility() == View.VISIBLE) ||
                    (ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE == animType && target.getVisibility() != View.VISIBLE)) {
                return;
            }
            if (mOriginalViewHeightPool.get(target) == null) {
                // Recorded only once; a visible view gives its full laid-out size, and a view first
                // seen while hidden is measured so it does not record height 0.
                int height = target.getHeight();
                if (target.getVisibility() != View.VISIBLE) {
                    // The view is measured at its parent's width when the parent has one, or with
                    // no width limit otherwise; an unlimited height gives its natural height.
                    int parentWidth = target.getParent() instanceof View ? ((View) target.getParent()).getWidth() : 0;
                    int widthSpec = parentWidth > 0
                            ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    target.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    height = target.getMeasuredHeight();
                }
                mOriginalViewHeightPool.put(target, height);
            }
            // Never null here, because the block above stores a height for any view not yet in the
            // map.
            final int viewHeight = mOriginalViewHeightPool.get(target);
            // With a recorded height of 120, expanding animates 0 to 120 and collapsing 120 to 0.
            float animStartY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? 0f : viewHeight;
            float animEndY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? viewHeight : 0f;
            final android.view.ViewGroup.LayoutParams lp = target.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
            animator.setDuration(200);

            // Made visible before the animator starts so the height change can be seen; a collapse
            // only hides the view when it ends.
            target.setVisibility(View.VISIBLE);

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    // The recorded height is put back after either direction, so a collapsed view
                    // that is gone keeps full-height params for the next time it is shown.
                    target.getLayoutParams().height = viewHeight;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The animated float is cut to an int pixel height on each frame and applied
                    // through the layout params.
                    int value = ((Float) (valueAnimator.getAnimatedValue())).intValue();
                    lp.height = value;
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
            });
            animator.start();
        }
    }

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_expandstickyheaderlistview;
    }

    @Override
    public ExpandableStickyListHeadersListView getStickyHeaderListView() {
        // The cast depends on the expandable layout returned by setContentView.
        return (ExpandableStickyListHeadersListView) super.getStickyHeaderListView();
    }

    @Override
    public ReloadExpandStickyHeaderListView getReloadStickyHeaderListView() {
        return (ReloadExpandStickyHeaderListView) super.getReloadStickyHeaderListView();
    }

    public void setOnHeaderClickListener(StickyListHeadersListView.OnHeaderClickListener listener) {
        getReloadStickyHeaderListView().setOnHeaderClickListener(listener);
    }

    public void setAnimExecutor(ExpandableStickyListHeadersListView.IAnimationExecutor animExecutor) {
        getReloadStickyHeaderListView().setAnimExecutor(animExecutor);
    }

    public void setDefaultAnimExecutor() {
        // A new executor each call, but all of them share this fragment's height map.
        getReloadStickyHeaderListView().setAnimExecutor(new AnimationExecutor());
    }
}
