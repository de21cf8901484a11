package com.lorberix.dgs;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.upay.db.DbTool;
import com.android.upay.downLoad.LoadTools;
import com.android.upay.interfaceUpay.CallbackCpUser;
import com.android.upay.interfaceUpay.PaymentPlugin;
import com.android.upay.widget.FloatView;
import com.android.upay.widget.FloatViewWidget;
import com.lorberix.sdk.bridge.LorbeRixSdkBridge;
import com.unity3d.player.UnityPlayer;
import com.uq.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app under Robolectric: it launches the activities the app starts, finishes
 * and resumes them as Android would, hands results back, lets time pass while the app's threads
 * talk to the stand-in server, and plays the game's Unity side and the player's finger.
 */
public class Phone {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> startIntents = new ArrayList<>();
	private final List<String> log = new ArrayList<>();
	/** A screen of the system's (settings, browser) that the app opened, in front of the app. */
	private Intent systemScreen;
	private ShadowActivity.PermissionsRequest answered;
	private int unitySeen;
	private int toastsSeen;

	/**
	 * Starts the app as the launcher does: TaiQiApplication, then GameActivity. A boot is a new
	 * process: the SDK's process-wide singletons start empty, as on a phone.
	 */
	public static Phone boot() {
		DbTool.data = null;
		FloatViewWidget.widget = null;
		LoadTools.loadTools = null;
		ReflectionHelpers.setStaticField(PaymentPlugin.class, "upay", null);
		CallbackCpUser.isLogin = false;
		CallbackCpUser.setCallback(null);
		Phone phone = new Phone();
		phone.launch(new Intent(Intent.ACTION_MAIN).setClassName(app(), GameActivity.class.getName()));
		phone.settle();
		return phone;
	}

	/** Boots the app on a fresh stand-in server and grants what the start asks, up to the game. */
	public static Phone ready() {
		StandInServer.start();
		StandInServer.reset();
		return boot().allowStart();
	}

	/** Grants what the start asks, up to the game. */
	public Phone allowStart() {
		while (systemScreen != null || permissionRequest() != null) {
			allow();
		}
		return this;
	}

	/** The game asks for a login; on the page of the accounts kept, the back key leads to the other ways in. */
	public void loginPage() {
		sdk(1, 0, "");
		View play = find("uq_btn_play_now");
		if (play != null && !play.isShown()) back();
	}

	/** The game asks for a login and the player takes "play now" as a guest. */
	public void loginAsGuest() {
		loginPage();
		tap("uq_btn_play_now");
		tap("button1");
	}

	/** The messages the game has heard so far. */
	public static List<String> heard() {
		return UnityPlayer.messages();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** A message of the game's scripts to the SDK. */
	public void sdk(int code, int dataType, String text) {
		LorbeRixSdkBridge.getInstance().sdkSendHandleMessage(code, dataType, text);
		settle();
	}

	public void tap(String name) {
		View view = find(name);
		if (view == null) throw new IllegalArgumentException("no view " + name + " in front");
		if (!view.isShown() || !view.isEnabled()) throw new IllegalStateException(name + (view.isShown() ? " is not enabled" : " is not shown"));
		view.performClick();
		settle();
	}

	/** A tap on row n (from 0) of the list of that id name in front: the list's item click. */
	public void row(String name, int n) {
		AdapterView<?> list = (AdapterView<?>) find(name);
		if (list == null || !list.isShown()) throw new IllegalArgumentException("no list " + name + " in front");
		if (n < 0 || n >= list.getCount()) throw new IllegalArgumentException("no row " + n + " in " + name);
		list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
		settle();
	}

	/** The player follows the link of that text on the page in front: the app's WebViewClient decides first. */
	public void link(String text) {
		for (WebView web : pages()) {
			String href = ((Page) Shadow.extract(web)).link(text);
			if (href != null) {
				follow(web, href);
				return;
			}
		}
		throw new IllegalArgumentException("no link " + text + " on the page in front");
	}

	private void follow(WebView web, String href) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		if (client == null || !client.shouldOverrideUrlLoading(web, href)) web.loadUrl(href);
		settle();
	}

