// Stand-in for the support library's ActionBar: wraps the platform action bar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void a(boolean showHome) { bar.setDisplayShowHomeEnabled(showHome); }
    public void b(boolean showTitle) { bar.setDisplayShowTitleEnabled(showTitle); }
    public void c(boolean homeAsUp) { bar.setDisplayHomeAsUpEnabled(homeAsUp); }
    public void d(boolean showCustom) { bar.setDisplayShowCustomEnabled(showCustom); }
}
