/*
 * Drives Google sign-in with the Drive app-data and metadata scopes, then lists, sends and
 * restores backups through the BackupViewModel kept on the application. Drive work runs on the io
 * scheduler, and results come back on the main thread. Backup progress is pushed into
 * viewModel.stateSubject, and restore progress into the data model's stateSubject. Observers on
 * viewModel's stateSubject and dataSubject are attached only while the activity is resumed, while
 * listing, backup and restore subscriptions last until onDestroy. A restore first needs storage
 * permission, then a choice of merge mode.
 */
package com.welbeto.songnote.ui.backupAndRestore

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.backup.drive.BackupDataModel
import app.backup.drive.BackupDataModel.RestoreState
import app.backup.drive.DownloadErrorConsumer
import app.backup.drive.DriveBackupDownloader
import app.backup.drive.DriveBackupLister
import app.backup.drive.RestoreUriConsumer
import app.ui.backup.BackupClickHandler
import app.ui.backup.BackupCompleteListener
import app.ui.backup.BackupListAdapter
import app.ui.backup.BackupStateObserver
import app.ui.backup.BackupViewModel
import app.ui.backup.BackupViewModel.BackupState
import app.ui.backup.BackupViewModel.BackupStateChange
import app.ui.backup.DialogShowListener
import app.ui.backup.RestoreStateObserver
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.material.snackbar.Snackbar
import com.google.api.services.drive.DriveScopes
import com.welbeto.songnote.R
import com.welbeto.songnote.SongNoteApplication
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Signs in to Google, sends backups of the ideas to the app's folder on Drive, lists them and
 * restores one (merged with the ideas here, or in their place), and deletes all the data.
 */
