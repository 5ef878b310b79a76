package p1;

/** Stand-in for the ads SDK's interstitial load callback: a failed, b loaded. */
public abstract class b_2 {
    public void a(c1.l_2 loadAdError) {
    }

    public abstract void b(a_2 interstitialAd);
}
