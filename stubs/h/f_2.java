// Stand-in for the unknown outside class h.f_2: the base of graphics.shadow.ShadowMath, a card
// implementation bound to the host card (graphics.shadow.CardDelegate) that it reads and writes.
// The app calls only its one-reference constructor (ShadowMath passes null: no host card).
package h;

import graphics.shadow.CardDelegate;

public class f_2 {
    protected final CardDelegate cardDelegate;

    public f_2(CardDelegate cardDelegate) {
        this.cardDelegate = cardDelegate;
    }
}
