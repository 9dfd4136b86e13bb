package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvavo.myroom.jp.StartActivity;

/**
 * The start: StartActivity under Robolectric with the server stand-in running. Reads lines on
 * standard input (tap X Y, doubletap X Y, longpress X Y, drag X1 Y1 X2 Y2, pinch FACTOR,
 * click TEXT, type TEXT, pick N, pick spinner N, back, shot FILE.png, quit) and after each prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		GameServer.start();
		Device device = new Device(StartActivity.class);
		System.out.print(device.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			String[] w = line.split("\\s+");
			String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
			try {
				switch (w[0]) {
				case "quit": return;
				case "tap": device.tap(f(w[1]), f(w[2])); break;
				case "doubletap": device.doubleTap(f(w[1]), f(w[2])); break;
				case "longpress": device.longPress(f(w[1]), f(w[2])); break;
				case "drag": device.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
				case "pinch": device.pinch(f(w[1])); break;
				case "click": if (!device.click(rest)) System.out.println("(nothing to click: " + rest + ")"); break;
				case "type": if (!device.type(rest)) System.out.println("(no text field)"); break;
				case "pick":
					boolean spinner = w[1].equals("spinner");
					if (!device.pick(Integer.parseInt(w[spinner ? 2 : 1]), spinner)) System.out.println("(no list)");
					break;
				case "back": device.back(); break;
				case "shot": device.shot(new java.io.File(rest)); continue;
				case "": continue;
				default: System.out.println("(unknown command: " + line + ")"); continue;
				}
			} catch (RuntimeException | java.io.IOException e) {
				System.out.println("(" + line + ": " + e + ")");
			}
			device.settle();
			System.out.print(device.screen());
			System.out.flush();
		}
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}
}
