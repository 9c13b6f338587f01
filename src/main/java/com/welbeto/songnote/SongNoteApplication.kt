package com.welbeto.songnote

import android.app.Application
import android.os.RemoteException
import app.billing.BillingManager
import app.backup.drive.BackupDataModel
import app.idea.transfer.IdeaShareModel
import app.talmevel.info.InfoEditViewModel
import app.talmevel.info.labels.LabelCache
import app.ideas.data.IdeaDataModel
import app.ideas.data.LabelDataModel
import app.ideas.data.LabelRepository
import app.ideas.data.RealmIdeaRepository
import app.ideas.data.shareable.ShareableIdeaDataModel
import app.ideas.data.shareable.ShareableIdeaRealmDataModel
import app.ideas.label.IdeaLabelDataModel
import app.label.adapter.LabelFragmentViewModel
import app.noads.NoAdsBillingHolder
import app.resources.DefaultValues
import app.ui.backup.BackupViewModel
import app.ui.labelselect.IdeaDataSource
import app.ui.labelselect.LabelDataHolder
import b.e.b.c.a.p_2
import b.e.b.c.d.j_2
import b.e.b.c.e.b_2
import b.e.b.c.g.a.bk2
import b.e.b.c.g.a.el2
import b.e.b.c.g.a.gl2
import b.e.b.c.g.a.hl2
import b.e.b.c.g.a.k0
import b.e.b.c.g.a.ma
import b.e.b.c.g.a.ri2
import b.e.b.c.g.a.sa
import com.welbeto.songnote.model.Migration
import com.welbeto.songnote.model.Jalrino
import java.util.ArrayList
import java.util.Objects
import l.c.a0
import l.c.e0

class SongNoteApplication : Application() {
   /**
    * Created at construction time, before onCreate runs.
    */
   val billingManager = BillingManager(this)
   lateinit var realmConfiguration: e0
   /**
    * Every lateinit field below is assigned in onCreate; reading one earlier throws
    * UninitializedPropertyAccessException.
    */
   lateinit var realm: a0

   // Labels
   lateinit var labelDataModel: LabelDataModel
   lateinit var labelReader: LabelDataHolder
   lateinit var labelCache: LabelCache
   lateinit var labelSyncModel: LabelFragmentViewModel
   lateinit var labelEditor: InfoEditViewModel
   lateinit var billingClient: NoAdsBillingHolder

   // Ideas
   lateinit var ideaDataModel: IdeaDataModel
   lateinit var shareableIdeaDataModel: ShareableIdeaDataModel
   lateinit var ideaLabelDataModel: IdeaLabelDataModel
   lateinit var ideaDataSource: IdeaDataSource
   lateinit var ideaShareModel: IdeaShareModel

   // Backup
   lateinit var backupDataModel: BackupDataModel
   lateinit var backupManager: BackupViewModel

   override fun onCreate() {
      super.onCreate()

      synchronized(a0::class.java) {
         a0.I(this, "")
      }
      val builder = e0.a(l.c.a.l_3)
      builder.c_3 = 1L
      builder.d = Migration()
      builder.j = true
      builder.k = true
      val config = builder.a()
      // Must be set before the repositories below, which all take this configuration.
      realmConfiguration = config
      realm = a0.H(config)
      // Load the temporary directory
      DefaultValues.defaultText = cacheDir.absolutePath
      Jalrino.DEFAULT_TUNING = getString(R.string.jalrino_standard_tuning)

      // Label model to deal with all label related objects
      labelDataModel = LabelRepository(realmConfiguration)
      labelSyncModel = LabelFragmentViewModel(labelDataModel)
      labelReader = LabelDataHolder(labelDataModel)
      labelCache = LabelCache(labelDataModel)
      labelEditor = InfoEditViewModel(labelDataModel)
      billingClient = NoAdsBillingHolder(billingManager)

      // Idea model to deal with all idea related objects
      ideaDataModel = RealmIdeaRepository(realmConfiguration)
      shareableIdeaDataModel = ShareableIdeaRealmDataModel(ideaDataModel, labelDataModel)
      backupDataModel = BackupDataModel(ideaDataModel, labelDataModel, shareableIdeaDataModel)
      ideaLabelDataModel = IdeaLabelDataModel(ideaDataModel, labelDataModel)
      ideaDataSource = IdeaDataSource(ideaDataModel)
      ideaShareModel = IdeaShareModel(ideaDataModel, shareableIdeaDataModel)

      backupManager = BackupViewModel(backupDataModel)

      // Ads initialization

      val testDeviceIds = ArrayList<String>()
      testDeviceIds.clear()
      testDeviceIds.addAll(emptyList())
      val configuration = p_2(-1, -1, null, testDeviceIds, null)

      // Store the request configuration in the settings manager
      val settingManager = el2.c()
      j_2.e(true, "Null passed to setRequestConfiguration.")
      synchronized(settingManager.b_4) {
         val previous = settingManager.g
         settingManager.g = configuration
         // If c is already set, a null previous configuration throws NullPointerException here.
         if (settingManager.c != null) {
            Objects.requireNonNull(previous)
         }
      }

      // Initialize the ads SDK once
      val initManager = el2.c()
      synchronized(initManager.b_4) {
         // d is set before the try, so even after a RemoteException the block counts as done and
         // is not rerun here.
         if (!initManager.d && !initManager.e) {
            initManager.d = true
            try {
               // Created once and reused on later entries.
               if (ma.b == null) {
                  ma.b = ma()
               }
               ma.b.a(this, null)
               initManager.b(this)
               initManager.c.S4(sa())
               initManager.c.J0()
               val client: bk2 = initManager.c
               val listener = gl2(initManager, this)
               client.B6(null, b_2(listener))
               // Throws NullPointerException when no configuration is stored in g.
               Objects.requireNonNull(initManager.g)
               Objects.requireNonNull(initManager.g)
               k0.a(this)
               // The hl2 fallback is installed only when the k0.R2 check fails and a() does not
               // end in "0".
               if (!ri2.j.f.a(k0.R2) && !initManager.a().endsWith("0")) {
                  j_2.L3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.")
                  initManager.h = hl2(initManager)
               }
            } catch (ex: RemoteException) {
               j_2.z3("MobileAdsSettingManager initialization failed", ex)
            }
         }
      }
   }
}
