/*
 * Offers helpers other tests can reuse: startProviders and launch bring the app up, texts reads a
 * screen, and clickText taps a view by its text. launch calls startProviders itself, so a caller
 * of launch should not create the providers again. The start test runs launch only while the
 * backend server is up, then reads and draws the decor view of whatever activity launch returned.
 */
package com.renratro.android.mediabackup.vault;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renratro.android.stubs.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric as a phone would: the stand-in server, the Application from the manifest, then the
 * launcher activity, following each activity it starts until the app settles. Prints the texts on the last screen
 * and writes a PNG of it to target/start-screen.png. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Creates the manifest's content providers, as the phone does when the app's process starts. */
    public static void startProviders() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS is what fills info.providers. Each provider class is then created with its
        // own ProviderInfo, in the order the package info lists them.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
    }

    /** Launches the manifest's launcher activity and follows the activities it starts; returns the last one. */
    public static Activity launch() throws Exception {
        startProviders();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Restricting the query to this package keeps other apps' launcher activities out of the
        // result.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        // The first launcher entry is used when several match, and with none, get(0) throws.
        Intent intent = main.setClassName(context, launchers.get(0).activityInfo.name);
        Activity activity = null;
        // At most 10 activities are built, so screens that keep starting one another can't loop
        // forever. For example, a splash that starts a login screen, which starts a home screen,
        // returns the home activity after three hops.
        for (int hops = 0; intent != null && hops < 10; hops++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start, post-create, resume and visible.
            // The idle then runs posted work, which may start the next activity.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once, and a null ends the walk.
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                // an implicit intent opens another app's screen unless one of ours answers it
                ResolveInfo own = context.getPackageManager().resolveActivity(intent.setPackage(context.getPackageName()), 0);
                // Resolving within this package turns an implicit intent into an explicit class
                // name. With no match the walk stops and the current activity is returned.
                intent = own == null ? null : intent.setClassName(context, own.activityInfo.name);
            }
        }
        return activity;
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Both INVISIBLE and GONE hide the whole subtree, so nothing under such a view is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped, and subclasses of TextView such as Button are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first, with children in index order, so the list follows the order of the
                // view tree.
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Lays the screen out as a phone's would be and taps what shows the text (its nearest parent that takes taps);
     * false while nothing shows it.
     */
    public static boolean clickText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // Measures with EXACTLY specs and lays out at 480 by 800 pixels, the same size start falls
        // back to for its screenshot. This gives every view a size and position before the search.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return click(root, text);
    }

    private static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Walks from the matching text view up through its parents and taps the first one with
            // a click listener, returning performClick's result. If none has a listener, the
            // search continues among the remaining views.
            for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
                if (target.hasOnClickListeners()) {
                    return target.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The first successful tap ends the search, so only one view is clicked even when
                // the text appears several times.
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void start() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        Activity activity;
        // The finally block stops the server even when launch throws, and the screen is read only
        // after the server is gone.
        try {
            activity = launch();
        } finally {
            BackendServer.stop();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        // A decor view that was never laid out has zero size, and createBitmap refuses zero, so
        // 480 by 800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the directory the test runs in. FileOutputStream
        // throws if the target directory does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless and ignores the quality argument, so 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
