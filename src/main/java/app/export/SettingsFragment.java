/*
 * Settings screen that shows the app version, the storage permission rows, two library switches
 * and the editable format list. onViewCreated builds the preferences, permission manager, format
 * list and adapter in that order and then wires every view. The list and adapter fields are shared
 * with FormatDialogListener, which edits them when defaults are restored. Permission rows only
 * reflect the current grant state, and their buttons open explainer dialogs through
 * PermissionClickListener, which calls back into showPermissionDialog.
 */
package app.export;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.ArrayList;
import java.util.Collection;

import adapters.FormatAdapter;
import config.UserPreferences;
import dialog.DialogButtonListener;
import kotlin.jvm.internal.Intrinsics;
import permissions.PermissionManager;
import preferences.BooleanPreference;
import preferences.Preference;
import preferences.StringSetPreference;

public final class SettingsFragment extends Fragment {
    public FormatAdapter formatAdapter;
    public PermissionManager permissionManager;
    public UserPreferences userPreferences;
    /**
     * Mutable list built from the stored format set. FormatDialogListener edits it in place and
     * notifies formatAdapter, which is built from it.
     */
    public ArrayList<String> formatList;

    public SettingsFragment() {
        // Passes the layout to Fragment, which inflates it before onViewCreated runs.
        super(R.layout.settings_fragment);
    }

