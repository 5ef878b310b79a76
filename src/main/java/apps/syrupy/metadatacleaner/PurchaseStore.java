package apps.syrupy.metadatacleaner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.billingclient.api.Purchase;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Stores the purchase. Is also able to verify the stored purchase. */
public abstract class PurchaseStore {
  // The two ad-free SKUs, one for three months and one for one year.
  final static String[] adFreeSkus = new String[] {"3_months_ad_free", "1_year_ad_free"};

  /**
   * Does some basic sanity checking on the purchase. And then stores the purchase as the current
   * one, if all the checking succeeds
   *
   * <p>Note, checking the signature is done when calling `isPurchaseValid()` rather than in
   * this method.
   *
   * @param purchase The purchase to store
   */
  static void storePurchase(final Context context, final Purchase purchase) {
    // This runs before the stale check, so re-delivering the stored purchase refreshes its check
    // time instead of letting it expire.
    if (matchesStoredPurchase(context, purchase)) {
      // Same purchase as existing, so just update the timestamp
      setLastCheckTime(context, System.currentTimeMillis());
      return;
    }
    // If there have been 2+ refresh failures and the stored purchase's last check time is more
    // than 12 days old, or more than an hour in the future, then clear purchase
    if (getLastCheckTime(context) < System.currentTimeMillis() - 12 * 86400000 /* 12 days */
        || getLastCheckTime(context)
            > System.currentTimeMillis()
                + /* 1 hr + a bit */ 3660000) {
      // 12 days is 12 * 86400000 = 1,036,800,000 ms, which still fits in an int. 3660000 ms is 61
      // minutes. Clearing needs both a stale check time and two or more refresh failures.
      if (getRefreshFailureCount(context) >= 2) {
        clearPurchaseState(context);
      }
    }
    // A purchased item is not replaced by a pending one; purchases without SKUs or older than the
    // stored one are ignored
    if (((getPurchaseState(context) == Purchase.PurchaseState.PURCHASED)
            && (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING))
        || (purchase.c().size() == 0)
        || (purchase.getPurchaseTime() < getPurchaseTime(context))) {
      // An ignored purchase leaves every stored field, including the check time, unchanged.
      return;
    }
    // This runs after the clear above, so a cleared store (state 0, time 0) accepts any purchase
    // whose c() list is not empty.
    setCurrentPurchasePt(context, purchase.getPurchaseToken());
    setPurchaseState(context, purchase.getPurchaseState());
    setSignature(context, purchase.getSignature());
    setOrderId(context, purchase.getOrderId());
    setPurchaseTime(context, purchase.getPurchaseTime());
    // Only the first entry is kept; the size check above keeps get(0) from throwing.
    setSku(context, purchase.c().get(0));
    setLastCheckTime(context, System.currentTimeMillis());
    setCurrentPurchaseAutoRenew(context, purchase.isAutoRenewing());
    setOrderJson(context, purchase.getOriginalJson());
  }

  /**
   * Increments the refresh failure count
   *
   * <p>Once there have been at least two refresh failures, a stale stored purchase gets cleared.
   *
   * @param context The context to use
   */
  static void incrementRefreshFailureCount(final Context context) {
    // The count is read only by the stale-purchase clears in storePurchase and isPurchaseValid.
    setRefreshFailureCount(context, getRefreshFailureCount(context) + 1);
  }

  /**
   * Clears the stored purchase state
   *
   * @param context The context to use
   */
  static void clearPurchaseState(final Context context) {
    // Every field goes back to its getter default, so needsRefresh and isPurchaseValid then see an
    // empty store. The refresh failure count is left as it is.
    setSku(context, "");
    setLastCheckTime(context, 0);
    setOrderId(context, "");
    setPurchaseState(context, 0);
    setSignature(context, "");
    setCurrentPurchasePt(context, "");
    setPurchaseTime(context, 0);
    setCurrentPurchaseAutoRenew(context, false);
    setOrderJson(context, "");
  }

  /**
   * Resets the refresh failure count
   *
   * @param context The context to use
   */
  static void resetRefreshFailureCount(final Context context) {
    setRefreshFailureCount(context, 0);
  }

