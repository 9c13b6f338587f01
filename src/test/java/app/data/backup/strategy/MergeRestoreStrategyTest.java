/*
 * Checks that a merge restore from a zipped backup replaces an older local idea with the newer
 * backed-up one and reconciles their labels. The test builds the backup by exporting an idea into
 * a cache folder and zipping that folder. It then seeds the local stores with a conflicting idea
 * and labels before restoring. The assertions pin the label rules: a backup label whose name
 * exists locally takes the local id, a label with the same id takes the backup's newer name, and a
 * label missing locally is created.
 */
package app.data.backup.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.ideas.data.RealmIdeaRepositoryTest;

import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.model.Label;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.io.zip.ZipUtils;

@RunWith(RobolectricTestRunner.class)
public class MergeRestoreStrategyTest {
    private final SongNoteApplication app = (SongNoteApplication) RuntimeEnvironment.getApplication();

    /**
     * Builds a label with its creation date at the epoch and its modification time at the given
     * milliseconds, so versions can be ordered by that number.
     */
    private Label label(String name, String id, long modified) {
        Label label = new Label(name, new Date(0), new Date(modified));
        label.setId(id);
        return label;
    }

    @Test
    public void newerIdeasWinAndLabelsMatchByNameThenId() throws Exception {
        // The backup: one idea with three labels, written later than the local copy.
        Idea backedUp = RealmIdeaRepositoryTest.newIdea("From the backup", "");
        backedUp.getLabels().add(label("Rock", "rock-in-backup", 1000));
        backedUp.getLabels().add(label("Blues", "blues", 5000));
        backedUp.getLabels().add(label("Folk", "folk", 1000));
        // 10 000 ms is later than the 5 000 ms given to the local copy below, which makes the
        // backup the newer version.
        backedUp.setModificationDate(new Date(10_000));
        backedUp.saveJalrino(new File(backedUp.getJalrinoPath()));
        File ideas = new File(app.getCacheDir(), "backup/ideas");
        ideas.mkdirs();
        app.shareableIdeaDataModel.exportToDirectory(backedUp, ideas, app);
        File backup = new File(app.getCacheDir(), "backup/backup.zip");
        ZipUtils.zip(ideas, backup);

        // Here: the same idea, older; "Rock" under another id; "Blues" with its id but an older name.
        app.labelDataModel.addLabel(label("Rock", "rock-here", 1000));
        // This label has the same id as the backup's Blues, and its time of 2000 is older than the
        // backup's 5000, so the name Blues is expected to win.
        app.labelDataModel.addLabel(label("Old blues", "blues", 2000));
        Idea local = backedUp.copy();
        local.getLabels().clear();
        local.setTitle("Here");
        // Points the local copy at its own temporary file rather than the backed-up idea's file.
        local.setJalrinoPath(File.createTempFile("jalrino", ".json").getPath());
        app.ideaDataModel.saveIdea(local, false);
        Idea here = app.ideaDataModel.findIdeaById(local.getId());
        // The date is set on the stored copy and saved again, so the local record is older than
        // the backup's 10 000.
        here.setModificationDate(new Date(5_000));
        app.ideaDataModel.saveIdea(here, false);

        new MergeRestoreStrategy(app.ideaDataModel, app.labelDataModel, app.shareableIdeaDataModel).restore(backup, app);

        Idea merged = app.ideaDataModel.findIdeaById(backedUp.getId());
        assertEquals("From the backup", merged.getTitle());
        // The first label is Rock, matched by name, so the merged idea keeps the local id instead
        // of the backup's.
        assertEquals("rock-here", merged.getLabels().get(0).getId());
        assertEquals("Blues", app.labelDataModel.findLabel("blues").getName());
        assertNotNull(app.labelDataModel.findLabel("folk"));
        assertEquals(3, merged.getLabels().size());
    }
}
