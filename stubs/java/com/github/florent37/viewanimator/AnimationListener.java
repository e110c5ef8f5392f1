// Stand-in for florent37 ViewAnimator (com.github.florent37.viewanimator).
package com.github.florent37.viewanimator;

/**
 * Listeners of a {@link ViewAnimator}.
 */
public interface AnimationListener {

    /** Called when the animation has ended. */
    interface Stop {
        void onStop();
    }
}
