package c1;

/** Stand-in for the ads SDK's banner listener: k loaded, f failed, n0 clicked, n opened, e closed. */
public abstract class d_2 {
    public void k() {
    }

    public void f(l_2 loadAdError) {
    }

    public void n0() {
    }

    public void n() {
    }

    public void e() {
    }
}
