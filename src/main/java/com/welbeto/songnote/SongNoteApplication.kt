/*
 * Sets up the Realm database and one shared instance of each data model and holder when the
 * process starts, so screens can reach them through the Application. The order is fixed: Realm is
 * initialised and configured, then the label and idea repositories are built from that
 * configuration. The format, backup, state and importer objects are then built on those
 * repositories. The lateinit fields stay unset until onCreate runs, and ads are set up last.
 */
package com.welbeto.songnote

import android.app.Application
import app.billing.BillingManager
import app.backup.drive.BackupDataModel
import app.idea.importer.IdeaImporter
import app.idea.transfer.IdeaFileFormat
import app.idea.transfer.ShareableIdeaFormat
import app.talmevel.info.InfoEditViewModel
import app.ideas.data.IdeaRepository
import app.ideas.data.LabelDataModel
import app.ideas.data.RealmIdeaRepository
import app.ideas.label.IdeaDataHolder
import app.ideas.label.LabelDataHolder
import app.noads.NoAdsBillingHolder
import app.resources.DefaultValues
import app.talmevel.state.TalmeVelState
import app.ui.backup.BackupViewModel
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.welbeto.songnote.model.Migration
import com.welbeto.songnote.model.Jalrino
import io.realm.Realm
import io.realm.RealmConfiguration

class SongNoteApplication : Application() {
   @JvmField val billingManager = BillingManager(this)
   lateinit var realmConfiguration: RealmConfiguration
   lateinit var realm: Realm

   // Labels
   lateinit var labelDataModel: LabelDataModel
   lateinit var labelSelectActivityViewModel: LabelDataHolder
   lateinit var mainActivityViewModel: LabelDataHolder
   lateinit var labelFragmentViewModel: LabelDataHolder
   lateinit var infoEditFragmentViewModel: InfoEditViewModel
   lateinit var noAdsVersionActivityViewModel: NoAdsBillingHolder

   // Ideas
   lateinit var ideaDataModel: IdeaRepository
   lateinit var shareableIdeaDataModel: IdeaFileFormat
   lateinit var talmeVelActivityViewModel: TalmeVelState
   lateinit var ideasFragmentViewModel: IdeaDataHolder
   lateinit var ideaShareModel: IdeaImporter

   // Backup
   lateinit var backupDataModel: BackupDataModel
   lateinit var backupManager: BackupViewModel

   override fun onCreate() {
      super.onCreate()

      // Locks on the Realm class so this init cannot overlap another block holding the same lock.
      synchronized(Realm::class.java) {
         Realm.init(this)
      }
      // Schema version 1 with Migration upgrades older files when opened; UI-thread reads and
      // writes are allowed so main-thread use does not throw.
      val config = RealmConfiguration.Builder()
         .schemaVersion(1L)
         .migration(Migration())
         .allowWritesOnUiThread(true)
         .allowQueriesOnUiThread(true)
         .build()
      realmConfiguration = config
      // Kept open for the app's lifetime; the models below get the configuration, not this
      // instance.
      realm = Realm.getInstance(config)
      // Load the temporary directory
      DefaultValues.cacheDirectoryPath = cacheDir.absolutePath
      // Read from a string resource, so the static default can follow the device locale.
      Jalrino.DEFAULT_TUNING = getString(R.string.jalrino_standard_tuning)

      // Label model to deal with all label related objects
      labelDataModel = LabelDataModel(realmConfiguration)
      // Three separate LabelDataHolder instances share one LabelDataModel.
      labelFragmentViewModel = LabelDataHolder(labelDataModel)
      labelSelectActivityViewModel = LabelDataHolder(labelDataModel)
      mainActivityViewModel = LabelDataHolder(labelDataModel)
      infoEditFragmentViewModel = InfoEditViewModel(labelDataModel)
      noAdsVersionActivityViewModel = NoAdsBillingHolder(billingManager)

      // Idea model to deal with all idea related objects
      ideaDataModel = RealmIdeaRepository(realmConfiguration)
      shareableIdeaDataModel = ShareableIdeaFormat(ideaDataModel, labelDataModel)
      // Needs both repositories and the format object, so it must follow them.
      backupDataModel = BackupDataModel(ideaDataModel, labelDataModel, shareableIdeaDataModel)
      talmeVelActivityViewModel = TalmeVelState(ideaDataModel, labelDataModel)
      ideasFragmentViewModel = IdeaDataHolder(ideaDataModel)
      ideaShareModel = IdeaImporter(ideaDataModel, shareableIdeaDataModel)

      backupManager = BackupViewModel(backupDataModel)

      // Ads initialization
      MobileAds.setRequestConfiguration(RequestConfiguration.Builder().setTestDeviceIds(emptyList()).build())
      // Runs after the request configuration is set, so that configuration applies from the start.
      MobileAds.initialize(this)
   }
}
