/*
 * The host's part of the game host example (GameHost) and of the tests: the Android system under
 * Robolectric that launches the activities and services the app starts and hands results back,
 * the engine's Lua calls, the TV remote, and the user's phone. It starts the SDK server stand-in
 * on loopback and points the client at it with a setting.
 */
package org.cocos2dx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonex.dangbei.DangBeiManager;
import com.ixnonex.server.SdkServer;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.utils.NetWorkUrlTool;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	private static final String[] LUA_CLASSES = { "org.cocos2dx.lua.AppActivity",
			"com.ixnonex.download.DownloadHelper", "com.ixnonex.tvpay.IxnoNexLoginAccount" };

	public SdkServer server;
	/** The activities alive, the one in front last. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Object[]> forResult = new ArrayList<>();
	private final StringBuffer output = new StringBuffer();
	private PrintStream systemOut;
	private int toastsSeen;
	private boolean killed;

	@Before
	public void startHost() throws Exception {
		server = SdkServer.start();
		System.setProperty(NetWorkUrlTool.SERVER_PROPERTY, server.baseUrl());
		systemOut = System.out;
		final PrintStream tee = systemOut;
		System.setOut(new PrintStream(new ByteArrayOutputStream() {
			@Override
			public synchronized void flush() {
				String text = toString();
				reset();
				output.append(text);
				tee.print(text);
			}
		}, true, "UTF-8"));
		// a new process: the SDK's singletons start anew
		ReflectionHelpers.setStaticField(IxnoNexCommon.class, "inst", null);
		ReflectionHelpers.setStaticField(DangBeiManager.class, "instance", null);
		// the device's clock shows the time of day, as a device's does
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		launch(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class), null);
		settle(300);
	}

	@After
	public void stopHost() {
		System.setOut(systemOut);
		System.clearProperty(NetWorkUrlTool.SERVER_PROPERTY);
		server.stop();
	}

	/** Everything printed so far: the Lua calls, toasts, screens. */
	public String output() {
		System.out.flush();
		return output.toString();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public void step(String step) throws Exception {
		int open = step.indexOf('(');
		String name = open < 0 ? step : step.substring(0, open).trim();
		String inside = open < 0 ? "" : step.substring(open + 1, step.lastIndexOf(')')).trim();
		String[] args = inside.length() == 0 ? new String[0] : inside.split("\\s*,\\s*");
		System.out.println("[host] " + step);
		if (name.equals("keys")) {
			for (String key : args) {
				press(KeyEvent.keyCodeFromString("KEYCODE_" + (key.equals("CENTER") ? "DPAD_CENTER"
						: key.equals("BACK") ? "BACK" : "DPAD_" + key)));
			}
		} else if (name.equals("type")) {
			type(args[0]);
		} else if (name.equals("sms")) {
			type(server.lastCode(args[0]));
		} else if (name.equals("scan")) {
			server.scanQr(server.lastQrCode(), args[0], args[1], server.avatarUrl(args[0]));
		} else if (name.equals("wait")) {
			settle(Long.parseLong(args[0]));
			return;
		} else {
			Object result = call(name, (Object[]) args);
			if (result != null) {
				System.out.println("[call] " + name + " -> " + result);
			}
		}
		settle(1500);
	}

	/** A Lua call through the bridge: a static method by name, else the running AppActivity's. */
	public Object call(String name, Object... args) throws Exception {
		String className = null;
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			className = name.substring(0, dot);
			name = name.substring(dot + 1);
		}
		for (String candidate : LUA_CLASSES) {
			if (className != null && !candidate.equals(className) && !candidate.endsWith("." + className)) {
				continue;
			}
			for (Method method : Class.forName(candidate).getMethods()) {
				Object[] values = method.getName().equals(name) ? convert(method.getParameterTypes(), args) : null;
				if (values != null) {
					boolean isStatic = Modifier.isStatic(method.getModifiers());
					Object result = method.invoke(isStatic ? null : find(AppActivity.class), values);
					idle();
					return result;
				}
			}
		}
		throw new IllegalArgumentException("no such Lua call: " + name);
	}

	private static Object[] convert(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return null;
		}
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			String arg = String.valueOf(args[i]);
			try {
				if (types[i] == String.class) {
					values[i] = arg;
				} else if (types[i] == int.class) {
					values[i] = Integer.parseInt(arg);
				} else if (types[i] == long.class) {
					values[i] = Long.parseLong(arg);
				} else if (types[i] == boolean.class) {
					values[i] = Boolean.parseBoolean(arg);
				} else {
					return null;
				}
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return values;
	}

	/** A key on the remote: down then up, as the input system sends it to the screen in front. */
	public void press(int keyCode) {
		Activity activity = top();
		boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
				: keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
				: keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
				: keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
		View focused = activity.getWindow().getDecorView().findFocus();
		if (!handled && direction != 0 && focused != null) {
			// the focus moves as the system's input stage moves it on an unhandled arrow key
			View next = focused.focusSearch(direction);
			if (next != null) {
				next.requestFocus(direction);
			}
		}
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	/**
	 * Types digits on the on-screen keypad of the focused field: the centre key opens it with
	 * the cursor on 1, the arrows move the cursor over 1-9 / delete 0 sure, the centre key
	 * presses the key under it, and sure closes the keypad.
	 */
	public void type(String digits) {
		int row = 0, col = 0;
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		for (char c : (digits + "S").toCharArray()) {
			int toRow = c == 'S' || c == '0' ? 3 : (c - '1') / 3;
			int toCol = c == 'S' ? 2 : c == '0' ? 1 : (c - '1') % 3;
			for (; row < toRow; row++) press(KeyEvent.KEYCODE_DPAD_DOWN);
			for (; row > toRow; row--) press(KeyEvent.KEYCODE_DPAD_UP);
			for (; col < toCol; col++) press(KeyEvent.KEYCODE_DPAD_RIGHT);
			for (; col > toCol; col--) press(KeyEvent.KEYCODE_DPAD_LEFT);
			press(KeyEvent.KEYCODE_DPAD_CENTER);
		}
	}

	/** Lets real time pass: the looper runs, background answers arrive, the host does its part. */
	public void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (System.currentTimeMillis() < end);
		idle();
	}

	/** Lets time pass until the condition holds; false when it did not within the time. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			settle(50);
		}
		return true;
	}

	public <T extends Activity> T find(Class<T> type) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (type.isInstance(stack.get(i).get())) {
				return type.cast(stack.get(i).get());
			}
		}
		return null;
	}

	/** Runs what is due on the main looper, then the system's part, until nothing is left. */
	public void idle() {
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = launchStarted() | closeFinished();
			reportToasts();
		}
		if (!killed && ShadowProcess.wasKilled(android.os.Process.myPid())) {
			killed = true;
			System.out.println("[host] process ended");
		}
	}

	private boolean launchStarted() {
		Application app = RuntimeEnvironment.getApplication();
		boolean launched = false;
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			startService(service);
			launched = true;
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			Activity requester = top();
			ShadowActivity.IntentForResult request = shadowOf(app).peekNextStartedActivityForResult();
			if (request != null && request.intent.filterEquals(intent)) {
				shadowOf(app).getNextStartedActivityForResult();
			} else {
				request = null;
			}
			if (request == null || !answer(intent, requester, request.requestCode)) {
				launch(intent, request == null ? null : new Object[] { requester, request.requestCode });
			}
			launched = true;
		}
		return launched;
	}

	/** A test may answer a screen started for a result itself: true when it has. */
	protected boolean answer(Intent intent, Activity requester, int requestCode) {
		return false;
	}

	/** Whether the app ended its process. */
	public boolean ended() {
		return killed;
	}

	private void launch(Intent intent, Object[] requester) {
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent() == null ? "" : intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			// another app's screen or the system's (installer, uninstaller): shown, not run
			System.out.println("[system] " + intent.getAction() + " " + intent.getDataString() + " "
					+ (intent.getComponent() == null ? intent.getType() : intent.getComponent().getPackageName()));
			return;
		}
		if (top() != null) {
			stack.get(stack.size() - 1).pause();
		}
		System.out.println("[screen] " + type.getSimpleName() + " " + extras(intent));
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		stack.add(controller);
		forResult.add(requester);
		controller.setup();
	}

	private static String extras(Intent intent) {
		return intent.getExtras() == null ? "" : intent.getExtras().toString();
	}

	private final List<Service> services = new ArrayList<>();

	private void startService(Intent intent) {
		for (Service running : services) {
			if (running.getClass().getName().equals(intent.getComponent().getClassName())) {
				running.onStartCommand(intent, 0, services.size());
				return;
			}
		}
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
			services.add(service);
		} catch (ClassNotFoundException e) {
			System.out.println("[host] no service for " + intent);
		}
	}

	private boolean closeFinished() {
		boolean closed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			Activity activity = controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			boolean wasFront = i == stack.size() - 1;
			stack.remove(i);
			Object[] requester = forResult.remove(i);
			controller.pause().stop().destroy();
			System.out.println("[screen] closed " + activity.getClass().getSimpleName());
			if (requester != null && !((Activity) requester[0]).isFinishing()) {
				ShadowActivity result = shadowOf(activity);
				shadowOf((Activity) requester[0]).callOnActivityResult((Integer) requester[1],
						result.getResultCode(), result.getResultIntent());
			}
			if (wasFront && !stack.isEmpty()) {
				stack.get(stack.size() - 1).resume();
			}
			closed = true;
		}
		return closed;
	}

	private void reportToasts() {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			System.out.println("[toast] " + toastText(toasts.get(toastsSeen)));
		}
	}

	public static String toastText(Toast toast) {
		View view = toast.getView();
		TextView text = view == null ? null : findText(view);
		if (text != null) {
			return text.getText().toString();
		}
		return String.valueOf((Object) ReflectionHelpers.getField(shadowOf(toast), "text"));
	}

	private static TextView findText(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
