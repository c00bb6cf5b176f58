/*
 * Reads and replaces the whole packs JSON text, held in a single file named packs_data in a
 * local_storage folder under the app's internal files directory. Each save first copies an
 * existing file to a sibling with a _backup suffix, overwrites the data file, and deletes the
 * backup once the write ends. A backup still present at the next read means a save never finished,
 * so reading copies it back over the data file before loading. Besides the constructor, only
 * getPacksData and updatePacksData are reachable from other classes.
 */
package app.packs;

import android.content.Context;

import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang3.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PacksDataStorage {

	private final Context context;

	public PacksDataStorage(Context context) {
		// Holding the application context avoids keeping a shorter-lived context, such as an
		// Activity, alive through this object.
		this.context = context.getApplicationContext();
	}

	/**
	 * @return the data read from the file or null
	 */
	private String readData(String dataFileName) {
		AppLogger.debug("PacksDataStorage", "getData() called with: dataFileName = [" + dataFileName + "]");

		final long start = System.currentTimeMillis();

		final File dataFile = getDataFile(dataFileName);

		// A missing data file returns null at once, before any backup is checked, so a backup on
		// its own is never restored.
		if (!dataFile.exists()) {
			AppLogger.debug("PacksDataStorage", "The data file was not found : " + dataFile.getPath());
			return null;
		}

		// In case the backup file exists, restore the data from it
		File backupFile = getBackupFile(dataFileName);

		if (backupFile.exists()) {
			AppLogger.debug("PacksDataStorage", "Backup file exists, let's restore the data and remove the backup, "
					+ backupFile.getAbsolutePath());

			try {
				// The copy overwrites whatever the interrupted save left behind; even if it fails,
				// the backup is still deleted below and the current file is read as it is.
				FileUtils.copyFile(backupFile, dataFile);
				AppLogger.debug("PacksDataStorage", "The data restored from the backup");

			} catch (IOException e) {
				AppLogger.error("PacksDataStorage", "Failed to restore the data from the backup, " + e.getMessage());
			}

			deleteFile(backupFile);
		}

		final String data;

		// The readers differ: readStream decodes UTF-8 and joins lines with no separator, giving
		// null for an empty file, while readText uses the default charset and ends every line with
		// a newline, giving an empty string; lines a and b come out as ab versus a, newline, b,
		// newline.
		if (AppUtils.shouldUseStreams()) {
			data = readStream(dataFile);
		} else {
			data = readText(dataFile);
		}

		AppLogger.logDuration("PacksDataStorage", "Reading the data " + dataFileName,
				System.currentTimeMillis() - start);

		return data;
	}

	/**
	 * Opens the file and hands it to readLines, closing the stream in finally whatever readLines
	 * returns; an open failure is logged and yields null.
	 */
	private String readStream(File dataFile) {
		FileInputStream inputStream = null;

		try {
			inputStream = new FileInputStream(dataFile);
		} catch (FileNotFoundException e) {
			AppLogger.error("PacksDataStorage", "getData: The data file was not found : "
					+ dataFile.getPath() + ", " + e.getMessage());
		}

		if (inputStream == null) {
			return null;
		}

		try {
			return readLines(inputStream);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	private String readLines(FileInputStream inputStream) {

		LineIterator iterator = null;

		try {
			iterator = IOUtils.lineIterator(inputStream, "UTF-8");

		} catch (IOException e) {
			AppLogger.error("PacksDataStorage", "Failed to get a line iterator for the data file, "
					+ e.getMessage());
		}

		if (iterator == null) {
			return null;
		}

		final List<String> lines = new ArrayList<>();

		while (iterator.hasNext()) {
			final String line = iterator.nextLine();

			if (line != null) {
				lines.add(line);
			}
		}

		if (lines.isEmpty()) {
			return null;
		}

		return StringUtils.join(lines, "");
	}

	private String readText(File dataFile) {
		FileReader in = null;

		try {
			in = new FileReader(dataFile);

		} catch (FileNotFoundException e) {
			AppLogger.error("PacksDataStorage", e.getMessage());
		}

		if (in == null) {
			return null;
		}

		BufferedReader reader = new BufferedReader(in);
		StringBuilder data = new StringBuilder();

		try {
			String line;

			while ((line = reader.readLine()) != null) {
				data.append(line);
				data.append('\n');
			}
		} catch (IOException e) {
			AppLogger.error("PacksDataStorage", e.getMessage());
			// A read error discards the text gathered so far, and the finally block still closes
			// the reader.
			return null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				AppLogger.error("PacksDataStorage", e.getMessage());
			}
		}

		return data.toString();
	}

	private File getDataFile(String dataFileName) {
		final File directory = getStorageDirectory();
		return new File(directory, dataFileName);
	}

	private File getBackupFile(String dataFileName) {
		final File directory = getStorageDirectory();
		return new File(directory, dataFileName + "_backup");
	}

	/**
	 * Recreates local_storage on each call if it is missing; a failed mkdirs is not logged and the
	 * folder is returned anyway.
	 */
	private File getStorageDirectory() {
		final File internalFilesDir = context.getFilesDir();
		final File directory = new File(internalFilesDir, "local_storage");

		if (!directory.exists()) {
			if (directory.mkdirs()) {
				AppLogger.debug("PacksDataStorage", "Packs data files directory was created on the"
						+ " internal storage : " + directory.getPath());
			}
		}
		return directory;
	}

	/**
	 * Save data into a local file.
	 */
	private boolean saveData(String data, String dataFileName) {
		AppLogger.debug("PacksDataStorage", "saveData() called with: dataFileName = [" + dataFileName + "]");

		final long start = System.currentTimeMillis();

		// File for storing data
		final File dataFile = getDataFile(dataFileName);

		// Stays null when the data file is new or the backup copy failed, and then the restore and
		// delete calls below do nothing.
		File backupFile = null;

		// Make a copy of the old data, just in case
		if (!dataFile.exists()) {
			AppLogger.debug("PacksDataStorage", "The data file was not found : " + dataFile.getPath());

			// createNewFile also returns false when the file already exists by the time it runs,
			// which ends the save with false.
			if (!createDataFile(dataFile)) {
				// Saving the data is impossible, file wasn't created
				return false;
			}

		} else {
			backupFile = createBackup(dataFileName, dataFile);
		}

		FileOutputStream outputStream = null;

		try {
			// Opening a FileOutputStream truncates the file, so a crash mid-write leaves partial
			// data that the remaining backup replaces on the next read; getBytes() encodes with
			// the platform default charset.
			outputStream = new FileOutputStream(dataFile);
			outputStream.write(data.getBytes());

		} catch (FileNotFoundException e) {

			AppLogger.error("PacksDataStorage", "Failed to write data to the data file : " + dataFile.getPath()
					+ " , " + e.getMessage());

			// FileNotFoundException is caught before the general IOException because it is a
			// subclass; here the backup is removed without being copied back.
			deleteFile(backupFile);
			return false;

		} catch (IOException e) {

			AppLogger.error("PacksDataStorage", "Failed to write data to the data file : " + dataFile.getPath()
					+ " , " + e.getMessage());

			// Any other I/O failure may leave a truncated file, so the backup is copied back
			// before it is removed.
			restoreBackup(dataFile, backupFile);
			deleteFile(backupFile);

			return false;

		} finally {
			IOUtils.closeQuietly(outputStream);
		}

		// Remove the old data
		deleteFile(backupFile);

		AppLogger.logDuration("PacksDataStorage", "Storing the data into local storage",
				System.currentTimeMillis() - start);

		return true;
	}

	/**
	 * Returns null instead of throwing when the copy fails, so saveData goes on to write without a
	 * backup.
	 */
	private File createBackup(String dataFileName, File dataFile) {
		AppLogger.debug("PacksDataStorage", "createBackup() called with: dataFileName = [" + dataFileName + "]");

		final File backupFile = getBackupFile(dataFileName);

		try {
			FileUtils.copyFile(dataFile, backupFile);

		} catch (IOException e) {
			AppLogger.debug("PacksDataStorage", "Failed to create backup for " + dataFile.getAbsolutePath());
			return null;
		}

		return backupFile;
	}

	private void restoreBackup(File dataFile, File backupFile) {
		if (backupFile == null || !backupFile.exists()) {
			return;
		}

		try {
			FileUtils.copyFile(backupFile, dataFile);

			AppLogger.debug("PacksDataStorage", "The data were restored from the backup");

		} catch (IOException e) {
			AppLogger.debug("PacksDataStorage", "Failed to restore data from the backup, "
					+ backupFile.getAbsolutePath() + " - " + dataFile.getAbsolutePath());
		}
	}

	/**
	 * Serves any file, not just backups; null or missing files are ignored, and a failed delete is
	 * only logged.
	 */
	private void deleteFile(File backupFile) {
		if (backupFile == null || !backupFile.exists()) {
			return;
		}

		final boolean deleted = backupFile.delete();

		AppLogger.debug("PacksDataStorage", (deleted ? "File was deleted: " : "File was not deleted: ")
				+ backupFile);
	}

	/**
	 * Returns false both on an I/O error and when the file already exists.
	 */
	private boolean createDataFile(File dataFile) {
		try {
			final boolean created = dataFile.createNewFile();

			AppLogger.debug("PacksDataStorage", "The data file " + (created ? "was" : "was not")
					+ " created");

			return created;

		} catch (IOException e) {
			AppLogger.error("PacksDataStorage", "Failed to create data file : " + dataFile.getPath()
					+ " , " + e);
			return false;
		}
	}

	/**
	 *  Get packs data: file + backup
	 */
	String getPacksData() {
		return readData("packs_data");
	}

	/**
	 * Update packs data. NOTE! The whole data is replaced with a new one
	 */
	boolean updatePacksData(String jsonData) {
		// Null is refused before the disk is touched, so a null list passed to
		// PacksManager.savePacks, which the converter turns into null, ends here with false.
		if (jsonData == null) {
			AppLogger.debug("PacksDataStorage", "updatePacksData: JSON to save is null");
			return false;
		}

		return saveData(jsonData, "packs_data");
	}
}
