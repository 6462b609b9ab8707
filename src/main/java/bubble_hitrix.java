import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class bubble_hitrix extends MIDlet {
  private static bubble_hitrix instance = null;

  public bubble_hitrix() {
    instance = this;
  }

  public static bubble_hitrix getInstance() {
    return instance;
  }

  /**
   * The first start opens the main menu. A resume keeps the screen that was showing.
   */
  protected void startApp() {
    if (Display.getDisplay(this).getCurrent() == null) {
      Display.getDisplay(this).setCurrent(new MenuCanvas());
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}
