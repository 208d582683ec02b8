/*
 * Runs the app's main activity group under Robolectric and plays it from text commands. start
 * copies saved data in and builds the group; exec parses one command and turns it into GL frames,
 * touches, keys, menu picks, dialog clicks or a printed dump; stop copies files and preferences
 * back out. The job tests use start, tapFrame, find and dump directly. Each command ends by idling
 * the main looper, so UI work it posted runs before the next command. The static group and view
 * fields carry state from one command to the next.
 */
package com.hg.bulldozer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCMenuItem.CCMenuItemImage;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;

/**
 * The start example: starts MainGroup under Robolectric in landscape, plays the GL thread and the
 * user from a script, one command a line: frames N | tap X Y | drag X1 Y1 X2 Y2 N | key BACK |
 * menu ITEM | click ID | dump. Screen pixels have their origin top left; ITEM and ID are id names.
 * Run: mvn -q test -Dtest=Play -Dplay.script=FILE [-Dplay.data=DIR]; DIR keeps the app's files and
 * shared preferences between runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = { Play.NoSdkSandbox.class, Play.CurrentChild.class })
public class Play {

	/** LocalActivityManager starts MainGroup's child through a check Robolectric cannot answer. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Answering false for every intent lets the local activity manager start the child the
		 * ordinary way instead of failing in that check.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** Robolectric's ActivityGroup keeps no current child; the group's own activity manager knows it. */
	@Implements(ActivityGroup.class)
	public static class CurrentChild extends ShadowActivity {
		/**
		 * Robolectric injects the ActivityGroup this shadow stands in for, so getCurrentActivity
		 * can ask that group's own LocalActivityManager.
		 */
		@RealObject
		private ActivityGroup group;

		@Implementation
		protected Activity getCurrentActivity() {
			return group.getLocalActivityManager().getCurrentActivity();
		}
	}

	// Replaced on each start; key commands are dispatched to this group.
	private static MainGroup group;
	// The renderer that last got a surface; view() compares it with Main.instance.renderer to
	// notice when the game made a new one.
	private static GLRenderer view;

	@Test
	public void play() throws Exception {
		// start must run before any command, since keys go to the group it builds.
		start();
		// Each line of the file named by play.script is one command; dump output goes to standard
		// out.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script"))))
			exec(line, System.out);
		stop();
	}

	public static void start() throws IOException {
		// An empty play.data, the default, means nothing is copied in here or out in stop.
		String data = System.getProperty("play.data", "");
		if (!data.isEmpty())
			copy(new File(data), RuntimeEnvironment.getApplication().getDataDir());
		// the device plays every sound it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// setup takes the activity through create, start and resume, so the group and its child
		// are live before the first command.
		group = Robolectric.buildActivity(MainGroup.class).setup().get();
	}

	public static void stop() throws IOException {
		String data = System.getProperty("play.data", "");
		File dir = RuntimeEnvironment.getApplication().getDataDir();
		// Only the files and shared_prefs folders are copied back; other folders of the data dir
		// are not kept between runs.
		if (!data.isEmpty())
			for (String kept : new String[] { "files", "shared_prefs" })
				copy(new File(dir, kept), new File(data, kept));
	}

	public static void exec(String line, PrintStream out) throws Exception {
		// After trim, a blank line splits into a single empty string, which the "" case skips; a
		// command with too few arguments throws ArrayIndexOutOfBoundsException.
		String[] a = line.trim().split("\\s+");
		switch (a[0]) {
		case "frames":
			frames(Integer.parseInt(a[1]));
			break;
		case "tap":
			// A tap is a down and an up at one point with no frame between them.
			touch(MotionEvent.ACTION_DOWN, a[1], a[2]);
			touch(MotionEvent.ACTION_UP, a[1], a[2]);
			break;
		case "drag":
			// One frame runs after the down so the game sees the press before the move; the finger
			// then jumps to the end point in one move and is held there for N frames. Example:
			// drag 100 200 300 200 10 sends down at 100,200, one frame, a move to 300,200, ten
			// frames, then up at 300,200.
			touch(MotionEvent.ACTION_DOWN, a[1], a[2]);
			frames(1);
			touch(MotionEvent.ACTION_MOVE, a[3], a[4]);
			frames(Integer.parseInt(a[5]));
			touch(MotionEvent.ACTION_UP, a[3], a[4]);
			break;
		case "key":
			// The name gets a KEYCODE_ prefix, so "key BACK" looks up KEYCODE_BACK.
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + a[1]);
			group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		case "menu":
			// A fresh RoboMenu is filled and prepared by Main as the system would before showing
			// it, then the item with the given id name is selected; no panel is drawn.
			Menu menu = new RoboMenu(Main.instance);
			Main.instance.onCreateOptionsMenu(menu);
			Main.instance.onPrepareOptionsMenu(menu);
			Main.instance.onOptionsItemSelected(menu.findItem(id(a[1])));
			break;
		case "click":
			// The view is looked up by id name in the latest dialog Robolectric recorded.
			ShadowDialog.getLatestDialog().findViewById(id(a[1])).performClick();
			break;
		case "dump":
			// The cocos scene tree is printed first, then any toast, then the views of a dialog
			// that is still showing.
			if (CCDirector.sharedDirector().runningScene() != null)
				dump(CCDirector.sharedDirector().runningScene(), "", out);
			if (ShadowToast.getLatestToast() != null)
				out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// Resetting toasts makes each dump report only toasts raised since the previous one.
			ShadowToast.reset();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				out.println("dialog:");
				dump(dialog.getWindow().getDecorView(), out);
			}
			break;
		case "":
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + line);
		}
		// Idling the main looper after every command runs the UI work it posted, such as dialogs
		// and toasts, before the next command or check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the middle of the first visible node of the running scene that shows the frame. */
	public static void tapFrame(String frame) throws Exception {
		// The search is depth first from the running scene and never enters hidden nodes.
		CCNode n = find(CCDirector.sharedDirector().runningScene(), frame);
		if (n == null)
			throw new AssertionError("no " + frame + " in\n" + dump());
		// The node's centre is taken to world space, whose y grows upward, then flipped against
		// the window height to the top-left origin a tap uses. Example: world centre 400,100 in a
		// 480-high window is tapped at 400,380.
		CGPoint c = n.convertToWorldSpace(CGGeometry.CGPointMake(n.contentSize().width / 2, n.contentSize().height / 2));
		exec("tap " + c.x + " " + (CCDirector.sharedDirector().winSize().height - c.y), System.out);
	}

	public static CCNode find(CCNode n, String frame) {
		// A hidden node hides its whole subtree, so none of its children is searched.
		if (!n.visible())
			return null;
		// Sprites match on the frame they show, image menu items on the frame of the image they
		// currently show.
		if (n instanceof CCSprite && frame.equals(frameName((CCSprite) n))
				|| n instanceof CCMenuItemImage && frame.equals(frameName(((CCMenuItemImage) n).currentImage())))
			return n;
		for (CCNode child : n.children()) {
			CCNode found = find(child, frame);
			if (found != null)
				return found;
		}
		return null;
	}

	/** What the dump command prints. */
	public static String dump() throws Exception {
		// Runs the dump command into a buffer; like any command it also resets toasts and idles
		// the looper.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		exec("dump", new PrintStream(out, true));
		return out.toString();
	}

	/** The current game view; a new one first gets its surface, as the GL thread would give it. */
	private static GLRenderer view() {
		// When Main has a new renderer it first gets a surface of the view's own size, so frames
		// and touches never reach a renderer without one.
		if (view != Main.instance.renderer) {
			view = Main.instance.renderer;
			GLThread.surface(view, view.getWidth(), view.getHeight());
		}
		return view;
	}

	/** Frames at 1/60 s; the UI thread's clock goes along. */
	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// One GL frame, then 17 ms on the main looper's clock, so timed UI work advances with
			// the game; 60 frames move the UI clock 1020 ms.
			GLThread.frame(view());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
		}
	}

	private static void touch(int action, String x, String y) {
		int[] at = new int[2];
		// Script coordinates are screen pixels; the view's screen offset is subtracted to give
		// view-local points.
		view().getLocationOnScreen(at);
		GLThread.touch(view(), action, Float.parseFloat(x) - at[0], Float.parseFloat(y) - at[1]);
	}

	private static int id(String name) throws ReflectiveOperationException {
		try {
			// App ids are tried first, then the platform's, so button1 resolves to
			// android.R.id.button1 when the app has none; a name in neither throws
			// NoSuchFieldException.
			return R.id.class.getField(name).getInt(null);
		} catch (NoSuchFieldException e) {
			return android.R.id.class.getField(name).getInt(null);
		}
	}

	private static String idName(int id) throws IllegalAccessException {
		// Reverse lookup over the app's ids, then the platform's, returning the first field
		// holding that value, or an empty name when no field has it.
		for (Class<?> c : new Class<?>[] { R.id.class, android.R.id.class })
			for (Field f : c.getFields())
				if (f.getInt(null) == id)
					return f.getName();
		return "";
	}

	private static void dump(CCNode n, String indent, PrintStream out) {
		// Each line holds the class name with everything up to the last dot cut off, the tag, the
		// position, and "hidden" for invisible nodes.
		String s = indent + n.getClass().getName().replaceAll(".*\\.", "") + " tag=" + n.tag() + " at "
				+ n.position.x + "," + n.position.y + (n.visible() ? "" : " hidden");
		if (n instanceof CCLabelTTF)
			s += " \"" + ((CCLabelTTF) n).string() + "\"";
		else if (n instanceof CCLabelAtlas)
			s += " \"" + ((CCLabelAtlas) n).string() + "\"";
		else if (n instanceof CCSprite)
			s += " " + frameName((CCSprite) n);
		else if (n instanceof CCMenuItemImage)
			s += " " + frameName(((CCMenuItemImage) n).currentImage());
		out.println(s);
		// Unlike find, the dump goes on into hidden nodes, each level indented two more spaces.
		for (CCNode child : n.children())
			dump(child, indent + "  ", out);
	}

	/** The name of the cached frame the sprite shows (sprites do not keep it). */
	private static String frameName(CCSprite sprite) {
		// The private spriteFrames_ map of the shared cache is read by reflection; a cached frame
		// matches when it has the same texture object and its pixel rect prints the same text. The
		// first match in map order wins, and an empty string means none.
		CCSpriteFrame shown = sprite.displayedFrame();
		Map<String, CCSpriteFrame> frames = ReflectionHelpers.getField(CCSpriteFrameCache.sharedSpriteFrameCache(), "spriteFrames_");
		for (Map.Entry<String, CCSpriteFrame> f : frames.entrySet())
			if (f.getValue().texture() == shown.texture()
					&& f.getValue().rectInPixels().toString().equals(shown.rectInPixels().toString()))
				return f.getKey();
		return "";
	}

	/** The dialog's texts, boxes and bars with their id names. */
	private static void dump(View v, PrintStream out) throws IllegalAccessException {
		// A view that is not VISIBLE is skipped together with its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Only text views (check boxes also with their checked state) and progress bars are
		// printed, each indented two spaces under the "dialog:" line.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), out);
		else if (v instanceof TextView)
			out.println("  " + idName(v.getId()) + " \"" + ((TextView) v).getText() + "\""
					+ (v instanceof CompoundButton ? " checked=" + ((CompoundButton) v).isChecked() : ""));
		else if (v instanceof ProgressBar)
			out.println("  " + idName(v.getId()) + " " + ((ProgressBar) v).getProgress());
	}

	private static void copy(File from, File to) throws IOException {
		// Directories are copied recursively into a created target and files overwrite existing
		// copies; a missing source copies nothing, and target files absent from the source are
		// left alone.
		if (from.isDirectory()) {
			to.mkdirs();
			for (String name : from.list())
				copy(new File(from, name), new File(to, name));
		} else if (from.exists()) {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
