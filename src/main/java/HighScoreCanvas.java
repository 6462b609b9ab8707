import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The five best results, highest first, kept as one record of the store "highscore". A failed
 * store is only printed.
 */
public class HighScoreCanvas extends FullCanvas {
  private static final int SIZE = 5;
  private String[] names = new String[SIZE];
  private int[] scores = new int[SIZE];
  // 表中的记录数
  private int count = 0;

  /**
   * Enters the result below every higher or equal score. A score below the fifth is dropped.
   */
  public HighScoreCanvas(int score, int[] nameHolder) {
    char[] name = new char[nameHolder.length];
    for (int i = 0; i < name.length; i++) {
      name[i] = (char) nameHolder[i];
    }

    try {
      RecordStore store = RecordStore.openRecordStore("highscore", true);
      if (store.getNumRecords() > 0) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        count = in.readInt();
        for (int i = 0; i < count; i++) {
          names[i] = in.readUTF();
          scores[i] = in.readInt();
        }
      }

      int place = count;
      while (place > 0 && scores[place - 1] < score) {
        place--;
      }
      if (place < SIZE) {
        for (int i = Math.min(count, SIZE - 1); i > place; i--) {
          names[i] = names[i - 1];
          scores[i] = scores[i - 1];
        }
        names[place] = new String(name);
        scores[place] = score;
        count = Math.min(count + 1, SIZE);
      }

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(count);
      for (int i = 0; i < count; i++) {
        out.writeUTF(names[i]);
        out.writeInt(scores[i]);
      }
      byte[] data = bytes.toByteArray();
      if (store.getNumRecords() > 0) {
        store.setRecord(1, data, 0, data.length);
      } else {
        store.addRecord(data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void paint(Graphics graphics) {
    graphics.setClip(0, 0, 128, 128);
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, 128, 128);
    graphics.setColor(255, 255, 255);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    graphics.drawString("最高分", 46, 4, Graphics.TOP | Graphics.LEFT);
    for (int i = 0; i < count; i++) {
      graphics.drawString((i + 1) + " " + names[i], 10, 26 + i * 18, Graphics.TOP | Graphics.LEFT);
      String scoreText = "" + scores[i];
      graphics.drawString(scoreText, 112 - (scoreText.length() - 1) * 6, 26 + i * 18, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Any key returns to the main menu.
   */
  protected void keyPressed(int keyCode) {
    Display.getDisplay(bubble_hitrix.getInstance()).setCurrent(new MenuCanvas());
  }
}
