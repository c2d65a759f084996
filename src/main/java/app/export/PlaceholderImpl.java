/*
 * Empty final subclass of BaseFragment that adds no fields or methods.
 */
package app.export;

public final class PlaceholderImpl extends BaseFragment {}
