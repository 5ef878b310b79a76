package c1;

/** Stand-in for the ads SDK's full-screen callback: e shown, b dismissed, c failed to show, a clicked. */
public abstract class k_2 {
    public void e() {
    }

    public void b() {
    }

    public void c(b_2 adError) {
    }

    public void a() {
    }
}
