package app.stickerui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.galrivia.wastickerapps.emojidom.free.R;

/**
 * Coin counter in the action bar of a screen; a tap opens Earn coins. showUpButton sets the
 * action bar's up button.
 */
public class CoinsHeaderView extends LinearLayout {

    private final TextView coinsText;

    public CoinsHeaderView(Activity activity, boolean showUpButton) {
        super(activity);
        inflate(activity, R.layout.coins_header, this);
        coinsText = findViewById(R.id.coins_header_count);
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(showUpButton);
            }
        }
        if (activity instanceof CoinsMenuActivity) {
            CoinsMenuActivity coinsMenuActivity = (CoinsMenuActivity) activity;
            coinsMenuActivity.coinsHeader = this;
            setOnClickListener(v -> coinsMenuActivity.openEarnCoinsScreen());
            coinsMenuActivity.invalidateOptionsMenu();
        }
    }

    public void setCoins(int coins) {
        coinsText.setText(String.valueOf(coins));
    }

    /** Takes the view out of the menu it was shown in, so a rebuilt menu can show it again. */
    CoinsHeaderView detach() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        return this;
    }
}
