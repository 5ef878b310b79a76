package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad request; every request is filled with a placeholder. */
public class AdRequest {
    /** Load error codes: no ad to show, and none from mediation either. */
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_MEDIATION_NO_FILL = 9;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
