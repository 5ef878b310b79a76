package M0;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.h_2;

/** Stand-in for the billing library's product details listener. */
public interface e_2 {
    void a(d_2 billingResult, h_2 productDetails);
}
