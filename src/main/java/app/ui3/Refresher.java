/*
 * Declares a single no-argument, no-result callback, refresh, for implementers to supply.
 */
package app.ui3;

public interface Refresher {

    void refresh();
}
