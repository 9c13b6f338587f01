/*
 * Loads one idea, either from a shared file in the intent's data or from storage by IDEA_ID_EXTRA,
 * and fills the title, description, waveform, player and tablature views from it. Loading waits
 * for read-storage permission. Request code 2 serves both that permission request and the editor's
 * result, and either one can trigger a reload. isTemporaryIdea marks an idea read from a file: it
 * hides the options menu and shows the import button. The share helpers write files into a share
 * directory under the cache and wrap them in FileProvider stream intents, which
 * shareMultipleIntents can merge into one send.
 */
package com.welbeto.songnote.ui.ideaview;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.bravevel.support.AudioPlaybackController;
import app.idea.importer.AnimateClickListener;
import app.idea.importer.AnimateViewRunnable;
import app.idea.importer.BackPressClickListener;
import app.idea.importer.DeleteIdeaListener;
import app.idea.importer.DismissDialogListener;
import app.idea.importer.FadeInAnimationListener;
import app.idea.importer.FinishOnDismissListener;
import app.idea.importer.IdeaActionObserver;
import app.idea.importer.IdeaImporter;
import app.idea.importer.ImportIdeaClickListener;
import app.idea.importer.ScrollToTopRunnable;
import app.idea.importer.ShareChoiceListener;
import app.idea.importer.ShowDialogClickListener;
import app.idea.importer.TitleAnimatorListener;
import app.idea.importer.ToggleTextClickListener;
import app.ideas.state.JalrinoSharer;

import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.components.bravevel.AudioView;
import com.welbeto.songnote.components.jalrino.JalrinoView;
import com.welbeto.songnote.components.player.Player;
import com.welbeto.songnote.datamodel.shareable.exceptions.UnsupportedVersionException;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.model.Jalrino;
import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Shows an idea read-only: its title, description, audio with the waveform and the player, and
 * the tablature. From here it is edited, deleted or shared. A .songnote file sent by another app
 * opens here too, and can be imported into the ideas.
 */
public class IdeaViewActivity extends AppCompatActivity {
    public IdeaImporter viewModel;
    public Idea idea;
    /**
     * True while the shown idea was read from the intent's data rather than from storage.
     */
    public boolean isTemporaryIdea = false;
    public CoordinatorLayout coordinatorLayout;
    public Player player;
    public AudioView audioView;
    public TextView revealTitleView;
    public JalrinoSharer jalrinoController;
    // Chosen in the share dialog: the audio as WAV, the idea as a file
    public boolean shareWav = false;
    public boolean shareIdeaFile = false;

