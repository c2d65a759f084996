/*
 * Click handler for settings buttons. Kinds 0 and 1 open the permission explainer dialog with
 * different texts. Any other kind opens a confirmation dialog whose positive button hands the
 * fragment to FormatDialogListener to restore the default formats.
 */
package app.export;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dialog.DialogButtonListener;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionClickListener implements View.OnClickListener {
    public final int kind;
    public final Context context;
    public final SettingsFragment settings;

    public PermissionClickListener(SettingsFragment settingsFragment, Context context) {
        // The two-argument constructor always takes the dialog branch, because 2 matches neither 0
        // nor 1.
        this.kind = 2;
        this.context = context;
        this.settings = settingsFragment;
    }

    public PermissionClickListener(SettingsFragment settingsFragment, Context context, int kind) {
        this.kind = kind;
        this.settings = settingsFragment;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                SettingsFragment settingsFragment = this.settings;
                String message = settingsFragment.getString(R.string.storage_explainer);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                // The two permission kinds differ only in the explainer string passed to
                // showPermissionDialog.
                settingsFragment.showPermissionDialog(context, message);
                return;
            }
            case 1: {
                SettingsFragment settingsFragment = this.settings;
                String message = settingsFragment.getString(R.string.permissions_explainer_handle_all_files_access);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                settingsFragment.showPermissionDialog(context, message);
                return;
            }
            default: {
                // Confirmation dialog whose positive button restores the default formats
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle(builder.getContext().getText(R.string.format_dialog_title));
                Context dialogContext = builder.getContext();
                builder.setMessage(dialogContext.getText(2131820843));
                builder.setIcon(2131230881);
                TypedValue typedValue = new TypedValue();
                // With resolveRefs set to true, the theme's alert icon id ends up in resourceId,
                // and the next call sets that as the dialog icon.
                builder.getContext().getTheme().resolveAttribute(android.R.attr.alertDialogIcon, typedValue, true);
                builder.setIcon(typedValue.resourceId);
                // The negative button only gets DialogButtonListener kind 3 and changes no format
                // state.
                DialogButtonListener negativeListener = new DialogButtonListener(3);
                builder.setNegativeButton(dialogContext.getText(R.string.format_dialog_positive_button), negativeListener);
                // The positive button resets formatList, the adapter and the stored formats on the
                // fragment passed here.
                FormatDialogListener formatDialogListener = new FormatDialogListener(settings);
                builder.setPositiveButton(dialogContext.getText(R.string.format_dialog_default_button), formatDialogListener);
                builder.create().show();
                return;
            }
        }
    }
}
