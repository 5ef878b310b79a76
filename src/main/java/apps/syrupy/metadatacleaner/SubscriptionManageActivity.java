package apps.syrupy.metadatacleaner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import compat.TaskStack;
import compat.UpNavigator;

/**
 * Shows the stored subscription state, and opens the loading screen whenever no known SKU is
 * stored.
 */
public class SubscriptionManageActivity extends AppCompatActivity {
    private ImageView statusIcon;
    private TextView statusText;
    private TextView detailText;

    private void onBackClicked(View view) {
        navigateBack();
    }

    /**
     * Opens the store's subscription page, built from the stored SKU and this package name.
     */
    private void onManageClicked(View view) {
        startActivity(new Intent("android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + PurchaseStore.getSku(getApplicationContext()) +
                        "&package=" + getApplicationContext().getPackageName())));
    }

    /**
     * State 1 shows one icon, with text chosen by whether the SKU is adFreeSkus[0]. Any other
     * state shows the other icon. The detail text depends only on the auto-renew flag, whatever
     * the state.
     */
    private void refreshStatus() {
        if (PurchaseStore.getPurchaseState(getApplicationContext()) == 1) {
            statusIcon.setImageResource(2131231008);
            if (PurchaseStore.getSku(getApplicationContext()).equals(PurchaseStore.adFreeSkus[0])) {
                statusText.setText(2131886525);
            } else {
                statusText.setText(2131886526);
            }
        } else {
            statusIcon.setImageResource(2131231009);
            statusText.setText(2131886527);
        }
        if (PurchaseStore.isCurrentPurchaseAutoRenew(getApplicationContext())) {
            detailText.setText(2131886522);
        } else {
            detailText.setText(2131886521);
        }
    }

    /**
     * With no intent from A.i_2.a the activity simply finishes.
     */
    private void navigateBack() {
        Intent upIntent = UpNavigator.getParentActivityIntent(this);
        if (upIntent != null) {
            if (UpNavigator.shouldUpRecreateTask(this, upIntent)) {
                TaskStack.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                UpNavigator.navigateUpTo(this, upIntent);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStateHelper.applyDynamicColors(this);
        StatusBarStyler.applyStatusBarStyle(this, getWindow());
        EdgeToEdgeHelper.setupEdgeToEdge(this);
        setContentView(2131492898);
        this.statusIcon = findViewById(2131296521);
        this.statusText = findViewById(2131296806);
        final Button backButton = findViewById(2131296374);
        final Button manageButton = findViewById(2131296380);
        this.detailText = findViewById(2131296803);
        backButton.setOnClickListener(v -> onBackClicked(v));
        manageButton.setOnClickListener(v -> onManageClicked(v));
        refreshStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
        String sku = PurchaseStore.getSku(getApplicationContext());
        // Reload the subscription state when no known subscription is stored
        if (sku.isEmpty() || !Arrays.asList(PurchaseStore.adFreeSkus).contains(sku)) {
            // This screen is not finished here, so it stays on the back stack.
            startActivity(new Intent(this, SubscriptionLoadingActivity.class));
        }
    }
}
