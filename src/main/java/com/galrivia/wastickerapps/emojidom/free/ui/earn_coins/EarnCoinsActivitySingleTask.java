package com.galrivia.wastickerapps.emojidom.free.ui.earn_coins;

/**
 * Same screen as EarnCoinsActivity but without the home-up arrow.
 */
public class EarnCoinsActivitySingleTask extends EarnCoinsActivity {
    @Override
    protected void enableHomeUp() {
        // The home-up button is not shown in this variant.
    }
}
