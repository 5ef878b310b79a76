package c1;

/** Stand-in for the ads SDK's ad error. */
public class b_2 {
    private final int code;

    public b_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
