package c1;

/** Stand-in for the ads SDK's load error. */
public class l_2 extends b_2 {
    public l_2(int code) {
        super(code);
    }
}
