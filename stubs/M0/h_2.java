package M0;

/** Stand-in for the billing library's purchases query parameters. */
public class h_2 {
    private h_2() {
    }

    public static Builder a() {
        return new Builder();
    }

    /** Builder: b(type), a() builds. */
    public static class Builder {
        /**
         * Discards the type, unlike the library.
         */
        public Builder b(String productType) {
            return this;
        }

        public h_2 a() {
            return new h_2();
        }
    }
}
