/*
 * Wraps one SharedPreferences instance with typed getters and setters for the app-open counter,
 * coins, purchases, pack lists and settings, and logs each read and write. Scalars are stored
 * directly. String lists are stored as JSON text and decoded with Gson, with an empty list
 * returned when nothing is stored. Writes use apply(), so they reach disk asynchronously but later
 * reads through the same SharedPreferences see them at once. The increment and add methods are
 * read-modify-write sequences built from these getters and setters.
 */
package com.galrivia.wastickerapps.emojidom.free.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PreferencesStore {

  private static final String TAG = PreferencesStore.class.getSimpleName();

  private final SharedPreferences preferences;
  /**
   * One Gson instance, reused by every list getter and setter.
   */
  private final Gson gson;

  public PreferencesStore(SharedPreferences preferences) {
    this.preferences = preferences;
    this.gson = new Gson();
  }

  public int getAppOpenEventsAmount() {
    // Defaults to 0 before the first increment; it is logged under the "aoa_" prefix alongside
    // AppOpenManager's messages.
    int result = preferences.getInt("pref_app_open_events_amount", 0);
    AppLogger.debug("aoa_" + TAG, "Preferences: getAppOpenEventsAmount returned " + result);
    return result;
  }

  public ArrayList<String> getFreePackIdsWithProhibitedAutoImporting() {
    String value = preferences.getString("pref_pack_ids_with_prohibited_auto_importing", "");
    AppLogger.debug(TAG, "Preferences: getFreePackIdsWithProhibitedAutoImporting() returned: " + value);
    // The anonymous TypeToken captures the generic ArrayList<String> type, which a plain class
    // literal cannot express. For the empty default string Gson returns null, which the line below
    // turns into an empty list.
    Type type = new TypeToken<ArrayList<String>>() {}.getType();
    ArrayList<String> list = gson.fromJson(value, type);
    return list == null ? new ArrayList<String>() : list;
  }

  public int getCoinsAmount() {
    int result = preferences.getInt("pref_coins", 0);
    AppLogger.debug(TAG, "Preferences: getCoinsAmount returned " + result);
    return result;
  }

  public long getNextCoinsUnlockDateServerTime() {
    // 0 means no unlock date has been stored; the value is returned as stored, with no conversion.
    long result = preferences.getLong("pref_next_coins_unlock_date", 0);
    AppLogger.debug(TAG, "getNextCoinsUnlockDateServerTime() returned: " + result);
    return result;
  }

  public List<String> getPacksBoughtForCoins() {
    String value = preferences.getString("pref_packs_bought_for_coins", "");
    AppLogger.debug(TAG, "Preferences: getPacksBoughtForCoins() returned: " + value);
    Type type = new TypeToken<ArrayList<String>>() {}.getType();
    // The declared type is List, but it is decoded as an ArrayList, so addPackBoughtForCoins can
    // add to the result.
    List<String> list = gson.fromJson(value, type);
    return list == null ? new ArrayList<String>() : list;
  }

  public List<String> getPurchasedIapSkus() {
    // Stored with the same JSON list encoding as the other list getters, and "[]" when
    // setPurchasedIapSkus was given null.
    String value = preferences.getString("pref_iap_skus", "");
    AppLogger.debug(TAG, "Preferences: getPurchasedIapSkus() returned: " + value);
    Type type = new TypeToken<ArrayList<String>>() {}.getType();
    List<String> list = gson.fromJson(value, type);
    return list == null ? new ArrayList<String>() : list;
  }

  public int getViewedPacksAmount() {
    int result = preferences.getInt("pref_pack_viewed_amount", 0);
    AppLogger.debug(TAG, "Preferences: getViewedPacksAmount returned " + result);
    return result;
  }

  public void incrementAppOpenEventsAmount() {
    AppLogger.debug("aoa_" + TAG, "incrementAppOpenEventsAmount() called");
    // Example: a stored 3 is read and 4 is written; with nothing stored, 1 is written.
    setAppOpenEventsAmount(getAppOpenEventsAmount() + 1);
  }

  public void incrementViewedPacksAmount() {
    // Same read-then-write step as the app-open counter, on the viewed-packs key.
    setViewedPacksAmount(getViewedPacksAmount() + 1);
  }

  public boolean isBannerNeededForMainFlow() {
    // Unlike the other flags here, this defaults to true, so a banner counts as needed until
    // setBannerNeeded(false) is written.
    boolean result = preferences.getBoolean("pref_banner_needed", true);
    AppLogger.debug(TAG, "Preferences: isBannerNeededForMainFlow ? " + result);
    return result;
  }

  public boolean isCoinsGifted() {
    boolean result = preferences.getBoolean("pref_coins_were_gifted", false);
    AppLogger.debug(TAG, "Preferences: isCoinsGifted ? " + result);
    return result;
  }

  public boolean isCoinsNotificationEnabled() {
    boolean result = preferences.getBoolean("pref_coins_notifications", false);
    AppLogger.debug(TAG, "Preferences: isCoinsNotificationEnabled ? " + result);
    return result;
  }

  public boolean isNoAdsPurchased() {
    boolean result = preferences.getBoolean("pref_iap_no_ads_purchased", false);
    AppLogger.debug(TAG, "Preferences: isNoAdsPurchased ? " + result);
    return result;
  }

  public boolean isRateDialogShown() {
    boolean result = preferences.getBoolean("pref_rate_dialog_shown", false);
    AppLogger.debug(TAG, "Preferences: isRateDialogShown ? " + result);
    return result;
  }

  public boolean isSimplificationOfStickersAddingPrepared() {
    boolean result = preferences.getBoolean("pref_initial_state_for_stickers_adding_simplification_prepared", false);
    AppLogger.debug(TAG, "Preferences: isSimplificationOfStickersAddingPrepared ? " + result);
    return result;
  }

  public String getIapPrice(String sku) {
    // A null or empty sku returns "" without reading, which is the same value as a missing price.
    if (sku == null || sku.isEmpty()) return "";
    // Each SKU has its own key; for example sku "pack_a" reads "pref_iap_prices_pack_a".
    String result = preferences.getString(getIapPriceKey(sku), "");
    AppLogger.debug(TAG, "Preferences: getIapPrice() for " + sku + " returned " + result);
    return result;
  }

  public int getImportedPacksAmount() {
    int result = preferences.getInt("pref_pack_imported", 0);
    AppLogger.debug(TAG, "Preferences: getImportedPacksAmount returned " + result);
    return result;
  }

  public void setAppOpenEventsAmount(int amount) {
    AppLogger.debug("aoa_" + TAG, "Save to preferences: setAppOpenEventsAmount = " + amount);
    // The reset to 0 from AppOpenManager and the increments both go through this single write.
    preferences.edit().putInt("pref_app_open_events_amount", amount).apply();
  }

  public void setCoinsAmount(int amount) {
    AppLogger.debug(TAG, "Save to preferences: setCoinsAmount = " + amount);
    preferences.edit().putInt("pref_coins", amount).apply();
  }

  public void setNextCoinsUnlockDateServerTime(long date) {
    AppLogger.debug(TAG, "Save to preferences: setNextCoinsUnlockDateServerTime = " + date);
    preferences.edit().putLong("pref_next_coins_unlock_date", date).apply();
  }

  public void setBannerNeeded(boolean value) {
    AppLogger.debug(TAG, "Save to preferences: setBannerNeeded = " + value);
    preferences.edit().putBoolean("pref_banner_needed", value).apply();
  }

  public void setCoinsNotificationEnabled(boolean value) {
    AppLogger.debug(TAG, "Save to preferences: setCoinsNotificationEnabled = " + value);
    preferences.edit().putBoolean("pref_coins_notifications", value).apply();
  }

  public void addFreePackIdWithProhibitedAutoImporting(String packId) {
    // Null or empty ids are ignored, and duplicates are skipped, so the stored list holds each id
    // once, in insertion order.
    if (StringUtils.isEmpty(packId)) return;
    ArrayList<String> list = getFreePackIdsWithProhibitedAutoImporting();
    if (list.contains(packId)) return;
    list.add(packId);
    setFreePackIdsWithProhibitedAutoImporting(list);
  }

  public void setFreePackIdsWithProhibitedAutoImporting(ArrayList<String> packIds) {
    // A null list leaves the stored value untouched, while an empty list is stored as "[]".
    if (packIds == null) return;
    String packIdsText = gson.toJson(packIds);
    AppLogger.debug(TAG, "Save to preferences: setFreePackIdsWithProhibitedAutoImporting = " + packIdsText);
    preferences.edit().putString("pref_pack_ids_with_prohibited_auto_importing", packIdsText).apply();
  }

  public void setCoinsGifted(boolean value) {
    AppLogger.debug(TAG, "Save to preferences: setCoinsGifted = " + value);
    preferences.edit().putBoolean("pref_coins_were_gifted", value).apply();
  }

  public void addPackBoughtForCoins(String sku) {
    // Only null is rejected here; an empty sku is stored, unlike
    // addFreePackIdWithProhibitedAutoImporting. Duplicates are skipped.
    if (sku == null) return;
    List<String> skus = getPacksBoughtForCoins();
    if (skus.contains(sku)) return;
    skus.add(sku);
    String skusAsText = gson.toJson(skus);
    AppLogger.debug(TAG, "Save to preferences: setPurchasedIapSkus = " + skusAsText);
    preferences.edit().putString("pref_packs_bought_for_coins", skusAsText).apply();
  }

  public void setPurchasedIapSkus(List<String> skus) {
    // Null is stored as "[]", which clears the list instead of leaving the previous value.
    if (skus == null) skus = new ArrayList<>();
    SharedPreferences.Editor editor = preferences.edit();
    String skusAsText = gson.toJson(skus);
    AppLogger.debug(TAG, "Save to preferences: setPurchasedIapSkus = " + skusAsText);
    editor.putString("pref_iap_skus", skusAsText);
    editor.apply();
  }

  public void setNoAdsPurchased(boolean value) {
    AppLogger.debug(TAG, "Save to preferences: setNoAdsPurchased = " + value);
    preferences.edit().putBoolean("pref_iap_no_ads_purchased", value).apply();
  }

  public void setRateDialogShown(boolean value) {
    AppLogger.debug(TAG, "Save to preferences: setRateDialogShown = " + value);
    preferences.edit().putBoolean("pref_rate_dialog_shown", value).apply();
  }

  public void setSimplificationOfStickersAddingPrepared(boolean value) {
    AppLogger.debug(TAG, "Save to preferences: setSimplificationOfStickersAddingPrepared = " + value);
    preferences.edit().putBoolean("pref_initial_state_for_stickers_adding_simplification_prepared", value).apply();
  }

  public void setIapPrice(String sku, String value) {
    if (sku == null || sku.isEmpty()) return;
    // A null price is stored as "", which getIapPrice cannot tell apart from a missing price.
    if (value == null) value = "";
    AppLogger.debug(TAG, "Save to preferences: setIapPrice for " + sku + " = " + value);
    preferences.edit().putString(getIapPriceKey(sku), value).apply();
  }

  public void setImportedPacksAmount(int amount) {
    AppLogger.debug(TAG, "Save to preferences: setImportedPacksAmount = " + amount);
    preferences.edit().putInt("pref_pack_imported", amount).apply();
  }

  public void setViewedPacksAmount(int amount) {
    AppLogger.debug(TAG, "Save to preferences: setViewedPacksAmount = " + amount);
    preferences.edit().putInt("pref_pack_viewed_amount", amount).apply();
  }

  private String getIapPriceKey(String sku) {
    return "pref_iap_prices_" + sku;
  }
}
