/*
 * Handles window insets for a view by first applying them to the view itself. If they are still
 * unconsumed, it hands them to every child of the owner's pager and shrinks each system window
 * side to the smallest value seen. The owner's pager state supplies both the pager and a scratch
 * rectangle that is overwritten on every call.
 */
package app.insets;

import android.graphics.Rect;
import android.support.v4.view.ViewPager$d;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

public final class InsetsApplier implements View.OnApplyWindowInsetsListener {
    public final InsetsCallbacks.InsetsOwner delegate;

    public InsetsApplier(InsetsCallbacks.InsetsOwner delegate) {
        this.delegate = delegate;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // The delegate must be an InsetsOwnerImpl; any other owner type fails here with a
        // ClassCastException.
        ViewInsets.Listeners.InsetsOwnerImpl owner = (ViewInsets.Listeners.InsetsOwnerImpl) this.delegate;
        InsetsWrapper wrap = InsetsWrapper.wrap(windowInsets);
        ViewPager$d state = (ViewPager$d) owner.pagerState;
        // Fails fast with a NullPointerException before any insets are applied if the owner has no
        // pager state.
        Objects.requireNonNull(state);
        InsetsWrapper applied = ViewInsets.Dispatcher.applyInsets(view, wrap);
        // Consumed insets skip the child pass and are returned exactly as the view applied them.
        if (!(((WindowInsets) applied.insets).isConsumed())) {
            // Starting from the view's own values means the result never exceeds them, and with no
            // children the insets come back unchanged. For example, if the view has top 24 and the
            // children report top 24 and 0, the result has top 0.
            Rect rect = state.tempRect;
            rect.left = ((WindowInsets) applied.insets).getSystemWindowInsetLeft();
            rect.top = ((WindowInsets) applied.insets).getSystemWindowInsetTop();
            rect.right = ((WindowInsets) applied.insets).getSystemWindowInsetRight();
            rect.bottom = ((WindowInsets) applied.insets).getSystemWindowInsetBottom();
            // Keep the smallest inset each child reports on every side.
            int childCount = state.pager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = state.pager.getChildAt(i);
                InsetsWrapper childInsets = ViewInsets.Dispatcher.dispatchInsets(childAt, applied);
                rect.left = Math.min(((WindowInsets) childInsets.insets).getSystemWindowInsetLeft(), rect.left);
                rect.top = Math.min(((WindowInsets) childInsets.insets).getSystemWindowInsetTop(), rect.top);
                rect.right = Math.min(((WindowInsets) childInsets.insets).getSystemWindowInsetRight(), rect.right);
                rect.bottom = Math.min(((WindowInsets) childInsets.insets).getSystemWindowInsetBottom(), rect.bottom);
            }
            applied = new InsetsWrapper(((WindowInsets) applied.insets).replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom));
        }
        return (WindowInsets) InsetsWrapper.unwrap(applied);
    }
}
