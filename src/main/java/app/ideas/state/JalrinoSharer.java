/*
 * Renders the tablature to a PNG and shares it. The size dialog calls onOptionSelected, which
 * draws the picture 2048 px wide for TABLET and 1080 px otherwise. It then opens a chooser for the
 * image alone, or puts the image in a list with the wav and idea-file intents the activity's flags
 * ask for and hands that list to shareMultipleIntents. Any failure while drawing or sharing is
 * printed and shown as the generic error snackbar.
 */
package app.ideas.state;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import com.google.android.material.snackbar.Snackbar;

import app.jalrino.editor.notes.JalrinoNotesEditor;
import app.share.ShareFormat;
import app.share.ShareOptionListener;
import app.share.ShareSize;
import app.share.ShareSizeDialog;

import com.welbeto.songnote.R;
import com.welbeto.songnote.components.jalrino.JalrinoView;
import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Shares the idea's tablature as a picture at the size picked in the size dialog: on its own, or
 * together with the other files chosen in the share dialog.
 */
public class JalrinoSharer implements ShareOptionListener {
    public final IdeaViewActivity activity;
    public final JalrinoView jalrinoView;
    public final ShareSizeDialog shareClient;
    /**
     * When set by the caller, the image goes alone even if the activity's flags ask for other
     * files.
     */
    public boolean launchDirectly = false;

    public JalrinoSharer(IdeaViewActivity activity, JalrinoView jalrinoView) {
        this.activity = activity;
        this.jalrinoView = jalrinoView;
        this.shareClient = new ShareSizeDialog(activity);
        // The dialog reports the chosen size back to this object through onOptionSelected.
        this.shareClient.setListener(this);
    }

    @Override
    public void onOptionSelected(ShareSize size, ShareFormat format) {
        try {
            Intent image = activity.createStreamIntent(drawImage(size == ShareSize.TABLET ? 2048 : 1080), "image/png");
            // The picture alone goes as one image, like the tab's own share button sends it.
            if (launchDirectly || !activity.shareWav && !activity.shareIdeaFile) {
                activity.startActivity(Intent.createChooser(image, activity.getString(R.string.share)));
            } else {
                // The image always comes first, then the wav, then the idea file, each added only
                // when its flag is set.
                ArrayList<Intent> intents = new ArrayList<>();
                intents.add(image);
                if (activity.shareWav) {
                    intents.add(activity.createWavShareIntent());
                }
                if (activity.shareIdeaFile) {
                    intents.add(activity.createShareIntent());
                }
                activity.shareMultipleIntents(intents);
            }
        } catch (Throwable error) {
            error.printStackTrace();
            JalrinoNotesEditor.ErrorMessage(activity, R.string.generic_error, activity.coordinatorLayout, Snackbar.LENGTH_SHORT);
        }
    }

    /** Draws the tablature, read-only, on a white picture of the given width. */
    public File drawImage(int width) throws IOException {
        // A separate view is drawn, so the on-screen view keeps its own orientation, editing state
        // and size.
        JalrinoView view = new JalrinoView(activity, null);
        view.setOrientation(JalrinoView.VERTICAL);
        view.setEditable(false);
        view.setJalrino(jalrinoView.getJalrino());
        // The width is fixed exactly and the height left unspecified, so the view reports the full
        // height of the tablature rather than what fits on screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The height is at least 1 px, because createBitmap throws for a zero height.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // An ARGB_8888 bitmap starts transparent, so the background is painted white before the
        // tablature is drawn over it.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // FileOutputStream replaces any earlier file with this name.
        File file = new File(activity.getShareDirectory(), activity.getShareName() + ".png");
        // The stream is closed even if compress throws; the IOException then reaches the catch in
        // onOptionSelected.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
