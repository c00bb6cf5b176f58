/*
 * Calls h_2.E with the stored context on the first getId() call and returns that same stored value
 * on every later call.
 */
package device.id;

import android.content.Context;

import d7.h_2;

public class CachedIdProvider implements IdProvider {
    private String cachedId;
    private final Context context;
    /**
     * A separate flag rather than a null check, so a null result is also kept and h_2.E is not
     * called again.
     */
    private boolean loaded = false;

    public CachedIdProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getId() {
        if (!this.loaded) {
            this.cachedId = h_2.E(this.context);
            this.loaded = true;
        }
        return this.cachedId;
    }
}