    public Toolbar toolbar;
    public TextView titleView;
    public TextView descriptionView;
    public View descriptionHeader;
    public JalrinoView jalrinoView;
    public Button importButton;
    public FloatingActionButton fab;
    /**
     * Saved in onSaveInstanceState, so a recreated activity reveals the player again.
     */
    public boolean playerRevealed = false;
    /**
     * Holds the repository results subscription until onDestroy.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea_view);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new BackPressClickListener(this));
        titleView = findViewById(R.id.tvTitle);
        revealTitleView = findViewById(R.id.revealTitle);
        player = findViewById(R.id.player);
        audioView = findViewById(R.id.audioView);
        descriptionHeader = findViewById(R.id.descriptionHeader);
        descriptionView = findViewById(R.id.tvDescription);
        jalrinoView = findViewById(R.id.jalrinoView);
        importButton = findViewById(R.id.importButton);
        fab = findViewById(R.id.fab);

        viewModel = ((SongNoteApplication) getApplication()).ideaShareModel;
        jalrinoController = new JalrinoSharer(this, jalrinoView);
        jalrinoView.setEditable(false);
        jalrinoView.getShareButton().setOnClickListener(new ShowDialogClickListener(this));
        new AudioPlaybackController(this, player, audioView, null, null);
        fab.setOnClickListener(new AnimateClickListener(this));
        descriptionHeader.setOnClickListener(new ToggleTextClickListener(descriptionView, (ScrollView) findViewById(R.id.scrollView)));
        importButton.setOnClickListener(new ImportIdeaClickListener(this));
        // Repository results reach IdeaActionObserver on the main thread for as long as the
        // activity lives.
        disposables.add(viewModel.ideaRepository.observeResults()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IdeaActionObserver(this)));

        // Without READ_EXTERNAL_STORAGE nothing loads yet; onRequestPermissionsResult calls load
        // once code 2 is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        } else {
            load();
        }
        // Posted, so the reveal runs after onCreate returns rather than in the middle of it.
        if (savedInstanceState != null && savedInstanceState.getBoolean("PLAYER_REVEALED", false)) {
            player.post(new AnimateViewRunnable(this));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("PLAYER_REVEALED", playerRevealed);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // A refusal closes the screen with RESULT_CANCELED and a PERMISSION_ERROR extra, so
            // the caller can tell why.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                load();
            } else {
                setResult(Activity.RESULT_CANCELED, new Intent().putExtra("PERMISSION_ERROR", true));
                finish();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so load reads the newly sent file or id.
        setIntent(intent);
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player.playing) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Shows the shared file the activity was opened with, or else the stored idea of its
     * IDEA_ID_EXTRA; an idea that can't be read closes the screen after a dialog.
     */
    public void load() {
        Intent intent = getIntent();
        // Data in the intent wins over any IDEA_ID_EXTRA it also carries.
        if (intent.getData() != null) {
            try {
                isTemporaryIdea = true;
                showIdea(viewModel.importIdea(intent, this));
            } catch (UnsupportedVersionException e) {
                showErrorDialog(R.string.dialog_import_idea_unsupported_version_message, DismissDialogListener.INSTANCE);
            } catch (Throwable e) {
                e.printStackTrace();
                showErrorDialog(R.string.dialog_import_idea_generic_error_message, DismissDialogListener.INSTANCE);
            }
        } else {
            String id = intent.getStringExtra("IDEA_ID_EXTRA");
            // A fresh read, so changes made since the last visit show.
            viewModel.currentIdea = null;
            Idea loaded = viewModel.loadIdea(id);
            // A missing id, or a loaded idea with a different id, counts as not found. For
            // example, asking for "a1" and getting an idea with id "b2" shows the error dialog.
            if (id == null || !id.equals(loaded.getId())) {
                new AlertDialog.Builder(this, R.style.dialogTheme)
                        .setTitle(R.string.dialog_load_idea_error_title)
                        .setMessage(R.string.dialog_load_idea_error_message)
                        .setPositiveButton(R.string.dialog_ok, DismissDialogListener.INSTANCE)
                        .setOnDismissListener(new FinishOnDismissListener(this))
                        .show();
            } else {
                isTemporaryIdea = false;
                showIdea(loaded);
            }
        }
    }

