/*
 * Declares a final BaseFragment subclass with an empty body.
 */
package app.export;

public final class StubFragment extends BaseFragment {
}
