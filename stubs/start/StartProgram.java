/*
 * The host's part of the start command (not a test): starts the backend replacement on
 * 127.0.0.1 with its seed data, points dropi.server at it, starts the launcher activity that the
 * manifest names under Robolectric, prints the texts and controls its screen shows, and stops.
 * Run: mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(0);
		System.setProperty("dropi.server", server.url());
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + launcher.getSimpleName() + " (backend " + server.url() + ") ==");
			System.out.println("Title: " + screen.getTitle());
			print(screen.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof Button) {
			System.out.println("[" + ((Button) v).getText() + "]");
		} else if (v instanceof EditText) {
			EditText e = (EditText) v;
			System.out.println("<" + (e.getText().length() > 0 ? e.getText() : e.getHint()) + ": ____>");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