    private void showErrorDialog(int message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this, R.style.dialogTheme)
                .setTitle(R.string.dialog_import_idea_error_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, okListener)
                .setOnDismissListener(new FinishOnDismissListener(this))
                .show();
    }

    public void showIdea(Idea idea) {
        this.idea = idea;
        titleView.setText(idea.getTitle());
        revealTitleView.setText(idea.getTitle());
        descriptionView.setText(idea.getDescription());
        // The expandable description header is hidden when the description is empty.
        descriptionHeader.setVisibility(idea.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        player.setAudioSource(idea.getAudioPath());
        // The waveform's sample list is cleared before refilling, so a reload never appends to the
        // previous idea's samples.
        audioView.content.samples.clear();
        audioView.content.samples.addAll(idea.getAudioView());
        audioView.updateContent(false);
        player.post(new ScrollToTopRunnable(this));
        // An idea without tablature gets a new empty Jalrino rather than null.
        jalrinoView.setJalrino(idea.getJalrino() != null ? idea.getJalrino() : new Jalrino());
        jalrinoView.setShareable(idea.hasJalrino());
        importButton.setVisibility(isTemporaryIdea ? View.VISIBLE : View.GONE);
        // Re-runs onCreateOptionsMenu, so the menu matches isTemporaryIdea after each load.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An idea read from a file shows no edit, delete or share actions.
        if (!isTemporaryIdea) {
            getMenuInflater().inflate(R.menu.activity_idea_view_toolbar, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            // Code 2 also labels the permission request, but permission results come through
            // onRequestPermissionsResult, so onActivityResult only sees the editor's.
            startActivityForResult(new Intent(this, TalmeVelActivity.class).putExtra("IDEA_ID_EXTRA", idea.getId()), 2);
            return true;
        } else if (id == R.id.action_delete) {
            new AlertDialog.Builder(this, R.style.dialogTheme)
                    .setMessage(R.string.dialog_delete_idea_message)
                    .setPositiveButton(R.string.dialog_delete, new DeleteIdeaListener(this))
                    .setNegativeButton(R.string.dialog_cancel, DismissDialogListener.INSTANCE)
                    .show();
            return true;
        } else if (id == R.id.action_share) {
            View options = getLayoutInflater().inflate(R.layout.dialog_share_options, null);
            new AlertDialog.Builder(this, R.style.dialogTheme)
                    .setTitle(R.string.share_options_title)
                    .setView(options)
                    .setPositiveButton(R.string.share, new ShareChoiceListener(this,
                            options.findViewById(R.id.share_audio_wav),
                            options.findViewById(R.id.share_jalrino_image),
                            options.findViewById(R.id.share_idea_file)))
                    .setNegativeButton(R.string.dialog_cancel, DismissDialogListener.INSTANCE)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // Unless the editor reports IDEA_PERMISSION_ERROR, the idea is reloaded, even after a
            // cancel, so edits show.
            if (data != null && data.getBooleanExtra("IDEA_PERMISSION_ERROR", false)) {
                Snackbar.make(coordinatorLayout, R.string.permission_error, Snackbar.LENGTH_SHORT).show();
            } else {
                load();
            }
        }
    }

    /**
     * Reveals the player in place of the title; by the user's tap the button goes while the small
     * title fades in.
     */
    public Animator createFabAnimator(long duration, boolean fromUser) {
        // Marked before the animation runs, so a state saved during it still replays the reveal.
        playerRevealed = true;
        // Returned without being started; this method starts only the fab's fade.
        Animator animator = ObjectAnimator.ofFloat(player, "alpha", 0f, 1f);
        animator.setDuration(duration);
        animator.addListener(new TitleAnimatorListener(this));
        // From a tap, the fab fades out over the same duration with a listener attached; otherwise
        // the small title appears at once at full alpha.
        if (fromUser) {
            Animation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(duration);
            fadeOut.setAnimationListener(new FadeInAnimationListener(this));
            fab.startAnimation(fadeOut);
        } else {
            revealTitleView.setAlpha(1f);
            revealTitleView.setVisibility(View.VISIBLE);
        }
        // Runs on both paths, so the fab ends up hidden either way.
        fab.hide();
        return animator;
    }

    public File getShareDirectory() {
        File directory = new File(getCacheDir(), "share");
        // mkdirs does nothing when the directory exists, so every share call can rely on it.
        directory.mkdirs();
        return directory;
    }

    /** The idea's title as a file name, or its id when the title has no usable characters. */
    public String getShareName() {
        // Removes characters that file names can't hold. For example, "A/B: mix?" becomes "AB
        // mix", and "???" becomes empty, so the id is used instead.
        String name = idea.getTitle().replaceAll("[/\\\\:*?\"<>|]", "").trim();
        return name.isEmpty() ? idea.getId() : name;
    }

    /** An intent that sends the file to another app, which may read it. */
    public Intent createStreamIntent(File file, String type) {
        // getUriForFile needs a FileProvider with this authority whose paths cover the file, and
        // throws IllegalArgumentException otherwise.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        return new Intent(Intent.ACTION_SEND)
                .setType(type)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** The idea as a .songnote file. */
    public Intent createShareIntent() {
        // The archive is built from idea.copy() and written into the share directory under
        // getShareName.
        File file = viewModel.shareableRepository.exportArchive(getShareName(), idea.copy(), getShareDirectory(), this);
        return createStreamIntent(file, "application/octet-stream");
    }

    /** The audio (16-bit mono PCM at 44100 Hz) as a WAV file. */
    public Intent createWavShareIntent() throws IOException {
        // The whole recording is read into memory; its raw bytes become the data chunk unchanged.
        byte[] pcm = Files.readAllBytes(new File(idea.getAudioPath()).toPath());
        // The 44-byte little-endian header holds: RIFF size 36 plus the data length (one second,
        // 88200 bytes, gives 88236); a fmt chunk of 16 bytes; format 1 (PCM); 1 channel; 44100 Hz;
        // a byte rate of 44100 × 2 = 88200; block align 2; 16 bits per sample; then the data
        // length.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(44100).putInt(44100 * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length);
        File file = new File(getShareDirectory(), getShareName() + ".wav");
        // Overwrites any earlier file of the same name, and the stream is closed even when a write
        // throws.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        }
        return createStreamIntent(file, "audio/wav");
    }

    /** Sends the files of several share intents in one. */
    public void shareMultipleIntents(ArrayList<Intent> intents) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Intent intent : intents) {
            // Each share intent's EXTRA_STREAM Uri is gathered into a single list.
            uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
