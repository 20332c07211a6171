package com.rallezo.pocketplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.services.download.DownloadService;
import com.rallezo.pocketplayer.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part that Android plays for the app in the start example and the tests: the stub
 * backend the app is pointed at before HHApplication starts, binding the download service,
 * starting the activities the app asks for, running the main looper while the app's background
 * requests finish, and reading what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	protected static StubServer server;

	@BeforeClass
	public static void startBackend() {
		server = StubServer.start();
		server.pointApp();
	}

	/**
	 * Lets the requests and the text filtering a test left running answer, and the app take their
	 * answers, before the test ends: an answer posted after it would run in the next test's setup.
	 */
	@After
	public void finishRequests() throws Exception {
		java.lang.reflect.Field field = ActionController.class.getDeclaredField("mThreadPool");
		field.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
		waitFor(() -> pool.getActiveCount() == 0 && Thread.getAllStackTraces().keySet().stream().noneMatch(AppHost::filtering));
		idle();
	}

	/** True while the thread is a text filter's (AutoCompleteTextView) with work to run. */
	private static boolean filtering(Thread thread) {
		if (!(thread instanceof HandlerThread) || !thread.getName().equals("Filter") || !thread.isAlive()) {
			return false;
		}
		Looper looper = ((HandlerThread) thread).getLooper();
		return looper != null && (thread.getState() == Thread.State.RUNNABLE || !looper.getQueue().isIdle());
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	public static HHApplication app() {
		return (HHApplication) RuntimeEnvironment.getApplication();
	}

	/** Binds DownloadService to the application the way Android does when the app asks for it. */
	public static void bindDownloadService() {
		HHApplication app = app();
		Intent intent = new Intent(app, DownloadService.class);
		IBinder binder = Robolectric.buildService(DownloadService.class, intent).create().get().onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, DownloadService.class), binder);
		app.bindDownloadService();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the app's requests run on worker threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper with its clock moving on (the app posts delayed work) until the condition holds. */
	public static void run(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/** Starts the activity the given one asked for, as Android would, or returns null. */
	public static Activity startNext(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The texts of the visible TextViews (buttons included) of a screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the screen into target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
