package sinfo.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import sinfo.common.exceptions.SystemException;

/**
 * This class is a collection of static methods, to assist some system actions.
 * 
 * 
 */
public final class SystemUtil {

	public static final String DEFAULT_TIMER = "defaultTimer";

	/**
	 * Registry of timers by name. Every read and write of this map is synchronized on the map
	 * itself.
	 */
	private static Map<String, Timer> timers = new HashMap<String, Timer>();

	/**
	 * private no argument constructor, to prevent instantiation
	 */
	private SystemUtil() {
	}

	/**
	 * Recursively build a list of files that match given globbing patterns.
	 * 
	 * @param directory
	 *            List only files in this directory.
	 * @param included
	 *            Globbing pattern of files to include.
	 * @param excluded
	 *            Globbing pattern of files to exclude (takes precedence over globbing pattern of
	 *            files to include).
	 * @param recurse
	 *            Whether scanning happens recursively.
	 * @return List of files, which may be empty.
	 */
	public static List<String> getMatchingFiles(String directory,
			String included, String excluded, boolean recurse) {

		File directoryFile = new File(directory);
		// list() returns null when the path is not a directory or cannot be read, so the caller
		// gets an empty list instead of an exception.
		if (directoryFile.list() == null) {
			return Collections.emptyList();
		}

		// Several patterns are separated by ';', e.g. "*.xml;*.xsd". included must not be null,
		// while a null excluded means nothing is excluded.
		String[] includedAll = included.split(";");
		String[] excludedAll = null;
		if (excluded != null) {
			excludedAll = excluded.split(";");
		}
		return internalGetMatchingFiles(directoryFile, includedAll, excludedAll, recurse);
	}

	/**
	 * Only bare file names are collected, also from subdirectories, so the same name found in two
	 * directories appears twice. Directories themselves are never added.
	 */
	private static List<String> internalGetMatchingFiles(File directory,
			String[] included, String[] excluded, boolean recurse) {
		String[] fileNames = directory.list();
		if (fileNames == null) {
			return Collections.emptyList();
		}

		List<String> matchesAll = new ArrayList<String>();
		for (int i = 0; i < fileNames.length; i++) {

			File newFile = new File(directory, fileNames[i]);

			if (newFile.isDirectory()) {
				if (recurse) {
					matchesAll.addAll(internalGetMatchingFiles(newFile,
							included, excluded, recurse));
				}
			} else {
				if (isMatchingFile(fileNames[i], included, excluded)) {
					matchesAll.add(fileNames[i]);
				}
			}
		}

		return matchesAll;
	}

