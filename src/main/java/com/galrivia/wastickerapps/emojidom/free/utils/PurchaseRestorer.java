/*
 * Restores a one-time gift of 150 coins once two checks have reported: whitelisted packs and
 * in-app purchases. Whitelisted paid packs that are not among the purchases count as bought with
 * coins; they are recorded in PreferencesStore and their prices are subtracted from 150. If the
 * whitelist check finds no paid packs, all 150 coins are granted at once, without waiting for the
 * purchase check. Both entry points are synchronized and return early once the gift flag is
 * stored, so the coins are written at most once.
 */
package com.galrivia.wastickerapps.emojidom.free.utils;

import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PurchaseRestorer {

  private static final String TAG = PurchaseRestorer.class.getSimpleName();

  private final PreferencesStore store;
  private final RestoreListener listener;

  public PurchaseRestorer(PreferencesStore store, RestoreListener listener) {
    this.store = store;
    this.listener = listener;
  }

  /**
   * Each flag marks that its check has reported; restoreGiftedCoins goes on only when both are
   * set, in whichever order they arrive.
   */
  private boolean whitelistChecked;
  private boolean iapChecked;

  private List<StickerPack> whitelistedPacks = new ArrayList<>();
  private List<StickerPack> iapPurchases = new ArrayList<>();

  public synchronized void onWhiteListedPacksChecked(List<StickerPack> packs) {
    AppLogger.debug(TAG, "onWhiteListedPacksChecked() called");
    if (store.isCoinsGifted()) return;
    List<StickerPack> paidPacks = new ArrayList<>();
    // Only packs that are both whitelisted and in-app purchases count as paid.
    for (StickerPack pack : packs) if (pack.isWhitelisted() && pack.isIap()) paidPacks.add(pack);

    logPacks(paidPacks);

    if (paidPacks.isEmpty()) {
      store.setCoinsGifted(true);
      store.setCoinsAmount(150);
      if (listener != null) listener.onCoinsRestored(150);
    } else {
      whitelistChecked = true;
      whitelistedPacks = paidPacks;
      restoreGiftedCoins();
    }
  }

  public synchronized void onIapPurchasesChecked(List<StickerPack> purchases) {
    AppLogger.debug(TAG, "onIAPPurchasesChecked() called");
    if (store.isCoinsGifted()) return;
    logPacks(purchases);
    iapChecked = true;
    iapPurchases = purchases;
    restoreGiftedCoins();
  }

  private void restoreGiftedCoins() {
    AppLogger.debug(TAG, "restoreGiftedCoins() called");
    if (!whitelistChecked || !iapChecked) return;
    List<StickerPack> packsBoughtForCoins = new ArrayList<>();
    for (StickerPack pack : whitelistedPacks) {
      // Matching uses List.contains, so it depends on how StickerPack defines equality.
      if (!iapPurchases.contains(pack)) {
        packsBoughtForCoins.add(pack);
      }
    }
    AppLogger.debug(TAG, "Pack bought by coins: ");
    logPacks(packsBoughtForCoins);
    for (StickerPack pack : packsBoughtForCoins) store.addPackBoughtForCoins(pack.getIapSku());
    // Example: packs costing 100 and 80 give 150 − 100 − 80 = −30, which the next step clamps to
    // 0.
    int coins = 150;
    for (StickerPack pack : packsBoughtForCoins) {
      coins -= pack.getCoins();
    }
    if (coins < 0) coins = 0;
    store.setCoinsAmount(coins);
    store.setCoinsGifted(true);
    // The listener is optional; it receives the final amount after both the coins and the flag
    // have been stored.
    if (listener != null) listener.onCoinsRestored(coins);
  }

  private void logPacks(List<StickerPack> paidPacks) {
    List<String> skus = new ArrayList<>();
    for (StickerPack pack : paidPacks) skus.add(pack.getIapSku());
    AppLogger.debug(TAG, "Packs: " + new Gson().toJson(skus));
  }

  public interface RestoreListener {
    void onCoinsRestored(int coins);
  }
}
