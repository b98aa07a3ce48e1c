package android.common;

/** Told by an HttpEngine when the server answers 404 for an item. */
public interface PageNotFoundListener {
    void onPageNotFound();
}
