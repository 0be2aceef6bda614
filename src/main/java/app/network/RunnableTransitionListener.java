/*
 * Runs the stored action when a transition ends; the start, pause, resume and cancel callbacks are
 * left empty.
 */
package app.network;

public final class RunnableTransitionListener implements TransitionListener {

    public final Runnable action;

    public RunnableTransitionListener(androidx.fragment.app.l_2 action) {
        this.action = action;
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        // The listener does not remove itself here, so it stays registered after running.
        action.run();
    }

    @Override
    public final void onTransitionResume() {
    }

    @Override
    public final void onTransitionPause(Transition transition) {
    }

    @Override
    public final void onTransitionCancel() {
    }

    @Override
    public final void onTransitionStart(Transition transition) {
    }
}
