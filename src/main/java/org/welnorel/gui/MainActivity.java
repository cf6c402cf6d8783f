/*
 * Main screen of an Android front end that builds ffmpeg command lines in a text field and runs
 * them. Menu items insert option snippets at the cursor through appendCommand, or open a
 * FileDialog picker whose "RESULT_PATH" comes back through onActivityResult and is placed by
 * request code. The run item checks write-storage permission, then runCommand records the command
 * in a recent list capped at recentLimit, persists it and starts EncodingService with a result
 * receiver. Recents and favorites can be browsed in dialogs, and exported to or imported from a
 * text file in external storage. The callbacks share commandInput, the static resultView and
 * recentCommands, all of which onCreate sets up first.
 */
package org.welnorel.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.welnorel.gui.util.ActivityTracker;
import org.welnorel.gui.util.CommandAdapter;
import org.welnorel.gui.util.CommandEntry;
import org.welnorel.gui.util.CopyResourcesTask;
import org.welnorel.gui.util.DeleteSelectedListener;
import org.welnorel.gui.util.FfmpegUtils;
import org.welnorel.gui.util.InsertCommandListener;
import org.welnorel.gui.util.LocaleHelper;
import org.welnorel.gui.util.OrientationHelper;
import org.welnorel.gui.util.RecentAdapter;
import org.welnorel.gui.util.StorageUtils;
import org.jalnolin.FileDialog;

/**
 * Listeners in this package reach the private appendCommand and openFilePicker only through the
 * static helpers insertCommand, showClearRecentConfirm and openDirPicker.
 */
public class MainActivity extends Activity {

	// CONST

	// request codes
	private static final int ACTIVITY_FILE_PICKER = 12345;
	/**
	 * Each picker request code is distinct, because onActivityResult switches on it to decide
	 * where the returned path goes.
	 */
	private static final int ACTIVITY_INPUT_PICKER = 12346;
	private static final int ACTIVITY_OUTPUT_PICKER = 12347;
	/**
	 * The directory picker's result is written into urlInput, the field of the custom-library
	 * dialog.
	 */
	private static final int ACTIVITY_DIR_PICKER = 12348;
	/**
	 * The file picked with this code is parsed by importFavorites.
	 */
	private static final int ACTIVITY_IMP_FILE_PICKER = 12349;

	// OTHER
	public static TextView resultView;

	/**
	 * Languages for which the "use English" menu item is shown, matched against the "native_lang"
	 * preference in onCreateOptionsMenu; "ru" shows it, any other value hides it.
	 */
	private String[] supportedLangs = { "ru" };
	/**
	 * Static so the values belong to the class rather than one activity instance; every picker
	 * launch passes them as LIST_INDEX and LIST_TOP.
	 */
	public static int listIndex;

	public static int listTop;

	Menu menu;

	/**
	 * Upper bound on the recent list, enforced by runCommand; set in onCreate from the
	 * "recent_size" preference or the resource default.
	 */
	int recentLimit;

	EditText commandInput;
	/**
	 * Assigned only when the custom-library dialog is built, so the directory picker result
	 * depends on that dialog having been opened in this instance.
	 */
	EditText urlInput;

	public static boolean isDestroyed = false;

	/**
	 * Newest first, since runCommand inserts at index 0; persisted under the "commands" key.
	 */
	ArrayList<String> recentCommands = new ArrayList<String>();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// init FFMPEG if nessesary
		if (FfmpegUtils.ffmpegNeedsInstall(this)) {
			// ffmpeg is copied only when FfmpegUtils reports that it is needed; the same task is
			// rerun when the custom library is switched off.
			new CopyResourcesTask(this).execute();
		}

		// load saved commands
		recentCommands = StorageUtils.loadCommands(this,
				"commands");

		// The theme is set before super.onCreate and setContentView, so the views inflated below
		// are created with it.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// The locale is applied before setContentView, so it takes effect before the layout is
		// inflated.
		LocaleHelper.applyLocale(MainActivity.this);
		setContentView(R.layout.activity_main);

		// Restores the text that runCommand saved under "last_command".
		commandInput = (EditText) findViewById(R.id.shellCommand);
		commandInput.setText(StorageUtils.getStringPref(this,
				"last_command"));

		// Kept in a static field; focus is requested for the result view rather than the command
		// field.
		resultView = (TextView) findViewById(R.id.lastResult);
		resultView.requestFocus();

		ImageButton clearIcon = (ImageButton) findViewById(R.id.btton_clear);
		clearIcon.setOnClickListener(new RemoveArgumentListener(this));
		clearIcon.setOnLongClickListener(new ClearLongClickListener(this));

		// Reset to false on each creation and set to true in onDestroy, so a reader of this
		// preference can tell whether the main screen is alive.
		StorageUtils.setBooleanPref(this,
				"main_is_destoyed", false);

