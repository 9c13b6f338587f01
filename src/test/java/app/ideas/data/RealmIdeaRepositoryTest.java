/*
 * Exercises the idea repository: saving over an existing idea, deleting an idea together with its
 * files, and querying ideas by label name. newIdea gives each idea its own temporary jalrino file,
 * and other tests reuse it. titles reduces a result list to its titles so lists can be compared.
 */
package app.ideas.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.model.Label;

import io.realm.RealmResults;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealmIdeaRepositoryTest {
    private SongNoteApplication app;
    private IdeaRepository ideas;

    @Before
    public void setUp() {
        app = (SongNoteApplication) RuntimeEnvironment.getApplication();
        ideas = app.ideaDataModel;
    }

    /** An idea as the editor makes it, with a file for its jalrino. */
    public static Idea newIdea(String title, String description) throws Exception {
        Idea idea = new Idea(title, description);
        idea.setJalrinoPath(File.createTempFile("jalrino", ".json").getPath());
        return idea;
    }

    /**
     * Keeps the list order, so the assertions also check ordering.
     */
    private static List<String> titles(List<Idea> list) {
        List<String> titles = new ArrayList<>();
        for (Idea idea : list) {
            titles.add(idea.getTitle());
        }
        return titles;
    }

    @Test
    public void savingAgainReplacesTheStoredIdea() throws Exception {
        Idea idea = newIdea("First", "");
        ideas.insertIdea(idea);
        idea.setTitle("Second");
        // Saving the same idea again replaces the stored record instead of adding a second one, so
        // only one title remains.
        ideas.saveIdea(idea, true);

        assertEquals(Arrays.asList("Second"), titles(ideas.listIdeas()));
    }

    @Test
    public void deletingAnIdeaRemovesItsFiles() throws Exception {
        File audio = File.createTempFile("audio", ".pcm");
        Idea idea = newIdea("Song", "");
        File jalrino = new File(idea.getJalrinoPath());
        idea.setAudioPath(audio.getPath());
        ideas.insertIdea(idea);
        // The audio file gets its two bytes after insertion, so the delete has to remove a file
        // that has content.
        Files.write(audio.toPath(), new byte[]{1, 2});

        assertTrue(ideas.deleteIdea(idea));

        assertFalse(audio.exists());
        assertFalse(jalrino.exists());
        assertTrue(ideas.listIdeas().isEmpty());
        // A second delete finds nothing and returns false.
        assertFalse(ideas.deleteIdea(idea));
    }

    @Test
    public void ideasByLabelFollowTheLabelsName() throws Exception {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        Label rock = app.labelDataModel.getLabelByName("Rock");
        Idea tagged = newIdea("Tagged", "");
        tagged.getLabels().add(rock);
        ideas.insertIdea(tagged);
        ideas.insertIdea(newIdea("Plain", ""));
        // blockingFirst takes the first emitted result set. Realm results are live, which is why
        // renaming the label empties it without a new query.
        RealmResults<Idea> byLabel = ideas.getIdeasByLabel("Rock").blockingFirst();

        assertEquals(Arrays.asList("Tagged"), titles(byLabel));
        // After the rename, the old name matches nothing and the new name finds the same idea.
        app.labelDataModel.renameLabel(rock, "Metal");
        assertTrue(byLabel.isEmpty());
        assertEquals(Arrays.asList("Tagged"), titles(ideas.getIdeasByLabel("Metal").blockingFirst()));
    }
}