    /**
     * Shows a two-button dialog with a fixed title and the given message. Cancel gets
     * DialogButtonListener kind 1, and OK passes this fragment and the context to
     * PermissionDialogListener.
     */
    public final void showPermissionDialog(Context context, String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle("Permission Required");
        builder.setMessage(message);
        TypedValue typedValue = new TypedValue();
        // The theme's alert dialog icon attribute is resolved to a resource id so the icon follows
        // the current theme.
        builder.getContext().getTheme().resolveAttribute(android.R.attr.alertDialogIcon, typedValue, true);
        builder.setIcon(typedValue.resourceId);
        DialogButtonListener cancelListener = new DialogButtonListener(1);
        builder.setNegativeButton("Cancel", cancelListener);
        PermissionDialogListener okListener = new PermissionDialogListener(this, context);
        builder.setPositiveButton("OK", okListener);
        builder.create().show();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        Context context = requireContext();
        // The preferences must exist before formatList, which is read from them, and the list must
        // exist before the adapter that receives it.
        this.userPreferences = new UserPreferences(context);
        this.permissionManager = new PermissionManager(context, 10, false);
        // The set is copied into an ArrayList, so items get fixed positions for the adapter and
        // can be removed or appended.
        this.formatList = new ArrayList((Collection) ((StringSetPreference) this.userPreferences.formats).get());
        this.formatAdapter = new FormatAdapter(this.formatList, this);
        ActionBar actionBar = requireActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_activity_title);
        }
        PackageInfo packageInfo;
        try {
            // From API 33, getPackageInfo takes a flags object from PackageInfoFlagsHelper. Older
            // levels pass the int 0, and a null PackageManager leaves packageInfo null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageInfoFlagsHelper.flags());
            } else {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                } else {
                    packageInfo = null;
                }
            }
        } catch (Throwable thrown) {
            // getPackageInfo can throw the checked NameNotFoundException. rethrow passes it, or
            // any other throwable, on unchanged, and the throw keyword tells the compiler this
            // path ends.
            throw rethrow(thrown);
        }
        TextView textView = view.findViewById(R.id.app_version);
        String versionName = null;
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        // A null packageInfo or versionName leaves the version text empty.
        textView.setText(versionName);
        CheckBox checkBox = view.findViewById(R.id.check_write_storage);
        Button button = view.findViewById(R.id.btn_grant_write_storage);
        // The checkbox only shows whether read permission is held. It is disabled so the user
        // cannot toggle it.
        checkBox.setEnabled(false);
        if (this.permissionManager.hasReadPermissions()) {
            checkBox.setChecked(true);
            // Once the permission is granted, the button is disabled and shows the granted label.
            button.setEnabled(false);
            button.setText(R.string.permission_button_granted);
        } else {
            checkBox.setChecked(false);
            button.setEnabled(true);
            button.setText(R.string.permission_button_grant);
        }
        // Kind 0 opens the storage explainer through showPermissionDialog.
        button.setOnClickListener(new PermissionClickListener(this, context, 0));
        // The all-files row is shown only below API 31; from 31 its layout is hidden
        // (GONE).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            CheckBox checkBox2 = view.findViewById(R.id.chk_write_all_files_access);
            Button button2 = view.findViewById(R.id.btn_write_all_files_access);
            checkBox2.setEnabled(false);
            if (this.permissionManager.hasWritePermission()) {
                checkBox2.setChecked(true);
                button2.setEnabled(false);
                button2.setText(R.string.permission_button_granted);
            } else {
                checkBox2.setChecked(false);
                button2.setEnabled(true);
                button2.setText(R.string.permission_button_grant);
            }
            button2.setOnClickListener(new PermissionClickListener(this, context, 1));
        } else {
            ((ConstraintLayout) view.findViewById(R.id.all_files_access_layout)).setVisibility(View.GONE);
        }
        View switchView = view.findViewById(R.id.switch_open_source_libraries);
        Intrinsics.checkNotNullExpressionValue(switchView, "findViewById(...)");
        MaterialSwitch materialSwitch = (MaterialSwitch) switchView;
        UserPreferences prefs = this.userPreferences;
        // userPreferences was set at the top of this method, so this check and the one for prefs2
        // pass unless the field was cleared in the meantime.
        if (prefs != null) {
            Preference librariesPreference = (BooleanPreference) prefs.openSourceLibraries;
            materialSwitch.setChecked(((Boolean) librariesPreference.get()).booleanValue());
            // Kind 0 writes every toggle straight back into the same preference, so the switch and
            // the stored value stay in step.
            materialSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(0, librariesPreference));
            View buttonView = view.findViewById(R.id.btn_open_source_settings);
            Intrinsics.checkNotNullExpressionValue(buttonView, "findViewById(...)");
            MaterialButton materialButton = (MaterialButton) buttonView;
            String librariesDescription = getString(R.string.button_content_description_open_source_libraries_settings);
            Intrinsics.checkNotNullExpressionValue(librariesDescription, "getString(...)");
            // The button gets the context and its content description string.
            materialButton.setOnClickListener(new ButtonClickHandler(context, librariesDescription));
            View switchView2 = view.findViewById(R.id.switch_open_source_licenses);
            Intrinsics.checkNotNullExpressionValue(switchView2, "findViewById(...)");
            MaterialSwitch materialSwitch2 = (MaterialSwitch) switchView2;
            UserPreferences prefs2 = this.userPreferences;
            if (prefs2 != null) {
                Preference licensesPreference = (BooleanPreference) prefs2.openSourceLicenses;
                materialSwitch2.setChecked(((Boolean) licensesPreference.get()).booleanValue());
                materialSwitch2.setOnCheckedChangeListener(new SwitchCheckedListener(0, licensesPreference));
                View buttonView2 = view.findViewById(R.id.btn_open_source_licenses_settings);
                Intrinsics.checkNotNullExpressionValue(buttonView2, "findViewById(...)");
                MaterialButton materialButton2 = (MaterialButton) buttonView2;
                String licensesDescription = getString(R.string.button_content_description_open_source_licenses_settings);
                Intrinsics.checkNotNullExpressionValue(licensesDescription, "getString(...)");
                materialButton2.setOnClickListener(new ButtonClickHandler(context, licensesDescription));
                RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
                FormatAdapter adapter = this.formatAdapter;
                if (adapter != null) {
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    // The restore-defaults button goes to ButtonClickHandler kind 1 with the root
                    // view. The select-formats button uses the two-argument
                    // PermissionClickListener, which is kind 2 and opens the format dialog.
                    view.findViewById(R.id.btn_restore_formats_defaults).setOnClickListener(new ButtonClickHandler(view, this, 1));
                    view.findViewById(R.id.btn_select_formats).setOnClickListener(new PermissionClickListener(this, context));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("formatAdapter");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("userPreferences");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("userPreferences");
        throw null;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, so no throws clause is needed. The cast
        // is erased at run time, so the original exception propagates as it is.
        throw (T) thrown;
    }
}
