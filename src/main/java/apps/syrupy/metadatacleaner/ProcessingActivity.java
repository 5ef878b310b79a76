/*
 * Shows the progress of a metadata-removal job run by MetadataRemovalService, then moves on to
 * CompletedActivity when the job ends or is cancelled. Job state passes through static fields of
 * the service. onResume starts the service when the stored pending job id differs from the one the
 * service last took. Both onResume and the PROGRESS_UPDATE broadcast redraw the UI from those
 * fields. The COMPLETED broadcast, or finding the job stopped on resume, goes through
 * resumeProcessing, which may show a loaded interstitial before opening the completed screen.
 * Back, Up and the cancel button all open one confirmation dialog that sets the service's cancel
 * flag.
 */
package apps.syrupy.metadatacleaner;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import dialog.DialogBuilder;

public class ProcessingActivity extends AppCompatActivity {
    /**
     * Two instances of the same receiver class, each registered for one action in onResume and
     * released in onPause; both are null while the activity is paused.
     */
    private ProgressReceiver progressReceiver;
    private ProgressReceiver completedReceiver;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Banner failure counter, reset to 0 when a banner loads and on every resume.
     */
    int adLoadCount = 0;
    final int initialCount = 0;
    /**
     * Interstitial retry counter, set to 0 in onCreate, after a successful load and before the ad
     * is shown.
     */
    int retryCount;
    TextView statusText;
    ProgressBar progressBar;
    TextView remainingText;
    TextView totalText;
    TextView doneText;
    TextView skippedText;
    SharedPreferences prefs;

    /**
     * Channel id used when the processing notification channel is created before the foreground
     * service starts.
     */
    public static String processingChannelId = "processing_service_channel";

    /**
     * Set outside this class; the next onResume clears it and recreates the activity instead of
     * checking the job.
     */
    static volatile boolean recreatePending = false;
    /**
     * Tracks whether this screen is resumed; it is written only in onResume and onPause.
     */
    static volatile boolean isResumed = false;
    static boolean unverifiedPurchase = false;

