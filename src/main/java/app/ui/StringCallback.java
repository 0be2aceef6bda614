package app.ui;

/** Told which app a list row picked, by its slug. */
public interface StringCallback {
    void onResult(String slug);
}
