/*
 * Launches DengluActivity while StubServer keeps the local server running, draws its window into
 * an off-screen 480×800 bitmap saved as target/start.png, and prints every visible text. NATIVE
 * graphics mode makes Canvas draw real pixels, so the saved file shows the actual layout. The
 * measure and layout calls must come before draw, otherwise the decor view has no size and nothing
 * is drawn.
 */
package com.torvero.shiping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torlenex.view.DengluActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command (mvn -q test -Dtest=Start): runs the launcher activity with the stand-in
 * server up, saves a picture of its window to target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends StubServer {
	@Test
	public void launch() throws Exception {
		Activity a = Robolectric.buildActivity(DengluActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + a.getClass().getSimpleName() + ", picture in target/start.png:");
		print(root);
	}

	private static void print(View v) {
		// A hidden view hides its whole subtree, so the walk stops there.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			// An empty EditText is printed with its hint in brackets, so input fields still show
			// up in the listing.
			if (text.isEmpty() && v instanceof EditText && t.getHint() != null) text = "[" + t.getHint() + "]";
			if (!text.isEmpty()) System.out.println("  " + text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
