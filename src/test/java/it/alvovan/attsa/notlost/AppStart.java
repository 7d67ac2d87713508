/*
 * A runnable driver rather than an assertion test. It starts PlayerActivity on a 360x640dp hdpi
 * screen, optionally with the link system property as ACTION_VIEW data, then follows each activity
 * the app starts until none is left. It prints the visible text, web view URLs and list sizes of
 * the final screen, plus the latest toast and any showing dialog. It then saves the screen, with a
 * showing dialog dimmed over it, as screen.png.
 */
package it.alvovan.attsa.notlost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovan.lib.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The start command (README, Start): the launcher, or -Dlink as its data, printed and saved as screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        // An empty default means no link, and the plain launcher intent is used unchanged.
        String link = System.getProperty("link", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        if (!link.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        Activity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Each pass waits on the current activity, then builds and sets up whatever it started, so
        // a chain of started screens ends on the last one. The loop stops when settle finds no
        // further start.
        for (Intent next; (next = settle(activity)) != null; ) {
            // An intent with no component is implicit, such as a browser or share target, and
            // cannot be built here. It is only printed, and the loop asks the same activity for
            // its next start.
            if (next.getComponent() == null) {
                System.out.println("Opens outside: " + next + " " + next.getExtras());
            } else {
                // Class.forName with asSubclass turns the component's class name into an Activity
                // class, and throws ClassCastException if the target is not an activity.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so its size follows the configured
        // screen qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        print(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View view = dialog.getWindow().getDecorView();
            print(view);
            // A translucent black layer is drawn over the finished screen, so a showing dialog
            // stands out against a dimmed background.
            canvas.drawColor(0x99000000);
            // Translating by half the size difference centres the dialog. For example, the root is
            // 540 pixels wide at hdpi, so a 300 pixel wide dialog starts at x=120.
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        // The output folder comes from the buildDir property, and falls back to target relative to
        // the working directory.
        File png = new File(System.getProperty("buildDir", "target"), "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /** Lets the server's answers arrive; the screen the activity opened, if any. */
    private static Intent settle(Activity activity) throws InterruptedException {
        // Twenty rounds of idling the main looper and sleeping 100 ms give about two seconds for
        // work on other threads to post back. Idling alone would not wait for that work.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // handled once, and null ends the caller's loop.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children, because the
        // recursion below is never reached.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        } else if (view instanceof WebView) {
            System.out.println("[web view] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ListView) {
            System.out.println("[list] " + ((ListView) view).getCount() + " rows");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // The instanceof check in the loop condition makes the loop run zero times for plain
        // views, so the traversal is a depth-first walk in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
