/*
 * Robolectric tests that drive MainActivity through the AppTestBase helpers. They cover inserting
 * templates and options, the clear button, the recent and favourite lists and their persistence,
 * the recent-size limit, export and import through the file picker, the su setting, language
 * selection and keeping state across a recreate.
 */
package org.welnorel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jalnolin.FileDialog;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.welnorel.gui.util.CommandEntry;
import org.welnorel.gui.util.FfmpegUtils;
import org.welnorel.gui.util.StorageUtils;

public class CommandTest extends AppTestBase {

    /**
     * Sets the field's text and caret before choosing the menu item, so the insertion happens at
     * that caret.
     */
    private void insert(String text, int caret, int itemId) {
        commandField().setText(text);
        commandField().setSelection(caret);
        menu(itemId);
    }

    @Test
    public void everyTemplateAndOptionInsertsItsText() throws Exception {
        launch();
        Menu menu = optionsMenu();
        int inserted = 0;
        // Walks every submenu item, skipping the watermark item, which opens a dialog and is
        // checked below, and the settings submenu.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem sub = menu.getItem(i);
            for (int j = 0; sub.hasSubMenu() && j < sub.getSubMenu().size(); j++) {
                MenuItem item = sub.getSubMenu().getItem(j);
                if (item.getItemId() == R.id.menuInsertOptionsWatermark
                        || sub.getTitle().equals(app.getString(R.string.pref_settings))) {
                    continue;
                }
                insert("", 0, item.getItemId());
                assertFalse(item.getTitle().toString(), command().isEmpty());
                inserted++;
            }
        }
        // Counts the items that inserted text, so adding or removing a template changes this
        // number.
        assertEquals(59, inserted);

        insert("", 0, R.id.menuInsertOptionsEncodeVideos);
        Spanned text = commandField().getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // The first coloured span covers the INPUT.AVI placeholder.
        assertEquals("INPUT.AVI", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // The mask drops the alpha and the OR sets it to opaque, so a span colour of 0x40800000
        // compares as 0xFF800000, which is Color.rgb(0x80, 0, 0).
        assertEquals(Color.rgb(0x80, 0, 0), spans[0].getForegroundColor() & 0xFFFFFF | 0xFF000000);

        insert("", 0, R.id.menuInsertOptionsConcatVideos);
        // The concat template shows its note in the result view, while the rotate option shows a
        // toast.
        assertEquals(app.getString(R.string.note_concat), result());
        insert("", 0, R.id.menuInsertOptionsRotateParametrRe);
        assertEquals(app.getString(R.string.note_rotate), ShadowToast.getTextOfLatestToast());

        commandField().setText("");
        menu(R.id.menuInsertOptionsWatermark);
        // Item 1 of the watermark dialog gives an overlay 5 pixels from the right and top edges.
        shadowOf(latestDialog()).clickOnItem(1);
        assertTrue(command(), command().startsWith("-i INPUT.MP4 -i LOGO.PNG -filter_complex \"overlay=main_w-overlay_w-5:5\""));
    }

    @Test
    public void secondTemplateIsChainedOnlyAtTheEnd() throws Exception {
        launch();
        // Caret 14 is the end of "-i a.mp4 b.mp4", so the template is chained after "&& ffmpeg".
        insert("-i a.mp4 b.mp4", 14, R.id.menuInsertOptionsEncodeVideos);
        // HTML drops the leading space; the shell still reads "&&" as the separator.
        assertTrue(command(), command().startsWith("-i a.mp4 b.mp4&& ffmpeg -i INPUT.AVI"));
        insert("-i a.mp4 b.mp4", 14, R.id.menuInsertOptions2Passes);
        assertTrue(command(), command().startsWith("-i a.mp4 b.mp4&& ffmpeg -i INPUT.MP4"));
        // With the caret at 0, the template goes before the existing text and nothing is chained.
        insert("-i a.mp4 b.mp4", 0, R.id.menuInsertOptionsEncodeVideos);
        assertTrue(command(), command().startsWith("-i INPUT.AVI") && command().endsWith("-i a.mp4 b.mp4"));
    }

    @Test
    public void clearButtonRemovesAnArgumentAndLongPressEmpties() throws Exception {
        launch();
        View clear = activity.findViewById(R.id.btton_clear);
        // Each case is text, caret and expected result. Caret 3 sits inside "bc" in "a bc d", so
        // "bc" and one space go. Caret 0 removes "a ". Caret 24 is the end of the third text, so "
        // out.mp4" goes.
        String[][] cases = { { "a bc d", "3", "a d" }, { "a bc d", "0", "bc d" },
                { "ffmpeg -i in.mp4 out.mp4", "24", "ffmpeg -i in.mp4" } };
        for (String[] c : cases) {
            commandField().setText(c[0]);
            commandField().setSelection(Integer.parseInt(c[1]));
            clear.performClick();
            assertEquals(c[2], command());
        }
        clear.performLongClick();
        assertEquals("", command());
    }

