/*
 * Keeps the app's boolean and string preferences in the "<package>_preferences" file and stores
 * command lists as text files under files/cmds, one command per line. Lists saved by tag go to a
 * file of that name. Favorites go to favorite_commands as "name||command" lines, sorted by
 * NameComparator. Newlines in commands are stored as "&#160;" and restored on load.
 */
package org.welnorel.gui.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

public final class StorageUtils {
	public static void setBooleanPref(Context context, String prefName,
									  boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(context
				.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(prefName, value);
		// commit writes to disk before returning; its boolean result is not checked.
		editor.commit();
	}

	public static void setStringPref(Context context, String prefName,
									 String value) {
		SharedPreferences preferences = context.getSharedPreferences(context
				.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(prefName, value);
		editor.commit();
	}

	/**
	 * Overwrites the file with one trimmed command per line. Embedded newlines become "&#160;" so
	 * line-based loading keeps multi-line commands, and loadCommands reverses this.
	 */
	public static void saveCommands(Context context, String savetag,
									ArrayList<String> commandList) {
		FileWriter fileWriter = null;

		try {
			File cmdDir = new File(context.getFilesDir().getAbsolutePath()
					+ "/cmds");
			cmdDir.mkdirs();
			fileWriter = new FileWriter(context.getFilesDir().getAbsolutePath()
					+ "/cmds/" + savetag, false);
			BufferedWriter bw = new BufferedWriter(fileWriter);
			PrintWriter out = new PrintWriter(bw);

			for (int i = 0; i < commandList.size(); i++) {
				out.println(commandList.get(i).replaceAll("\n", "&#160;")
						.trim());
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts the caller's list in place before writing. A name must not contain "||", since loading
	 * splits at the first one.
	 */
	public static void saveFavoriteCommands(Context context,
											ArrayList<CommandEntry> commandList) {
		FileWriter fileWriter = null;

		Collections.sort(commandList, new NameComparator());
		try {
			File cmdDir = new File(context.getFilesDir().getAbsolutePath()
					+ "/cmds");
			cmdDir.mkdirs();
			fileWriter = new FileWriter(context.getFilesDir().getAbsolutePath()
					+ "/cmds/favorite_commands", false);
			BufferedWriter bw = new BufferedWriter(fileWriter);
			PrintWriter out = new PrintWriter(bw);

			for (int i = 0; i < commandList.size(); i++) {
				CommandEntry cmd = commandList.get(i);
				out.println(cmd.name + "||"
						+ cmd.command.replaceAll("\n", "&#160;"));
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to false when the preference is missing.
	 */
	public static boolean getBooleanPref(Context context, String prefName) {
		SharedPreferences preferences = context.getSharedPreferences(context
				.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		return preferences.getBoolean(prefName, false);
	}

	/**
	 * Defaults to true when the preference is missing.
	 */
	public static boolean getBooleanPrefDefaultTrue(Context context,
													String prefName) {
		SharedPreferences preferences = context.getSharedPreferences(context
				.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		return preferences.getBoolean(prefName, true);
	}

	/**
	 * Defaults to "" when the preference is missing.
	 */
	public static String getStringPref(Context context, String prefName) {
		SharedPreferences preferences = context.getSharedPreferences(context
				.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		return preferences.getString(prefName, "");
	}

	/**
	 * A missing file throws FileNotFoundException, an IOException, so the result is an empty list;
	 * empty lines are skipped.
	 */
	public static ArrayList<String> loadCommands(Context context, String loadtag) {
		ArrayList<String> commandList = new ArrayList<String>();

		try {
			Scanner scan = new Scanner(new File(context.getFilesDir()
					.getAbsolutePath() + "/cmds/" + loadtag));
			while (scan.hasNext()) {
				String line = scan.nextLine();
				if (!line.isEmpty()) {
					commandList.add(line.replaceAll("&#160;", "\n"));
				}
			}
			scan.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return commandList;
	}

	public static ArrayList<CommandEntry> loadFavoriteCommands(Context context) {
		ArrayList<CommandEntry> commandList = new ArrayList<CommandEntry>();

		try {
			Scanner scan = new Scanner(new File(context.getFilesDir()
					.getAbsolutePath() + "/cmds/favorite_commands"));
			while (scan.hasNext()) {
				String line = scan.nextLine();
				if (!line.isEmpty()) {
					// Splits at the first "||" only, so a command may hold "||" or be empty.
					String[] tokens = line.split("\\|\\|", 2);
					// Lines without "||" are dropped.
					if (tokens.length == 2) {
						CommandEntry ce = new CommandEntry();
						ce.name = tokens[0];
						ce.command = tokens[1].replaceAll("&#160;", "\n");
						commandList.add(ce);
					}
				}
			}
			scan.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return commandList;
	}

}
