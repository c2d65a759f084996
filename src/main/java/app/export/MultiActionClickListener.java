/*
 * Click handler that toggles a MediaDateFixFragment's check state through its ViewModel. Kinds
 * other than 0 do nothing.
 */
package app.export;

import android.view.View;

/**
 * Shared click handler; kind 0 cycles a MediaDateFixFragment check state.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public MultiActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MediaDateFixFragment mediaDateFixFragment = (MediaDateFixFragment) this.target;
                Integer checkState = mediaDateFixFragment.getViewModel().checkState.getValue();
                // Checked (1) and indeterminate (2) both move to unchecked (0). Unchecked, or a
                // value not yet set (null), moves to checked (1).
                if (checkState != null && checkState.intValue() == 1) {
                    mediaDateFixFragment.getViewModel().setCheckState(0);
                } else if (checkState != null && checkState.intValue() == 2) {
                    mediaDateFixFragment.getViewModel().setCheckState(0);
                } else {
                    mediaDateFixFragment.getViewModel().setCheckState(1);
                }
                break;
        }
    }
}
