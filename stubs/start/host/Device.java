package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetia.hypermotion.Sprite2D;
import com.dordetia.hypermotion.Sprite3D;
import com.dordetia.hypermotion.Vector3D;
import com.dordetia.hypermotion3d.Camera3D;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device and its GPU. GLSurfaceView's own thread draws nothing under Robolectric,
 * so this calls the foreground activity's renderer itself on a GL object that keeps the matrix
 * stacks (glGetIntegerv 35213/35214 hand them back), hands out texture ids and reads back blank
 * pixels. It delivers touches and keys the way a device does, starts the activities the app asks
 * for, hands results back, and tells what a screen would show.
 */
public class Device {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	private final Deque<ShadowActivity.IntentForResult> started = new java.util.LinkedList<ShadowActivity.IntentForResult>();
	private final Map<Object, Boolean> surfaces = new IdentityHashMap<Object, Boolean>();
	private final GL10 gl = glStandIn();
	/** Background tasks handed to the executor and not yet through (a pool's own counts miss a task it is handing to a thread). */
	private final AtomicInteger tasks = new AtomicInteger();
	private int toasts = 0;
	private int intentsShown = 0;
	/** The device's media store (pictures the app saved). */
	public final MediaStoreStandIn media;
	/** Every intent the app sent out of itself (a share, a store link), oldest first. */
	public final List<Intent> sentOutside = new ArrayList<Intent>();

	/** The device's ANDROID_ID, as every device has one. */
	public static final String ANDROID_ID = "5d1e7a0c3b2f4e61";

	public Device(Class<? extends Activity> start) {
		// Every run reports this same ANDROID_ID, where real devices differ from one another.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
		stack.push(Robolectric.buildActivity(start).setup());
		started.push(null);
		settle();
	}

	/** Starts the app and goes from the title to the menu, without checking for an update; closes the invite welcome. */
	public static Device startAtTheMenu() {
		Device device = new Device(org.zalvavo.myroom.jp.StartActivity.class);
		device.tapSprite("btn_start");
		device.settle();
		device.click("確認しない");
		device.settle();
		device.click("閉じる");
		device.settle();
		return device;
	}

	public Activity top() {
		return stack.peek().get();
	}

	// ---- time, tasks, activities and frames

	/** Runs the main looper, background tasks and GL frames until nothing is left to do. */
	public void settle() {
		for (int quiet = 0, i = 0; quiet < 3 && i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			boolean changed = switchActivities();
			frame();
			boolean busy = tasks.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle() || tweening();
			quiet = busy || changed ? 0 : quiet + 1;
			if (busy) sleep(20);
		}
	}

	private boolean switchActivities() {
		Activity top = top();
		ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
		if (next != null) {
			Intent intent = next.intent;
			Class<? extends Activity> cls = activityClass(intent);
			if (cls == null) {
				sentOutside.add(intent);
				return true;
			}
			stack.peek().pause().stop();
			stack.push(Robolectric.buildActivity(cls, intent).setup());
			started.push(next);
			return true;
		}
		if (top.isFinishing() && stack.size() > 1) {
			ActivityController<? extends Activity> done = stack.pop();
			ShadowActivity.IntentForResult req = started.pop();
			done.pause().stop().destroy();
			stack.peek().restart().start().postCreate(null).resume();
			if (req != null && req.requestCode >= 0) {
				shadowOf(top()).receiveResult(req.intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
			}
			return true;
		}
		return false;
	}

	/** Whether a sprite, model or the camera is still moving (tweens run on the wall clock). */
	private boolean tweening() {
		List<Object> all = new ArrayList<Object>(sprites());
		all.addAll(models());
		Camera3D camera = camera();
		if (camera != null) all.add(camera);
		for (Object o : all) {
			Object t = field(o, "tween");
			if (t != null && Boolean.FALSE.equals(field(t, "completed"))) return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) {
		try {
			return intent.getComponent() == null ? null : (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Draws one frame with the foreground activity's renderer, setting up its surface first. */
	public void frame() {
		GLSurfaceView.Renderer r = renderer();
		if (r == null) return;
		if (!surfaces.containsKey(r)) {
			surfaces.put(r, true);
			// Passes a null EGLConfig, where GLSurfaceView passes the config it chose. The surface
			// is sized only once per renderer and never again after a later size change.
			r.onSurfaceCreated(gl, null);
			r.onSurfaceChanged(gl, width(), height());
		}
		r.onDrawFrame(gl);
	}

	public GLSurfaceView.Renderer renderer() {
		Object r = field(top(), "_renderer");
		return r instanceof GLSurfaceView.Renderer ? (GLSurfaceView.Renderer) r : null;
	}

	public int width() {
		return top().getWindowManager().getDefaultDisplay().getWidth();
	}

	public int height() {
		return top().getWindowManager().getDefaultDisplay().getHeight();
	}

	// ---- input

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		wait(400);
	}

	public void doubleTap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		wait(100);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		wait(400);
	}

	public void longPress(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		wait(800);
		touch(MotionEvent.ACTION_UP, x, y);
		wait(100);
	}

	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			wait(16);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		wait(100);
	}

	/**
	 * Two fingers above and below the screen's centre moving apart (factor above 1) or together,
	 * starting far enough apart (two fifths of the height) for a pinch to 0.5 to scale.
	 */
	public void pinch(float factor) {
		float cx = width() / 2f, cy = height() / 2f, d = height() / 5f;
		long down = SystemClock.uptimeMillis();
		send(down, MotionEvent.ACTION_DOWN, cx, cy, d, 1);
		send(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d, 2);
		for (int i = 1; i <= 10; i++) {
			wait(16);
			send(down, MotionEvent.ACTION_MOVE, cx, cy, d * (1 + (factor - 1) * i / 10), 2);
		}
		send(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d * factor, 2);
		send(down, MotionEvent.ACTION_UP, cx, cy, d * factor, 1);
		wait(100);
	}

	private long downTime;

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = now;
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		keepFocus();
		top().dispatchTouchEvent(e);
		e.recycle();
		frame();
	}

	private void send(long down, int action, float cx, float cy, float d, int count) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx;
			coords[i].y = cy + (i == 0 ? -d : d);
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		keepFocus();
		top().dispatchTouchEvent(e);
		e.recycle();
		frame();
	}