    public ProcessingActivity() {
        this.retryCount = 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate so the views created afterwards pick it up.
        ThemePreferenceApplier.applyThemePreference(this);
        super.onCreate(bundle);
        AppStateHelper.applyDynamicColors(this);
        StatusBarStyler.applyStatusBarStyle(this, getWindow());
        EdgeToEdgeHelper.setupEdgeToEdge(this);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_processing);
        AppStateHelper.loadAdsIfNeeded(this);
        // The callback is enabled from the start, so system back never closes the screen directly
        // and always asks for confirmation.
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        showCancelDialog();
                    }
                });
        this.adView = findViewById(R.id.adView);
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (ProcessingActivity.this.adLoadCount < 0) {
                    if (ConsentManager.canRequestAds(ProcessingActivity.this.getApplicationContext())) {
                        ProcessingActivity.this.adView.loadAd(ConsentManager.createAdRequest(ProcessingActivity.this.getApplicationContext()));
                    }
                    if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL || loadAdError.getCode() == AdRequest.ERROR_CODE_MEDIATION_NO_FILL) {
                        ProcessingActivity.this.adLoadCount *= 3;
                    }
                    ProcessingActivity.this.adLoadCount++;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A successful load resets the failure counter.
                ProcessingActivity.this.adLoadCount = 0;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                // Each banner click is recorded through AdClickLimiter before the default
                // handling.
                AdClickLimiter.recordAdClick(ProcessingActivity.this.getApplicationContext());
                super.onAdClicked();
            }
        });
        // The banner is requested only when consent allows ads; otherwise it stays empty.
        if (ConsentManager.canRequestAds(this)) this.adView.loadAd(ConsentManager.createAdRequest(this));
        this.retryCount = 0;
        // Loading starts here so an interstitial may be ready by the time the job finishes.
        loadInterstitialAd();
        this.statusText = findViewById(R.id.textViewProgress);
        this.progressBar = findViewById(R.id.progressBar);
        this.remainingText = findViewById(R.id.textViewCount);
        this.totalText = findViewById(R.id.textViewSuccess);
        this.doneText = findViewById(R.id.textViewDone);
        this.skippedText = findViewById(R.id.textViewFailed);
        // prefs is read by startJobIfNew in onResume, which Android calls after onCreate, so it is
        // set by then.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button also goes through the cancel dialog.
        if (item.getItemId() == android.R.id.home) {
            showCancelDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickButtonCancel(View v) {
        showCancelDialog();
    }

    private void cancelService() {
        // Only sets the shared flag; the screen is left later, through resumeProcessing, once the
        // service is seen as stopped.
        MetadataRemovalService.cancelRequested = true;
    }

    private void showCancelDialog() {
        // Once cancel is confirmed, further back presses or taps do nothing, so no second dialog
        // appears.
        if (MetadataRemovalService.cancelRequested) {
            return;
        }
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.alert_mark_title);
        dialogBuilder.setMessage(R.string.message_cancel);
        dialogBuilder.setPositiveButton(R.string.alert_mark_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface alert, int whichButton) {
                ProcessingActivity.this.cancelService();
            }
        });
        // The negative button only dismisses the dialog and leaves the job running.
        dialogBuilder.setNegativeButton(R.string.alert_mark_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialogBuilder.setCancelable(true);
        dialogBuilder.create().show();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0; on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationSupport.prepare();
            // IMPORTANCE_MIN, with lights, vibration and badge all turned off, keeps the ongoing
            // processing notification silent and low in the shade.
            NotificationChannel channel = NotificationChannelHelper.create(processingChannelId, getString(R.string.processing_channel_name), NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(getString(R.string.processing_channel_description));
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            // Creating a channel that already exists is allowed, so calling this for each new job
            // does not fail.
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // Receivers are live only between onResume and onPause, so broadcasts sent while paused
        // are missed, and onResume redraws from the service fields instead.
        unregisterReceivers();
        if (this.adView != null) {
            try {
                this.adView.pause();
            } catch (Exception ex) {
                // Failures while pausing the banner are ignored.
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        registerReceivers();

        // Recreating here returns before the job check; the new instance runs its own onResume
        // with the flag already cleared.
        if (recreatePending) {
            recreatePending = false;
            recreate(); // ProcessingActivity自身の再作成
            return;
        }
        // Leave this screen when the job was cancelled or has already finished.
        if (!startJobIfNew() && !MetadataRemovalService.isProcessing
                && (MetadataRemovalService.cancelRequested
                || MetadataRemovalService.remainingCount == 0 && MetadataRemovalService.totalCount > 0)) {
            resumeProcessing();
        }
        if (this.adView != null) {
            this.adView.resume();
        }
        // Resuming restarts the banner failure count from 0.
        this.adLoadCount = 0;
        // Redrawing on resume covers progress broadcasts missed while paused.
        updateProgressUi();
    }

    private void resumeProcessing() {
        // Any exception from the ad path falls back to the completed screen, so an ad problem does
        // not keep the user here.
        try {
            if (!hasInterstitialAd() || !ConsentManager.canRequestAds(this)) {
                // Without a loaded ad or ad consent, the completed screen opens straight away.
                openCompletedScreen();
            } else {
                this.retryCount = 0;
                showInterstitial();
            }
        } catch (Exception e) {
            openCompletedScreen();
        }
    }

    private void openCompletedScreen() {
        // finish only marks this activity for closing, so the following startActivity still runs
        // and this screen is not kept on the back stack.
        finish();
        startActivity(new Intent(this, CompletedActivity.class));
    }

    private boolean hasInterstitialAd() {
        return this.interstitialAd != null;
    }

    private void loadInterstitialAd() {
        if (ConsentManager.canRequestAds(this)) {
            AppStateHelper.loadAdsIfNeeded(this);
            // Skips the request when AppStateHelper says interstitials are not due or one is
            // already held, so at most one ad is kept.
            if (!AppStateHelper.shouldShowInterstitial(getApplicationContext()) || hasInterstitialAd()) {
                return;
            }
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", ConsentManager.createAdRequest(this), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load leaves no ad, so showInterstitial goes straight to the
                    // completed screen.
                    ProcessingActivity.this.interstitialAd = null;
                    super.onAdFailedToLoad(loadAdError);
                    if (ProcessingActivity.this.retryCount > 0) {
                        if (ConsentManager.canRequestAds(ProcessingActivity.this.getApplicationContext())) {
                            ProcessingActivity.this.loadInterstitialAd();
                        }
                        if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL || loadAdError.getCode() == AdRequest.ERROR_CODE_MEDIATION_NO_FILL) {
                            ProcessingActivity.this.retryCount /= 3;
                        }
                        ProcessingActivity.this.retryCount--;
                    }
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // The loaded ad is kept until shown; showInterstitial attaches its callbacks
                    // only at show time.
                    ProcessingActivity.this.interstitialAd = interstitialAd;
                    ProcessingActivity.this.retryCount = 0;
                }
            });
        }
    }

    void showInterstitial() {
        // Each branch either opens the completed screen now or shows the ad. The ad's callbacks
        // open that screen after dismissal or a show failure, so every path ends on
        // CompletedActivity.
        if (!AppStateHelper.shouldShowInterstitial(getApplicationContext())) {
            openCompletedScreen();
        } else if (!ConsentManager.canRequestAds(this)) {
            openCompletedScreen();
        } else if (!hasInterstitialAd()) {
            openCompletedScreen();
        } else if (hasInterstitialAd()) {
            this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // The reference is cleared before navigating because a shown interstitial
                    // cannot be shown again.
                    ProcessingActivity.this.interstitialAd = null;
                    ProcessingActivity.this.openCompletedScreen();
                }

                public void onAdShowedFullScreenContent() {
                    // Showing the ad resets the interstitial count kept by AppStateHelper.
                    AppStateHelper.resetIntCount(ProcessingActivity.this.getApplicationContext());
                    super.onAdShowedFullScreenContent();
                }

                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    ProcessingActivity.this.interstitialAd = null;
                    ProcessingActivity.this.openCompletedScreen();
                }

                public void onAdClicked() {
                    AdClickLimiter.recordAdClick(ProcessingActivity.this.getApplicationContext());
                    super.onAdClicked();
                }
            });
            this.interstitialAd.show(this);
        }
    }

    private void registerReceivers() {
        // The action strings must match what the sender broadcasts; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        IntentFilter progressFilter = new IntentFilter("PROCESSING_ACTIVITY_PROGRESS_UPDATE");
        this.progressReceiver = new ProgressReceiver();
        ContextCompat.registerReceiver(this, this.progressReceiver, progressFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter completedFilter = new IntentFilter("PROCESSING_ACTIVITY_COMPLETED");
        this.completedReceiver = new ProgressReceiver();
        ContextCompat.registerReceiver(this, this.completedReceiver, completedFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterReceivers() {
        // Each receiver is unregistered at most once and then nulled, because unregistering a
        // receiver twice throws IllegalArgumentException.
        ProgressReceiver progressReceiver2 = this.progressReceiver;
        if (progressReceiver2 != null) {
            unregisterReceiver(progressReceiver2);
            this.progressReceiver = null;
        }
        ProgressReceiver progressReceiver3 = this.completedReceiver;
        if (progressReceiver3 != null) {
            unregisterReceiver(progressReceiver3);
            this.completedReceiver = null;
        }
    }

    private boolean startJobIfNew() {
        // The service's lastProgressTime holds the id of the job it last took; a different value
        // stored under pending_job_id means a new job is waiting.
        long pendingJob = MetadataRemovalService.lastProgressTime;
        long currentJob = this.prefs.getLong("pending_job_id", 0L);
        // Equal ids mean this job was already started, so resuming does not start it twice.
        if (pendingJob == currentJob) {
            return false;
        }
        // State is reset before the service starts so it does not see the previous job's cancel
        // flag or total.
        MetadataRemovalService.cancelRequested = false;
        MetadataRemovalService.totalCount = 0;
        // Recording the id now makes the next onResume take the equal-id branch.
        MetadataRemovalService.lastProgressTime = this.prefs.getLong("pending_job_id", 0L);
        Intent intent = new Intent(getBaseContext(), MetadataRemovalService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            // From Android 8.0 a service started from here must be started as a foreground
            // service, which needs the channel created just above.
            startForegroundService(intent);
            return true;
        }
        startService(intent);
        return true;
    }

    private void updateProgressUi() {
        // All counts come from the service's static fields, so this reads the latest values
        // whether it is triggered by a broadcast or by onResume.
        if (MetadataRemovalService.isProcessing) {
            int intPercent = 0;
            // The division runs only when remaining is below total; with total 0 and remaining 0,
            // the queued branch is taken instead.
            if (MetadataRemovalService.remainingCount < MetadataRemovalService.totalCount) {
                this.progressBar.setIndeterminate(false);
                // Example: total 8 and remaining 3 give 5 * 100 / 8 = 62.5, which rounds to 63
                // percent.
                int percent = Math.round((MetadataRemovalService.totalCount - MetadataRemovalService.remainingCount) * 100.0f / MetadataRemovalService.totalCount);
                intPercent = percent;
                // The animated setProgress overload exists only from Android 7.0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.progressBar.setProgress(intPercent, true);
                } else {
                    this.progressBar.setProgress(intPercent);
                }
                this.statusText.setText(getString(R.string.processing, intPercent));
                this.statusText.setVisibility(View.VISIBLE);
            } else {
                this.statusText.setText(getString(R.string.job_queued));
                this.statusText.setVisibility(View.VISIBLE);
                this.progressBar.setIndeterminate(true);
            }
            // INVISIBLE keeps the layout space. With keepOriginal only the done count is shown.
            if (!MetadataRemovalService.keepOriginal) {
                this.remainingText.setVisibility(View.VISIBLE);
                this.totalText.setVisibility(View.VISIBLE);
                this.doneText.setVisibility(View.INVISIBLE);
                this.remainingText.setText(getString(R.string.processed_count, MetadataRemovalService.remainingCount));
                this.totalText.setText(getString(R.string.total_count, MetadataRemovalService.successCount));
                // The failed count is shown only when it is non-zero; both branches return, which
                // skips the keepOriginal layout below.
                if (MetadataRemovalService.failedCount > 0) {
                    this.skippedText.setText(getString(R.string.failed_count, MetadataRemovalService.failedCount));
                    this.skippedText.setVisibility(View.VISIBLE);
                    return;
                }
                this.skippedText.setVisibility(View.INVISIBLE);
                return;
            }
            this.skippedText.setVisibility(View.INVISIBLE);
            this.remainingText.setVisibility(View.INVISIBLE);
            this.totalText.setVisibility(View.INVISIBLE);
            this.doneText.setVisibility(View.VISIBLE);
            this.doneText.setText(getString(R.string.success_count, MetadataRemovalService.successCount));
            return;
        }
        // When the service is not processing, all counts are hidden and the bar is indeterminate,
        // as before the first progress update.
        this.progressBar.setIndeterminate(true);
        this.statusText.setVisibility(View.INVISIBLE);
        this.remainingText.setVisibility(View.INVISIBLE);
        this.totalText.setVisibility(View.INVISIBLE);
        this.doneText.setVisibility(View.INVISIBLE);
        this.skippedText.setVisibility(View.INVISIBLE);
    }

    public class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One class handles both actions: a progress update redraws the UI, and completion
            // leaves through resumeProcessing.
            if (intent.getAction().equals("PROCESSING_ACTIVITY_PROGRESS_UPDATE")) {
                ProcessingActivity.this.updateProgressUi();
            } else if (intent.getAction().equals("PROCESSING_ACTIVITY_COMPLETED")) {
                ProcessingActivity.this.resumeProcessing();
            }
        }
    }
}
