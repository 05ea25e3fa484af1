/*
 * Bridges the InsetsWrapper type and platform WindowInsets. Dispatcher unwraps a wrapper, runs a
 * view's own apply step or a child's dispatch, and wraps the result again. InsetsOwnerImpl carries
 * a pager's state object through the InsetsOwner interface.
 */
package app.insets;

import android.view.View;
import android.view.WindowInsets;

public class ViewInsets {

    public static class Listeners {

        public static class InsetsOwnerImpl implements InsetsCallbacks.InsetsOwner {
            /* The pager's insets state */
            public final Object pagerState;

            public InsetsOwnerImpl(Object pagerState) {
                this.pagerState = pagerState;
            }
        }
    }

    public static class Dispatcher {

        /**
         * The view's own onApplyWindowInsets.
         */
        public static InsetsWrapper applyInsets(View view, InsetsWrapper insets) {
            // The cast needs unwrap to yield a WindowInsets; any other object throws
            // ClassCastException here.
            return InsetsWrapper.wrap(view.onApplyWindowInsets((WindowInsets) InsetsWrapper.unwrap(insets)));
        }

        /**
         * The child's dispatchApplyWindowInsets.
         */
        public static InsetsWrapper dispatchInsets(View child, InsetsWrapper insets) {
            return InsetsWrapper.wrap(child.dispatchApplyWindowInsets((WindowInsets) InsetsWrapper.unwrap(insets)));
        }
    }
}
