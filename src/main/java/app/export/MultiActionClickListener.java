package app.export;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shared click handler; kind fixes the target type: 0 cycles a MediaDateFixFragment check state, 1
 * clears the EditText in the target's i field, 2 calls t() on the target, any other toggles
 * masking of the target's f text view.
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
                Integer num = (Integer) mediaDateFixFragment.getViewModel().checkState.d();
                // 1 or 2 goes to 0; anything else, including null, goes to 1.
                if (num != null && num.intValue() == 1) {
                    mediaDateFixFragment.getViewModel().setCheckState(0);
                } else if (num != null && num.intValue() == 2) {
                    mediaDateFixFragment.getViewModel().setCheckState(0);
                } else {
                    mediaDateFixFragment.getViewModel().setCheckState(1);
                }
                break;
            case 1:
                x1.d clearDelegate = (x1.d) this.target;
                EditText editText = clearDelegate.i;
                if (editText != null) {
                    Editable text = editText.getText();
                    // Focus moves to the field only when the clicked view held it.
                    if (view.hasFocus()) {
                        clearDelegate.i.requestFocus();
                    }
                    if (text != null) {
                        text.clear();
                    }
                    clearDelegate.p();
                    break;
                }
                break;
            case 2:
                ((x1.k_2) this.target).t();
                break;
            default:
                x1.u_2 passwordDelegate = (x1.u_2) this.target;
                TextView textView = passwordDelegate.f;
                if (textView != null) {
                    // The cursor position is saved before the transformation changes and set back
                    // after, so it stays where it was; a negative value means no selection and is
                    // not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordDelegate.f;
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordDelegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordDelegate.f.setTransformationMethod(null);
                    }
                    if (selectionEnd >= 0) {
                        passwordDelegate.f.setSelection(selectionEnd);
                    }
                    passwordDelegate.p();
                    break;
                }
                break;
        }
    }
}
