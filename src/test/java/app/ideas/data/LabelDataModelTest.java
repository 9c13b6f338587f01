/*
 * Exercises the label repository against the application's store: inserting, removing and
 * bulk-deleting labels, and the results it publishes. setUp subscribes before any test step, so
 * the LabelResult of every operation lands in results in order. Tests can then read the first
 * result or the latest one.
 */
package app.ideas.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.model.Label;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LabelDataModelTest {
    private SongNoteApplication app;
    private LabelRepository labels;
    /**
     * Filled by the subscription in setUp; index 0 holds the test's first operation.
     */
    private final List<LabelResult<String>> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = (SongNoteApplication) RuntimeEnvironment.getApplication();
        labels = app.labelDataModel;
        labels.observeResults().subscribe(results::add);
    }

    @Test
    public void insertStoresATrimmedLabel() {
        // Only the name is given; the surrounding spaces are expected to be trimmed away before
        // storing.
        assertTrue(labels.insertLabel("  Rock  ", null, null, null));

        assertEquals("Rock", labels.getLabelByName("Rock").getName());
        LabelResult<String> result = results.get(0);
        assertEquals(LabelOperation.CREATE, result.state);
        assertEquals("Rock", result.value);
        assertNull(result.error);
    }

    @Test
    public void removingALabelUnlinksItFromItsIdeas() throws Exception {
        labels.insertLabel("Rock", null, null, null);
        labels.insertLabel("Jazz", null, null, null);
        Idea idea = RealmIdeaRepositoryTest.newIdea("Song", "");
        // Both labels are linked before the idea is inserted, so removing Rock has an idea to
        // unlink it from.
        idea.setLabels(labels.getLabelsByNames(java.util.Arrays.asList("Rock", "Jazz")));
        app.ideaDataModel.insertIdea(idea);

        assertTrue(labels.removeLabel(labels.getLabelByName("Rock")));

        List<String> names = new ArrayList<>();
        for (Label label : app.ideaDataModel.findIdeaById(idea.getId()).getLabels()) {
            names.add(label.getName());
        }
        assertEquals(Collections.singletonList("Jazz"), names);
        // A label that was never stored cannot be removed, and the latest published result carries
        // NOT_FOUND.
        assertFalse(labels.removeLabel(new Label("Unknown")));
        assertEquals(LabelError.NOT_FOUND, results.get(results.size() - 1).error);
    }

    @Test
    public void deleteAllLabelsAndAddLabelKeepTheGivenId() {
        labels.insertLabel("Rock", null, null, null);
        Label backup = new Label("Folk");
        backup.setId("label-1");

        // addLabel keeps the id that was set beforehand, so findLabel can look the label up by
        // label-1 until everything is deleted.
        assertTrue(labels.addLabel(backup));
        assertTrue(labels.deleteAllLabels());

        assertNull(labels.findLabel("label-1"));
        assertNull(labels.getLabelByName("Rock"));
    }
}
