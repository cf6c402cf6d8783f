/*
 * Tests for the file picker that the main screen opens from its menu. Each test makes files under
 * storage, launches the app, and opens the picker with a menu id. It then taps entries or buttons,
 * hands the picker's answer back to the activity, and checks the command field text. The tests
 * cover where an input file, an output name or a folder lands in the command, what a cancelled
 * pick leaves, and an alert for a folder that can't be listed.
 */
package org.welnorel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.jalnolin.FileDialog;
import org.junit.Test;

/** The file picker, opened from MainActivity's menu, with its answer handed back as the host does. */
public class FileDialogTest extends AppTestBase {

    /**
     * The picker is opened from the launched activity's menu, so launch must come first.
     */
    private FileDialog launchAndPick(int menuId) throws Exception {
        launch();
        return openPicker(menuId);
    }

    @Test
    public void inputFileGoesFirstInQuotes() throws Exception {
        // The space in the name is why the expected command puts the path in quotes.
        File file = new File(storage, "my clip.mp4");
        file.createNewFile();
        FileDialog picker = launchAndPick(R.id.action_add_infile);
        // Existing text is set first, so the test can check that the input goes before it.
        commandField().setText("-c copy out.mkv");
        tap(picker, "my clip.mp4");
        answer(picker);
        // With storage at /s this expects: -i "/s/my clip.mp4" -c copy out.mkv
        assertEquals("-i \"" + file.getPath() + "\" -c copy out.mkv", command());
    }

    @Test
    public void typedOutputNameGoesLast() throws Exception {
        new File(storage, "movies").mkdirs();
        FileDialog picker = launchAndPick(R.id.action_add_outfile);
        commandField().setText("-i in.mp4");
        // Folders are listed with a trailing slash, and tapping one opens it.
        tap(picker, "movies/");
        // action_new shows the panel where a new file name is typed.
        select(picker, R.id.action_new);
        ((EditText) picker.findViewById(R.id.fdEditTextFile)).setText("out.mkv");
        picker.findViewById(R.id.fdButtonCreate).performClick();
        answer(picker);
        // The typed name is joined to the open folder movies and added after the existing text,
        // separated by a space.
        assertEquals("-i in.mp4 " + new File(storage, "movies/out.mkv").getPath(), command());
    }

    @Test
    public void addPathChoosesAFolder() throws Exception {
        new File(storage, "clips").mkdirs();
        FileDialog picker = launchAndPick(R.id.action_add_path);
        tap(picker, "clips/");
        select(picker, R.id.action_select);
        answer(picker);
        // The expected text is the chosen folder's path with a trailing space.
        assertEquals(new File(storage, "clips").getPath() + " ", command());
    }

    @Test
    public void emptyNameAndCloseChooseNothing() throws Exception {
        FileDialog picker = launchAndPick(R.id.action_add_outfile);
        String before = command();
        select(picker, R.id.action_new);
        picker.findViewById(R.id.fdButtonCreate).performClick();
        // Create with an empty name leaves the picker open.
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.fdButtonCancel).performClick();
        // Cancel hides the create panel and shows the list again.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.fdLinearLayoutList).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.fdLinearLayoutCreate).getVisibility());
        select(picker, R.id.action_close);
        // Closing the picker reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        answer(picker);
        // A cancelled pick leaves the command as it was before the picker opened.
        assertEquals(before, command());
    }

    @Test
    public void folderThatCannotBeListedShowsAnAlert() throws Exception {
        File gone = new File(storage, "gone");
        gone.mkdirs();
        FileDialog picker = launchAndPick(R.id.action_add_infile);
        // The folder is deleted after the picker has listed it, so tapping it can't list it.
        gone.delete();
        tap(picker, "gone/");
        // The alert's title must contain the cant_read_folder text.
        assertTrue(shadowOf(latestDialog()).getTitle().toString().contains(app.getString(R.string.cant_read_folder)));
        assertFalse(picker.isFinishing());
    }
}
