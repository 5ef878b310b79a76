/*
 * Shows the stored subscription's state and renewal setting from PurchaseStore. A manage button
 * opens the store's subscription page for the stored SKU and package, and a back button navigates
 * up. Each resume refreshes the labels and starts SubscriptionLoadingActivity when the stored SKU
 * is empty or not in PurchaseStore.adFreeSkus.
 */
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

public class SubscriptionManageActivity extends AppCompatActivity {
    private ImageView statusIcon;
    private TextView statusText;
    private TextView detailText;

    private void onBackClicked(View view) {
        navigateBack();
    }

    /**
     * Builds a VIEW intent for the store's subscriptions page, adding the stored SKU and this
     * package name as query parameters; the SKU is appended as it is.
     */
    private void onManageClicked(View view) {
        startActivity(new Intent("android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + PurchaseStore.getSku(getApplicationContext()) +
                        "&package=" + getApplicationContext().getPackageName())));
    }

    /**
     * State 1 shows the active icon, with the three-month text only when the SKU equals
     * adFreeSkus[0] and the one-year text for any other SKU; other states show the inactive text.
     * The renewal line is set independently of the state.
     */
    private void refreshStatus() {
        if (PurchaseStore.getPurchaseState(getApplicationContext()) == 1) {
            statusIcon.setImageResource(R.drawable.subscription_active);
            if (PurchaseStore.getSku(getApplicationContext()).equals(PurchaseStore.adFreeSkus[0])) {
                statusText.setText(R.string.subscription_active_3_months);
            } else {
                statusText.setText(R.string.subscription_active_1_year);
            }
        } else {
            statusIcon.setImageResource(R.drawable.subscription_inactive);
            statusText.setText(R.string.subscription_inactive);
        }
        if (PurchaseStore.isCurrentPurchaseAutoRenew(getApplicationContext())) {
            detailText.setText(R.string.subscription_auto_renewing);
        } else {
            detailText.setText(R.string.subscription_not_auto_renewing);
        }
    }

    /**
     * With no intent from UpNavigator.getParentActivityIntent the activity simply finishes.
     */
    private void navigateBack() {
        // Rebuilds the task stack when UpNavigator asks for it, otherwise navigates up within the
        // current task.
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
        setContentView(R.layout.activity_subscription_manage);
        this.statusIcon = findViewById(R.id.subscriptionStatusIcon);
        this.statusText = findViewById(R.id.subscriptionStatusText);
        final Button backButton = findViewById(R.id.subscriptionManageBack);
        final Button manageButton = findViewById(R.id.subscriptionManageButton);
        this.detailText = findViewById(R.id.subscriptionDetailText);
        backButton.setOnClickListener(v -> onBackClicked(v));
        manageButton.setOnClickListener(v -> onManageClicked(v));
        // Filled here and again in onResume, which runs right after onCreate.
        refreshStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
        String sku = PurchaseStore.getSku(getApplicationContext());
        // Reload the subscription state when no known subscription is stored
        if (sku.isEmpty() || !Arrays.asList(PurchaseStore.adFreeSkus).contains(sku)) {
            // This screen is not finished, so it stays beneath the loading screen.
            startActivity(new Intent(this, SubscriptionLoadingActivity.class));
        }
    }
}
