package widget.barrier;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintHelper;

/**
 * Made GONE on construction, so it never draws or takes space itself.
 */
public class BarrierWidget extends ConstraintHelper {
    private androidx.constraintlayout.core.widgets.Barrier helper;
    private int type;
    private int resolvedType;

    public BarrierWidget(Context context) {
        super(context);
        super.setVisibility(GONE);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        // helper is created here, and setType and setAllowsGoneWidget both use it. Calling either
        // before init() ends in a null dereference.
        helper = new androidx.constraintlayout.core.widgets.Barrier();
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, BarrierAttrs.ATTRS);
            int count = array.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = array.getIndex(i);
                if (attr == BarrierAttrs.BARRIER_DIRECTION) {
                    // Goes through setType so that start and end values are resolved against the
                    // current layout direction.
                    setType(array.getInt(attr, 0));
                } else if (attr == BarrierAttrs.ALLOWS_GONE_WIDGETS) {
                    helper.setAllowsGoneWidget(array.getBoolean(attr, true));
                }
            }
            array.recycle();
        }
        mHelperWidget = helper;
        validateParams();
    }

    public int getType() {
        return type;
    }

    public void setAllowsGoneWidget(boolean allowsGoneWidget) {
        helper.setAllowsGoneWidget(allowsGoneWidget);
    }

    /**
     * Maps START to LEFT in left-to-right and to RIGHT in right-to-left. Maps END to RIGHT in
     * left-to-right and to LEFT in right-to-left. Other values pass through unchanged. getType still returns the unmapped
     * value. The direction is read only at call time.
     */
    public void setType(int type) {
        this.type = type;
        resolvedType = type;
        boolean rtl = LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection();
        if (rtl) {
            if (this.type == Barrier.START) {
                resolvedType = Barrier.RIGHT;
            } else if (this.type == Barrier.END) {
                resolvedType = Barrier.LEFT;
            }
        } else if (this.type == Barrier.START) {
            resolvedType = Barrier.LEFT;
        } else if (this.type == Barrier.END) {
            resolvedType = Barrier.RIGHT;
        }
        helper.setBarrierType(resolvedType);
    }
}
