/*
 * Lets the user browse folders on the device and hand back a chosen path. onCreate reads the
 * START_PATH, SELECTION_MODE, CAN_SELECT_DIR, LIST_INDEX and LIST_TOP extras, presets a cancelled
 * result and lists the start folder. getDir rebuilds the paths and items lists, which are parallel
 * and indexed by row, and swaps in a new adapter. Tapping a folder row lists that folder, tapping
 * a file row finishes with RESULT_PATH, and action_select returns the folder being shown. onPause
 * saves the scroll position to MainActivity's static fields.
 */
package org.jalnolin;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welnorel.gui.MainActivity;
import org.welnorel.gui.R;

/**
 * Lists a folder's folders, then its files, and returns the chosen path as RESULT_PATH.
 * SELECTION_MODE 0 also lets the user type a new file name; 1 opens an existing file.
 */
public class FileDialog extends ListActivity {

    /** Where the picker opens when there is no storage. */
    public static final String DEFAULT_PATH = "/";

    /**
     * Map keys that the SimpleAdapter in getDir binds to each row's text view and image view;
     * tests find rows by the "key" entry.
     */
    private static final String ITEM_KEY = "key";
    private static final String ITEM_IMAGE = "image";

    /**
     * The name field of the create layout; action_new clears it every time that layout is shown.
     */
    EditText fileNameInput;
    /**
     * Absolute path of the folder on screen, set by getDir; action_select returns this value.
     */
    String currentPath = DEFAULT_PATH;
    /**
     * Scroll state read from the LIST_INDEX and LIST_TOP extras: the first visible row and its
     * pixel offset.
     */
    int lastPosition;
    int lastTop;

    private String startPath;
    private int selectionMode;
    private boolean canSelectDir;
    private TextView pathView;
    private View listLayout;
    private View createLayout;
    /**
     * Row i of items and entry i of paths describe the same entry; addItem appends to both, which
     * keeps them aligned for onListItemClick.
     */
    private final List<String> paths = new ArrayList<String>();
    private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancelled result is set before anything else, so Back or the close action returns
        // RESULT_CANCELED unless finishWith replaces it.
        setResult(RESULT_CANCELED, getIntent());
        setContentView(R.layout.file_dialog_main);

        pathView = (TextView) findViewById(R.id.path);
        fileNameInput = (EditText) findViewById(R.id.fdEditTextFile);
        listLayout = findViewById(R.id.fdLinearLayoutList);
        createLayout = findViewById(R.id.fdLinearLayoutCreate);
        findViewById(R.id.fdButtonCancel).setOnClickListener(new DialogButtonForwarder(this));
        findViewById(R.id.fdButtonCreate).setOnClickListener(new ConfirmClickListener(this));

        startPath = getIntent().getStringExtra("START_PATH");
        if (startPath == null) {
            startPath = DEFAULT_PATH;
        }
        selectionMode = getIntent().getIntExtra("SELECTION_MODE", 0);
        canSelectDir = getIntent().getBooleanExtra("CAN_SELECT_DIR", false);
        lastPosition = getIntent().getIntExtra("LIST_INDEX", 0);
        lastTop = getIntent().getIntExtra("LIST_TOP", 0);

        // The folder is listed before the scroll task is posted, so the task runs later on the UI
        // thread against a list that already has rows.
        getDir(startPath);
        getListView().post(new ScrollToSelectionTask(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fileexplorer, menu);
        // The New action is shown only in mode 0 and Select only when CAN_SELECT_DIR is true.
        menu.findItem(R.id.action_new).setVisible(selectionMode == 0);
        menu.findItem(R.id.action_select).setVisible(canSelectDir);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Home goes back to the start path, which is "/" only when no START_PATH was given.
        case R.id.action_home:
            getDir(startPath);
            break;
        case R.id.action_new:
            // The list is swapped for the empty name field; showList swaps it back.
            fileNameInput.setText("");
            listLayout.setVisibility(View.GONE);
            createLayout.setVisibility(View.VISIBLE);
            fileNameInput.requestFocus();
            break;
        case R.id.action_select:
            finishWith(currentPath);
            break;
        case R.id.action_close:
            // Finishes with the cancelled result that onCreate set.
            finish();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The name field's Cancel button: goes back to the list.
     */
    static void showList(FileDialog dialog, View button) {
        // Hides the name field without clearing it; the button argument is not used.
        dialog.createLayout.setVisibility(View.GONE);
        dialog.listLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The same position indexes paths and items because addItem fills both together.
        String path = paths.get(position);
        // Decided by what the list showed: a folder removed since then can't be listed.
        if (items.get(position).get(ITEM_IMAGE).equals(R.drawable.folder)) {
            // File.listFiles returns null when the path is not a readable directory, for example
            // after the folder was deleted.
            if (new File(path).listFiles() == null) {
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.folder)
                        .setTitle("[" + new File(path).getName() + "] " + getString(R.string.cant_read_folder))
                        .setPositiveButton(android.R.string.ok, new NoOpDialogClickListener(this))
                        .show();
            } else {
                getDir(path);
            }
        } else {
            // Every row that is not a folder, the file rows, ends the picker with that path.
            finishWith(path);
        }
    }

    @Override
    protected void onPause() {
        // The picker reopens at this list position.
        MainActivity.listIndex = getListView().getFirstVisiblePosition();
        // getChildAt(0) is the first visible row, or null when the list has no rows, in which case
        // the offset is 0.
        View first = getListView().getChildAt(0);
        MainActivity.listTop = first == null ? 0 : first.getTop();
        super.onPause();
    }

    private void finishWith(String path) {
        getIntent().putExtra("RESULT_PATH", path);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Rebuilds the rows for dirPath. For a folder holding b.mp4 and a folder named a, the rows are
     * "../", "a/", "b.mp4". If the folder can't be listed, only the "../" row remains, and the
     * list is empty at the root. currentPath is stored absolute even when dirPath is relative.
     */
    private void getDir(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        currentPath = dir.getAbsolutePath();
        pathView.setText(getString(R.string.location) + ": " + currentPath);
        paths.clear();
        items.clear();
        // getParentFile is null at "/" and for a single-element relative path, so no "../" row is
        // shown there.
        if (dir.getParentFile() != null) {
            addItem("../", dir.getParent(), R.drawable.folder);
        }
        if (files != null) {
            // Files sort by pathname, and the order of each pass below follows that sort.
            Arrays.sort(files);
            // Two passes put every folder before every file.
            for (File file : files) {
                if (file.isDirectory()) {
                    // Only the shown name gets the trailing "/"; the stored path stays as the
                    // file's path.
                    addItem(file.getName() + "/", file.getPath(), R.drawable.folder);
                }
            }
            for (File file : files) {
                if (!file.isDirectory()) {
                    addItem(file.getName(), file.getPath(), R.drawable.file);
                }
            }
        }
        setListAdapter(new SimpleAdapter(this, items, R.layout.file_dialog_row,
                new String[] { ITEM_KEY, ITEM_IMAGE }, new int[] { R.id.fdrowtext, R.id.fdrowimage }));
    }

    /**
     * The image id is boxed to an Integer, and onListItemClick compares it with equals against
     * R.drawable.folder.
     */
    private void addItem(String name, String path, int image) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put(ITEM_KEY, name);
        item.put(ITEM_IMAGE, image);
        items.add(item);
        paths.add(path);
    }
}
