package M0;

import com.android.billingclient.api.d_2;

/** Stand-in for the billing library's acknowledge listener. */
public interface b_2 {
    void a(d_2 billingResult);
}
