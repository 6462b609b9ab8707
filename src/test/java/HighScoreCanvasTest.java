import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class HighScoreCanvasTest {
  @Before
  public void startMidlet() {
    Phone.start();
  }

  private void enter(NameEntryForm form, String name) {
    ((TextField) Phone.get(form, "nameField")).setString(name);
    form.commandAction((Command) Phone.get(form, "okCommand"), form);
  }

  private void awaitAlert(String text) {
    Phone.until(() -> Phone.current() instanceof Alert && text.equals(((Alert) Phone.current()).getString()));
  }

  @Test
  public void nameEntryRefusesEmptyAndNonLettersThenShowsTableAndKeyReturnsToMenu() {
    NameEntryForm form = new NameEntryForm(120);
    Display.getDisplay(bubble_hitrix.getInstance()).setCurrent(form);
    enter(form, "");
    awaitAlert("输入名字");
    enter(form, "T0m");
    awaitAlert("输入名字(只接受英文输入)");

    enter(form, "Tom");
    HighScoreCanvas table = Phone.await(HighScoreCanvas.class);
    assertEquals("Tom   ", ((String[]) Phone.get(table, "names"))[0]);
    assertEquals(120, ((int[]) Phone.get(table, "scores"))[0]);
    table.keyPressed(Phone.FIRE);
    Phone.await(MenuCanvas.class);
  }

  @Test
  public void storedTableKeepsFiveBestHighestFirst() {
    HighScoreCanvas table = null;
    for (int score : new int[] { 30, 10, 50, 20, 40, 5, 60 }) {
      // Each result is named by its tens digit: 30 is "D", 60 is "G".
      table = new HighScoreCanvas(score, new int[] { 'A' + score / 10, ' ', ' ', ' ', ' ', ' ' });
    }
    assertArrayEquals(new int[] { 60, 50, 40, 30, 20 }, (int[]) Phone.get(table, "scores"));
    assertArrayEquals(new String[] { "G     ", "F     ", "E     ", "D     ", "C     " },
        (String[]) Phone.get(table, "names"));
  }
}