class BackupAndRestoreActivity : AppCompatActivity() {
    lateinit var viewModel: BackupViewModel
    lateinit var signInClient: GoogleSignInClient
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var accountText: TextView
    lateinit var signInButton: Button
    lateinit var signOutButton: Button
    lateinit var backupButton: Button
    lateinit var backupsList: RecyclerView
    lateinit var backupsEmptyText: TextView
    lateinit var backupInProgressDialog: AlertDialog
    lateinit var restoreInProgressDialog: AlertDialog
    lateinit var deleteIdeasCheckBox: CheckBox
    /**
     * Null until the restore chooser is first shown.
     */
    var restoreChoiceDialog: Dialog? = null
    /**
     * Listing, backup and restore subscriptions are kept here, so they keep running across pause
     * and end only in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Replaced in every onResume, because a disposed CompositeDisposable would at once dispose
     * anything added to it later.
     */
    private var resumedDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup_and_restore)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setTitle(R.string.backup_and_restore)

        viewModel = (application as SongNoteApplication).backupManager
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        accountText = findViewById(R.id.accountText)
        signInButton = findViewById(R.id.signInButton)
        signOutButton = findViewById(R.id.signOutButton)
        backupButton = findViewById(R.id.backupButton)
        backupsList = findViewById(R.id.backupsList)
        backupsList.layoutManager = LinearLayoutManager(this)
        backupsEmptyText = findViewById(R.id.backupsEmptyText)

        // The email requested here is what updateSignInState shows in accountText.
        signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope(DriveScopes.DRIVE_APPDATA), Scope(DriveScopes.DRIVE_METADATA))
            .build())
        signInButton.setOnClickListener { startActivityForResult(signInClient.signInIntent, SIGN_IN_REQUEST) }
        signOutButton.setOnClickListener { signInClient.signOut().addOnCompleteListener(this, BackupCompleteListener(this)) }
        backupButton.setOnClickListener { sendBackup() }
        findViewById<View>(R.id.deleteAllButton).setOnClickListener { showDeleteAllDialog() }

        // Created but not shown here; updateBackupState only rewrites its message. The empty
        // message at creation keeps the message view in the layout, so later setMessage calls show
        // their text.
        backupInProgressDialog = AlertDialog.Builder(this, R.style.dialogTheme)
            .setTitle(R.string.backup)
            .setMessage("")
            .setPositiveButton(R.string.dialog_ok, null)
            .create()
        restoreInProgressDialog = AlertDialog.Builder(this, R.style.dialogTheme)
            .setTitle(R.string.restore)
            .setMessage("")
            .setPositiveButton(R.string.dialog_ok, null)
            .create()

        // With no account signed in earlier, getLastSignedInAccount gives null and the screen
        // starts signed out.
        updateSignInState(GoogleSignIn.getLastSignedInAccount(this))
    }

    override fun onResume() {
        super.onResume()
        resumedDisposables = CompositeDisposable()
        // Both state observers receive changes on the main thread and only between onResume and
        // onPause.
        resumedDisposables.add(viewModel.stateSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(BackupStateObserver(this)))
        resumedDisposables.add(viewModel.dataSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(RestoreStateObserver(this)))
    }

    override fun onPause() {
        resumedDisposables.dispose()
        super.onPause()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SIGN_IN_REQUEST) {
            // On success the whole screen is refreshed for the new account; on failure only a
            // snackbar appears and the previous state stays.
            GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener { updateSignInState(it) }
                .addOnFailureListener { showMessage(R.string.sign_in_error) }
        }
    }

    /**
     * Shows the signed-in account and its backups, or the sign-in button when there is none.
     */
    fun updateSignInState(account: GoogleSignInAccount?) {
        val signedIn = account != null
        accountText.text = account?.email ?: getString(R.string.signed_out)
        signInButton.visibility = if (signedIn) View.GONE else View.VISIBLE
        signOutButton.visibility = if (signedIn) View.VISIBLE else View.GONE
        backupButton.isEnabled = signedIn
        // The old list is cleared first, so a sign-out or a new account never leaves the previous
        // account's backups on screen while loading.
        backupsList.adapter = BackupListAdapter(listOf(), this, BackupClickHandler(this))
        // Hidden until loadBackups reports a list, so "no backups" is never shown before the
        // listing has answered.
        backupsEmptyText.visibility = View.GONE
        if (signedIn) {
            // The Drive service is set up for this account before loadBackups lists through the
            // same backupDataModel.
            viewModel.backupDataModel.initDriveService(this)
            loadBackups()
        }
    }

    fun loadBackups() {
        // Every list the lister emits replaces the adapter; any error shows connection_error and
        // leaves the cleared list in place.
        disposables.add(Flowable.create(DriveBackupLister(viewModel.backupDataModel, this), BackpressureStrategy.MISSING)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ backups ->
                backupsList.adapter = BackupListAdapter(backups, this, BackupClickHandler(this))
                // For example, an empty list shows the empty text over an empty adapter, and a
                // list of 3 backups hides it.
                backupsEmptyText.visibility = if (backups.isEmpty()) View.VISIBLE else View.GONE
            }, { showMessage(R.string.connection_error) }))
    }

    private fun sendBackup() {
        val model = viewModel.backupDataModel
        // Holds the last stage reached, so the error handler reports where the work failed: a
        // failure in createBackup still reports PREPARING, and one in uploadBackup reports
        // SENDING.
        var step = BackupState.PREPARING
        viewModel.stateSubject.onNext(BackupStateChange(step))
        disposables.add(model.createBackup(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                step = BackupState.SENDING
                viewModel.stateSubject.onNext(BackupStateChange(step))
            }
            .observeOn(Schedulers.io())
            .map { model.uploadBackup(it, this) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                viewModel.stateSubject.onNext(BackupStateChange(BackupState.DONE))
                // Reached only when the upload succeeded, after DONE has been announced.
                model.deleteBackupFolder()
            }, { viewModel.stateSubject.onNext(BackupStateChange(step, it)) }))
    }

    fun updateBackupState(state: BackupState, hasError: Boolean) {
        // An error takes priority over the stage: SENDING with hasError shows backup_error, not
        // backup_sending.
        backupInProgressDialog.setMessage(getString(when {
            hasError -> R.string.backup_error
            state == BackupState.PREPARING -> R.string.backup_preparing
            state == BackupState.SENDING -> R.string.backup_sending
            else -> R.string.backup_done
        }))
        // Only a successful DONE reloads the list, so the new backup appears.
        if (state == BackupState.DONE && !hasError) {
            loadBackups()
        }
    }

    fun isNoRestoreDialogShowing(): Boolean {
        // A restore chooser that was never made counts as not showing, since null is not equal to
        // true.
        return restoreChoiceDialog?.isShowing != true && !restoreInProgressDialog.isShowing
    }

    /**
     * Restoring writes the ideas' files, so it goes on once storage may be used.
     */
    fun requestStoragePermission() {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Both read and write must already be granted to skip the request.
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            showRestoreDialog()
        } else {
            ActivityCompat.requestPermissions(this, permissions, STORAGE_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == STORAGE_REQUEST) {
            // An empty result, as when the request is interrupted, counts as refused.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                showRestoreDialog()
            } else {
                showMessage(R.string.permission_error)
            }
        }
    }

    private fun showRestoreDialog() {
        // The rows of R.array.restore_strategies are matched to RestoreStrategy by position, so
        // the array must follow the enum's order; the checked row is the current mergeMode.
        val strategies = BackupDataModel.RestoreStrategy.values()
        restoreChoiceDialog = AlertDialog.Builder(this, R.style.dialogTheme)
            .setTitle(R.string.restore)
            .setSingleChoiceItems(R.array.restore_strategies, strategies.indexOf(viewModel.mergeMode)) { _, which ->
                viewModel.mergeMode = strategies[which]
            }
            .setPositiveButton(R.string.restore) { _, _ -> restoreSelectedBackup() }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }

    private fun restoreSelectedBackup() {
        val model = viewModel.backupDataModel
        // DOWNLOADING is announced before the download subscribes, so progress shows at once.
        model.stateSubject.onNext(BackupDataModel.RestoreStateChange(RestoreState.DOWNLOADING, null))
        // viewModel.selectedBackup must be set beforehand; the !! throws when it is null.
        disposables.add(Flowable.create(DriveBackupDownloader(model, viewModel.selectedBackup!!), BackpressureStrategy.MISSING)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RestoreUriConsumer(model, viewModel.mergeMode, this), DownloadErrorConsumer(model)))
    }

    /**
     * An error tells where the restore failed: a failed restore was undone from the copy taken
     * before it, unless that recovery failed too.
     */
    fun updateRestoreState(change: BackupDataModel.RestoreStateChange) {
        // For example, RESTORING with an error shows restore_recovered, RECOVERING with an error
        // shows restore_recovery_error, PREPARING with an error reuses the download error text,
        // and DONE ignores any error.
        restoreInProgressDialog.setMessage(getString(when (change.state) {
            RestoreState.DOWNLOADING -> if (change.error == null) R.string.restore_downloading else R.string.restore_download_error
            RestoreState.PREPARING -> if (change.error == null) R.string.restore_preparing else R.string.restore_download_error
            RestoreState.RESTORING -> if (change.error == null) R.string.restore_restoring else R.string.restore_recovered
            RestoreState.RECOVERING -> if (change.error == null) R.string.restore_recovering else R.string.restore_recovery_error
            RestoreState.DONE -> R.string.restore_done
        }))
    }

    private fun showDeleteAllDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_delete_all, null)
        // Kept in a field so the checkbox can still be read after this method returns.
        deleteIdeasCheckBox = view.findViewById(R.id.deleteIdeasCheckBox)
        val dialog = AlertDialog.Builder(this, R.style.dialogTheme)
            .setTitle(R.string.delete_all_data)
            .setView(view)
            .setPositiveButton(R.string.dialog_delete, null)
            .setNegativeButton(R.string.dialog_cancel, null)
            .create()
        // Set before show(), so it runs when the dialog first appears and its buttons exist; the
        // Delete button has no click listener of its own here.
        dialog.setOnShowListener(DialogShowListener(this))
        dialog.show()
    }

    private fun showMessage(message: Int) {
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * These request codes tell the sign-in result and the storage permission result apart in
         * their callbacks.
         */
        const val SIGN_IN_REQUEST = 1
        const val STORAGE_REQUEST = 2
    }
}
