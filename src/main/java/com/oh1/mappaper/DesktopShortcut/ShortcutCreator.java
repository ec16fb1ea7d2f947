/*
 * Answers a launcher's request to create a shortcut. It returns a result intent describing a
 * shortcut with the refresh_map_paper name and its own icon, whose target is ShortcutAction, and
 * then finishes.
 */
package com.oh1.mappaper.DesktopShortcut;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.oh1.mappaper.R;

public class ShortcutCreator extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        final Intent shortcutIntent = new Intent(this, ShortcutAction.class);

        final Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.refresh_map_paper));

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this,
                R.mipmap.ic_launcher_shortcut);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // The launcher builds the shortcut from this result; finish returns control to it straight
        // away.
        setResult(RESULT_OK, intent);
        finish();
    }
}
