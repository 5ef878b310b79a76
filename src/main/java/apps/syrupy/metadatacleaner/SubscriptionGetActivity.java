package apps.syrupy.metadatacleaner;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase screen: one button per product the loading screen found, each starting the billing
 * purchase flow. A purchase that comes back is checked again on the loading screen.
 */
public class SubscriptionGetActivity extends AppCompatActivity {
    private static List<f_2> productDetails = new ArrayList<>();
    private a_2 billingClient;

    static void setProductDetails(List<f_2> details) {
        productDetails = details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStateHelper.applyDynamicColors(this);
        StatusBarStyler.applyStatusBarStyle(this, getWindow());
        EdgeToEdgeHelper.setupEdgeToEdge(this);
        setContentView(R.layout.activity_subscription_get);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        billingClient = a_2.f(this).c((result, purchases) -> onPurchasesUpdated(result, purchases)).b(e_2.c().b().a()).a();
        LinearLayout productList = findViewById(R.id.productList);
        for (f_2 details : productDetails) {
            Button button = new VectorDrawableButton(this, null);
            button.setText(getString(R.string.subscription_product, details.getProductId(), details.e().get(0).b().a().get(0).a()));
            button.setOnClickListener(v -> billingClient.launchBillingFlow(this, details));
            productList.addView(button);
        }
    }

    private void onPurchasesUpdated(d_2 billingResult, List<Purchase> purchases) {
        // Only a completed purchase moves on; a cancelled or failed flow leaves the screen as it is.
        if (billingResult.c() == 0 && purchases != null && !purchases.isEmpty()) {
            startActivity(new Intent(this, SubscriptionLoadingActivity.class));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingClient.b();
    }
}
