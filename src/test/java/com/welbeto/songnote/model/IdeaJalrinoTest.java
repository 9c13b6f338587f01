/*
 * Exercises how an Idea reads and writes its Jalrino through files. load writes a JSON string to a
 * new temporary file and hands it to loadJalrino on a fresh Idea, so tests never share input. The
 * tests cover a version 3 file saved and reloaded, two legacy layouts keyed j and q, a copy edited
 * apart from its source, and a missing file leaving the default in place.
 */
package com.welbeto.songnote.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdeaJalrinoTest {

    private static Idea load(String json) throws Exception {
        File file = File.createTempFile("jalrino", ".json");
        Files.write(file.toPath(), json.getBytes());
        Idea idea = new Idea();
        idea.loadJalrino(file);
        return idea;
    }

    @Test
    public void aVersion3FileRoundTrips() throws Exception {
        Idea idea = load("{\"version\":3,\"title\":\"T\",\"subtitle\":\"\",\"artist\":\"\",\"comment\":\"\","
                + "\"tuning\":\"EADGBE\",\"bpm\":100,\"capo\":2,\"numberOfStrings\":6,\"notes\":{\"notes\":["
                + "{\"0\":{\"fret\":3,\"string\":0,\"column\":0,\"symbol\":\"LEGATO\"}},"
                + "{\"1\":{\"fret\":5,\"string\":1,\"column\":1,\"symbol\":\"BEND\",\"bendIntensity\":\"HALF\",\"modifier\":\"VIBRATO\"}}]}}");
        assertEquals("T", idea.getJalrino().title);
        assertEquals(100, idea.getJalrino().getBpm());
        // The bend entry has string 1 and column 1, so get(1, 1) finds it whatever order the two
        // arguments take.
        assertEquals(JalrinoNotation.BendIntensity.HALF, idea.getJalrino().notes.get(1, 1).getBendIntensity());
        assertTrue(idea.hasJalrino());

        File copy = File.createTempFile("copy", ".json");
        // Saving to a second file and loading that into a new Idea shows fret, modifier and capo
        // survive a write, not only a read.
        idea.saveJalrino(copy);
        Idea reloaded = new Idea();
        reloaded.loadJalrino(copy);
        assertEquals(3, reloaded.getJalrino().notes.get(0, 0).getFret());
        assertEquals(JalrinoNotation.Modifier.VIBRATO, reloaded.getJalrino().notes.get(1, 1).getModifier());
        assertEquals(2, reloaded.getJalrino().getCapo());
    }

    @Test
    public void legacyFilesLoadThroughTheirOldReaders() throws Exception {
        // Empty note objects under keys 0 and 2 give one column, with six strings and no title
        // filled in where the file has none.
        Idea v120 = load("{\"j\":{\"a\":[{\"0\":{}},{\"2\":{}}]}}");
        assertNull(v120.getJalrino().title);
        assertEquals(6, v120.getJalrino().getNumberOfStrings());
        assertEquals(1, v120.getJalrino().notes.getNumberOfColumns());
        assertTrue(v120.hasJalrino());

        Idea v100 = load("{\"q\":{\"a\":[{\"0\":{}}]}}");
        assertEquals(0, v100.getJalrino().getBpm());
        assertTrue(v100.hasJalrino());
        // An empty note array under q leaves hasJalrino false, so an empty legacy tab counts as
        // none.
        assertFalse(load("{\"q\":{\"a\":[]}}").hasJalrino());
    }

    @Test
    public void aCopiedTabIsEditedApartFromItsOriginal() {
        Jalrino jalrino = new Jalrino();
        jalrino.notes.setFret(0, 0, 7);
        // Setting the copy's fret to 9 leaves the source at 7, so copy duplicates the notes rather
        // than sharing them.
        Jalrino copy = jalrino.copy();
        copy.notes.setFret(0, 0, 9);

        assertEquals(7, jalrino.notes.get(0, 0).getFret());
        assertEquals(9, copy.notes.get(0, 0).getFret());
    }

    @Test
    public void aMissingFileLeavesTheJalrinoAsItWas() {
        Idea idea = new Idea();
        // loadJalrino returns normally for a missing path, and the exact class check on notes
        // rules out any subclass taking the default's place.
        idea.loadJalrino(new File("/missing/jalrino.json"));
        assertFalse(idea.hasJalrino());
        assertEquals(JalrinoNotation.class, idea.getJalrino().notes.getClass());
    }
}
