package c1;

/** Stand-in for the ads SDK's ad request; every request is filled with a placeholder. */
public class g_2 {
    g_2() {
    }

    /** Builder: k() builds the request. */
    public static class a_2 {
        public g_2 k() {
            return new g_2();
        }
    }
}
