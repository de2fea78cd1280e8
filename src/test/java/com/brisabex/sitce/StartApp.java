/*
 * Walks through the first two screens, printing output instead of making assertions. start()
 * launches the manifest's launcher activity and waits for the splash image to be stored. It then
 * advances the clock so the next screen starts, and shows that screen until the manual is stored.
 * show() turns a started intent into a built activity, and print() writes the activity's visible
 * view tree to standard output.
 */
package com.brisabex.sitce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisabex.sitce.utilities.DatabaseHandler;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: the stand-in for the show's server, then the app from the launcher
 * of its manifest under Robolectric, its host here, which opens each screen that the app asks for
 * and prints what it shows. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Support.server();
        Context phone = RuntimeEnvironment.getApplication();
        // The first screen is whatever the app's manifest names as its launcher.
        Activity splash = show(phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName()));
        Support.await(() -> DatabaseHandler.getInstance().getSplashString() != null);
        // Only the stored string's length is printed, not the image itself.
        System.out.println("== Splash image from the server stored: " + DatabaseHandler.getInstance().getSplashString().length() + " Base64 characters");

        // The next screen starts only after a delay, so the clock is advanced one second before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(shadowOf(splash).getNextStartedActivity());
        Support.await(() -> DatabaseHandler.getInstance().getManual() != null);
        System.out.println("== Manual from the server stored: " + DatabaseHandler.getInstance().getManual());
    }

    @SuppressWarnings("unchecked")
    static Activity show(Intent intent) throws Exception {
        // The class is loaded from the component name in the intent, so any screen the app starts
        // can be shown. The intent itself is passed on, so its extras reach the screen.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Screen " + screen.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
        return activity;
    }

    static void print(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is checked before ViewGroup, so buttons and other TextView subclasses print
        // their text. Views that are neither print their class name in brackets.
        if (view instanceof TextView) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            System.out.println("   [" + view.getClass().getSimpleName() + "]");
        }
    }
}
