/*
 * When a transition ends, stops listening, hides the single target view (8 is View.GONE) and makes
 * each listed view visible (0 is View.VISIBLE).
 */
package app.network;

import android.view.View;

import java.util.ArrayList;

public final class VisibilityTransitionListener implements TransitionListener {

    public final View targetView;

    public final ArrayList targetViews;

    public VisibilityTransitionListener(View targetView, ArrayList targetViews) {
        this.targetView = targetView;
        this.targetViews = targetViews;
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        // Removing before re-adding keeps the listener from being registered twice if it was
        // already attached.
        transition.removeListener(this);
        transition.addListener(this);
    }

    @Override
    public final void onTransitionCancel() {
    }

    @Override
    public final void onTransitionPause(Transition transition) {
    }

    @Override
    public final void onTransitionResume() {
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        transition.removeListener(this);
        this.targetView.setVisibility(8);
        int size = this.targetViews.size();
        // An empty list only hides the target view.
        for (int i = 0; i < size; i++) {
            ((View) this.targetViews.get(i)).setVisibility(0);
        }
    }
}
