// Stand-in for the support library's DefaultItemAnimator (q): the drawer list does not animate.
package android.support.v7.widget;

public class q {
}
