package app.main.core.files;

import android.content.Context;
import android.os.Environment;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.bravevel.support.SeekBarTextSync;
import app.bravevel.support.TextToSeekBarWatcher;
import app.resources.DefaultValues;

import com.welbeto.songnote.R;
import com.welbeto.songnote.model.Idea;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's folders and the small helpers its screens share. Ideas keep their audio and jalrino
 * files in the app's folder on external storage; the working files live in the cache.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** The app's folder on external storage; backups and restores work in folders below it. */
    public static File getRootDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "SongNote");
    }

    public static File getAudioFolder(Context context) {
        return new File(getRootDirectory(), "audio");
    }

    public static File getJalrinoFolder(Context context) {
        return new File(getRootDirectory(), "jalrino");
    }

    /** The folder the first versions kept their ideas in, inside the app's private files. */
    public static File getLegacyAppFolder(Context context) {
        return new File(context.getFilesDir(), "ideas");
    }

    /** The jalrino file of an idea, named after its id only. */
    public static File getJalrinoFile(Context context, Idea idea) {
        // Example: id 42 gives jalrino/42.json; renaming an idea keeps its file.
        return new File(getJalrinoFolder(context), idea.getId() + ".json");
    }

    public static void createAppFolders(Context context) {
        // mkdirs also creates the root folder. It returns false when a folder already exists, and
        // that result is ignored.
        getAudioFolder(context).mkdirs();
        getJalrinoFolder(context).mkdirs();
    }

    /**
     * The working folder for recordings and imports, in the cache directory set at app start. It is
     * created when missing.
     */
    public static File getTempDir() {
        // DefaultValues.cacheDirectoryPath must be set before the first call.
        File directory = new File(DefaultValues.cacheDirectoryPath, "temp");
        directory.mkdirs();
        return directory;
    }

    /** Copies src over dst. */
    public static void copy(File src, File dst) throws IOException {
        // Without REPLACE_EXISTING, Files.copy throws when dst exists. dst's parent folder must
        // already exist.
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static AlertDialog.Builder buildErrorDialog(Context context) {
        return new AlertDialog.Builder(context, R.style.dialogTheme)
                .setMessage(R.string.generic_error)
                .setPositiveButton(R.string.dialog_ok, null);
    }

    /**
     * Keeps a seek bar and the number shown in text in step: the bar's progress is the number less
     * min.
     */
    public static void bindSeekBar(SeekBar bar, TextView text, int min, int max) {
        // Example: min 40 and max 240 give a bar of 0 to 200; progress 60 shows 100.
        bar.setMax(max - min);
        bar.setOnSeekBarChangeListener(new SeekBarTextSync(text, min));
        // Only editable text is watched, so typed numbers move the bar; plain TextView only
        // follows it.
        if (text instanceof EditText) {
            text.addTextChangedListener(new TextToSeekBarWatcher((EditText) text, bar, min));
        }
    }
}
