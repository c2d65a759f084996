package app.export;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import dialog.DialogButtonListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler whose kind picks the action: 0 explains storage permission, 1 explains all-files
 * access, and any other value opens the restore-formats confirmation dialog.
 */
public final class PermissionClickListener implements View.OnClickListener {
    public final int kind;
    public final Context context;
    public final SettingsFragment settings;

    /**
     * This form always uses kind 2, which lands in the default branch and so opens the formats
     * dialog.
     */
    public PermissionClickListener(SettingsFragment settingsFragment, Context context) {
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
                String string = settingsFragment.m(R.string.storage_explainer);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                settingsFragment.showPermissionDialog(context, string);
                return;
            }
            case 1: {
                SettingsFragment settingsFragment2 = this.settings;
                String string2 = settingsFragment2.m(R.string.permissions_explainer_handle_all_files_access);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                settingsFragment2.showPermissionDialog(context, string2);
                return;
            }
            default: {
                // Confirmation dialog whose positive button restores the default formats
                h1.b_2 builder = new h1.b_2(context);
                g.b_2 params = (g.b_2) builder.g_3;
                params.e = params.a.getText(R.string.format_dialog_title);
                Context dialogContext = params.a;
                params.g = dialogContext.getText(2131820843);
                params.c = 2131230881;
                TypedValue typedValue = new TypedValue();
                params.a.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, typedValue, true);
                params.c = typedValue.resourceId;
                DialogButtonListener negativeListener = new DialogButtonListener(3);
                params.j = dialogContext.getText(R.string.format_dialog_positive_button);
                params.k = negativeListener;
                // Only the button labelled with the default-button text carries
                // FormatDialogListener, so only that choice changes the stored formats.
                FormatDialogListener formatDialogListener = new FormatDialogListener(settings);
                params.h = dialogContext.getText(R.string.format_dialog_default_button);
                params.i = formatDialogListener;
                builder.a().show();
                return;
            }
        }
    }
}