		// An empty preference selects the resource default; a stored "25" gives 25.
		if (StorageUtils.getStringPref(this, "recent_size")
				.isEmpty()) {
			// get default value
			recentLimit = getResources().getInteger(
					R.integer.value_num_of_last_shell_comm);
		} else {
			// A value that is not a number, such as "abc", falls back to the default and blanks
			// the preference, so the next start takes the empty branch instead of failing again.
			try {
				recentLimit = Integer.parseInt(StorageUtils.getStringPref(this,
						"recent_size"));
			} catch (NumberFormatException e) {
				recentLimit = getResources().getInteger(
						R.integer.value_num_of_last_shell_comm);
				StorageUtils.setStringPref(this,
						"recent_size", "");
			}
		}

		// getExternalCacheDirs can return null entries for storage that is not available, so only
		// non-null directories are created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			for (File dir : getExternalCacheDirs()) {
				if (dir != null) {
					dir.mkdirs();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Marks the screen as gone and clears ActivityTracker.paused before the activity is torn
		// down.
		StorageUtils.setBooleanPref(this,
				"main_is_destoyed", true);
		ActivityTracker.paused = false;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_shell, menu);

		// Keeps the inflated menu for later use.
		this.menu = menu;

		// Each toggle title names the action a tap would perform, so it shows the opposite of the
		// stored state: when su is on, the item offers to stop using it.
		boolean isSuUsed = StorageUtils.getBooleanPref(this,
				"su");
		MenuItem suCmd = menu.findItem(R.id.action_use_su);
		if (isSuUsed) {
			suCmd.setTitle(R.string.action_do_not_use_su);
		} else {
			suCmd.setTitle(R.string.action_use_su);
		}

		String appLang = StorageUtils.getStringPref(this,
				"native_lang");
		List<String> supportedLangsList = Arrays.asList(supportedLangs);
		if (supportedLangsList.contains(appLang)) {
			menu.findItem(R.id.action_use_en).setVisible(true);
		} else {
			menu.findItem(R.id.action_use_en).setVisible(false);
		}

