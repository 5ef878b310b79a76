package M0;

/** Stand-in for the billing library's connection listener: a set up, b lost. */
public interface d_2 {
    void a(com.android.billingclient.api.d_2 billingResult);

    void b();
}