  /**
   * Returns whether the stored purchase is missing or not valid
   *
   * @param context The context to use
   * @return Whether a refresh is needed
   */
  static boolean needsRefresh(final Context context) {
    // An empty SKU, token or order ID means nothing usable is stored.
    if (getSku(context).isEmpty()) return true;
    if (getPurchaseToken(context).isEmpty() || getOrderId(context).isEmpty())
      return true;
    // isPurchaseValid may clear a stale purchase, so calling this can change stored state.
    return !isPurchaseValid(context);
  }

  /**
   * Verifies the stored signature and JSON order, after clearing a stale stored purchase. True =
   * purchase might be valid. False == fake or incomplete purchase.
   *
   * @return Whether the current purchase is valid
   */
  static boolean isPurchaseValid(final Context context) {
    // This is the same stale rule as in storePurchase. A clear here makes the empty-field check
    // below return false.
    if (getLastCheckTime(context) < System.currentTimeMillis() - 12 * 86400000 /* 12 days */
        || getLastCheckTime(context)
            > System.currentTimeMillis() + /* 1hr + a bit */ 3660000) {
      if (getRefreshFailureCount(context) >= 2) {
        clearPurchaseState(context);
      }
    }

    if (getOrderJson(context).isEmpty()
        || getSignature(context).isEmpty()
        || getSku(context).isEmpty()
        || getPurchaseToken(context).isEmpty()
        || getOrderId(context).isEmpty()) {
      return false;
    }
    // Pending and cleared (0) states never count as valid, even with a good signature.
    if (getPurchaseState(context) != Purchase.PurchaseState.PURCHASED) {
      return false;
    }
    // These three strings must be built exactly as in isSignatureValid; a change to a PurchaseKeys
    // table or to a loop has to be made in both places.
    final StringBuilder sb1 = new StringBuilder();
    int t = 0;
    final int[] tbl = ByteTables.sampleTable;
    for (int ti : tbl) {
      if ((t) % 2 == 0) sb1.append((char) (ti / 5));
      t++;
    }
    final StringBuilder sb2 = new StringBuilder();
    final StringBuilder sb3 = new StringBuilder();
    t = 0;
    final int[] tbl2 = ByteTables.shortTable;
    for (int ti : tbl2) {
      if ((t) % 5 == 0) sb2.append((char) (ti / 3));
      t++;
    }
    t = 0;
    final int[] tbl3 = ByteTables.byteTable;
    for (int ti : tbl3) {
      if (t != 0) sb3.append((char) (ti));
      t ^= 0x1;
    }
    PublicKey publicKey = null;
    try {
      final byte[] base64EncodedPublicKey = Base64.decode(sb1.toString(), Base64.DEFAULT);
      final KeyFactory keyFactory = KeyFactory.getInstance(sb2.toString());
      final X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(base64EncodedPublicKey);
      publicKey = keyFactory.generatePublic(x509KeySpec);
    } catch (Exception e) {
      // Any failure while building the key rejects the purchase instead of throwing.
      return false;
    }
    if (publicKey == null) return false;

    byte[] sig;
    try {
      // Base64.decode throws IllegalArgumentException on malformed input, and that counts as
      // invalid.
      sig = Base64.decode(getSignature(context), Base64.DEFAULT);
    } catch (final IllegalArgumentException ex) {
      return false;
    }

    try {
      final String signType = sb3.toString();
      final Signature sig2 = Signature.getInstance(signType);
      sig2.initVerify(publicKey);
      // getBytes() uses the platform default charset (UTF-8 on Android). The stored JSON must
      // encode to the same bytes that were signed.
      sig2.update(getOrderJson(context).getBytes());
      if (!sig2.verify(sig)) {
        return false;
      }
    } catch (Exception e) {
      return false;
    }

    // This is reached only after the signature verifies, and these fields were already checked
    // non-empty above.
    if (getPurchaseToken(context).length() > 0
        && getSku(context).length() > 0
        && getOrderId(context).length() > 0
        && getSignature(context).length() > 0) {
      return true;
    }

    return false;
  }

