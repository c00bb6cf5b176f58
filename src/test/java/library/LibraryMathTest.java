package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model.ExpiringEntry;
import graphics.shadow.ShadowMath;
import org.junit.Test;

public class LibraryMathTest {

    @Test
    public void shadowOffsetsWithAndWithoutCompat() {
        assertEquals(10.0F, ShadowMath.offsetWithCompat(10.0F, 8.0F, false), 0.0F);
        assertEquals(12.343F, ShadowMath.offsetWithCompat(10.0F, 8.0F, true), 0.001F);
        assertEquals(6.0F, ShadowMath.scaledOffsetWithCompat(4.0F, 8.0F, false), 0.0F);
        assertEquals(8.343F, ShadowMath.scaledOffsetWithCompat(4.0F, 8.0F, true), 0.001F);
    }

    @Test
    public void isExpiredOnlyAfterItsExpiry() {
        ExpiringEntry entry = new ExpiringEntry(100L, null, null, null, 0, 0);
        assertFalse(entry.isExpired(99L));
        assertFalse(entry.isExpired(100L));
        assertTrue(entry.isExpired(101L));
    }
}