		boolean isCustomLibUsed = StorageUtils.getBooleanPref(this,
				"customlib");
		MenuItem cLibCmd = menu.findItem(R.id.action_use_custom_lib);
		if (isCustomLibUsed) {
			cLibCmd.setTitle(R.string.action_do_not_use_custom_lib);
		} else {
			cLibCmd.setTitle(R.string.action_use_custom_lib);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// Stays true for every item handled here; only the default branch replaces it with the
		// result of super.onOptionsItemSelected.
		boolean superResult = true;

		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_run:

			// Disabled menu items do not fire, so taps on Run during the 500 ms before
			// EnableMenuItemRunnable is posted back are ignored.
			item.setEnabled(false);
			hideKeyboard();

			// On API 23 and later the write permission is checked at run time. If a rationale is
			// due, only a toast is shown and nothing runs. Otherwise the permission is requested
			// with code 1, and onRequestPermissionsResult runs the command once it is granted.
			// Older versions run at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Check Permissions Now

				if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// ask for permission
					if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						Toast.makeText(this,
								getString(R.string.permission_write_denined),
								Toast.LENGTH_SHORT).show();
					} else {
						requestPermissions(
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								1);
					}
				} else {

					runCommand();
				}
			} else {
				runCommand();
			}
			// Posted on every path, including the denied one, so the item always comes back.
			new Handler().postDelayed(new EnableMenuItemRunnable(this, item),
					500);
			break;

		case R.id.action_add_path:
			openFilePicker(ACTIVITY_FILE_PICKER);
			break;

		case R.id.action_add_infile:
			openFilePicker(ACTIVITY_INPUT_PICKER);
			break;

		case R.id.action_add_outfile:
			openFilePicker(ACTIVITY_OUTPUT_PICKER);
			break;

		case R.id.action_use_custom_lib:

			// When the custom library is on, this turns it off and reinstalls the bundled ffmpeg;
			// otherwise it opens the install dialog.
			if (StorageUtils.getBooleanPref(this, "customlib")) {
				item.setTitle(R.string.action_use_custom_lib);
				StorageUtils.setBooleanPref(this,
						"customlib", false);
				new CopyResourcesTask(this).execute();

			} else {
				// The primary ABI chooses the download name. For example, "arm64-v8a" contains
				// "arm" and gives "ffmpeg-arm", while "x86_64" gives "ffmpeg-x86".
				String abi = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					abi = Build.SUPPORTED_ABIS[0].toLowerCase();
				} else {
					abi = Build.CPU_ABI.toLowerCase();
				}

				String libName = null;

				if (abi.contains("arm")) {
					libName = "ffmpeg-arm";
				} else {
					if (abi.contains("x86")) {
						libName = "ffmpeg-x86";
					}
				}

				LayoutInflater inflater = (LayoutInflater) MainActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View view = inflater.inflate(R.layout.install_custom_lib_dialog,
						null, false);

				urlInput = (EditText) view
						.findViewById(R.id.path_to_file);

				// The proposed download URL is the download_url_ffmpeg string with the library
				// name appended.
				urlInput.setText(getText(R.string.download_url_ffmpeg) + libName);

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						this);
				dialogBuilder.setTitle(R.string.title_install);
				dialogBuilder.setView(view);

				dialogBuilder.setNegativeButton(
						getString(R.string.negative_button),
						new CancelListener(MainActivity.this));
				dialogBuilder.setPositiveButton(
						getString(R.string.open_button),
						new RunCustomLibListener(MainActivity.this,
								MainActivity.this));

				// Browse gets a null listener here; its handling is attached by
				// BrowseButtonShowListener once the dialog is shown, since the dialog's button
				// views can be fetched only after show.
				dialogBuilder.setNeutralButton(
						getString(R.string.browse_button),
						null);

				final AlertDialog dialog = dialogBuilder.create();

				dialog.setOnShowListener(new BrowseButtonShowListener(this, dialog));

				dialog.show();

				// Attached after show and given the dialog, so pressing Enter in the URL field can
				// act on the open dialog.
				urlInput.setOnKeyListener(new EnterKeyListener(this,
						MainActivity.this, dialog));

				ImageButton clearIcon = (ImageButton) view
						.findViewById(R.id.btton_clear);
				clearIcon.setOnClickListener(new ClearFieldListener(this));

			}
			break;

		case R.id.action_recent:
			// An empty list only shows a toast. Otherwise checkedItems is shared by the adapter,
			// which records the ticked rows, and by the buttons: positive inserts the ticked rows,
			// negative deletes them and neutral asks to clear everything. The dialog is created
			// before the adapter because the adapter takes a reference to it.
			if (recentCommands.isEmpty()) {
				Toast.makeText(this, getText(R.string.no_recents),
						Toast.LENGTH_LONG).show();
			} else {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						this);
				final ArrayList<Integer> checkedItems = new ArrayList<Integer>();
				LayoutInflater lInflater = getLayoutInflater();
				View view = lInflater.inflate(R.layout.custom_list, null);
				ListView list = (ListView) view.findViewById(R.id.customList);
				final AlertDialog dialog = dialogBuilder.create();
				RecentAdapter adapter = new RecentAdapter(this, recentCommands,
						checkedItems, dialog, commandInput);
				list.setAdapter(adapter);
				dialog.setTitle(getString(R.string.saved_comm_title));
				dialog.setCancelable(true);
				dialog.setView(view);

				dialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.positive_button),
						new InsertCommandListener(recentCommands, checkedItems,
								commandInput));

				dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.comm_del),
						new DeleteSelectedListener(recentCommands,
								checkedItems, this, (byte) 0));

				dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
						getString(R.string.comm_clr), new ClearRecentListener(this, this));
				dialog.show();
			}
			break;

		case R.id.action_favorites:
			// Favorites are reloaded from storage each time the dialog opens. This follows the
			// recents pattern, but the insert listener reads from the adapter and there is no
			// clear-all button.
			final ArrayList<CommandEntry> fav_comms_list = StorageUtils
					.loadFavoriteCommands(this);

			final ArrayList<Integer> checkedItems2 = new ArrayList<Integer>();

			if (fav_comms_list.isEmpty()) {
				Toast.makeText(this, getText(R.string.no_favorite),
						Toast.LENGTH_LONG).show();
			} else {

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						this);
				final AlertDialog favDialog = dialogBuilder.create();

				LayoutInflater lInflater = getLayoutInflater();
				View view = lInflater.inflate(R.layout.custom_list, null);

				ListView list = (ListView) view.findViewById(R.id.customList);

				CommandAdapter adapter = new CommandAdapter(this,
						fav_comms_list, checkedItems2, favDialog, commandInput);
				list.setAdapter(adapter);

				favDialog.setTitle(getString(R.string.fav_comm_title));
				favDialog.setCancelable(true);

				favDialog.setView(view);

				favDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.positive_button),
						new InsertCommandListener(adapter, checkedItems2,
								commandInput));
				favDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.comm_del),
						new DeleteSelectedListener(fav_comms_list,
								checkedItems2, this));

				favDialog.show();
			}
			break;

		case R.id.action_favorites_add:

			// The name field starts empty and the command field is prefilled with the trimmed
			// current command; AddEntryListener receives the freshly loaded favorites list to add
			// to.
			final ArrayList<CommandEntry> fav_comms_list_add = StorageUtils
					.loadFavoriteCommands(this);

			LayoutInflater lInflater = getLayoutInflater();
			View favAddDialog = lInflater.inflate(
					R.layout.custom_fav_add_new_item, null);

			final EditText new_fav_name = (EditText) favAddDialog
					.findViewById(R.id.editText_add_fav_name);
			final EditText new_fav_command = (EditText) favAddDialog
					.findViewById(R.id.editText_add_fav_command);

			new_fav_command.setText(commandInput.getText().toString()
					.trim());

			AlertDialog.Builder favAddBuilder = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.pref_favorites_add))
					.setCancelable(true)
					.setView(favAddDialog)
					.setPositiveButton(
							getString(R.string.positive_button),
							new AddEntryListener(this, new_fav_name,
									new_fav_command, fav_comms_list_add, this))
					.setNegativeButton(getString(R.string.negative_button),
							new DismissListener(this));

			favAddBuilder.show();

			break;

		// The keyboard is hidden and the orientation is applied before FfmpegHelpTask starts.
		case R.id.action_help:
			hideKeyboard();
			OrientationHelper.applyOrientation(this);
			new FfmpegHelpTask(this).execute();
			break;

		// Toggles the "lang" preference between "en" and the empty string. The activity is then
		// relaunched with CLEAR_TOP and NEW_TASK, and the process is ended with System.exit, so
		// the next onCreate applies the new locale in a fresh process. The break after it is never
		// reached.
		case R.id.action_use_en:
			if (StorageUtils.getStringPref(this, "lang")
					.equals("en")) {
				StorageUtils.setStringPref(this, "lang", "");
			} else {
				StorageUtils.setStringPref(this, "lang", "en");
			}

			Intent mStartActivity = new Intent(this, MainActivity.class);
			mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mStartActivity.setAction(Intent.ACTION_MAIN);
			startActivity(mStartActivity);
			System.exit(1);
			break;

		// The hint shows the stored size, or the resource default when the preference is empty;
		// the input accepts numbers only.
		case R.id.action_recent_size:
			String recentSize = StorageUtils.getStringPref(this,
					"recent_size");

			EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);

			input.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			String hintMessage = getString(R.string.recent_size_current_value)
					+ " "
					+ (recentSize.isEmpty() ? getResources().getInteger(
							R.integer.value_num_of_last_shell_comm)
							: recentSize);

			input.setHint(hintMessage);

			AlertDialog.Builder recentSizeBuilder = new AlertDialog.Builder(this);
			final AlertDialog dialog = recentSizeBuilder.create();

			dialog.setTitle(getString(R.string.recent_size_title));
			dialog.setMessage(getString(R.string.recent_size_msg));
			dialog.setCancelable(true);
			dialog.setView(input);

			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.positive_button),
					new RecentSizeListener(this, input,
							this));

			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.negative_button),
					new CancelDialogListener(this));

			dialog.show();
			break;

		case R.id.action_export:
			exportFavorites();
			break;

		case R.id.action_import:
			openFilePicker(ACTIVITY_IMP_FILE_PICKER);
			break;

		// The preference is flipped and the title is chosen from the old value. If su was in use,
		// it is now off, so the title offers to use it again.
		case R.id.action_use_su:

			boolean isUsed = StorageUtils.getBooleanPref(this,
					"su");
			StorageUtils.setBooleanPref(this, "su",
					!isUsed);
			if (isUsed) {
				item.setTitle(R.string.action_use_su);
			} else {
				item.setTitle(R.string.action_do_not_use_su);
			}
			break;

		case R.id.action_detailed_info:

			// The previous output is cleared before VersionInfoTask writes the version details.
			if (resultView != null) {
				resultView.setText("");
			}
			hideKeyboard();

			OrientationHelper.applyOrientation(this);
			new VersionInfoTask(this).execute();
			break;

		// The inner switch handles the insert-option items and falls through to super for any
		// other id, so every item reaching here returns the superclass result.
		default:
			switch (item.getItemId()) {
		case R.id.menuInsertOptionsEncodeVideos:
			appendCommand("-i INPUT.AVI -vcodec libx264 -acodec aac -b:v 1M OUTPUT.MP4 ");

			break;
		case R.id.menuInsertOptionsConcatVideos:
			appendCommand("-f concat -safe 0 -i FILE_WITH_LIST_OF_VIDEOS.TXT -c copy CONCATANATED_VIDEO.MP4 ");

			resultView.setText(R.string.note_concat);
			break;
		case R.id.menuInsertOptionsRotate:

			appendCommand("-i INPUT.MP4 -metadata:s:v rotate=\"90\" -vcodec copy -acodec copy OUTPUT.MP4 ");

			break;
		case R.id.menuInsertOptionsRotateRe:

			appendCommand("-i INPUT.MP4 -vf \"transpose=1\" OUTPUT.MP4 ");
			resultView.setText(R.string.note_rotate);
			break;
		case R.id.menuInsertOptions2Passes:
			// Starts with "ffmpeg " and chains its two passes with &&. When appended after an
			// existing command, appendCommand adds " && " without a second "ffmpeg".
			appendCommand("ffmpeg -i INPUT.MP4 -vcodec libx264 -b:v 3M -pass 1 -an -f mp4 "
					+ "/dev/null" + " && " + "ffmpeg -i INPUT.MP4"
					+ " -vcodec libx264 -b:v 3M -pass 2 -acodec aac -b:a 128k OUTPUT.MP4");
			break;
		case R.id.menuInsertOptionsGif:
			// One name is used in both steps, so the first step's palette output is the second
			// step's input.
			final String palette = "PALETTE.PNG";
			appendCommand("ffmpeg -i INPUT.MP4 -vf fps=10,scale=320:-1:flags=lanczos,palettegen " + palette + " && " + "ffmpeg"
					+ " -i INPUT.MP4" + " -i " + palette + " -filter_complex \"fps=10,scale=320:-1:flags=lanczos[x];[x][1:v]paletteuse\" OUTPUT.GIF ");
			break;
		case R.id.menuInsertOptionsBatch:
			// For each file, ${f%.MP4} strips the suffix, so /SDCARD/a.MP4 becomes /SDCARD/a.MKV.
			// Because it starts with "for ", appendCommand chains it with a bare " && ".
			appendCommand("for f in /SDCARD/*.MP4; do ffmpeg -i \"$f\" -vcodec copy -acodec copy \"${f%.MP4}.MKV\"; done ");
			break;
		case R.id.menuInsertOptionsEncodeAudio:
			appendCommand("-i INPUT.FILE -acodec libmp3lame -b:a 320K OUTPUT.MP3 ");
			break;
		case R.id.menuInsertOptionsWatermark:
			// watermark
			String waterString0 = getString(R.string.menu_insert_options_watermark_tl);
			String waterString1 = getString(R.string.menu_insert_options_watermark_tr);
			String waterString2 = getString(R.string.menu_insert_options_watermark_br);
			String waterString3 = getString(R.string.menu_insert_options_watermark_bl);
			String waterString4 = getString(R.string.menu_insert_options_watermark_c);
			final String[] watermarkArray = { waterString0, waterString1, waterString2, waterString3, waterString4 };

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(getString(R.string.menu_insert_options_watermark));
			// The array is passed to the listener so the index of the tapped row maps back to its
			// label.
			dialogBuilder.setItems(watermarkArray, new WatermarkOptionListener(this, watermarkArray));

			AlertDialog dialogWatermark = dialogBuilder.create();
			dialogWatermark.show();
			break;

		case R.id.menuInsertOptionsTestVideo:
			appendCommand("-f lavfi -i \"testsrc=s=1280x720\" -t 10 OUTPUT.MP4 ");
			break;
		case R.id.menuInsertOptionsAudioViz:
			appendCommand("-i INPUT.MP4 -filter_complex"
					+ " \"[0:a]showfreqs=mode=line:fscale=log,format=yuv420p[v]\" " + "-map \"[v]\" -map 0:a OUTPUT.MP4 ");
			break;
		case R.id.menuInsertOptionsVCodec:
			appendCommand("-vcodec ");
			break;
		case R.id.menuInsertOptionsACodec:
			appendCommand("-acodec ");
			break;
		case R.id.menuInsertOptionsVCodecCopy:
			appendCommand("copy ");
			break;
		case R.id.menuInsertOptionsVCodec264:
			appendCommand("libx264 ");
			break;
		case R.id.menuInsertOptionsVCodec265:
			appendCommand("libx265 ");
			break;
		case R.id.menuInsertOptionsVCodecVP9:
			appendCommand("libvpx-vp9 ");
			break;
		case R.id.menuInsertOptionsVCodecVP8:
			appendCommand("libvpx ");
			break;
		case R.id.menuInsertOptionsVCodecXvid:
			appendCommand("libxvid ");
			break;
		case R.id.menuInsertOptionsACodecCopy:
			appendCommand("copy ");
			break;
		case R.id.menuInsertOptionsACodecFlac:
			appendCommand("flac ");
			break;
		case R.id.menuInsertOptionsACodecAac:
			appendCommand("aac ");
			break;
		case R.id.menuInsertOptionsACodecVorbis:
			appendCommand("libvorbis ");
			break;
		case R.id.menuInsertOptionsACodecOpus:
			appendCommand("libopus ");
			break;
		case R.id.menuInsertOptionsACodecLame:
			appendCommand("libmp3lame ");
			break;
		case R.id.menuInsertOptionsACodecPcm:
			appendCommand("pcm_s16le ");
			break;
		case R.id.menuInsertOptions264265ultrafast:
			appendCommand("-preset ultrafast ");
			break;
		case R.id.menuInsertOptions264265superfast:
			appendCommand("-preset superfast ");
			break;
		case R.id.menuInsertOptions264265veryfast:
			appendCommand("-preset veryfast ");
			break;
		case R.id.menuInsertOptions264265faster:
			appendCommand("-preset faster ");
			break;
		case R.id.menuInsertOptions264265fast:
			appendCommand("-preset fast ");
			break;
		case R.id.menuInsertOptions264265medium:
			appendCommand("-preset medium ");
			break;
		case R.id.menuInsertOptions264265slow:
			appendCommand("-preset slow ");
			break;
		case R.id.menuInsertOptions264265slower:
			appendCommand("-preset slower ");
			break;
		case R.id.menuInsertOptions264265veryslow:
			appendCommand("-preset veryslow ");
			break;
		case R.id.menuInsertOptions264265placebo:
			appendCommand("-preset placebo ");
			break;
		case R.id.menuInsertOptionsVideoBitrate:
			appendCommand("-b:v ");
			break;
		case R.id.menuInsertOptionsAudioBitrate:
			appendCommand("-b:a ");
			break;
		case R.id.menuInsertOptionsAvoidFreeze:
			appendCommand("-avoid_negative_ts make_zero ");
			break;
		case R.id.menuInsertOptionsSize:
			appendCommand("-s ");
			break;
		case R.id.menuInsertOptionsFrameRate:
			appendCommand("-r ");
			break;
		case R.id.menuInsertOptionsCopyMetadata:
			appendCommand("-map_metadata 0 -map_metadata:s:v 0:s:v -map_metadata:s:a 0:s:a ");
			break;
		case R.id.menuInsertOptionsRotateParametr:
			appendCommand("-metadata:s:v rotate=\"90\" ");
			break;
		case R.id.menuInsertOptionsRotateParametrRe:
			// Inserts the same filter as the RotateRe template, but its note is shown as a toast
			// instead of in resultView.
			appendCommand("-vf \"transpose=1\" ");
			
			Toast.makeText(this, R.string.note_rotate, Toast.LENGTH_LONG)
			.show();
			break;

		case R.id.menuInsertOptionsAspect:
			appendCommand("-aspect ");
			break;
		case R.id.menuInsertOptionsDuration:
			appendCommand("-t ");
			break;
		case R.id.menuInsertOptionsSeek:
			appendCommand("-ss ");
			break;
		case R.id.menuInsertOptionsDisableVideos:
			appendCommand("-vn ");
			break;
		case R.id.menuInsertOptionsDisableAudio:
			appendCommand("-an ");
			break;
		case R.id.menuInsertOptionsDisableSubtitles:
			appendCommand("-sn ");
			break;
		case R.id.menuInsertOptionsAudioSampleRate:
			appendCommand("-ar ");
			break;
		case R.id.menuInsertOptionsAudioChannels:
			appendCommand("-ac ");
			break;
		case R.id.menuInsertOptionsConstantRateFactor:
			appendCommand("-crf ");
			break;
		case R.id.menuInsertOptionsLossless:
			appendCommand("-qp 0 ");
			break;
		case R.id.menuInsertOptionsMaxRate:
			appendCommand("-maxrate ");
			break;
		case R.id.menuInsertOptionsMinRate:
			appendCommand("-minrate ");
			break;
		case R.id.menuInsertOptionsPass:
			appendCommand("-pass ");
			break;
		case R.id.menuInsertOptionsPassLogFile:
			appendCommand("-passlogfile ");
			break;
		case R.id.menuInsertOptionsAllowExperimental:
			appendCommand("-strict -2 ");
			break;
		case R.id.menuInsertOptionsMap:
			appendCommand("-map ");
			break;

		default:
			break;
			}
			superResult = super.onOptionsItemSelected(item);
			break;
		}

		return superResult;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK is handled, so a cancelled picker leaves the command unchanged. Every
		// picker returns its path in the "RESULT_PATH" extra.
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		case Activity.RESULT_OK:

			switch (requestCode) {
			case ACTIVITY_FILE_PICKER:
				String selectedFilePath = data
						.getStringExtra("RESULT_PATH");

				// Inserted at the cursor with a trailing space. For example, "/sdcard/My
				// Video.mp4" becomes "\"/sdcard/My Video.mp4\" ".
				if (needsQuoting(selectedFilePath)) {
					this.appendCommand("\"" + selectedFilePath + "\" ");
				} else {
					this.appendCommand(selectedFilePath + " ");
				}

				break;
			case ACTIVITY_INPUT_PICKER:
				String selectedFilePath2 = data
						.getStringExtra("RESULT_PATH");

				// Always prepended at position 0 as an "-i" argument, whatever the cursor
				// position.
				if (needsQuoting(selectedFilePath2)) {
					commandInput.getText().insert(0,
							"-i \"" + selectedFilePath2 + "\" ");
				} else {
					commandInput.getText().insert(0, "-i " + selectedFilePath2
							+ " ");
				}
				break;
			case ACTIVITY_OUTPUT_PICKER:

				String selectedFilePath3 = data
						.getStringExtra("RESULT_PATH");

				// Always appended at the end with a leading space, so the output path becomes the
				// last argument.
				if (needsQuoting(selectedFilePath3)) {
					commandInput.getText().insert(
							commandInput.getText().length(),
							" \"" + selectedFilePath3 + "\"");
				} else {
					commandInput.getText().insert(
							commandInput.getText().length(),
							" " + selectedFilePath3);
				}

				break;
			case ACTIVITY_DIR_PICKER:
				urlInput.setText(data.getStringExtra("RESULT_PATH"));
				break;
			case ACTIVITY_IMP_FILE_PICKER:
				String selectedFilePath4 = data
						.getStringExtra("RESULT_PATH");
				importFavorites(selectedFilePath4);
			}
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Code 1 matches the requestPermissions call made by the Run item.
		switch (requestCode) {
		case 1: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				runCommand();
			} else {
				Toast.makeText(this,
						getString(R.string.permission_write_denined),
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Output is capped at 20480 characters to keep the saved-state bundle bounded; a
		// 30000-character log keeps its first 20480.
		String resultString = resultView.getText().toString();
		if (resultString.length() > 20480) {
			resultString = resultString.substring(0, 20480);
		}

		savedInstanceState.putString("result", resultString);
		savedInstanceState.putString("cmd", commandInput.getText().toString());

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Called after super so the saved command and output replace whatever the view hierarchy
		// restored.
		commandInput.setText(savedInstanceState.getString("cmd"));
		resultView.setText(savedInstanceState.getString("result"));
	}

	// Used by listeners outside this class.
	static void insertCommand(MainActivity activity, String command) {
		// Static bridge for listeners outside this class, which cannot call the private
		// appendCommand.
		activity.appendCommand(command);
	}

	@SuppressLint("InlinedApi")
	private void appendCommand(String command) {

		// The chain prefix applies only when the snippet contains "-i ", the cursor is at the end
		// and the field already holds a command with "-i ". Snippets starting with "ffmpeg " or
		// "for " get " && "; others get " && ffmpeg ". For example, a field holding "-i a.mp4
		// b.mkv" plus the encode template yields "... b.mkv && ffmpeg -i INPUT.AVI ...".
		String chainPrefix = "";
		if (command.contains("-i ")) {

			int cursorPosition = commandInput.getSelectionStart();
			int len = commandInput.getText().length();

			if (cursorPosition == len) {
				if (!commandInput.getText().toString().isEmpty()) {
					if (commandInput.getText().toString().contains("-i ")) {

						if (command.startsWith("ffmpeg ")
								|| command.startsWith("for ")) {
							chainPrefix = " && ";
						} else {
							chainPrefix = " && ffmpeg ";
						}
					}
				}
			}

			// Placeholder tokens are wrapped in maroon font tags. The alternation is tried left to
			// right at each position, so "OUTPUT.MP4" matches whole before the bare "MP4", and
			// "1280x720" matches whole because "10" fails on "12". Values such as "fps=10" are
			// highlighted too.
			command = chainPrefix
					+ command
							.replaceAll(
									"(INPUT\\.FILE|OUTPUT\\.MP3|INPUT\\.MP4|OUTPUT\\.MP4|/SDCARD/\\*\\.MP4|MKV|LOGO\\.PNG|PALETTE\\.PNG|OUTPUT\\.GIF|INPUT\\.AVI|FILE_WITH_LIST_OF_VIDEOS\\.TXT|CONCATANATED_VIDEO\\.MP4|MP4|10|1M|320K|320|90|1280x720)",
									"<font color=\"maroon\">$1</font>");

			Spanned styledCommand = null;

			// FROM_HTML_MODE_LEGACY exists from API 24; earlier versions use the one-argument
			// form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				styledCommand = Html.fromHtml(command, Html.FROM_HTML_MODE_LEGACY);
			} else {
				styledCommand = Html.fromHtml(command);
			}

			// The styled spans are inserted at the cursor, so the highlighted placeholders show
			// which parts still need replacing.
			commandInput.getText().insert(commandInput.getSelectionStart(),
					styledCommand);
		} else {
			// Snippets without "-i " are plain option fragments and go in unstyled at the cursor.
			commandInput.getText().insert(commandInput.getSelectionStart(),
					command);
		}
	}

	/**
	 * Whether the path has characters that the shell needs quoted.
	 */
	private static boolean needsQuoting(String arg) {

		// For example, "/sdcard/My Video.mp4" contains a space and returns true, while
		// "/sdcard/a.mp4" returns false; callers then wrap the path in double quotes.
		return (arg.contains(" ") || arg.contains(")") || arg.contains("(")
				|| arg.contains("&") || arg.contains(">") || arg.contains("<")
				|| arg.contains("|") || arg.contains("\\") || arg
					.contains("'"));
	}

	// Asks whether to clear the recent commands.
	static void showClearRecentConfirm(MainActivity activity, Context context) {
		// The positive button clears through ClearCommandsListener, and the negative button goes
		// to CancelButtonListener.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(activity.getString(R.string.recent_clear_confirm_title));
		dialog.setMessage(activity.getString(R.string.recent_clear_confirm_msg));
		dialog.setCancelable(true);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.positive_button),
				new ClearCommandsListener(activity, context));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.negative_button),
				new CancelButtonListener(activity));
		dialog.show();
	}

	/**
	 * Static entry point for code outside this class; the result of this picker fills urlInput.
	 */
	static void openDirPicker(MainActivity activity) {
		activity.openFilePicker(ACTIVITY_DIR_PICKER);
	}

	private void openFilePicker(int filePickerId) {
		// Browsing starts at the external storage root, or at FileDialog.DEFAULT_PATH if that root
		// is null. The mode extras are set per request code, and the import picker gets neither,
		// so FileDialog's own defaults apply to it.
		Intent intent = new Intent(this, FileDialog.class);

		File rootPath = Environment.getExternalStorageDirectory();

		intent.putExtra("START_PATH", rootPath == null ? FileDialog.DEFAULT_PATH
				: rootPath.getAbsolutePath());

		if (filePickerId == ACTIVITY_FILE_PICKER) {
			intent.putExtra("SELECTION_MODE", 0);
			intent.putExtra("CAN_SELECT_DIR", true);
		} else {
			if (filePickerId == ACTIVITY_INPUT_PICKER) {
				intent.putExtra("SELECTION_MODE", 1);
				intent.putExtra("CAN_SELECT_DIR", false);
			} else {
				if (filePickerId == ACTIVITY_OUTPUT_PICKER) {
					intent.putExtra("SELECTION_MODE", 0);
					intent.putExtra("CAN_SELECT_DIR", false);
				} else {
					if (filePickerId == ACTIVITY_DIR_PICKER) {
						intent.putExtra("SELECTION_MODE", 1);
						intent.putExtra("CAN_SELECT_DIR", false);
					}
				}
			}
		}

		intent.putExtra("LIST_INDEX", listIndex);
		intent.putExtra("LIST_TOP", listTop);

		startActivityForResult(intent, filePickerId);
	}

	private void hideKeyboard() {
		// With no focused view, a new View is used so the calls below still have an object to act
		// on.
		View view = this.getCurrentFocus();
		if (view == null) {
			view = new View(this);
		}

		view.clearFocus();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void exportFavorites() {
		try {

			File root = Environment.getExternalStorageDirectory();
			// Always the same file in the external storage root, overwritten on each export
			// because append is false.
			String out_path = root.getAbsolutePath() + File.separator
					+ "ffmpegui_fav_recen.txt";

			File file = new File(out_path);
			FileWriter fstream = new FileWriter(file.getAbsoluteFile(), false); // true
																				// tells
																				// to
																				// append

			BufferedWriter out = new BufferedWriter(fstream);
			PrintWriter pw = new PrintWriter(out);

			// Export format is one entry per line: "r#command" for recents, then "f#name||command"
			// for favorites. Newlines become "&#160;" so a multi-line command stays on one line.
			// For example, "a\nb" is written as "r#a&#160;b". Recents are trimmed; favorites are
			// not.
			for (int commIndex = 0; commIndex < recentCommands.size(); commIndex++) {
				pw.println(("r#" + recentCommands.get(commIndex).replaceAll(
						"\n", "&#160;").trim()));
			}

			final ArrayList<CommandEntry> fav_comms_list = StorageUtils
					.loadFavoriteCommands(this);

			for (int commIndex = 0; commIndex < fav_comms_list.size(); commIndex++) {
				CommandEntry commandEntry = fav_comms_list.get(commIndex);
				pw.println(("f#" + commandEntry.name + "||" + commandEntry.command
						.replaceAll("\n", "&#160;")));
			}

			// Closing the PrintWriter flushes and closes the buffered writer chain; this must
			// happen before the success toast.
			pw.close();

			Toast.makeText(this,
					getString(R.string.exported) + " " + out_path,
					Toast.LENGTH_LONG).show();

		} catch (IOException io) {
			Toast.makeText(this, io.toString(), Toast.LENGTH_LONG).show();
		}
	}

	private void importFavorites(String selectedFilePath) {

		ArrayList<String> new_list = new ArrayList<String>();
		ArrayList<CommandEntry> fav_new_list = new ArrayList<CommandEntry>();

		try {
			File f = new File(selectedFilePath);
			// Lines that are empty or begin with neither "r#" nor "f#" are ignored, and "&#160;"
			// is turned back into a newline, reversing the export format.
			Scanner s = new Scanner(f);
			String line;

			while (s.hasNext()) {
				line = s.nextLine();
				if (!line.isEmpty()) {
					if (line.startsWith("r#")) {
						// add recent command

						new_list.add(line.substring(2).replaceAll("&#160;",
								"\n"));
					} else {
						if (line.startsWith("f#")) {

							// Splits at the first "||" only, so a command may hold "||" or be
							// empty. A line without "||" is skipped.
							String[] split = line.substring(2)
									.split("\\|\\|", 2);

							if (split.length == 2) {
								CommandEntry new_entry = new CommandEntry();
								new_entry.name = split[0];
								new_entry.command = split[1].replaceAll("&#160;",
										"\n");

								fav_new_list.add(new_entry);
							}
						}
					}
				}

			}
			s.close();

			// Each list is replaced only if the file had entries of that kind, so a file holding
			// only f# lines leaves recents untouched. Imported recents are not cut to recentLimit
			// here; the next runCommand trims them.
			if (new_list.size() > 0) {
				this.recentCommands = new_list;
				StorageUtils.saveCommands(this,
						"commands", recentCommands);
			}

			if (fav_new_list.size() > 0) {
				StorageUtils.saveFavoriteCommands(this, fav_new_list);
			}

			Toast.makeText(this, R.string.imported, Toast.LENGTH_LONG).show();

		} catch (IOException e) {

			e.printStackTrace();
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	private void runCommand() {

		// The trimmed text is stored in recents, while the untrimmed text is saved as the last
		// command and sent to the service. An existing copy is moved to the front. An empty
		// command is not recorded, but the list is still trimmed and saved, and the service is
		// still started.
		String currentCommand = commandInput.getText().toString();

		if (!currentCommand.isEmpty()) {
			if (recentCommands.contains(currentCommand.trim())) {
				recentCommands.remove(currentCommand.trim());
			}
			recentCommands.add(0, currentCommand.trim());
		}

		// delete older
		if (recentCommands.size() > recentLimit) {
			// Removes from the end down to index recentLimit. With [b,a,c] and a limit of 2, index
			// 2 is dropped, leaving [b,a].
			for (int i = recentCommands.size() - 1; i > recentLimit - 1; i--) {
				recentCommands.remove(i);
			}
		}

		// Saved untrimmed so that onCreate restores exactly what was typed.
		StorageUtils.setStringPref(this, "last_command",
				commandInput.getText().toString());
		StorageUtils.saveCommands(this, "commands",
				recentCommands);

		// The receiver's Handler binds to the calling thread's looper. That is the UI thread,
		// because runCommand is called only from the menu and permission callbacks.
		final Intent intent = new Intent(this, EncodingService.class);
		intent.putExtra("cmd", currentCommand);
		intent.putExtra("receiver",
				new EncodingResultReceiver(new Handler(), this,
						currentCommand));

		startService(intent);
	}

}
