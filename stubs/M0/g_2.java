package M0;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

/** Stand-in for the billing library's purchases-updated listener. */
public interface g_2 {
    void a(d_2 billingResult, List<Purchase> purchases);
}
