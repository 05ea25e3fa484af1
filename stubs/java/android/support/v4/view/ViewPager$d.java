package android.support.v4.view;

import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's pager insets state, not served under this name: the work
 * rect and the pager.
 */
public class ViewPager$d {
    public final Rect tempRect = new Rect();
    public final ViewGroup pager;

    public ViewPager$d(ViewGroup pager) {
        this.pager = pager;
    }
}
