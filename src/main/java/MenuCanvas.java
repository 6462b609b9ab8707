import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu: entry 0 starts a game, entry 1 ends the MIDlet.
 */
public class MenuCanvas extends FullCanvas {
  private static final int UP = -1;
  private static final int DOWN = -2;
  private static final int FIRE = -5;
  private static final String[] entries = { "开始游戏", "退出" };
  // 选中的菜单项
  private int selected = 0;

  public void paint(Graphics graphics) {
    graphics.setClip(0, 0, 128, 128);
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, 128, 128);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    for (int i = 0; i < entries.length; i++) {
      graphics.setColor(255, 255, 255);
      if (i == selected) {
        graphics.fillRect(30, 40 + i * 24, 68, 18);
        graphics.setColor(0, 0, 0);
      }
      graphics.drawString(entries[i], 40, 42 + i * 24, Graphics.TOP | Graphics.LEFT);
    }
  }

  protected void keyPressed(int keyCode) {
    switch (keyCode) {
      case UP:
        selected = 0;
        break;
      case DOWN:
        selected = 1;
        break;
      case FIRE:
        if (selected == 0) {
          Display.getDisplay(bubble_hitrix.getInstance()).setCurrent(new BubbleGameCanvas());
        } else {
          bubble_hitrix.getInstance().notifyDestroyed();
        }
        return;
    }
    repaint();
  }
}