    /**
     * Populates the list so getChildAt returns rows, then ticks the checkbox of each listed row.
     */
    private AlertDialog openList(int menuId, List<Integer> checked) {
        menu(menuId);
        AlertDialog dialog = latestDialog();
        ListView list = dialog.findViewById(R.id.customList);
        shadowOf(list).populateItems();
        for (int row : checked) {
            list.getChildAt(row).findViewById(R.id.itemCheckBox).performClick();
        }
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recentCommandsAreInsertedDeletedAndCleared() throws Exception {
        launch();
        // With no recent commands, a toast appears instead of a list.
        menu(R.id.action_recent);
        assertEquals(app.getString(R.string.no_recents), ShadowToast.getTextOfLatestToast());

        activity.recentCommands.addAll(Arrays.asList("-i a b", "ffmpeg -i c d", "-i e f"));
        AlertDialog dialog = openList(R.id.action_recent, Arrays.asList());
        ((ListView) dialog.findViewById(R.id.customList)).getChildAt(1).performClick();
        assertEquals("ffmpeg -i c d", command());

        press(openList(R.id.action_recent, Arrays.asList(0, 1)), DialogInterface.BUTTON_POSITIVE);
        // Ticked rows are joined with " && ", "ffmpeg " is prefixed where missing, and the result
        // ends with a space.
        assertEquals("ffmpeg -i a b && ffmpeg -i c d ", command());

        // The negative button deletes ticked rows 0 and 2, and the remaining command is saved
        // under "commands".
        press(openList(R.id.action_recent, Arrays.asList(0, 2)), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("ffmpeg -i c d"), StorageUtils.loadCommands(app, "commands"));

        // Neutral opens a confirmation: its negative button keeps the list, and its positive
        // button clears both the memory list and the stored one.
        press(openList(R.id.action_recent, Arrays.asList()), DialogInterface.BUTTON_NEUTRAL);
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, activity.recentCommands.size());
        press(openList(R.id.action_recent, Arrays.asList()), DialogInterface.BUTTON_NEUTRAL);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.recentCommands.isEmpty());
        assertTrue(StorageUtils.loadCommands(app, "commands").isEmpty());
    }

    private void setRecentSize(String value) {
        menu(R.id.action_recent_size);
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void recentSizeSetsTheLimitOfTheNextRun() throws Exception {
        launch();
        setRecentSize("1");
        // An empty entry leaves both the limit and the stored value at 1.
        setRecentSize("");
        assertEquals(1, activity.recentLimit);
        assertEquals("1", StorageUtils.getStringPref(app, "recent_size"));
        activity.recentCommands.add("-i old out");
        // With a limit of 1, the run keeps only the newest command.
        startRun("-i new out");
        assertEquals(Arrays.asList("-i new out"), activity.recentCommands);

        // A limit of 0 keeps no recents after a run.
        setRecentSize("0");
        startRun("-i newer out");
        assertTrue(activity.recentCommands.isEmpty());

        // Text that is not a number restores the resource default and stores an empty value.
        setRecentSize("many");
        assertEquals(app.getResources().getInteger(R.integer.value_num_of_last_shell_comm), activity.recentLimit);
        assertEquals("", StorageUtils.getStringPref(app, "recent_size"));
    }

    private void addFavorite(String name, String command) {
        commandField().setText(command);
        menu(R.id.action_favorites_add);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editText_add_fav_name)).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void favouritesAreAddedSortedInsertedAndDeleted() throws Exception {
        launch();
        menu(R.id.action_favorites);
        assertEquals(app.getString(R.string.no_favorite), ShadowToast.getTextOfLatestToast());
        addFavorite("zoom", "-i z out ");
        addFavorite("gif", "-i g out.gif");
        // Favourites are stored sorted by name, so "gif" comes before "zoom", whichever was added
        // first.
        assertEquals("gif", StorageUtils.loadFavoriteCommands(app).get(0).name);

        AlertDialog dialog = openList(R.id.action_favorites, Arrays.asList());
        ((ListView) dialog.findViewById(R.id.customList)).getChildAt(1).performClick();
        // The favourite's trailing space is gone when it is inserted on its own.
        assertEquals("-i z out", command());
        press(openList(R.id.action_favorites, Arrays.asList(0, 1)), DialogInterface.BUTTON_POSITIVE);
        // Ticked favourites are joined the same way as recents, in list order.
        assertEquals("ffmpeg -i g out.gif && ffmpeg -i z out ", command());
        // Deleting ticked row 0 removes "gif" and leaves only "zoom".
        press(openList(R.id.action_favorites, Arrays.asList(0)), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("zoom", StorageUtils.loadFavoriteCommands(app).get(0).name);
        assertEquals(1, StorageUtils.loadFavoriteCommands(app).size());
    }

    @Test
    public void exportThenImportRestoresRecentsAndFavourites() throws Exception {
        launch();
        activity.recentCommands.addAll(Arrays.asList("-i a\nb", "-i c d"));
        addFavorite("fav", "-i x y || echo no");
        menu(R.id.action_export);
        File file = new File(storage, "ffmpegui_fav_recen.txt");
        assertEquals(app.getString(R.string.exported) + " " + file.getPath(), ShadowToast.getTextOfLatestToast());
        // Recents are written with "r#" and favourites as "f#" followed by name, "||" and command;
        // the newline inside a recent is written as the entity shown and comes back as a newline
        // on import.
        assertEquals(Arrays.asList("r#-i a&#160;b", "r#-i c d", "f#fav||-i x y || echo no"), Files.readAllLines(file.toPath()));

        activity.recentCommands.clear();
        StorageUtils.saveFavoriteCommands(app, new ArrayList<CommandEntry>());
        // Picks the exported file in the picker and passes its result back to MainActivity.
        importFile(file);
        assertEquals(Arrays.asList("-i a\nb", "-i c d"), activity.recentCommands);
        assertEquals("-i x y || echo no", StorageUtils.loadFavoriteCommands(app).get(0).command);
        assertEquals(app.getString(R.string.imported), ShadowToast.getTextOfLatestToast());
    }

    private void importFile(File file) throws Exception {
        FileDialog picker = openPicker(R.id.action_import);
        tap(picker, file.getName());
        answer(picker);
    }

    @Test
    public void importSkipsMalformedLinesAndKeepsRecentsWithoutAny() throws Exception {
        launch();
        activity.recentCommands.add("-i keep me");
        File file = new File(storage, "only-favs.txt");
        // The unknown prefix and the empty line are skipped. "f#a||b||c" splits at the first "||",
        // so its command is "b||c", and "f#empty||" gives an empty command.
        Files.write(file.toPath(), Arrays.asList("x#junk", "", "f#a||b||c", "f#empty||", "f#ok||-i o p"));
        importFile(file);
        // A file with no "r#" lines leaves the existing recents as they were.
        assertEquals(Arrays.asList("-i keep me"), activity.recentCommands);
        ArrayList<CommandEntry> favorites = StorageUtils.loadFavoriteCommands(app);
        assertEquals(3, favorites.size());
        assertEquals("b||c", favorites.get(0).command);
        assertEquals("", favorites.get(1).command);
        assertEquals("ok", favorites.get(2).name);
    }

    @Test
    public void useSuFlipsTheSettingAndRunsThroughSu() throws Exception {
        launch();
        Menu menu = optionsMenu();
        MenuItem item = menu.findItem(R.id.action_use_su);
        activity.onOptionsItemSelected(item);
        assertTrue(StorageUtils.getBooleanPref(app, "su"));
        assertEquals(app.getString(R.string.action_do_not_use_su), item.getTitle());
        // Prints the name of the shell's parent process, which is "su" only when the command runs
        // through su.
        assertEquals("su\n", FfmpegUtils.runCommands(app, new String[] { "cat /proc/$PPID/comm" }, true));
        activity.onOptionsItemSelected(item);
        assertEquals(app.getString(R.string.action_use_su), item.getTitle());
        assertFalse(FfmpegUtils.runCommands(app, new String[] { "cat /proc/$PPID/comm" }, true).equals("su\n"));
    }

    @Test
    public void englishSwitchShowsForRussianAndLangIsApplied() throws Exception {
        StorageUtils.setBooleanPref(app, "first_run", false);
        StorageUtils.setStringPref(app, "native_lang", "en");
        launch();
        // With native_lang "en", the English switch is hidden.
        assertFalse(optionsMenu().findItem(R.id.action_use_en).isVisible());
        StorageUtils.setStringPref(app, "native_lang", "ru");
        StorageUtils.setStringPref(app, "lang", "en");
        launch();
        assertTrue(optionsMenu().findItem(R.id.action_use_en).isVisible());
        // The stored lang "en" overrides the Russian native language in the activity's locale.
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        StorageUtils.setStringPref(app, "lang", "");
        launch();
        // With an empty lang, the locale falls back to the native "ru".
        assertEquals("ru", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void recreatingKeepsTheCommandAndTheResult() throws Exception {
        launch();
        commandField().setText("-i kept out");
        MainActivity.resultView.setText("result kept");
        // Recreating rebuilds the activity, so the command and result must survive the rebuild.
        controller.recreate();
        activity = controller.get();
        assertEquals("-i kept out", command());
        assertEquals("result kept", result());
    }
}
