/*
 * Declares a final BaseFragment subclass that adds no members.
 */
package app.export;

public final class ExtraFragment extends BaseFragment {
}
