// Stand-in for the support library's Fragment: empty, present only so that Glide 3.7.0, which
// names it, compiles and loads.
package android.support.v4.app;

public class Fragment {
}
