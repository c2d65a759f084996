package dialog;

import android.content.DialogInterface;

/** A dialog button that only closes its dialog; kind names the button: 1 and 3 Cancel, 2 OK. */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