  /**
   * Verifies only the stored signature against the stored order JSON
   *
   * @param context The context to use
   * @return Whether the stored signature is valid
   */
  static boolean isSignatureValid(final Context context) {
    // Unlike isPurchaseValid, this skips the stale clear, the empty-field checks and the state
    // check. An empty signature or JSON fails only at verification.
    final StringBuilder sb1 = new StringBuilder();
    int t = 0;
    final int[] tbl = ByteTables.sampleTable;
    for (int ti : tbl) {
      if ((t) % 2 == 0) sb1.append((char) (ti / 5));
      t++;
    }
    final StringBuilder sb2 = new StringBuilder();
    final StringBuilder sb3 = new StringBuilder();
    t = 0;
    final int[] tbl2 = ByteTables.shortTable;
    for (int ti : tbl2) {
      if ((t) % 5 == 0) sb2.append((char) (ti / 3));
      t++;
    }
    PublicKey publicKey = null;
    try {
      final byte[] base64EncodedPublicKey = Base64.decode(sb1.toString(), Base64.DEFAULT);
      final KeyFactory keyFactory = KeyFactory.getInstance(sb2.toString());
      final X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(base64EncodedPublicKey);
      publicKey = keyFactory.generatePublic(x509KeySpec);
    } catch (Exception e) {
      // Key could not be built
    }
    if (publicKey == null) return false;

    byte[] sig;
    try {
      sig = Base64.decode(getSignature(context), Base64.DEFAULT);
    } catch (final IllegalArgumentException ex) {
      return false;
    }

    // sb3 is filled only after the signature decodes; this order does not change the result.
    t = 0;
    final int[] tbl3 = ByteTables.byteTable;
    for (int ti : tbl3) {
      if (t != 0) sb3.append((char) (ti));
      t ^= 0x1;
    }

    try {
      final String signType = sb3.toString();
      final Signature sig2 = Signature.getInstance(signType);
      sig2.initVerify(publicKey);
      sig2.update(getOrderJson(context).getBytes());
      // verify's result is returned directly; any exception falls through to false.
      return sig2.verify(sig);
    } catch (Exception e) {
      // Verification failed
    }
    return false;
  }

  /**
   * Returns the stored purchase SKU
   *
   * @param context The context to use
   */
  static String getSku(final Context context) {
    // Each field has its own key in the default shared preferences. An empty string or 0 means
    // nothing is stored.
    return PreferenceManager.getDefaultSharedPreferences(context).getString("iam_currentpurchasesku", "");
  }

  /**
   * Returns the last check time
   *
   * @param context The context to use
   */
  static long getLastCheckTime(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getLong("iam_currentpurchaselc", 0);
  }

  /**
   * Returns the stored current purchase order ID, if there is one
   *
   * @param context The context to use
   */
  static String getOrderId(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString("iam_currentpurchaseoid", "");
  }

  /**
   * Returns the stored current purchase signature, if there is one
   *
   * @param context The context to use
   */
  static String getSignature(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString("iam_currentpurchasesig", "");
  }

  /**
   * Returns the stored current purchase state, if there is one
   *
   * @param context The context to use
   */
  static int getPurchaseState(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getInt("iam_currentpurchasestate", 0);
  }

  /**
   * Returns the stored current purchase time, if there is one
   *
   * @param context The context to use
   */
  static long getPurchaseTime(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getLong("iam_currentpurchasetime", 0);
  }

  /**
   * Returns the stored current purchase token, if there is one
   *
   * @param context The context to use
   */
  static String getPurchaseToken(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString("iam_currentpurchasept", "");
  }

  /**
   * Sets the purchase token for the current purchase
   *
   * @param context The context to use
   * @param purchaseToken The purchase token to set
   */
  static void setCurrentPurchasePt(final Context context, final String purchaseToken) {
    final SharedPreferences.Editor e =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    e.putString("iam_currentpurchasept", purchaseToken);
    // apply() updates memory at once and writes to disk in the background. setPurchaseState and
    // setRefreshFailureCount use commit(), which blocks until the write is done.
    e.apply();
  }

  /**
   * Returns the stored current purchase refresh failure count, if there is one
   *
   * @param context The context to use
   */
  static int getRefreshFailureCount(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getInt("iam_refreshfailurecount", 0);
  }

  /**
   * Sets the current purchase refresh failure count
   *
   * @param context The context to use
   */
  static void setRefreshFailureCount(final Context context, final int refreshFailureCount) {
    final SharedPreferences.Editor e =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    e.putInt("iam_refreshfailurecount", refreshFailureCount);
    e.commit();
  }

