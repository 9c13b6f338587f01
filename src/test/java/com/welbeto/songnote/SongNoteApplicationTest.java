/*
 * Checks that starting the application sets its realm field and wires each screen's view model to
 * the one shared label model, idea model, billing manager or backup model. assertSame compares
 * identity, so any view model holding its own instance fails the test. The test also checks the
 * cache path published through DefaultValues, the default tuning string and that a fresh store
 * holds no ideas.
 */
package com.welbeto.songnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.resources.DefaultValues;

import com.welbeto.songnote.model.Jalrino;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongNoteApplicationTest {

    @Test
    public void appStartBuildsTheStoreAndTheModelsOfEveryScreen() {
        SongNoteApplication app = (SongNoteApplication) RuntimeEnvironment.getApplication();

        assertNotNull(app.realm);
        assertSame(app.labelDataModel, app.mainActivityViewModel.labelDataModel);
        assertSame(app.labelDataModel, app.labelFragmentViewModel.labelDataModel);
        assertSame(app.labelDataModel, app.labelSelectActivityViewModel.labelDataModel);
        assertSame(app.labelDataModel, app.infoEditFragmentViewModel.getLabelDataModel());
        assertSame(app.ideaDataModel, app.ideasFragmentViewModel.ideaDataModel);
        assertSame(app.ideaDataModel, app.talmeVelActivityViewModel.ideaDataModel);
        assertSame(app.ideaDataModel, app.ideaShareModel.ideaRepository);
        assertSame(app.billingManager, app.noAdsVersionActivityViewModel.getBillingManager());
        assertSame(app.backupDataModel, app.backupManager.getBackupDataModel());
        assertEquals(app.getCacheDir().getAbsolutePath(), DefaultValues.cacheDirectoryPath);
        assertEquals("EADGBE", Jalrino.DEFAULT_TUNING);
        assertTrue(app.ideaDataModel.listIdeas().isEmpty());
    }
}
