/*
 * Shows the result screen after a metadata-removal run. onCreate picks the title, message, button
 * and icon from the successful and failed file sets, the cancel flag and whether the run came from
 * the camera or an intent. When consent allows, it also loads a banner and an interstitial ad. The
 * done button, back press and home-up all call onDoneRequested, which shows a loaded interstitial
 * before closing, or closes directly. Every close goes through closeActivity, which also resets
 * the URI share cache. onResume recreates the screen once when recreateRequested is set.
 */
package apps.syrupy.metadatacleaner;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Set;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class CompletedActivity extends AppCompatActivity {
    private AdView adView;
    /**
     * Null until a load succeeds, and set back to null once the ad is dismissed or fails to show,
     * so hasInterstitialAd reflects whether an ad can be shown.
     */
    private InterstitialAd interstitialAd;
    // set elsewhere to have the activity recreated on its next resume
    static volatile boolean recreateRequested = false;
    static boolean unverifiedPurchase = false;
    /**
     * Paths of successfully processed files, filled by loadFileSets in onCreate; the code checks
     * for null before calling size.
     */
    Set metadataFiles = null;
    Set otherFiles = null;
    /**
     * Both ad counters are reset to this value after a successful load, before loading and on each
     * resume.
     */
    final int baseRetries = 0;
    int interstitialRetries = baseRetries;
    int adFailures = 0;

    /**
     * finish only asks for the activity to close, so the cache reset on the next line still runs
     * in this call.
     */
    public void closeActivity() {
        this.finish();
        AppStateHelper.resetUriShareCache(getApplicationContext());
    }

    private boolean hasInterstitialAd() {
        return interstitialAd != null;
    }

    /**
     * Each of the three guards closes at once, so the screen exits when ads are off, consent is
     * missing or no ad is loaded.
     */
    void showInterstitialThenExit() {
        if (!AppStateHelper.shouldShowInterstitial(getApplicationContext())) {
            closeActivity();
        } else if (!ConsentManager.canRequestAds(this)) {
            closeActivity();
        } else if (!hasInterstitialAd()) {
            closeActivity();
        } else {
            if (hasInterstitialAd()) {
                // The callback is attached before show so that a dismissal or a failure to show
                // leads to closeActivity.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {

                        AdClickLimiter.recordAdClick(getApplicationContext());
                        super.onAdClicked();
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dismissal and a failure to show both drop the ad and close, so the
                        // screen exits whichever of them fires.
                        super.onAdDismissedFullScreenContent();
                        interstitialAd = null;
                        closeActivity();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        interstitialAd = null;
                        closeActivity();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The count is reset only once the ad has actually appeared, so an ad that
                        // fails to show leaves it unchanged.
                        AppStateHelper.resetIntCount(getApplicationContext());
                        super.onAdShowedFullScreenContent();
                    }
                });
                interstitialAd.show(this);
            }
        }
    }

    public void onClickButtonDone(View view) {
        onDoneRequested();
    }

    /**
     * Any exception while showing the ad still closes the screen, so the user is never left on it.
     */
    public void onDoneRequested() {
        try {
            if (hasInterstitialAd() && ConsentManager.canRequestAds(this)) {
                showInterstitialThenExit();
            } else {
                closeActivity();
            }
        } catch (Exception ex) {
            closeActivity();
        }
    }

    /**
     * Returns without loading when consent is missing, and requests an ad only when none is
     * cached, so repeated calls never replace a loaded ad.
     */
    private void loadInterstitialAd() {
        if (!ConsentManager.canRequestAds(this)) {
            return;
        }
        AppStateHelper.loadAdsIfNeeded(this);

        if (AppStateHelper.shouldShowInterstitial(getApplicationContext()) && !hasInterstitialAd()) {
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", ConsentManager.createAdRequest(this), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    interstitialAd = null;
                    super.onAdFailedToLoad(loadAdError);
                    // The retry branch runs only while the counter is above baseRetries. Example:
                    // from 9, a no-fill error divides to 3 and then subtracts to 2; any other
                    // error goes from 9 to 8.
                    if (interstitialRetries > baseRetries) {
                        if (ConsentManager.canRequestAds(getApplicationContext())) {
                            loadInterstitialAd();
                        }

                        if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL || loadAdError.getCode() == AdRequest.ERROR_CODE_MEDIATION_NO_FILL) {

                            interstitialRetries /= 3;
                        }
                        interstitialRetries -= 1;
                    }
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitial) {

                    interstitialAd = interstitial;
                    // A successful load restores the counter to its base value.
                    interstitialRetries = baseRetries;
                }

            });
        }
    }

    private void loadFileSets() {
        metadataFiles = AppStateHelper.getSuccessFilePaths(getApplicationContext());
        otherFiles = AppStateHelper.getFailedFilePaths(getApplicationContext());
    }

    private void enableHomeUp() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private String getOutputFolderName() {
        return AppStateHelper.getOutputFolderDisplayName(this);
    }

    /**
     * The snackbar appears only when CompletionTracker reports its limit reached. Any exception is
     * swallowed so onCreate still finishes.
     */
    private void showRateSnackbar() {
        try {
            if (CompletionTracker.isLimitReached(this)) {
                TSnackbar snackbar = TSnackbar.make(
                        findViewById(android.R.id.content),
                        getString(R.string.rate_app_msg),
                        TSnackbar.LENGTH_INDEFINITE);
                snackbar.setAction(getString(R.string.rate_app_cta), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap marks the limit reached again and shares a store link to this
                        // package through a chooser.
                        CompletionTracker.setLimitReached(getApplicationContext());
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_app)));
                    }
                });

                // Replaces the LENGTH_INDEFINITE passed to make, so the snackbar hides after 3000
                // ms.
                snackbar.setDuration(3000);
                snackbar.show();

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Shares only the successful file set; failed files are not included.
     */
    public void onClickButtonShare(View view) {
        AppStateHelper.shareFiles(getApplicationContext(), this, metadataFiles);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so that the inflated views use it.
        ThemePreferenceApplier.applyThemePreference(this);

        super.onCreate(savedInstanceState);

        AppStateHelper.applyDynamicColors(this);
        StatusBarStyler.applyStatusBarStyle(this, this.getWindow());
        EdgeToEdgeHelper.setupEdgeToEdge(this);
        setContentView(R.layout.activity_completed);

        enableHomeUp();

        TextView textTitle = findViewById(R.id.completedTitle);
        TextView textMsg = findViewById(R.id.completedMessage);
        Button buttonDone = findViewById(R.id.buttonDone);
        ImageView viewIcon = findViewById(R.id.imageViewCompleted);
        AppStateHelper.loadAdsIfNeeded(this);

        // Back press goes through the same exit path as the done button, so it shows the
        // interstitial too.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                onDoneRequested();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        adView = findViewById(R.id.adView1);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The banner counter grows while it stays below baseRetries. Example: from 1, a
                // no-fill error multiplies it to 3 and adds 1 to reach 4.
                if (adFailures < baseRetries) {
                    if (ConsentManager.canRequestAds(getApplicationContext())) {
                        adView.loadAd(ConsentManager.createAdRequest(getApplicationContext()));
                    }

                    if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL || loadAdError.getCode() == AdRequest.ERROR_CODE_MEDIATION_NO_FILL) {

                        adFailures *= 3;
                    }
                    adFailures += 1;

                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adFailures = baseRetries;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {

                AdClickLimiter.recordAdClick(getApplicationContext());
                super.onAdClicked();
            }
        });

        // Uses the same CompletionTracker check that onResume uses before resuming the banner.
        if (ConsentManager.canRequestAds(this) && !CompletionTracker.isLimitReached(this)) {
            adView.loadAd(ConsentManager.createAdRequest(this));
        }
        // Prepare an interstitial ad
        interstitialRetries = baseRetries;
        loadInterstitialAd();

        if (!MetadataRemovalService.cancelRequested) {
            this.setTitle(getString(R.string.title_completed_activity));
        } else {
            this.setTitle(getString(R.string.title_cancel_activity));
        }

        // The title and message branches below read both sets, so they are loaded here first.
        loadFileSets();
        if (!AppStateHelper.isFileOperationFromCamera(getApplicationContext())) {
            if (!MetadataRemovalService.cancelRequested) {
                // The failure title is chosen only when nothing succeeded and something failed.
                // With 0 successes and 2 failures it shows failure; with 0 and 0 it shows success.
                if (metadataFiles != null && metadataFiles.size() == 0 && otherFiles.size() > 0) {

                    textTitle.setText(getString(R.string.mbp_title_fail));
                } else {
                    textTitle.setText(getString(R.string.mbp_title_success));
                }
            } else {

                textTitle.setText(getString(R.string.mbp_title_cancel));
            }
        } else {
            if (!MetadataRemovalService.cancelRequested) {
                if (metadataFiles != null && metadataFiles.size() == 0 && otherFiles.size() > 0) {

                    textTitle.setText(getString(R.string.mbp_title_fail_camera));
                } else {
                    textTitle.setText(getString(R.string.mbp_title_success_camera));
                }
            } else {

                textTitle.setText(getString(R.string.mbp_title_cancel_camera));
            }
        }

        // A nonzero operation type that is neither from the camera nor from an intent gets the
        // plain messages. Every other run gets the camera variants, which include the output
        // folder name. A null success set selects the error or error-cancel text.
        if (AppStateHelper.getFileOperationType(getApplicationContext()) != 0 && !AppStateHelper.isFileOperationFromCamera(
                getApplicationContext()) && !AppStateHelper.isFileOperationFromIntent(getApplicationContext())) {
            if (metadataFiles != null) {
                if (metadataFiles.size() <= 0 && otherFiles.size() != 0) {

                    textMsg.setText(getString(R.string.mbm_msg_fail));
                } else if (!MetadataRemovalService.cancelRequested) {
                    // The plural form is picked by the success count, and the same count is
                    // formatted into the text, for example 3 files.
                    textMsg.setText(getResources().getQuantityString(R.plurals.mbm_msg_success, metadataFiles.size(), metadataFiles.size()));
                } else {

                    textMsg.setText(getResources().getQuantityString(R.plurals.mbm_msg_cancel, metadataFiles.size(), metadataFiles.size()));
                }
            } else {
                if (!MetadataRemovalService.cancelRequested) {
                    textMsg.setText(getString(R.string.mbm_msg_err));
                } else {

                    textMsg.setText(getString(R.string.mbm_msg_errcancel));
                }
            }

        } else if (metadataFiles != null) {
            if (metadataFiles.size() <= 0 && otherFiles.size() != 0) {

                textMsg.setText(getString(R.string.mbm_msg_fail_camera));

            } else if (!MetadataRemovalService.cancelRequested) {
                textMsg.setText(getResources().getQuantityString(R.plurals.mbm_msg_success_camera, metadataFiles.size(), metadataFiles.size(),
                        getOutputFolderName()
                ));
            } else {

                textMsg.setText(getResources().getQuantityString(R.plurals.mbm_msg_cancel_camera, metadataFiles.size(), metadataFiles.size(),
                        getOutputFolderName()
                ));
            }
        } else {
            if (!MetadataRemovalService.cancelRequested) {
                textMsg.setText(getString(R.string.mbm_msg_err_camera, getOutputFolderName()));
            } else {

                textMsg.setText(getString(R.string.mbm_msg_errcancel_camera, getOutputFolderName()));
            }

        }
        if (metadataFiles != null && metadataFiles.size() > 0) {
            // The button label uses the plural form for the success count; INVISIBLE hides the
            // button but keeps its layout space.
            buttonDone.setText(getResources().getQuantityString(R.plurals.button_mbp_done_custom, metadataFiles.size()));
        } else {
            buttonDone.setVisibility(Button.INVISIBLE);
        }
        // A cancelled run shows the question icon. With no failures the icon is OK even when
        // nothing succeeded. Failures alone show the error icon. Mixed results, or a null set,
        // show the partial icon.
        if (MetadataRemovalService.cancelRequested) {
            viewIcon.setImageResource(R.drawable.status_question);
        } else if (otherFiles != null && otherFiles.size() == 0) {
            viewIcon.setImageResource(R.drawable.status_ok);
        } else if (otherFiles != null && metadataFiles != null && otherFiles.size() > 0 && metadataFiles.size() == 0) {
            viewIcon.setImageResource(R.drawable.status_error);
        } else {
            viewIcon.setImageResource(R.drawable.status_partial);
        }
        showRateSnackbar();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home-up takes the same exit path as back and done.
        if (item.getItemId() == android.R.id.home) {
            onDoneRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();  // Always call the superclass method first
        if (adView != null) {
            // Any exception from adView.pause() is swallowed so onPause always completes.
            try {
                adView.pause();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before recreate so the new instance does not recreate again; return
        // skips the rest of onResume for the instance being replaced.
        if (recreateRequested) {
            recreateRequested = false;
            recreate();
            return;
        }

        // Each resume resets the banner retry counter.
        adFailures = baseRetries;
        if (!CompletionTracker.isLimitReached(this) && adView != null) {
            adView.resume();
        }

        // The toast appears only when consumeNoExtFilesDirError returns true.
        if (AppStateHelper.consumeNoExtFilesDirError(getApplicationContext())) {
            Toast toast = Toast.makeText(this, getString(R.string.error_no_ext_files_dir), Toast.LENGTH_LONG);
            toast.show();
        }
        AppStateHelper.resetShareCache(getApplicationContext());
        AppStateHelper.showForceCopyDialog(this);
    }
}
