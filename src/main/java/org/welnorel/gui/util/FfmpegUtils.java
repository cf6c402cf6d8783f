/*
 * Installs, checks and drives an ffmpeg binary kept under the app's files directory, and counts
 * the work in a command list. ffmpegNeedsInstall runs the binary with -version through runCommands
 * and compares the parsed version with a string resource, wiping the directory when they differ;
 * extractArchive unpacks an xz-compressed tar into a target directory. runCommands feeds commands
 * to one sh or su process stored in the shared static shellProcess, and readShellOutput reads from
 * that field, so a later call replaces the process an earlier one works on. parseCommandList sets
 * the static totalCommands that getProgressLabel shows with currentCommand.
 */
package org.welnorel.gui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.tukaani.xz.XZInputStream;
import org.welnorel.gui.R;
import org.welnorel.gui.files.DirectoryCounter;

public final class FfmpegUtils {
	static String logTag = "ffmpegui";
	/**
	 * totalCommands is reset and recounted by parseCommandList; currentCommand is never changed in
	 * this class.
	 */
	public static int totalCommands = 1, currentCommand = 1;
	/**
	 * Latest shell started by runCommands; readShellOutput reads this field instead of taking a
	 * parameter, so it must still hold the process just written to.
	 */
	public static Process shellProcess;

