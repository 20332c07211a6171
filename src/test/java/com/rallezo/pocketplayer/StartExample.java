package com.rallezo.pocketplayer;

import android.app.Activity;

import com.rallezo.pocketplayer.pages.user.WelcomePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: what Android does for the app. With the stub backend running, Robolectric creates
 * HHApplication, the download service is bound, the launcher activity WelcomePage is launched and
 * every activity the app itself starts is started in turn. Each screen reached is printed (class
 * and visible texts) and saved as target/screens/&lt;n&gt;-&lt;class&gt;.png. Nothing is tapped.
 * Run with: mvn -B -ntp test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppHost {

	@Test
	public void start() throws Exception {
		bindDownloadService();
		System.out.println("HHApplication started; download service bound: " + (app().getDownloadService() != null));
		Activity screen = Robolectric.buildActivity(WelcomePage.class).setup().get();
		for (int n = 1; screen != null; n++) {
			idle();
			String name = n + "-" + screen.getClass().getSimpleName();
			System.out.println("Screen " + name + (screen.isFinishing() ? " (finished)" : "") + ": "
					+ texts(screen));
			System.out.println("  saved " + screenshot(screen, name));
			screen = startNext(screen);
		}
	}
}