	/** The player submits the form of the page in front with these fields typed. */
	public void submit(Map<String, String> typed) {
		for (WebView web : pages()) {
			String[] form = ((Page) Shadow.extract(web)).form(typed);
			if (form == null) continue;
			if (form[1].equalsIgnoreCase("post")) {
				web.postUrl(form[0], form[2].getBytes(StandardCharsets.UTF_8));
				settle();
			} else {
				follow(web, form[0] + "?" + form[2]);
			}
			return;
		}
		throw new IllegalArgumentException("no form on the page in front");
	}

	public void type(String name, String text) {
		View field = find(name);
		if (field == null) throw new IllegalArgumentException("no view " + name + " in front");
		((EditText) field).setText(text);
		settle();
	}

	public void back() {
		Dialog dialog = dialog();
		if (systemScreen != null) {
			leaveSystemScreen();
		} else if (dialog != null) {
			dialog.onBackPressed();
		} else if (top() != null) {
			top().onBackPressed();
		}
		settle();
	}

	/**
	 * The player says yes: to the system's permission request of the activity in front, or on the
	 * settings screen in front, where it turns the setting on and goes back to the app.
	 */
	public void allow() {
		answer(true);
	}

	public void deny() {
		answer(false);
	}

	private void answer(boolean yes) {
		if (systemScreen != null) {
			if (yes && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(systemScreen.getAction())) {
				ShadowSettings.setCanDrawOverlays(true);
			}
			if (yes && Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(systemScreen.getAction())) {
				shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
						AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
			}
			leaveSystemScreen();
		} else {
			ShadowActivity.PermissionsRequest request = permissionRequest();
			if (request == null) throw new IllegalStateException("no permission request in front");
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			if (yes) shadowOf(app()).grantPermissions(request.requestedPermissions);
			answered = request;
			// as the system's answer does, so that the activity may ask again
			ReflectionHelpers.setField(top(), "mHasCurrentPermissionsRequest", false);
			top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		settle();
	}

	/** The screen of the system's (settings, browser, store) in front of the app, or null. */
	public Intent systemScreen() {
		return systemScreen;
	}

	/** The system's permission request in front, if the player has not answered it yet. */
	public ShadowActivity.PermissionsRequest permissionRequest() {
		ShadowActivity.PermissionsRequest request = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
		return request == answered ? null : request;
	}

	private void leaveSystemScreen() {
		Intent screen = systemScreen;
		systemScreen = null;
		try {
			shadowOf(top()).receiveResult(screen, Activity.RESULT_CANCELED, null);
		} catch (Throwable notForResult) {
			// opened without a request for a result
		}
	}

	/**
	 * Lets the app run until nothing has happened for a while: the main looper and its clock, and the
	 * app's own threads (talking to the server, or sleeping on purpose).
	 */
	public void settle() {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 20000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || appThreadsBusy();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			busy |= manageActivities();
			if (busy) {
				quietSince = System.currentTimeMillis();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static final String[] APP_CODE = { "com.android.upay.", "com.android.uq.", "com.dalritra.",
			"com.lorberix.", "com.cybelio.", "com.ta.util.", "com.android.volley.", "sun.net.www.protocol.http." };

	/** Another thread is running app code, or sleeping in it, rather than waiting for work. */
	private static boolean appThreadsBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = t.getKey().getState();
			if (t.getKey() == Thread.currentThread() || t.getValue().length == 0
					|| !(state == Thread.State.RUNNABLE || t.getValue()[0].getMethodName().startsWith("sleep"))) {
				continue;
			}
			for (StackTraceElement frame : t.getValue()) {
				for (String prefix : APP_CODE) {
					if (frame.getClassName().startsWith(prefix)) return true;
				}
			}
		}
		return false;
	}

	private boolean manageActivities() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) continue;
			boolean wasTop = i == stack.size() - 1;
			Activity finished = c.get();
			Intent started = startIntents.remove(i);
			stack.remove(i);
			c.pause().stop().destroy();
			log.add("finished " + finished.getClass().getSimpleName());
			if (i > 0) {
				try {
					shadowOf(stack.get(i - 1).get()).receiveResult(started,
							shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
				} catch (Throwable notForResult) {
					// started without a request for a result
				}
			}
			if (wasTop && i > 0 && i == stack.size() && !stack.get(i - 1).get().isFinishing()) {
				stack.get(i - 1).restart().resume();
			}
			changed = true;
		}
		Intent next;
		List<Intent> intents = new ArrayList<>();
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			intents.add(0, next);
		}
		for (Intent intent : intents) {
			launch(intent);
			changed = true;
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent) {
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			return; // the system's permission request, answered by allow() or deny()
		}
		if (intent.getComponent() == null) {
			log.add("opened " + intent.getAction() + " " + intent.getDataString());
			systemScreen = intent;
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
				// in a task of its own: Android cancels a request for its result at once
				try {
					shadowOf(top()).receiveResult(intent, Activity.RESULT_CANCELED, null);
				} catch (Throwable notForResult) {
					// opened without a request for a result
				}
			}
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			if (!below.get().isFinishing()) below.pause().stop();
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		startIntents.add(intent);
		log.add("started " + cls.getSimpleName());
	}

	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) return shown.get(i);
		}
		return null;
	}

	public PopupWindow popup() {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** The view of that resource id name (or tag) in the dialog, popup or activity in front. */
	public View find(String name) {
		List<View> roots = new ArrayList<>();
		if (dialog() != null) roots.add(dialog().getWindow().getDecorView());
		if (popup() != null) roots.add(popup().getContentView());
		if (top() != null) roots.add(top().getWindow().getDecorView());
		FloatView floating = floatView();
		if (floating != null) {
			if (name.equals("float")) return floating.getChildAt(1);
			roots.add(floating);
		}
		int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
		if (id == 0) id = app().getResources().getIdentifier(name, "id", "android");
		for (View root : roots) {
			View view = id != 0 ? root.findViewById(id) : null;
			if (view == null) view = root.findViewWithTag(name);
			if (view != null) return view;
		}
		return null;
	}

	/** The app's floating button and its panels over the game, or null; "float" names the button. */
	public static FloatView floatView() {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof FloatView) return (FloatView) v;
		}
		return null;
	}

	/** The web pages of the screen in front. */
	public List<WebView> pages() {
		List<WebView> pages = new ArrayList<>();
		if (top() != null && dialog() == null) pages(top().getWindow().getDecorView(), pages);
		return pages;
	}

	private static void pages(View view, List<WebView> into) {
		if (view instanceof WebView) {
			into.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				pages(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	/** The rows of the lists in the popup in front, numbered as row() takes them. */
	private static void rows(ViewGroup group, StringBuilder out) {
		if (group instanceof AdapterView) {
			out.append("list ").append(group.getId() > 0 ? app().getResources().getResourceEntryName(group.getId()) : group.getTag());
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(i == 0 ? ": " : " | ").append(((AdapterView<?>) group).getFirstVisiblePosition() + i).append(' ').append(texts(group.getChildAt(i)));
			}
			out.append('\n');
			return;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ViewGroup) rows((ViewGroup) group.getChildAt(i), out);
		}
	}

	private static String texts(View view) {
		if (!view.isShown()) return "";
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
		}
		return all.toString().trim().replaceAll(" +", " ");
	}

	/** What happened since the last call: messages to the game, toasts, screens; then what is in front. */
	public String report() {
		StringBuilder out = new StringBuilder();
		List<String> unity = UnityPlayer.messages();
		for (; unitySeen < unity.size(); unitySeen++) {
			out.append("game <- ").append(unity.get(unitySeen)).append('\n');
		}
		List<Toast> toasts = shadowOf(app()).getShownToasts();
		if (toasts.size() > toastsSeen) {
			toastsSeen = toasts.size();
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		for (String line : log) {
			out.append(line).append('\n');
		}
		log.clear();
		if (ShadowProcess.wasKilled(android.os.Process.myPid())) out.append("the app's process was killed\n");
		for (WebView web : pages()) {
			out.append((Page) Shadow.extract(web)).append('\n');
		}
		if (popup() != null && popup().getContentView() instanceof ViewGroup) rows((ViewGroup) popup().getContentView(), out);
		if (dialog() != null) out.append("dialog: ").append(texts(dialog().getWindow().getDecorView())).append('\n');
		out.append("front: ").append(top() == null ? "-" : top().getClass().getSimpleName());
		if (systemScreen != null) out.append(" + system screen ").append(systemScreen.getAction());
		if (permissionRequest() != null) {
			out.append(" + permission request ").append(Arrays.toString(permissionRequest().requestedPermissions));
		}
		if (dialog() != null) out.append(" + dialog ").append(dialog().getClass().getSimpleName());
		if (popup() != null) out.append(" + popup");
		return out.toString();
	}
}
