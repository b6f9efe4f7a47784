/*
 * Shows a dialog explaining one permission, with wording picked by whether it is a storage
 * permission, then finishes with a result for the caller. The request key from the starting intent
 * is copied into the result data for both buttons.
 */
package com.galvano.platform.common.permission.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.permission.JoyplePermissionService;
import com.galvano.platform.common.permission.PermissionUtils;
import com.galvano.platform.common.permission.RuntimePermission;

/**
 * Explains why the game needs a permission. OK answers RESULT_OK (for a permission denied for
 * good: go to the app's settings); Cancel, shown then or when the caller enables the choice,
 * answers 1. Either way the result carries the request key.
 */
public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras, an empty Bundle stands in: the request key falls back to -1 and the
        // permission lookup gets a null name.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Intent data = new Intent().putExtra(JoyplePermissionService.PERMISSION_REQUEST_KEY, extras.getInt(JoyplePermissionService.PERMISSION_REQUEST_KEY, -1));
        RuntimePermission permission = RuntimePermission.getRuntimePermissions(extras.getString(JoyplePermissionService.PERMISSIONS_NAME_KEY));
        LanguageDataAdapter texts = LanguageDataAdapter.GetInstance();
        String desc = texts.getLocalizeString(PermissionUtils.isStoragePermission(permission.getPermission())
                ? "permission_writestore_simple_desc" : "permission_account_simple_desc");

        JoypleDialog.Builder builder = new JoypleDialog.Builder(this)
                .setTitle(texts.getLocalizeString("permission_detail"))
                .setMainContent(desc)
                .setAllowBackPress(false)
                .setPositiveButton((dialog, which) -> close(RESULT_OK, data));
        // Cancel appears only when either flag is set; otherwise OK is the only button, and the
        // dialog is built with back press disallowed.
        if (extras.getBoolean(JoyplePermissionService.PERMISSION_ENALBE_DONT_SHOW_PERMISSION)
                || extras.getBoolean(JoyplePermissionService.PERMISSION_ENABLE_CHOICE_KEY)) {
            // 1 is Activity.RESULT_FIRST_USER, distinct from RESULT_OK and RESULT_CANCELED.
            builder.setNegativeButton((dialog, which) -> close(1, data));
        }
        builder.create().show();
    }

    private void close(int resultCode, Intent data) {
        // The result must be set before finish for the caller to receive it.
        setResult(resultCode, data);
        finish();
    }
}
