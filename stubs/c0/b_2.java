package c0;

import android.app.Application;

/** Stand-in for the multidex Application base class; the platform needs no multidex set-up. */
public class b_2 extends Application {
}
