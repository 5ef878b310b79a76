package M0;

/** Stand-in for the billing library's acknowledge parameters. */
public class a_2 {
    public final String purchaseToken;

    a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    /** Builder: b(token), a() builds. */
    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds even without a token, unlike the billing library, which throws.
         */
        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
