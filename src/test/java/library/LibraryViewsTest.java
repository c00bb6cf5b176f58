package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.view.View.MeasureSpec;

import androidx.constraintlayout.core.widgets.Barrier;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.ui.VerticalTextView;

import device.id.CachedIdProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import widget.barrier.BarrierWidget;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Reads the core barrier that BarrierWidget hands to ConstraintLayout. */
    static class CoreBarrierWidget extends BarrierWidget {
        CoreBarrierWidget(Context context) {
            super(context);
        }

        int coreType() {
            return ((Barrier) mHelperWidget).getBarrierType();
        }
    }

    /** The core barrier's type after setType(type): 0 left, 1 right. */
    private int resolvedType(int type) {
        CoreBarrierWidget widget = new CoreBarrierWidget(context);
        widget.setType(type);
        assertEquals(type, widget.getType());
        return widget.coreType();
    }

    @Test
    public void barrierStartAndEndInLeftToRight() {
        assertEquals(0, resolvedType(5));
        assertEquals(1, resolvedType(6));
        assertEquals(3, resolvedType(3));
    }

    @Test
    @Config(qualifiers = "ar")
    public void barrierStartAndEndInRightToLeft() {
        assertEquals(1, resolvedType(5));
        assertEquals(0, resolvedType(6));
    }

    @Test
    public void idIsLookedUpOnce() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "first");
        CachedIdProvider provider = new CachedIdProvider(context);
        assertEquals("first", provider.getId());
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "second");
        assertEquals("first", provider.getId());
    }

    @Test
    public void verticalTextSwapsItsMeasuredSize() {
        VerticalTextView view = new VerticalTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.verticalTextDirection, "leftToRight").build());
        view.setText("Animated");
        // the padding keeps the sizes apart where the graphics mode measures no text
        view.setPadding(10, 3, 10, 3);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        assertTrue(width > height);
        view.setDirection(1);
        view.measure(unspecified, unspecified);
        assertEquals(height, view.getMeasuredWidth());
        assertEquals(width, view.getMeasuredHeight());
    }
}
