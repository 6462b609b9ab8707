import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless host, in this JVM, and waits on its screens.
 */
class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  static MenuCanvas start() {
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] { "--appclassloader", "system", "bubble_hitrix" });
    return await(MenuCanvas.class);
  }

  static Displayable current() {
    return Display.getDisplay(bubble_hitrix.getInstance()).getCurrent();
  }

  /** Waits up to 10 s for a screen of this type to become current. */
  static <T> T await(Class<T> type) {
    until(() -> type.isInstance(current()));
    return type.cast(current());
  }

  /** Polls the condition every 10 ms for up to 10 s. */
  static void until(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      Assert.assertTrue("timed out", System.currentTimeMillis() < end);
      try {
        Thread.sleep(10);
      } catch (InterruptedException ex) {
        throw new RuntimeException(ex);
      }
    }
  }

  static Field field(Object target, String name) {
    try {
      Field f = target.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f;
    } catch (NoSuchFieldException ex) {
      throw new RuntimeException(ex);
    }
  }

  static Object get(Object target, String name) {
    try {
      return field(target, name).get(target);
    } catch (IllegalAccessException ex) {
      throw new RuntimeException(ex);
    }
  }

  static void set(Object target, String name, Object value) {
    try {
      field(target, name).set(target, value);
    } catch (IllegalAccessException ex) {
      throw new RuntimeException(ex);
    }
  }
}