	/**
	 * Returns true when the binary is absent or reports a version other than app_cur_ver_ffmpeg,
	 * deleting the whole ffmpeg directory in both cases. With the customlib preference set nothing
	 * is checked and false is returned, and an IOException here also leaves the result false.
	 */
	public static boolean ffmpegNeedsInstall(Context context) {
		boolean versionMismatch = false;
		boolean customlib = StorageUtils.getBooleanPref(context, "customlib");

		if (!customlib) {
			String storageDir = context.getFilesDir().getAbsolutePath()
					+ "/ffmpeg";
			File installedBinary = new File(storageDir + "/ffmpeg");
			File ffmpegDir = new File(storageDir);

			if (!installedBinary.exists()) {
				// ffmpeg binary doesn't exist
				versionMismatch = true;
				// Clears any other files left in the directory so an install starts from an empty
				// one.
				deleteRecursive(ffmpegDir);
			} else {
				// ffmpeg binary exists, check the version
				String ffmpegVersion = "";
				String[] commands;

				// Path and flag form a single shell line, because runCommands writes each array
				// entry as one line to the shell.
				commands = new String[] { installedBinary + " -version" };

				try {
					// On a non-zero exit this returns an "Error: ..." text instead of stdout; that
					// text has no version line, so the version ends up empty.
					ffmpegVersion = FfmpegUtils.runCommands(context, commands,
							true);

					Pattern p = Pattern
							.compile("ffmpeg version (.*?) Copyright");
					Matcher m = p.matcher(ffmpegVersion);
					// Without a match the version stays empty and still goes through the
					// comparison below.
					ffmpegVersion = "";
					if (m.find()) {
						ffmpegVersion = m.group(1).trim();
					}

					if (!ffmpegVersion.equals(context
							.getString(R.string.app_cur_ver_ffmpeg))) {
						// ffmpeg binary is installed but wrong version
						versionMismatch = true;

						deleteRecursive(ffmpegDir);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return versionMismatch;
	}

	/**
	 * Streams each entry out of the decompressed tar and writes it below extractTo, overwriting
	 * files that already exist. Entries whose names end in "/" are skipped, since directories are
	 * created from each file's parent instead. Returns true once the end of the archive is
	 * reached; any failure surfaces as an IOException.
	 */
	public static boolean extractArchive(InputStream in, String extractTo)
			throws IOException {
		TarArchiveInputStream archiveIn = new TarArchiveInputStream(
				new BufferedInputStream(new XZInputStream(in)));
		// Canonical paths resolve ".." segments before the containment check; with base /data/x,
		// an entry "../y" resolves to /data/y and is refused.
		File baseDir = new File(extractTo + "/").getCanonicalFile();

		while (true) {
			TarArchiveEntry entry = archiveIn.getNextEntry();
			if (entry == null) {
				break;
			}
			if (entry.getName().endsWith("/")) {
				continue;
			} else {
				File destinationFile = new File(extractTo + "/" + entry.getName())
						.getCanonicalFile();
				// Files written before the refused entry are left in place.
				if (!isInsideDirectory(baseDir, destinationFile)) {
					archiveIn.close();
					throw new IOException("Archive entry outside target directory: "
							+ entry.getName());
				}
				// Creates the parent directories, because directory entries are skipped above.
				if (!destinationFile.exists()) {
					File parent = destinationFile.getParentFile();
					parent.mkdirs();
					destinationFile.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(destinationFile);
				BufferedOutputStream buffout = new BufferedOutputStream(out);
				byte[] buffer = new byte[4096];
				int bytesRead = 0;

				try {
					// read returns -1 at the end of the current entry, not of the archive, so this
					// loop copies exactly one entry.
					while ((bytesRead = archiveIn.read(buffer)) != -1) {
						buffout.write(buffer, 0, bytesRead);
					}
				} finally {
					buffout.flush();
					buffout.close();
					out.close();
				}
			}
		}

		archiveIn.close();

		return true;
	}

	/**
	 * Appending the separator stops a sibling sharing the prefix from passing: base /a/ff rejects
	 * /a/ffx/f, because "/a/ffx/f" does not start with "/a/ff/". A target equal to the base itself
	 * also fails.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) {
		String basePath = baseDir.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getPath().startsWith(basePath);
	}

	/**
	 * Deletes children depth-first, then the file itself, and returns only whether that final
	 * delete succeeded. It returns false when the directory cannot be listed or the file does not
	 * exist.
	 */
	private static boolean deleteRecursive(File file) {
		boolean del = false;
		try {
			if (file.exists()) {
				if (file.isDirectory()) {

					String[] files = file.list();
					if (files == null)
						return del;
					for (int i = 0; i < files.length; i++) {
						File child = new File(file, files[i]);
						if (child.isDirectory()) {
							deleteRecursive(child);
							child.delete();
						} else {
							child.delete();
						}
					}
				}
			}
			del = file.delete();
		} catch (Exception e) {
			Log.e(logTag, "Failed to delete " + file + " : " + e);
		}
		return del;
	}

	/**
	 * Calls android.os.FileUtils.setPermissions(path, mode, -1, -1) through reflection and returns
	 * its Integer result; reflection failures propagate as the declared checked exceptions.
	 */
	public static int setPermissions(File file, int mode)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		Method setPermissions = Class.forName("android.os.FileUtils").getMethod(
				"setPermissions",
				new Class[] { String.class, int.class, int.class, int.class });

		return (Integer) setPermissions.invoke(null,
				new Object[] { file.getAbsolutePath(), mode, -1, -1 });
	}

	/**
	 * Runs su when the "su" preference is set, sh otherwise, and writes each command as a line
	 * followed by "exit". With waitForOutput it returns stdout on exit code 0 or an error text
	 * otherwise. Without it, it returns "" at once while a background thread drains stdout.
	 * IOExceptions from exec or writing are printed, and "" is returned.
	 */
	public static String runCommands(Context context, final String[] commands,
			final boolean waitForOutput) throws IOException {
		String ret = "";
		boolean root = StorageUtils.getBooleanPref(context, "su");

		DataOutputStream dos = null;
		try {
			String shell = root ? "su" : "sh";
			shellProcess = Runtime.getRuntime().exec(shell);
			Log.d(logTag, "shellProcess: " + shellProcess.toString());

			dos = new DataOutputStream(shellProcess.getOutputStream());

			for (String single : commands) {
				dos.writeBytes(single + "\n");
				dos.flush();
			}
			// "exit" ends the shell after the last command, so waitFor can return and the stdout
			// read can reach end of stream.
			dos.writeBytes("exit\n");
			dos.flush();
			if (waitForOutput) {
				ret = readShellOutput(context);
			} else {
				// Nothing reads this output, but a full pipe would block the command.
				readStreamInBackground(shellProcess.getInputStream());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dos != null) {
				dos.close();
			}
		}
		return ret;
	}

	/**
	 * Returns stdout when the exit code is 0, otherwise "Error: " followed by stderr and the
	 * recommendations string. An interrupt while waiting returns "".
	 */
	private static String readShellOutput(Context context) {
		String ret = "";
		Integer exitValue = null;
		String errorMsg = null;

		// Both pipes are read before waitFor, so a command with more output than a pipe holds
		// can't block while this thread waits for it to exit.
		FutureTask<String> errorOutput = readStreamInBackground(shellProcess.getErrorStream());
		String output = readStream(shellProcess.getInputStream());
		try {
			exitValue = shellProcess.waitFor();
			errorMsg = errorOutput.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return ret;
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		boolean success = exitValue != null && exitValue == 0;

		if (!success) {
			ret = "Error: " + errorMsg
					+ context.getString(R.string.recommendations);
		} else {
			ret = output;
		}
		return ret;
	}

	/**
	 * Reads the stream to its end on a thread of its own, as readStream does.
	 */
	private static FutureTask<String> readStreamInBackground(final InputStream is) {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() {
				return readStream(is);
			}
		});
		new Thread(task).start();
		return task;
	}

	/**
	 * Collects every line with a trailing "\n" and returns null on an IOException; the stream is
	 * not closed here.
	 */
	private static String readStream(InputStream is) {
		try {
			String line;

			String result = "";
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			while ((line = reader.readLine()) != null) {
				result += line + "\n";
			}
			return result;
		} catch (IOException e) {
			System.out.println("error converting input stream to string\n" + e);
		}
		return null;
	}

	@SuppressLint("DefaultLocale")
	public static void parseCommandList(String commandList) {
		totalCommands = 0;

		String regex = "(?i)for +.*in +(.+)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(commandList);

		if (m.find()) {
			if (Pattern.compile("(?i)[\r?\n] *do").matcher(commandList).find()) {
				p = Pattern.compile("(?i)for +.*in +(.+)(;?\r?\n[ +]?do[ +]?)");
				m = p.matcher(commandList);
			} else {
				p = Pattern.compile("(?i)for +.*in +(.+)(;[ *]?do[\r?\n *])");
				m = p.matcher(commandList);
			}
			if (m.find()) {
				String filesString = m.group(1).trim().replaceAll(";$", "")
						.replaceAll(" +/", "\n/");
				String[] files = filesString.split("\n");

				for (String line : files) {
					String[] chunks = line.split("/");
					String directory = "";
					for (int i = 0; i < chunks.length - 1; i++) {
						directory += chunks[i] + "/";
					}
					String filetype = chunks[chunks.length - 1];
					DirectoryCounter counter = new DirectoryCounter(directory,
							filetype);
					totalCommands += counter.countFiles();
				}
			}
		}
	}

	/**
	 * Shows "[n/total]" only when more than one file was counted; currentCommand is capped, so 5
	 * with a total of 4 prints "[4/4]".
	 */
	public static String getProgressLabel() {
		return totalCommands > 1 ? "[" + (currentCommand < totalCommands ? currentCommand : totalCommands) + "/" + totalCommands + "]" : "";
	}
}
