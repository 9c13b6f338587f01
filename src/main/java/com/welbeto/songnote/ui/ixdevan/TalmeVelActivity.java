package com.welbeto.songnote.ui.ixdevan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.audio.engine.AudioPlayer;
import app.audio.engine.AudioRecorder;
import app.main.core.files.FileUtils;
import app.talmevel.state.ActivityHolder;
import app.talmevel.state.BackPressListener;
import app.talmevel.state.ConfirmExitListener;
import app.talmevel.state.CoordinatorProvider;
import app.talmevel.state.DiscardAudioListener;
import app.talmevel.state.DiscardJalrinoListener;
import app.talmevel.state.DismissDialogListener;
import app.talmevel.state.EmptyCallback;
import app.talmevel.state.FinishAndStartListener;
import app.talmevel.state.FinishOnDismissListener;
import app.talmevel.state.TalmeVelState;
import app.talmevel.state.PageChangeListener;
import app.talmevel.state.TabFragmentAdapter;
import app.ixdevan.audio.AudioEditFragment;
import app.talmevel.info.InfoEditFragment;
import app.jalrino.editor.JalrinoEditorFragment;
import app.bravevel.support.SaveStateTracker;
import app.bravevel.support.KeyboardHelper;

import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.components.jalrino.JalrinoView;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.model.Instrument;
import com.welbeto.songnote.model.Label;
import com.welbeto.songnote.model.JalrinoFactory;
import com.welbeto.songnote.model.JalrinoNotation;
import com.welbeto.songnote.utils.CustomViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import io.realm.RealmList;

public class TalmeVelActivity extends AppCompatActivity {

    public static final int DEFAULT_POSITION = 0;

    public Toolbar toolbar;
    public CustomViewPager viewPager;
    public TabLayout tabLayout;
    public AlertDialog deleteAudioDialog;
    public AlertDialog deleteJalrinoDialog;

    public InfoEditFragment infoFragment;
    public AudioEditFragment audioFragment;
    public JalrinoEditorFragment jalrinoFragment;
    // The fragment that is shown to the user currently
    public CoordinatorProvider activeFragment;

    // Indices of the audio and jalrino tabs
    public int audioTabIndex = 1;
    public int jalrinoTabIndex = 2;

    public TalmeVelState viewModel;
    public Idea currentIdea;

