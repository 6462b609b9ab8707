import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MidletTest {
  @Test
  public void startOpensMenuAndFirstEntryStartsGameWithFilledBoard() {
    MenuCanvas menu = Phone.start();
    menu.keyPressed(Phone.FIRE);
    BubbleGameCanvas game = Phone.await(BubbleGameCanvas.class);
    int[][] board = (int[][]) Phone.get(game, "board");
    // The first row is pushed in at the first tick, so row 0 is full after the start.
    Phone.until(() -> (Integer) Phone.get(game, "tick") > 1);
    for (int col = 0; col < 8; col++) {
      assertTrue(board[col][0] > 0);
    }
  }

  @Test
  public void exitEntryEndsMidlet() {
    MenuCanvas menu = Phone.start();
    bubble_hitrix midlet = bubble_hitrix.getInstance();
    assertSame(midlet, MIDletBridge.getCurrentMIDlet());
    menu.keyPressed(Phone.DOWN);
    menu.keyPressed(Phone.FIRE);
    Phone.until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
  }
}