	private static boolean isMatchingFile(String filename, String[] included,
			String[] excluded) {
		// Exclusions are checked first and win over any inclusion.
		boolean excl = false;
		if (excluded != null) {
			for (int i = 0; i < excluded.length; i++) {
				if (matchesGlob(filename, excluded[i])) {
					excl = true;
				}
			}
		}
		if (excl) {
			return false;
		}
		for (int i = 0; i < included.length; i++) {
			if (matchesGlob(filename, included[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells whether given name matches given globbing pattern.
	 * <ul>
	 * <li>* (asterisk) matches any sequence of characters, including none</li>
	 * <li>? (question mark) matches a single character</li>
	 * </ul>
	 */
	public static boolean matchesGlob(String name, String pattern) {
		// The pattern is split at its first '*'. The part before it must match the start of the
		// name character by character, where '?' matches any one character and the comparison
		// ignores case.
		String patternTail = null;
		int starPos = pattern.indexOf('*');
		if (starPos != -1) {
			patternTail = pattern.substring(starPos + 1);
			pattern = pattern.substring(0, starPos);
		}
		if (pattern.length() > name.length()) {
			return false;
		}
		for (int i = 0; i < pattern.length(); i++) {
			if (pattern.charAt(i) != '?') {
				if (!pattern.substring(i, i + 1).equalsIgnoreCase(
						name.substring(i, i + 1))) {
					return false;
				}
			}
		}
		if (patternTail == null) {
			// Without a '*' the name must have exactly the prefix's length, so "a?c" matches "ABC"
			// but not "abcd".
			return (pattern.length() == name.length());
		}
		// i runs up to name.length() inclusive, so the tail is also tried against the empty
		// remainder. That lets a trailing '*' match nothing: "data.XML" against "d?t*.xml" matches
		// "dat", then ".xml" matches ".XML".
		for (int i = pattern.length(); i <= name.length(); i++) {
			if (matchesGlob(name.substring(i), patternTail)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get a timer scheduler with the given name; create a new one if necessary.
	 * 
	 * @param timerName
	 *            A unique name for the Timer object.
	 * @return Timer object.
	 */
	public static Timer getTimerScheduler(String timerName) {
		// Timer(String) starts a non-daemon thread. One timer per name is created lazily, and
		// later calls return the same instance.
		synchronized (timers) {
			Timer retTimer = timers.get(timerName);
			if (retTimer == null) {
				retTimer = new Timer(timerName);
				timers.put(timerName, retTimer);
			}
			return retTimer;
		}
	}

	/**
	 * Stop all Timer schedulers.
	 */
	public static void stopAllTimerSchedulers() {
		synchronized (timers) {
			for (Map.Entry<String, Timer> timerEntry : timers.entrySet()) {
				// A cancelled timer's non-daemon thread ends, which a running JVM otherwise waits
				// for at exit.
				timerEntry.getValue().cancel();
			}
			timers.clear();
		}
	}

	/**
	 * Stop a single Timer scheduler with the given name.
	 * 
	 * @param timerName
	 *            A unique name for the Timer object.
	 */
	public static void stopTimerScheduler(String timerName) {
		synchronized (timers) {
			Timer toRemove = timers.get(timerName);
			// The entry is removed before cancelling, so a later getTimerScheduler with this name
			// creates a fresh timer. An unknown name does nothing.
			timers.remove(timerName);
			if (toRemove != null) {
				toRemove.cancel();
			}
		}
	}

	/**
	 * Get all timer schedulers.
	 * 
	 * @return A map of Timer objects.
	 */
	public static Map<String, Timer> getAllTimerSchedulers() {
		synchronized (timers) {
			// The copy is taken under the lock, so callers can iterate without holding it.
			// Changing the copy does not touch the registry, but the Timer objects are shared.
			return new HashMap<String, Timer>(timers);
		}
	}

	/**
	 * Returns stack trace of given {@link Throwable} in a string.
	 * 
	 * @param throwable
	 *            a {@link Throwable} object, i.e., an {@link Exception} or an {@link Error}
	 * @return the stack trace.
	 */
	public static String getExceptionStackTrace(Throwable throwable) {
		StringWriter out = new StringWriter(512);
		PrintWriter printer = new PrintWriter(out);
		throwable.printStackTrace(printer);
		// Closing flushes the PrintWriter into the StringWriter before it is read.
		printer.close();
		return out.toString();
	}

	public static void ensureDirectoryExists(String pathName) {
		File dirFile = new File(pathName);
		if (dirFile.exists()) {
			return;
		}
		// mkdir creates only the last path element, so the parent must already exist. An existing
		// plain file at this path also returns early at the exists() check.
		dirFile.mkdir(); // assume success
	}

	public static String getPath(String pathfile) {
		// "/a/b/c.txt" gives "/a/b", and "c.txt" gives "". Empty tokens from "//" are skipped, and
		// the last token is always dropped.
		String[] token = pathfile.split("/");
		StringBuilder bufferBuf = new StringBuilder();
		for (int i = 0; i < token.length - 1; i++) {
			if (!token[i].equals("")) {
				if (bufferBuf.length() > 0 || pathfile.startsWith("/")) {
					bufferBuf.append("/");
				}
				bufferBuf.append(token[i]);
			}
		}
		return bufferBuf.toString();
	}

	public static void simpleWriteData(byte[] data, int offset, int length, String pathfile)
			throws SystemException {

		File dirFile = new File(getPath(pathfile));
		// Parent directories are created first so the output file can be opened.
		dirFile.mkdirs();

		File outFile = new File(pathfile);
		try {
			if (!outFile.exists()) {
				outFile.createNewFile();
			}
			// Existing content is replaced, not appended. The bytes written are data[offset]
			// through data[offset + length - 1].
			FileOutputStream output = new FileOutputStream(outFile);
			try {
				output.write(data, offset, length);
				output.flush();
			} finally {
				output.close();
			}
		} catch (FileNotFoundException ex) {
			throw new SystemException(String.format("failed to open output file %s", pathfile));
		} catch (IOException e) {
			throw new SystemException(String.format("failed to open output file %s", pathfile));
		}
	}
	
	public static void safeSleep(Object lock, int ms) {
		synchronized (lock) {
			try {
				// wait releases the lock's monitor, so a notify on the same object ends the sleep
				// early. An interrupt also ends it quietly, and 0 waits until notified.
				lock.wait(ms);
			} catch (InterruptedException ex) {
				// ignore
			}
		}
	}

	public static String getFileName(String pathfile) {
		// "/a/b/c.txt" gives "c.txt". Trailing empty tokens are dropped by split, so "/a/b/" gives
		// "b".
		String[] token = pathfile.split("/");
		if (token.length > 0) {
			return token[token.length - 1];
		} else {
			return pathfile;
		}
	}
	
}
