/*
 * Launches the app's start screen once in Robolectric and reports what it shows, outside the
 * regular tests. The custom Runner runs first. It fixes the application class for the whole run
 * through a global config and makes sure liveproject.server holds a URL before any app code reads
 * it. start then resolves the launcher activity and builds it through its full setup. It prints
 * the visible texts by walking the view tree with print and draws the decor view into a PNG under
 * build.dir.
 */
package au.com.LorlaRa.LiveProject;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

import apiserver.ApiServer;

/**
 * The start, not part of the test run: does the host's part. Robolectric creates the application
 * as the manifest names it (or the class given by -Dapp=, as a second build's manifest would name
 * it), the API replacement is started and the app pointed at it (unless -Dliveproject.server
 * names a running one), the launcher activity is started, the texts it shows are printed and a screenshot is
 * written to target/start.png. README: mvn -q test -Dtest=AppStart [-Dapp=...]
 */
@RunWith(AppStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws Exception {
			// Binding GlobalConfigProvider makes application() the default config for every test
			// this runner creates, so -Dapp takes effect without an annotation.
			super(testClass, defaultInjector().bind(GlobalConfigProvider.class, Runner::application).build());
			// A server URL already given on the command line is kept; otherwise a new API
			// replacement is started and its URL published.
			if (System.getProperty("liveproject.server") == null)
				System.setProperty("liveproject.server", ApiServer.start(0).getUrl());
			System.out.println("API server: " + System.getProperty("liveproject.server"));
		}

		@SuppressWarnings("unchecked")
		private static Config application() {
			String app = System.getProperty("app");
			try {
				// Without -Dapp an empty Config leaves the manifest's application class in place.
				return app == null ? new Config.Builder().build() : new Config.Builder()
						.setApplication((Class<? extends Application>) Class.forName(app)).build();
			} catch (ClassNotFoundException e) {
				// An unknown class name stops the runner with the cause attached.
				throw new IllegalArgumentException(e);
			}
		}
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + context.getClass().getName());
		// Uses the same launcher intent the home screen would, so the activity follows the
		// manifest rather than a fixed class.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		View root = activity.getWindow().getDecorView();
		print(root);
		// setup() has already laid the window out, so the decor view's size is the size the bitmap
		// needs.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("build.dir") + "/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + System.getProperty("build.dir") + "/start.png");
	}

	private static void print(View view) {
		// Hidden or gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Buttons and edit fields are TextViews too; an empty one prints its hint in
			// parentheses instead.
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		} else if (view instanceof ImageView) {
			// Images have no text, so they are named by their resource id, or "image" when they
			// have none.
			System.out.println("  ImageView: " + (view.getId() == View.NO_ID ? "image"
					: view.getResources().getResourceEntryName(view.getId())));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
