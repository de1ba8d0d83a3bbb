/*
 * Starts the MIDlet in a headless emulator, then lets tests drive it with keys and read or change
 * the game object's members by reflection. start fills the shared static fields midlet, game and
 * cls, which every other helper reads, so it must run first. press queues key events on the
 * emulator's display and blocks until the event thread reaches them. field, get, set and call pass
 * a null receiver for static members. drawn runs the game's paint with a Graphics that only
 * records strings.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: starts the MIDlet in MicroEmulator as the host does, presses the
// handset's keys and reads the game's private state by reflection.
abstract class Handset {
  /**
   * Negative key codes are sent as the device reports them; MjpazzleTest checks that the device's
   * left soft key really has code -10.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -10;

  /**
   * Shared by every test of one JVM; a second call of start replaces all three.
   */
  static MIDlet midlet;
  static Object game;
  static Class<?> cls;

  // starts Mjpazzle from the given MIDlet classpath with the handset stand-in and an in-memory record store
  static void start(String appClassPath) throws Exception {
    Headless.main(new String[] {"--device", "handset/device.xml", "--appclasspath", appClassPath, "Mjpazzle"});
    midlet = MIDletBridge.getCurrentMIDlet();
    // getDeclaredField finds only a field declared by the MIDlet's own class, not an inherited
    // one.
    Field f = midlet.getClass().getDeclaredField("game");
    f.setAccessible(true);
    game = f.get(midlet);
    // cls is taken from the runtime object, so field and call look among the members declared by
    // the game's actual class.
    cls = game.getClass();
  }

  // presses and releases each key, and waits until the event thread has handled it
  static void press(int... keys) throws Exception {
    for (int k : keys) {
      Display display = Display.getDisplay(midlet);
      DisplayAccess handset = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
      handset.keyPressed(k);
      handset.keyReleased(k);
      // callSerially queues the runnable behind the key events just sent, so its countDown means
      // both events have been handled.
      final CountDownLatch done = new CountDownLatch(1);
      display.callSerially(done::countDown);
      // Also stops waiting once another MIDlet, or none, is current, since a destroyed MIDlet may
      // never run the serial call.
      waitFor("key handled", () -> done.await(5, TimeUnit.MILLISECONDS) || MIDletBridge.getCurrentMIDlet() != midlet);
    }
  }

  /**
   * A count of zero or less presses nothing.
   */
  static void press(int key, int times) throws Exception {
    for (int i = 0; i < times; i++) {
      press(key);
    }
  }

  // chooses item n (counting shown labels) of the command menu opened with the left soft key
  static void menu(int n) throws Exception {
    // n counts down from the item the menu opens on.
    press(SOFT1);
    press(DOWN, n);
    press(FIRE);
  }

  static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    // Polls every 5 ms for up to 10 s; a condition already true returns without sleeping, and the
    // deadline fails the test through assertTrue.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      Thread.sleep(5);
    }
  }

  static void waitGm(final int gm) throws Exception {
    waitFor("gm " + gm, () -> i("gm") == gm);
  }

  static Field field(String name) throws Exception {
    Field f = cls.getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  static Object get(String name) throws Exception {
    Field f = field(name);
    // A static field is read with a null receiver.
    return f.get(Modifier.isStatic(f.getModifiers()) ? null : game);
  }

  static int i(String name) throws Exception {
    // Any numeric field is read as an int; a long is cut to its low 32 bits.
    return ((Number) get(name)).intValue();
  }

  static void set(String name, Object value) throws Exception {
    Field f = field(name);
    // Field.set widens but never narrows, so an Integer given for a short field must be converted
    // first.
    if (f.getType() == short.class) {
      value = ((Number) value).shortValue();
    }
    f.set(Modifier.isStatic(f.getModifiers()) ? null : game, value);
  }

  static Object call(String name, Object... args) throws Exception {
    for (Method m : cls.getDeclaredMethods()) {
      // Matches by name and argument count only; invoke unboxes the arguments, so
      // call("gmMeasure", 1, 0, 0) passes Integers to int parameters.
      if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
        m.setAccessible(true);
        return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : game, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  // the strings that paint() draws for the current screen
  static List<String> drawn() throws Exception {
    final List<String> texts = new ArrayList<String>();
    // Only drawString is recorded, in drawing order; the overridden draw and fill methods do
    // nothing.
    call("paint", new Graphics() {
      public void drawString(String s, int x, int y, int anchor) {
        texts.add(s);
      }

      // the rest draws nothing
      public void setColor(int rgb) {}
      public void fillRect(int x, int y, int w, int h) {}
      public void drawRect(int x, int y, int w, int h) {}
      public void drawImage(Image img, int x, int y, int anchor) {}
      public void drawRegion(Image img, int u, int v, int w, int h, int t, int x, int y, int anchor) {}
    });
    return texts;
  }

  static byte[] record(String name) throws Exception {
    // With false, a store that does not exist throws instead of being created; the finally closes
    // the store even when getRecord fails.
    RecordStore rs = RecordStore.openRecordStore(name, false);
    try {
      return rs.getRecord(1);
    } finally {
      rs.closeRecordStore();
    }
  }
}
