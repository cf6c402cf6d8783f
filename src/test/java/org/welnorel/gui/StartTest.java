/*
 * Checks that the launch intent names MainActivity, and that after launch ffmpeg is executable,
 * the command field and the static result view are shown, and the menu's run item has its title.
 */
package org.welnorel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherStartsMainActivityWithItsFieldsAndMenu() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        launch();
        assertTrue(ffmpeg().canExecute());
        assertTrue(commandField().isShown());
        // resultView is a static field that is set once the activity has launched.
        assertNotNull(MainActivity.resultView);
        assertTrue(MainActivity.resultView.isShown());
        Menu menu = optionsMenu();
        assertEquals(app.getString(R.string.pref_run), menu.findItem(R.id.action_run).getTitle());
    }
}
