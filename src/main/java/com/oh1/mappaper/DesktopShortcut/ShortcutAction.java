/*
 * Opened by the home-screen shortcut: it starts ShortcutService to refresh the map wallpaper and
 * calls finish inside onCreate, so no screen stays open.
 */
package com.oh1.mappaper.DesktopShortcut;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ShortcutAction extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, ShortcutService.class);
        startService(intent);
        finish();
    }
}
