/*
 * Asks for a player name for the score passed in, and once the name passes its checks, opens
 * HighScoreCanvas with the score and name. A failed check shows an alert instead.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameEntryForm extends Form implements CommandListener {

  private TextField nameField = null;
  private Command okCommand = null;
  private int score = 0;

  public NameEntryForm(int score) {
    super("");
    this.score = score;

    this.append("输入名字（只输入英文）:");
    // Limits input to six characters, matching the six-slot name buffer below.
    nameField = new TextField("", "", 6, TextField.ANY);
    this.append(nameField);

    okCommand = new Command("确定", Command.OK, 1);

    this.setCommandListener(this);
    this.addCommand(okCommand);
  }

  public void commandAction(Command c, Displayable d) {
    if (c == okCommand) {
      String s = nameField.getString();
      // An empty name shows an alert and records nothing.
      if (s == null || s.length() <= 0) {
        Display.getDisplay(bubble_hitrix.getInstance()).setCurrent(
            new Alert("", "输入名字", null, AlertType.INFO));

        return;
      }

      char[] chars = new char[6];


      int n = nameField.getChars(chars);
      // Names shorter than six are padded with spaces, so HighScoreCanvas gets six character
      // codes.
      int[] nameHolder = { ' ', ' ', ' ', ' ', ' ', ' ' };
      for (int i = 0; i < n; i++) {
        nameHolder[i] = chars[i];
      }

      boolean invalid = false;
      for (int i = 0; i < n; i++) {
        // Accepts only codes from 'A' through 'z', so digits and spaces make the name invalid.
        if (chars[i] < 'A' || chars[i] > 'z') {
          invalid = true;
        }
      }
      if (invalid) {
        Display.getDisplay(bubble_hitrix.getInstance()).setCurrent(
            new Alert("", "输入名字(只接受英文输入)", null, AlertType.INFO));
        return;
      }

      Display.getDisplay(bubble_hitrix.getInstance()).setCurrent(new HighScoreCanvas(score, nameHolder));
    }
  }
}
