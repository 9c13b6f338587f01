/*
 * Launches the app as a device's home screen would and reports its first screen, as text on
 * standard output and as a PNG image. launch grants the permissions the manifest requests, finds
 * the launcher activity by querying for a MAIN and LAUNCHER intent in this package, builds that
 * activity with Robolectric and runs the main looper. dump then walks the content view tree for
 * visible text, and writePng renders the decor view into a bitmap. NATIVE graphics mode gives real
 * drawing for the screenshot, and the 360x640 dp xhdpi qualifiers fix the window size, 720x1280 px
 * at two pixels per dp.
 */
package com.welbeto.songnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app's launcher activity under Robolectric, with the app's runtime permissions granted,
 * and prints its first screen.
 * Not part of the normal test run (the name matches none of Surefire's test patterns); run it with
 * {@code mvn -q test -Dtest=LaunchApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Resolve the launcher activity from the manifest, as the home screen would.
        // Grant the runtime permissions the manifest asks for, as a user who accepts the prompts.
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // The first resolved match is used; a manifest with no launcher activity makes get(0)
        // throw and the run fail.
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);

        // setClassName makes the intent explicit, so exactly the resolved class starts; the try
        // block closes the controller once the report is printed.
        try (ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(cls, main.setClassName(RuntimeEnvironment.getApplication(), name)).setup()) {
            Activity activity = controller.get();
            // Runs every task already due on the main looper, so work posted during setup is done
            // before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            StringBuilder out = new StringBuilder();
            out.append("Launched ").append(name).append(" (application ")
                    .append(activity.getApplication().getClass().getName()).append(", Android SDK ")
                    .append(android.os.Build.VERSION.SDK_INT).append(")\n");
            // When an AppCompat action bar exists, its title is the one shown on screen; otherwise
            // the activity's own title is reported.
            CharSequence title = activity instanceof AppCompatActivity
                    && ((AppCompatActivity) activity).getSupportActionBar() != null
                    ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
            out.append("Title: ").append(title).append(", window ")
                    .append(decor.getWidth()).append('x').append(decor.getHeight()).append(" px\n");
            out.append("On-screen views with text:\n");
            dump(activity.findViewById(android.R.id.content), out);
            File png = writePng(decor, "target/launch-screen.png");
            out.append("Screenshot: ").append(png.getAbsolutePath());
            System.out.println(out);
        }
    }

    private static void dump(View view, StringBuilder out) {
        // A view that is not VISIBLE or has no part on screen is skipped together with its whole
        // subtree, since its children cannot show either.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // getResourceEntryName throws for NO_ID, so views created without an id print with no
            // suffix.
            String id = view.getId() == View.NO_ID ? ""
                    : "#" + view.getResources().getResourceEntryName(view.getId());
            out.append("  ").append(view.getClass().getSimpleName()).append(id)
                    .append(": \"").append(((TextView) view).getText()).append("\"\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), out);
        }
    }

    /**
     * The bitmap takes the view's laid-out size, and createBitmap throws if either side is zero.
     * The path is relative to the working directory, and PNG is lossless, so the quality value 100
     * has no effect.
     */
    private static File writePng(View view, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
