/*
 * When a transition starts, calls replaceTargets on up to three held transition objects, each with
 * its own target list and null. When the transition ends, the group removes itself as a listener,
 * so the start work runs once per registration. The constructor always sets the exit transition
 * and its targets to null, so that step is skipped for instances built here.
 */
package app.network;

import java.util.ArrayList;

public final class TransitionGroup extends TransitionSetBase {

    public final TransitionImpl impl;

    public final ArrayList enterTargets;

    public final ArrayList exitTargets;

    public final Object enterTransition;

    public final Object exitTransition;

    public final Object overlayTransition;

    public final ArrayList overlayTargets;

    public TransitionGroup(TransitionImpl impl, Object enterTransition, ArrayList enterTargets, Object overlayTransition, ArrayList overlayTargets) {
        this.impl = impl;
        this.enterTransition = enterTransition;
        this.enterTargets = enterTargets;
        this.exitTransition = null;
        this.exitTargets = null;
        this.overlayTransition = overlayTransition;
        this.overlayTargets = overlayTargets;
    }

    @Override
    public final void onTransitionStart(Transition container) {
        TransitionImpl viewGroup = this.impl;
        Object obj = this.enterTransition;
        // Each transition is optional, and a null one is skipped rather than handed to the
        // implementation.
        if (obj != null) {
            viewGroup.replaceTargets(obj, this.enterTargets, null);
        }
        Object m = this.exitTransition;
        if (m != null) {
            this.impl.replaceTargets(m, this.exitTargets, null);
        }
        Object set = this.overlayTransition;
        if (set != null) {
            this.impl.replaceTargets(set, this.overlayTargets, null);
        }
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        transition.removeListener(this);
    }
}
