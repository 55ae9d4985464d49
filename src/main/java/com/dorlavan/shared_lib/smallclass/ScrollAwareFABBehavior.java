/*
 * A CoordinatorLayout behavior that slides a FloatingActionButton off the bottom edge while
 * content scrolls down, and back while it scrolls up. Each overridden callback delegates to a
 * public method. Only purely vertical nested scrolls are accepted, so only those reach
 * handleNestedScroll. The button is also tied to any TabLayout sibling as a layout dependency. The
 * static show resets the button's position and can be called on its own.
 */
package com.dorlavan.shared_lib.smallclass;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

//**********************************************************
//            class: ScrollAwareFABBehavior
//**********************************************************
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    /**
     * The (Context, AttributeSet) constructor lets the behavior be named in a layout's
     * app:layout_behavior attribute.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        return acceptsVerticalScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return isTabDependent(parent, child, dependency);
    }

    public boolean acceptsVerticalScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // True only when the axes equal SCROLL_AXIS_VERTICAL exactly; with false,
        // CoordinatorLayout sends no further nested-scroll calls for that gesture to this
        // behavior.
        return (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    public boolean isTabDependent(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // Declaring any TabLayout a dependency makes CoordinatorLayout lay the button out after it
        // and report its changes.
        if (dependency instanceof TabLayout) {
            return true;
        }
        return false;
    }

    public void handleNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // The base behavior handles the scroll first, then the translation is chosen from
        // dyConsumed.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Positive dyConsumed hides the button, negative shows it, and zero leaves it where it is.
        if (dyConsumed > 0) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int fab_margin = layoutParams.bottomMargin;
            // Moves the button down by twice its height plus its bottom margin, e.g. a 56px button
            // with a 16px margin moves 128px, far enough to leave the screen.
            child.animate()
                    .translationY(child.getHeight() * 2 + fab_margin)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        } else if (dyConsumed < 0) {
            show(child);
        }
    }

    public static void show(FloatingActionButton fab) {
        // Animates translation back to zero, which undoes the hide offset whatever its size.
        fab.animate()
                .translationY(0.0f)
                .setInterpolator(new LinearInterpolator())
                .start();
    }
}
//end ScrollAwareFABBehavior
