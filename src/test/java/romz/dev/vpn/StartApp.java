/*
 * Starts the splash screen under Robolectric, follows its timed hand-off into the main activity,
 * then walks the resulting view tree and draws it into a PNG. The order in start matters: the
 * lifecycle provider is set up first, the splash is idled so its delayed start fires, and the
 * Intent it recorded is what builds the main activity.
 */
package romz.dev.vpn;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import romz.dev.vpn.activities.OpenVPNClient;
import romz.dev.vpn.activities.SpashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app as Android does, from the launcher activity to the main
 * screen, prints the main screen's visible texts and saves a picture of it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sets up the process lifecycle provider before any activity is built, as Android does at
        // process start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        SpashActivity splash = Robolectric.buildActivity(SpashActivity.class).setup().get();
        // Five seconds of main looper time let the splash's delayed work run; if nothing was
        // started by then, next is null and the println below throws NullPointerException.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash started: " + next.getComponent().getClassName());

        // Building from the splash's own Intent gives the main activity the same extras and flags
        // that a real launch would.
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class, next).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        View root = client.getWindow().getDecorView();
        System.out.println("Main screen texts:");
        printTexts(root);

        // The decor view has a size only after setup and idling have laid it out; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and prints non-empty texts; an invisible or gone view is skipped
     * together with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
