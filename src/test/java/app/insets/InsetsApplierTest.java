/*
 * Robolectric tests of three helpers: InsetsApplier's window insets for a pager built from child
 * views, LineProgressBar's range handling, and SdkHelper's resource lookup by type and name.
 */
package app.insets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Insets;
import android.support.v4.view.ViewPager$d;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.valvobex.ui.LineProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.SdkHelper;

@RunWith(RobolectricTestRunner.class)
public class InsetsApplierTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pagerGetsTheSmallestInsetOnEachSideOfItsChildren() {
        FrameLayout pager = new FrameLayout(context);
        pager.addView(child(Insets.of(10, 24, 0, 48)));
        pager.addView(child(Insets.of(4, 30, 8, 12)));
        InsetsApplier applier = new InsetsApplier(new ViewInsets.Listeners.InsetsOwnerImpl(new ViewPager$d(pager)));

        WindowInsets window = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(20, 24, 16, 48)).build();
        // Each side takes the smallest child value: left min(10,4)=4, top min(24,30)=24, right
        // min(0,8)=0, bottom min(48,12)=12. The window's own 20, 24, 16 and 48 don't decide the
        // result.
        assertEquals(Insets.of(4, 24, 0, 12), applier.onApplyWindowInsets(pager, window).getSystemWindowInsets());
        // Insets that are already consumed come back as the very same instance.
        assertSame(WindowInsets.CONSUMED, applier.onApplyWindowInsets(pager, WindowInsets.CONSUMED));
    }

    @Test
    public void progressRefusesNegativeAndClampsAbove100() {
        LineProgressBar bar = new LineProgressBar(context);
        // Negative values are refused outright, while values above 100 are clamped, so 150 reads
        // back as 100.
        assertThrows(IllegalArgumentException.class, () -> bar.setProgress(-1));
        bar.setProgress(150);
        assertEquals(100f, bar.getProgress(), 0f);
    }

    @Test
    public void resourcesAreFoundByTypeAndName() {
        // A lookup that matches no resource, whether the type is wrong or the name is absent,
        // yields 0 instead of throwing.
        assertEquals(0, SdkHelper.getResourceId(context, "menu", "activity_main"));
        assertEquals(0, SdkHelper.getResourceId(context, "layout", "no_such_layout"));
        assertEquals(context.getResources().getIdentifier("web_page", "layout", context.getPackageName()),
                SdkHelper.getResourceId(context, "layout", "web_page"));
        // Strings are resolved by name as well; the test resources define kefu_qq_value as 10001.
        assertEquals("10001", SdkHelper.getResourceString(context, "kefu_qq_value"));
    }

    /** A child that reports its own insets whatever it is given. */
    private View child(Insets own) {
        return new View(context) {
            @Override
            public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
                // Only the system window insets are replaced with own, and the rest of the
                // incoming insets are kept. Each child therefore reports fixed values whatever the
                // window passes down.
                return new WindowInsets.Builder(insets).setSystemWindowInsets(own).build();
            }
        };
    }
}