  /**
   * Sets the current purchase auto renew status
   *
   * @param context The context to use
   */
  static void setCurrentPurchaseAutoRenew(
      final Context context, final boolean currentPurchaseAutoRenew) {
    final SharedPreferences.Editor e =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    e.putBoolean("iam_currentpurchaseautorenew", currentPurchaseAutoRenew);
    e.apply();
  }

  /**
   * Sets the current purchase last check time
   *
   * @param context The context to use
   */
  static void setLastCheckTime(final Context context, final long currentPurchaseLc) {
    final SharedPreferences.Editor e =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    e.putLong("iam_currentpurchaselc", currentPurchaseLc);
    e.apply();
  }

  /**
   * Sets the current purchase orderId
   *
   * @param context The context to use
   */
  static void setOrderId(final Context context, final String orderId) {
    final SharedPreferences.Editor e =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    e.putString("iam_currentpurchaseoid", orderId);
    e.apply();
  }

  /**
   * Sets the current purchase orderJson
   *
   * @param context The context to use
   */
  static void setOrderJson(final Context context, final String orderJson) {
    final SharedPreferences.Editor e =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    e.putString("iam_currentpurchaseoj", orderJson);
    e.apply();
  }

  /**
   * Sets the current purchase state
   *
   * @param context The context to use
   */
  static void setPurchaseState(final Context context, final int purchaseState) {
    final SharedPreferences.Editor e =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    e.putInt("iam_currentpurchasestate", purchaseState);
    e.commit();
  }

  /**
   * Sets the current purchase signature
   *
   * @param context The context to use
   */
  static void setSignature(final Context context, final String signature) {
    final SharedPreferences.Editor e =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    e.putString("iam_currentpurchasesig", signature);
    e.apply();
  }

  /**
   * Sets the current purchase SKU
   *
   * @param context The context to use
   */
  static void setSku(final Context context, final String sku) {
    final SharedPreferences.Editor e =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    e.putString("iam_currentpurchasesku", sku);
    e.apply();
  }

  /**
   * Sets the current purchase time
   *
   * @param context The context to use
   */
  static void setPurchaseTime(final Context context, final long currentPurchaseTime) {
    final SharedPreferences.Editor e =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    e.putLong("iam_currentpurchasetime", currentPurchaseTime);
    e.apply();
  }

  /**
   * Returns whether a given purchase matches the stored purchase
   *
   * @param context The context to use
   * @param purchase The purchase to validate
   */
  static boolean matchesStoredPurchase(
      final Context context, final Purchase purchase) {
    // Every field must match, including auto-renew. A change in renewal status therefore counts as
    // a new purchase and goes through the age and pending rules in storePurchase. A null order ID
    // never matches, since equals(null) is false.
    return ((getOrderId(context).equals(purchase.getOrderId()))
        && (getSignature(context).equals(purchase.getSignature()))
        && (getPurchaseTime(context) == purchase.getPurchaseTime())
        && (getPurchaseState(context)) == purchase.getPurchaseState()
        && (getPurchaseToken(context).equals(purchase.getPurchaseToken()))
        && (purchase.c().contains(getSku(context)))
        && (purchase.isAutoRenewing() == isCurrentPurchaseAutoRenew(context)));
  }

  /**
   * Returns the stored current purchase auto renewing status. false is returned if nothing is
   * stored
   *
   * @return The stored current purchase auto renewing status
   */
  static boolean isCurrentPurchaseAutoRenew(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("iam_currentpurchaseautorenew", false);
  }

  /**
   * Returns the stored current purchase order json
   *
   * @param context The context to use
   */
  static String getOrderJson(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("iam_currentpurchaseoj", "");
  }

  /**
   * Returns the stored last confetti value. Empty if nothing is set
   *
   * @return The stored last confetti value
   */
  static String getLastPtConfetti(final Context context) {
    // This is stored apart from the purchase fields, and clearPurchaseState does not reset it.
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString("iam_lastptconfetti", "");
  }

  /**
   * Sets the stored last confetti value
   *
   * @param context The context to use
   * @param promoMsg The value to set
   */
  static void setLastPtConfetti(final Context context, final String promoMsg) {
    final SharedPreferences.Editor e =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    e.putString("iam_lastptconfetti", promoMsg);
    e.apply();
  }
}
