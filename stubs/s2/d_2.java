package s2;

/** Stand-in for the consent SDK's request parameters. */
public class d_2 {
    d_2() {
    }

    /** Builder: b(boolean) under the age of consent, a() build. */
    public static class a_2 {
        public a_2 b(boolean underAgeOfConsent) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