	/** The activity's focus is the view that holds it in its window, as on a device. */
	private void keepFocus() {
		shadowOf(top()).setCurrentFocus(top().getWindow().getDecorView().findFocus());
	}

	private void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public void back() {
		Dialog d = topDialog();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent k = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (d != null) d.dispatchKeyEvent(k);
			else top().dispatchKeyEvent(k);
		}
	}

	/** Clicks the enabled view (a dialog's first) whose text is the given one; false if none shows. */
	public boolean click(String text) {
		for (View root : roots()) {
			View v = find(root, text);
			if (v != null) {
				keepFocus();
				v.performClick();
				return true;
			}
		}
		return false;
	}

	/** Taps the n-th (from 0) view showing the given text where it is laid out, in the window on top. */
	public boolean tapNth(String text, int n) {
		List<View> found = new ArrayList<View>();
		collect(roots().get(0), text, found);
		if (found.size() <= n) return false;
		View v = found.get(n);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		tap(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
		return true;
	}

	private void collect(View v, String text, List<View> found) {
		if (!v.isShown()) return;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) found.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
	}

	private View find(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())) && (v.isClickable() || v.hasOnClickListeners()) && v.isEnabled()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Types into the focused text field (or the first one showing). */
	public boolean type(String text) {
		for (View root : roots()) {
			View f = root.findFocus();
			EditText e = f instanceof EditText ? (EditText) f : first(root, EditText.class);
			if (e != null) {
				e.requestFocus();	// a finger taps the field first
				keepFocus();
				wait(16);
				e.setText(text);
				return true;
			}
		}
		return false;
	}

	/** Picks row n of the list or grid showing on top, or else of its spinner. */
	public boolean pick(int n) {
		return pick(n, false);
	}

	/** Picks row n of the spinner showing on top. */
	@SuppressWarnings("rawtypes")
	public boolean pick(int n, boolean spinner) {
		for (View root : roots()) {
			AdapterView list = spinner ? null : first(root, android.widget.AbsListView.class);
			if (list == null) list = first(root, AbsSpinner.class);
			if (list == null) continue;
			if (list instanceof AbsSpinner) {
				list.setSelection(n);
			} else {
				list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
			}
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T first(View v, Class<T> type) {
		if (!v.isShown()) return null;
		if (type.isInstance(v)) return (T) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = first(((ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		}
		return null;
	}

	public List<Dialog> dialogs() {
		List<Dialog> showing = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) showing.add(0, d);
		return showing;
	}

	private Dialog topDialog() {
		List<Dialog> d = dialogs();
		return d.isEmpty() ? null : d.get(0);
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		for (Dialog d : dialogs()) roots.add(d.getWindow().getDecorView());
		roots.add(top().getWindow().getDecorView());
		return roots;
	}

	// ---- what the screen shows

	/** The screen as text: activity, dialogs, toast, views' texts, sprites and models. */
	public String screen() {
		StringBuilder s = new StringBuilder("== " + top().getClass().getName() + "\n");
		for (Dialog d : dialogs()) {
			s.append("-- dialog\n");
			texts(d.getWindow().getDecorView(), s, false);
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			s.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
		}
		for (Intent i : sentOutside.subList(intentsShown, sentOutside.size())) s.append("-- sent outside the app: ").append(i.getAction()).append(" ").append(i.getExtras()).append("\n");
		intentsShown = sentOutside.size();
		s.append("-- views\n");
		texts(top().getWindow().getDecorView(), s, true);
		for (Sprite2D img : sprites()) {
			if (!img._visible) continue;
			Vector3D c = img.getCenterTypeX();
			s.append(String.format("sprite %s %d %d %d %d\n", img.image_name, Math.round(c._x), Math.round(height() - c._y - img._height),
					Math.round(img._width), Math.round(img._height)));
		}
		for (Sprite3D m : models()) if (m._visible) s.append("model ").append(m.image_name).append(m.tex_name == null ? "" : " " + m.tex_name).append("\n");
		Camera3D c = camera();
		if (c != null && !models().isEmpty()) s.append(String.format("camera %.0f %.0f %.0f looking at %.0f %.0f %.0f zoom %.2f\n", c._x, c._y, c._z, c._lookAt_x, c._lookAt_y, c._lookAt_z, c.getZoom()));
		return s.toString();
	}

	/**
	 * Writes a picture of the screen: each sprite as its drawable (the GPU here draws nothing),
	 * then the screen's text lines over it.
	 */
	public void shot(java.io.File file) throws java.io.IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width(), height(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		for (Sprite2D sp : sprites()) {
			if (!sp._visible || sp.tex_id == null) continue;
			Vector3D c = sp.getCenterTypeX();
			java.io.File png = new java.io.File("src/main/res/drawable/" + top().getResources().getResourceEntryName(sp.tex_id) + ".png");
			if (png.exists()) g.drawImage(javax.imageio.ImageIO.read(png), Math.round(c._x), Math.round(height() - c._y - sp._height),
					Math.round(sp._width), Math.round(sp._height), null);
		}
		g.setColor(java.awt.Color.WHITE);
		int y = 40;
		for (String line : screen().split("\n")) {
			if (!line.startsWith("sprite") && !line.startsWith("model")) g.drawString(line, 8, y += 16);
		}
		g.dispose();
		javax.imageio.ImageIO.write(img, "png", file);
	}

	/** The views' texts; with places (left, top, width, height) in the activity's window. */
	private void texts(View v, StringBuilder s, boolean places) {
		if (!v.isShown()) return;
		boolean image = v instanceof ImageView && v.isClickable();
		if (image || v instanceof EditText || v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String kind = v instanceof EditText ? "field" : v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "ticked box" : "box")
					: !v.isClickable() ? "text" : v.isEnabled() ? "button" : "disabled button";
			int[] at = new int[2];
			v.getLocationInWindow(at);
			s.append(image ? "image button" : kind + ": " + String.valueOf(((TextView) v).getText()).replace('\n', ' '))
					.append(places ? String.format(" at %d %d %d %d", at[0], at[1], v.getWidth(), v.getHeight()) : "").append("\n");
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), s, places);
	}

	@SuppressWarnings("unchecked")
	public List<Sprite2D> sprites() {
		Object r = renderer();
		return r == null ? new ArrayList<Sprite2D>() : new ArrayList<Sprite2D>((List<Sprite2D>) field(r, "_img_list"));
	}

	/** The renderer's camera, or null. */
	public Camera3D camera() {
		Object r = renderer();
		Object c = r == null ? null : field(r, "camera");
		return c instanceof Camera3D ? (Camera3D) c : null;
	}

	@SuppressWarnings("unchecked")
	public List<Sprite3D> models() {
		Object r = renderer();
		return r == null ? new ArrayList<Sprite3D>() : new ArrayList<Sprite3D>((List<Sprite3D>) field(r, "_model_list"));
	}

	/** The sprite by name, or null. */
	public Sprite2D sprite(String name) {
		for (Sprite2D img : sprites()) if (name.equals(img.image_name) && img._visible) return img;
		return null;
	}

	/** Taps the middle of a sprite, in screen coordinates. */
	public void tapSprite(String name) {
		Sprite2D img = sprite(name);
		Vector3D c = img.getCenterTypeX();
		tap(c._x + img._width / 2, height() - c._y - img._height / 2);
	}

	/** Taps the middle of a 3D model where it shows on the screen. */
	public void tapModel(String name) {
		for (Sprite3D m : models()) {
			if (name.equals(m.image_name)) tap(m._x_2d + m.width_2d / 2, m._y_2d + m.height_2d / 2);
		}
	}

	public static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---- the GL stand-in

	private static GL10 glStandIn() {
		final float[][] m = { identity(), identity(), identity() };	// modelview, projection, texture
		final List<Deque<float[]>> stacks = new ArrayList<Deque<float[]>>();
		for (int i = 0; i < 3; i++) stacks.add(new ArrayDeque<float[]>());
		final int[] mode = { 0 };
		final int[] viewport = new int[4];
		final int[] textures = { 0 };
		return (GL10) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class, GL11Ext.class },
				(proxy, method, a) -> {
					String n = method.getName();
					float[] cur = m[mode[0]];
					float[] t = new float[16];
					switch (n) {
					// An unknown mode leaves an index outside 0 to 2, so the next call throws,
					// where GL would only record GL_INVALID_ENUM.
					case "glMatrixMode": mode[0] = (Integer) a[0] - GL10.GL_MODELVIEW; break;
					case "glLoadIdentity": Matrix.setIdentityM(cur, 0); break;
					case "glPushMatrix": stacks.get(mode[0]).push(cur.clone()); break;
					// A pop on an empty stack is ignored, where GL would record
					// GL_STACK_UNDERFLOW.
					case "glPopMatrix": if (!stacks.get(mode[0]).isEmpty()) m[mode[0]] = stacks.get(mode[0]).pop(); break;
					case "glTranslatef": Matrix.translateM(cur, 0, (Float) a[0], (Float) a[1], (Float) a[2]); break;
					case "glScalef": Matrix.scaleM(cur, 0, (Float) a[0], (Float) a[1], (Float) a[2]); break;
					case "glRotatef": Matrix.setRotateM(t, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3]); mult(cur, t); break;
					// Only float arrays are read here, so the buffer forms of glMultMatrixf and
					// glLoadMatrixf leave the matrix as it was, unlike GL.
					case "glMultMatrixf": if (a[0] instanceof float[]) { System.arraycopy((float[]) a[0], (Integer) a[1], t, 0, 16); mult(cur, t); } break;
					case "glLoadMatrixf": if (a[0] instanceof float[]) System.arraycopy((float[]) a[0], (Integer) a[1], cur, 0, 16); break;
					case "glFrustumf": Matrix.frustumM(t, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], (Float) a[4], (Float) a[5]); mult(cur, t); break;
					case "glOrthof": Matrix.orthoM(t, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], (Float) a[4], (Float) a[5]); mult(cur, t); break;
					case "glViewport": for (int i = 0; i < 4; i++) viewport[i] = (Integer) a[i]; break;
					// Names only count up, and glDeleteTextures is ignored, so a deleted name is
					// never handed out again, where GL may reuse it.
					case "glGenTextures": for (int i = 0; i < (Integer) a[0]; i++) ((int[]) a[1])[(Integer) a[2] + i] = ++textures[0]; break;
					case "glGetIntegerv":
						// An IntBuffer argument gets nothing written. Among the names not handled
						// is GL_MAX_TEXTURE_SIZE, which GL would report.
						if (a[1] instanceof int[]) {
							int pname = (Integer) a[0];
							int[] out = (int[]) a[1];
							int off = (Integer) a[2];
							if (pname == 35213 || pname == 35214) {
								float[] src = m[pname == 35213 ? 0 : 1];
								for (int i = 0; i < 16; i++) out[off + i] = Float.floatToRawIntBits(src[i]);
							} else if (pname == GL11.GL_VIEWPORT) {
								System.arraycopy(viewport, 0, out, off, 4);
							}
						}
						break;
					// Gives the same text for every name, where GL gives separate vendor,
					// renderer, version and extension strings.
					case "glGetString": return "stand-in";
					// Never reports an error, even after a bad call.
					case "glGetError": return GL10.GL_NO_ERROR;
					default: break;		// drawing, state and pixel reads: nothing to do, pixels stay blank
					}
					Class<?> r = method.getReturnType();
					// Every other getter answers false, 0 or null, whatever GL would report.
					// glIsEnabled therefore says false even after glEnable.
					return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
				});
	}

	private static float[] identity() {
		float[] i = new float[16];
		Matrix.setIdentityM(i, 0);
		return i;
	}

	private static void mult(float[] cur, float[] by) {
		float[] r = new float[16];
		for (int c = 0; c < 4; c++)
			for (int row = 0; row < 4; row++) {
				float v = 0;
				for (int k = 0; k < 4; k++) v += cur[k * 4 + row] * by[c * 4 + k];
				r[c * 4 + row] = v;
			}
		System.arraycopy(r, 0, cur, 0, 16);
	}
}