    public int resultCode = Activity.RESULT_OK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_idea);

        viewModel = ((SongNoteApplication) getApplication()).getTalmeVelActivityViewModel();

        // Setup the toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new BackPressListener(this));

        // Show an empty title
        getSupportActionBar().setTitle("");

        // Inflates the audio discarding dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogTheme);
        builder.setMessage(R.string.dialog_discard_audio_message);
        builder.setPositiveButton(R.string.dialog_discard, new DiscardAudioListener(this));
        builder.setNegativeButton(R.string.dialog_cancel, DismissDialogListener.INSTANCE);
        deleteAudioDialog = builder.create();

        // Inflates the jalrino discard dialog
        final AlertDialog.Builder tabAlertDialogBuilder = new AlertDialog.Builder(this, R.style.dialogTheme);
        tabAlertDialogBuilder.setMessage(R.string.dialog_discard_jalrino_message);
        tabAlertDialogBuilder.setPositiveButton(R.string.dialog_discard, new DiscardJalrinoListener(this));
        tabAlertDialogBuilder.setNegativeButton(R.string.dialog_cancel, DismissDialogListener.INSTANCE);
        deleteJalrinoDialog = tabAlertDialogBuilder.create();

        // Only a fresh start builds new fragments; after a restore the fragment manager already
        // holds the old ones, so they are looked up instead and duplicates are never added.
        if(savedInstanceState == null) {
            audioFragment = new AudioEditFragment();
            jalrinoFragment = new JalrinoEditorFragment();
            infoFragment = new InfoEditFragment();
        } else {
            // The result survives recreation so that a save made before a rotation is still
            // reported to the caller.
            resultCode = savedInstanceState.getInt("RESULT_CODE", Activity.RESULT_OK);
            setResult(resultCode);

            // Fragments are matched by type. If one is missing from the restored list its field
            // stays null, and the adapter and the later setup steps would then fail on it.
            for(Object fragment : getSupportFragmentManager().getFragments()) {
                if(fragment instanceof AudioEditFragment) {
                    audioFragment = (AudioEditFragment) fragment;
                } else if(fragment instanceof JalrinoEditorFragment) {
                    jalrinoFragment = (JalrinoEditorFragment) fragment;
                } else if(fragment instanceof InfoEditFragment) {
                    infoFragment = (InfoEditFragment) fragment;
                }
            }

            boolean deleteAudioIsShowing = savedInstanceState.getBoolean("DELETE_AUDIO_IS_SHOWING", false);
            boolean deleteJalrinoIsShowing = savedInstanceState.getBoolean("DELETE_JALRINO_IS_SHOWING", false);
            // At most one discard dialog is shown again, and the audio dialog wins if both flags
            // were saved.
            if(deleteAudioIsShowing) {
                deleteAudioDialog.show();
            } else if(deleteJalrinoIsShowing) {
                deleteJalrinoDialog.show();
            }
        }

        // Set the viewpager adapter with a fragment for each tab
        viewPager = findViewById(R.id.viewpager);
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(infoFragment, getResources().getString(R.string.tab_info));
        adapter.addFragment(audioFragment, getResources().getString(R.string.tab_audio));
        adapter.addFragment(jalrinoFragment, getResources().getString(R.string.tab_jalrino));
        viewPager.setAdapter(adapter);
        // The audio tab is the home tab. The back button returns here before it leaves, so this
        // index must match the adapter order above: info 0, audio 1, jalrino 2.
        viewPager.setCurrentItem(audioTabIndex); //Start with the audio tab
        // A limit of 3 keeps all three fragments alive. Save and tab switching reach into their
        // views directly, and those views must not be torn down when the tab is off screen.
        viewPager.setOffscreenPageLimit(3);
        // Starts with the audio fragment on the screen
        activeFragment = audioFragment;

        PageChangeListener pageChangeListener = new PageChangeListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);


        // Setup the editor tabs
        tabLayout = findViewById(R.id.tabs);
        // Link our viewpager with the tabbed layout
        tabLayout.setupWithViewPager(viewPager);

        // Update the active fragment and its buttons when a tab is selected
        TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Close the keyboard
                KeyboardHelper.hideKeyboard(getApplicationContext(), activeFragment.getCoordinatorLayout());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                setActiveTab(TalmeVelActivity.this, tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        Intent intent = getIntent();
        // Clear the cached idea unless the intent asks to keep it
        if(intent.getBooleanExtra("CLEAR_CACHED_IDEA_EXTRA", true)) {
            // Clear all idea related data
            viewModel.idea = null;
            viewModel.saveStateHolder.setDirty(false);

            // Clear temp files from any old record
            Log.d("AUDIO_RECORDER", "Clear temp dir");
            File dir = FileUtils.getTempDir();
            if(dir.exists()) {
                AudioRecorder.deleteContents(dir);
            }
        }
        // It is set to false right after the first use. A recreated activity that sees the same
        // intent then keeps the cached idea and the temp audio instead of wiping unsaved work.
        intent.putExtra("CLEAR_CACHED_IDEA_EXTRA", false);

        // Setup state listener for the data that needs to be saved
        SaveStateTracker saveStateHolder = viewModel.saveStateHolder;

        final InfoEditFragment finalInfoFragment = infoFragment;
        // All three fragments share one tracker, so an edit in any tab marks the whole idea dirty.
        finalInfoFragment.mustSaveStateHolder = saveStateHolder;
        audioFragment.discardCallback = saveStateHolder;
        jalrinoFragment.jalrinoChangeCallback = saveStateHolder;
        saveStateHolder.setListener(EmptyCallback.INSTANCE);

        // A new idea needs no storage read, so the permission is only asked for when an existing
        // id is opened. Request code 2 is handled in onRequestPermissionsResult.
        if(intent.getStringExtra("IDEA_ID_EXTRA") == null) {
            loadIdea();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                // Request new permission
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
            } else {
                loadIdea();
            }
        }
    }

    // ############ Lifecycle callbacks ###############
    // Save data needed when restarting the activity
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("RESULT_CODE", resultCode);

        // Save the state of the delete audio dialog
        outState.putBoolean("DELETE_AUDIO_IS_SHOWING", deleteAudioDialog.isShowing());
        // Save the state of the delete jalrino dialog
        outState.putBoolean("DELETE_JALRINO_IS_SHOWING", deleteJalrinoDialog.isShowing());

        // Dismiss the dialogs; they are shown again when the activity is restored
        deleteAudioDialog.dismiss();
        deleteJalrinoDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A second open request never replaces the current idea straight away. The new intent is
     * handed to the discard listener and acted on only if the user confirms.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Ask the user to discard the current idea before opening another one
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogTheme);
        builder.setTitle(R.string.dialog_discard_idea_before_opening_another_title);
        builder.setMessage(R.string.dialog_discard_idea_before_opening_another_message);
        builder.setPositiveButton(R.string.dialog_discard, new FinishAndStartListener(this, intent));
        builder.setNegativeButton(R.string.dialog_cancel, DismissDialogListener.INSTANCE);
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back first returns to the audio tab from any other tab. Only from the audio tab does it
        // ask about unsaved changes or leave.
        if (viewPager.getCurrentItem() != audioTabIndex) {
            viewPager.setCurrentItem(audioTabIndex);
        } else {
            if (viewModel.saveStateHolder.getDirty()) {
                // Close the keyboard
                KeyboardHelper.hideKeyboard(getApplicationContext(), activeFragment.getCoordinatorLayout());
                // Show alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogTheme);
                builder.setTitle(R.string.dialog_discard_idea_changes_title);
                builder.setMessage(R.string.dialog_discard_idea_changes_message);
                builder.setPositiveButton(R.string.dialog_discard, new ConfirmExitListener(this));
                builder.setNegativeButton(R.string.dialog_cancel, DismissDialogListener.INSTANCE);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 is the write permission asked for by the save menu item. An empty results
            // array means the request was cancelled and is treated as a denial.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveIdea();
                } else {
                    Snackbar msg = Snackbar
                            .make(activeFragment.getCoordinatorLayout(),
                                    getResources().getString(R.string.permission_error),
                                    Snackbar.LENGTH_SHORT);
                    msg.show();
                }
                break;
            }

            // Code 2 is the read permission asked for when an existing idea is opened. On denial
            // the activity finishes with RESULT_CANCELED and the IDEA_PERMISSION_ERROR extra, and
            // the caller is left to explain why.
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadIdea();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("IDEA_PERMISSION_ERROR", true);
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }
                break;
            }
        }
    }


    public final void loadIdea() {
        Intent intent = getIntent();
        String ideaId = intent.getStringExtra("IDEA_ID_EXTRA");
        Context applicationContext = getApplicationContext();

        // Reuse the cached idea when it is the requested one, otherwise look it up
        Idea idea = null;
        // The cached idea is only reused when its id matches. Otherwise the idea is loaded from
        // the repository, and a failed lookup falls through to a new idea.
        if (ideaId != null) {
            Idea cachedIdea = viewModel.idea;
            String cachedId = cachedIdea != null ? cachedIdea.getId() : null;
            idea = Objects.equals(cachedId, ideaId) ? viewModel.idea : viewModel.ideaDataModel.findIdeaById(ideaId);
        }
        // No idea found, so a new one is created
        if (idea == null) {
            // A new idea defaults to guitar and gets a default jalrino and its own jalrino
            // file path.
            idea = new Idea();
            idea.setInstrument(Instrument.GUITAR);
            File jalrinoFile = FileUtils.getJalrinoFile(applicationContext, idea);
            idea.setJalrinoPath(jalrinoFile.getPath());
            idea.setJalrino(JalrinoFactory.getJalrino(applicationContext));
        }
        viewModel.idea = idea;
        currentIdea = idea;
        // The resolved id is written back into the intent. After a new idea is created, a
        // recreation then finds the same idea in the cache instead of making another one.
        intent.putExtra("IDEA_ID_EXTRA", currentIdea.getId());

        String labelName = intent.getStringExtra("ADD_LABEL_BY_NAME_EXTRA");
        if(labelName != null) {
            // Add the label to the idea unless it already has it
            Label label = viewModel.labelDataModel.getLabelByName(labelName);
            if (label != null) {
                boolean hasLabel = false;
                Idea labeledIdea = viewModel.idea;
                if (labeledIdea != null) {
                    RealmList<Label> labels = labeledIdea.getLabels();
                    if (labels != null) {
                        for (Label ideaLabel : labels) {
                            // Labels are compared by id, so the same label is never added twice.
                            if (Objects.equals(ideaLabel.getId(), label.getId())) {
                                hasLabel = true;
                                break;
                            }
                        }
                    }
                }
                if (!hasLabel) {
                    Idea ideaToLabel = viewModel.idea;
                    if (ideaToLabel != null) {
                        RealmList<Label> labels = ideaToLabel.getLabels();
                        if (labels != null) {
                            labels.add(label);
                        }
                    }
                }
            }
            // The label extra is removed once it has been handled, so a recreation does not apply
            // it again.
            intent.removeExtra("ADD_LABEL_BY_NAME_EXTRA");
        }

        // The favorite extra, when present, overrides the stored flag. When absent, the idea's own
        // value is kept.
        boolean isFavorite = intent.getBooleanExtra("SET_FAVORITE_EXTRA", currentIdea.getFavorite());
        currentIdea.setFavorite(isFavorite);

        // Bind and fill the fields with idea data
        infoFragment.bindIdea(currentIdea);
        JalrinoEditorFragment jalrinoFragment = this.jalrinoFragment;
        jalrinoFragment.idea = currentIdea;
        if (currentIdea != null) {
            JalrinoView jalrinoView = jalrinoFragment.jalrinoView;
            // The jalrino view may not exist yet if the fragment has not built its view. In that
            // case the fragment has only the idea to work from.
            if (jalrinoView != null) {
                jalrinoView.setJalrino(currentIdea.getJalrino());
                jalrinoFragment.refreshViews();
            }
        }
        try {
            audioFragment.loadAudioFile(currentIdea);
        } catch(Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

            showLoadIdeaError();
        }
        audioFragment.activityHolder = new ActivityHolder(this);
    }

    // ############## OptionsMenu callbacks #################
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_idea_edit_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete_audio) {
            // Close keyboard
            KeyboardHelper.hideKeyboard(getApplicationContext(), activeFragment.getCoordinatorLayout());
            deleteAudioDialog.show();
            return true;
        } else if (id == R.id.action_delete_jalrino) {
            KeyboardHelper.hideKeyboard(getApplicationContext(), activeFragment.getCoordinatorLayout());
            deleteJalrinoDialog.show();
            return true;
        } else if (id == R.id.action_save) {
            // Saving writes to external storage, so it waits for the write permission. Request
            // code 1 resumes the save once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                // Request new permission
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                saveIdea();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The position is compared with the tab indices. It shows the buttons of the tab being
     * entered, resets or hides the others, and updates activeFragment, which keyboard hiding and
     * snackbars depend on.
     */
    public static void setActiveTab(TalmeVelActivity activity, int pos) {
        if (pos == 0) {
            FloatingActionButton instrumentButton = activity.infoFragment.instrumentButton;
            if(instrumentButton != null) {
                instrumentButton.show();
            }

            // Reset the audio listeners, just in case
            activity.audioFragment.resetButtons();

            activity.activeFragment = activity.infoFragment;
        } else if (pos == activity.audioTabIndex) {
            AudioEditFragment audioFragment = activity.audioFragment;
            // The discard button is shown only when there is recorded audio to discard.
            if(audioFragment.discardButton != null && audioFragment.braveVel.hasAudio()) {
                audioFragment.discardButton.show();
            }
            FloatingActionButton recordButton = audioFragment.recordButton;
            if(recordButton != null) {
                recordButton.show();
            }

            // Hide the instrument button if it's currently shown
            activity.infoFragment.hideInstrumentButton();

            activity.activeFragment = activity.audioFragment;
        } else if (pos == activity.jalrinoTabIndex) {
            // Reset the audio listeners, just in case
            activity.audioFragment.resetButtons();

            // Hide the instrument button if it's currently shown
            activity.infoFragment.hideInstrumentButton();

            activity.activeFragment = activity.jalrinoFragment;
        }
    }


    // ###################### UI EVENTS #######################
    public final void showLoadIdeaError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogTheme);
        builder.setTitle(R.string.dialog_load_idea_error_title);
        builder.setMessage(R.string.dialog_load_idea_error_message);
        builder.setPositiveButton(R.string.dialog_ok, DismissDialogListener.INSTANCE);
        // The dialog cannot be cancelled, so the only way out is through dismissal, and that
        // finishes the activity.
        builder.setCancelable(false);
        builder.setOnDismissListener(new FinishOnDismissListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Saves the audio file
     * Saves the jalrino and the idea
     * Shows a snackbar indicating the operation result
     */
    public final void saveIdea() {

        // Saves the title and description fields from info fragment to the idea
        Idea infoIdea = infoFragment.idea;
        if (infoIdea != null) {
            EditText titleInput = infoFragment.titleEditText;
            if (titleInput != null) {
                infoIdea.setTitle(String.valueOf(titleInput.getText()));
            }
            EditText descriptionInput = infoFragment.descriptionEditText;
            if (descriptionInput != null) {
                Idea describedIdea = infoFragment.idea;
                if (describedIdea != null) {
                    describedIdea.setDescription(String.valueOf(descriptionInput.getText()));
                }
            }
        }

        // Remove empty content from jalrino
        JalrinoEditorFragment jalrinoFragment = this.jalrinoFragment;
        // Editing is stopped and empty columns are trimmed before the idea is persisted, so blanks
        // are not saved and the cursor update below sees the final column count.
        JalrinoNotation notes = jalrinoFragment.jalrinoView.getJalrino().notes;
        jalrinoFragment.fretboard.setInserting(false);
        notes.removeEmptyElementsAndAdjustColumns();

        //Save what we currently have for the audio
        AudioEditFragment audioFragment = this.audioFragment;
        // The recording is stopped first so the temp file is complete before its duration is read
        // and it is copied.
        audioFragment.stopRecording(false, true);
        audioFragment.saveAudioView();
        Log.d("AUDIO EDIT FRAGMENT", "Saving audio");

        //Copy the audio file from the temp dir to an idea dir
        Log.d("AUDIO EDIT FRAGMENT", "Creating audio folder");
        File newAudioFolder = FileUtils.getAudioFolder(audioFragment.getContext());

        // Set the idea's duration on the model
        File tempAudioFile = audioFragment.braveVel.recorder.recordingFile;
        AudioPlayer recorder = new AudioPlayer(tempAudioFile, null);
        audioFragment.idea.setDuration(recorder.getDurationMs());
        // The player is only read for the duration, so its stream is closed here.
        recorder.closeStream();
        // The audio file is named after the idea id. Saving again overwrites the same file instead
        // of making new ones.
        String newAudioFileName = audioFragment.idea.getId();

        // Creates the folder if it doesn't exist
        if (!newAudioFolder.exists()) {
            newAudioFolder.mkdirs();
            Log.d("AUDIO_RECORDER", "Created audio folder");
        }

        // Moves the new file to the recorded audio folder
        Log.d("AUDIO_RECORDER", "Copying temp audio to the correct folder");
        File newAudioFile = new File(newAudioFolder, newAudioFileName);
        // Any existing file at the target is deleted and recreated empty, so the copy starts from
        // a blank file. A recording that fails to copy ends the save with an error, and the idea
        // keeps the working copy.
        if (newAudioFile.exists()) {
            Log.d("AUDIO_RECORDER", "Audio file exists, deleting it");
            newAudioFile.delete();
        }
        try {
            Log.d("AUDIO_RECORDER", "Creating new audio file");
            //noinspection ResultOfMethodCallIgnored
            newAudioFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            Log.d("AUDIO_RECORDER", "Copying audio file");
            FileUtils.copy(AudioRecorder.getRecordingFile(), newAudioFile);
        } catch (IOException e) {
            Log.d("AUDIO_RECORDER", "Failed to copy audio file");
            e.printStackTrace();
            // With no recording there is nothing to copy, and the idea gets the empty file.
            if (AudioRecorder.getRecordingFile().exists()) {
                Snackbar.make(activeFragment.getCoordinatorLayout(),
                        getResources().getString(R.string.generic_error),
                        Snackbar.LENGTH_SHORT).show();
                return;
            }
        }

        // If there is an old audio file (from before)
        // and it is different from the current one and the temp one, delete it
        String originalAudioPath = audioFragment.originalAudioPath;
        File originalAudioPathFile = new File(originalAudioPath);

        // The old audio is deleted only when it is neither the new file nor the temp recording.
        // Deleting either of those would lose the audio just saved.
        if (originalAudioPathFile.exists()
                && !originalAudioPathFile.getAbsolutePath().equals(newAudioFile.getAbsolutePath())
                && !originalAudioPathFile.getAbsolutePath().equals(AudioRecorder.getRecordingFile().getAbsolutePath())) {
            Log.d("AUDIO EDIT FRAGMENT", "Detected that the idea was holding the audio on another location. Deleting old audio");
            originalAudioPathFile.delete();
        }

        Log.d("AUDIO EDIT FRAGMENT", "Change idea path from: " +
                audioFragment.idea.getAudioPath() +
                " to: " + newAudioFile.getPath());
        audioFragment.idea.setAudioPath(newAudioFile.getPath());

        // Move the jalrino to its file and save the idea
        Context applicationContext = getApplicationContext();
        File jalrinoFolder = new File(FileUtils.getJalrinoFolder(applicationContext).getPath());
        if (!jalrinoFolder.exists()) {
            jalrinoFolder.mkdirs();
        }
        // The old jalrino path is kept before it is reassigned. The old file is removed only
        // after a successful save, and only when the path actually changed.
        File oldJalrinoFile = new File(currentIdea.getJalrinoPath());
        currentIdea.setJalrinoPath(FileUtils.getJalrinoFile(applicationContext, currentIdea).getPath());
        boolean saved = viewModel.ideaDataModel.saveIdea(currentIdea, true);
        if (saved && oldJalrinoFile.exists()) {
            if (!Objects.equals(oldJalrinoFile.getPath(), new File(currentIdea.getJalrinoPath()).getPath())) {
                Idea.Companion companion = Idea.Companion;
                Log.d(companion.getLOG_TAG(), "Detected an old jalrino without any idea attached to it.");
                Log.d(companion.getLOG_TAG(), "Deleting old jalrino at " + oldJalrinoFile.getPath());
                oldJalrinoFile.delete();
            }
        }

        // Set the current state as unmodified
        viewModel.saveStateHolder.setDirty(false);

        // Refill the title field, keeping the cursor at its end when it has focus
        Idea savedInfoIdea = infoFragment.idea;
        if ((savedInfoIdea != null ? savedInfoIdea.getTitle() : null) != null) {
            Idea titledIdea = infoFragment.idea;
            String title;
            int length;
            // The title length is taken before setText. If the field has focus, the cursor is then
            // put back at the end of the title instead of the start.
            if (titledIdea != null && (title = titledIdea.getTitle()) != null) {
                length = title.length();
            } else {
                length = 0;
            }
            EditText titleInput = infoFragment.titleEditText;
            if (titleInput != null) {
                Idea shownIdea = infoFragment.idea;
                titleInput.setText(shownIdea != null ? shownIdea.getTitle() : null);
            }
            EditText focusedTitleInput = infoFragment.titleEditText;
            if (focusedTitleInput != null && focusedTitleInput.hasFocus()) {
                focusedTitleInput.setSelection(length, length);
            }
        }
        infoFragment.mustSaveStateHolder.setDirty(false);

        jalrinoFragment.moveInsertionColumn(jalrinoFragment.jalrinoView.getJalrino().notes.getNumberOfColumns());

        // Notify the audio fragment that the idea data changed
        Log.d("AUDIO EDIT FRAGMENT", "Idea was saved");
        audioFragment.ideaUpdated();

        // Remove focus from the view and hide the keyboard
        KeyboardHelper.hideKeyboard(getApplicationContext(), activeFragment.getCoordinatorLayout());

        Snackbar msg;
        Intent intent = null;
        if(saved) {
            msg = Snackbar
                    .make(activeFragment.getCoordinatorLayout(),
                            getResources().getString(R.string.idea_saved),
                            Snackbar.LENGTH_SHORT);
            // RESULT_FIRST_USER tells the caller the idea was saved. It is stored in resultCode so
            // the result survives recreation.
            resultCode = Activity.RESULT_FIRST_USER;
            setResult(resultCode, intent);
        } else {
            msg = Snackbar.make(activeFragment.getCoordinatorLayout(),
                    getResources().getString(R.string.generic_error),
                    Snackbar.LENGTH_SHORT);
            resultCode = Activity.RESULT_CANCELED;
            setResult(resultCode, intent);
        }
        msg.show();
    }
}
