// Stands in for the device that starts the app: the host's part of the start, under Robolectric.
package stubs.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import de.belrovel.bestbrokers.MainActivity;
import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.SplashScreenActivity;
import stubs.backend.BackendStandIn;

/**
 * The host's part of starting the app (Robolectric stands in for the device): starts the backend stand-in,
 * launches the launcher activity, answers the sign-in screen as a user would, lets the app reach the
 * depot, and writes a screenshot of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final File dir = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        BackendStandIn server = BackendStandIn.start(18765, Boolean.getBoolean("marketClosed"));
        try {
            dir.mkdirs();
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            screenshot(splash, "splash");
            confirm(splash, "sign-in-explanation");
            Intent signIn = waitFor(() -> shadowOf(splash).getNextStartedActivityForResult()).intent;
            // Unlike a device, Robolectric does not launch the sign-in activity the splash screen
            // started for a result, so that screen never runs here; the splash screen instead
            // receives RESULT_OK with an empty Intent, as if the user had signed in.
            shadowOf(splash).receiveResult(signIn, Activity.RESULT_OK, new Intent());
            confirm(splash, "game-only");
            Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
            Activity depot = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            waitFor(() -> {
                TextView money = depot.findViewById(R.id.tv_money);
                return money != null && money.length() > 0 ? money : null;
            });
            screenshot(depot, "depot");
            System.out.println("Reached the depot; screenshots in " + dir.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Waits for the next dialog, shoots it, and presses its positive button. */
    private void confirm(Activity activity, String name) throws Exception {
        Dialog dialog = waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() ? latest : null;
        });
        screenshot(activity, name, dialog.getWindow().getDecorView());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            if (value != null) return value;
            Thread.sleep(10);
        }
        throw new AssertionError("the app did not get there");
    }

    private void screenshot(Activity activity, String name, View... over) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View view : over) {
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
