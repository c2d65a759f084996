/*
 * Declares one argument-free hook, notifyChanged, which MediaAdapter stores as its callback.
 */
package app.media;

public interface Callback {
    void notifyChanged();
}
