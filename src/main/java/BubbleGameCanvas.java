/*
 * Runs a falling-ball puzzle on a 128×128 full screen. An 8×10 grid of ball codes is pushed one
 * row at a time away from row 0, and the player moves a shooter along the bottom to pull the
 * lowest ball of its column, gather more of the same colour and drop them back so three stack in a
 * column. The canvas's own thread advances a tick counter, pushes rows and turns random balls
 * special at level-dependent intervals, and repaints on every pass. A second thread, BubbleWorker,
 * performs the pick, release and sweep actions that keyPressed queues in pendingAction, and both
 * threads read and write the same board and flags until running goes false. Matches flood-fill
 * through same-coloured and special balls, raise score and level, flash as code 9, then are
 * emptied and each column is packed back toward row 0.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Board cells hold 0 for empty, 1 to 5 for plain colours, 6 and 7 for special balls and 9 for
 * balls about to be removed. Row 0 is drawn at the top and new rows enter there.
 */
public class BubbleGameCanvas extends FullCanvas implements Runnable {
  private Thread gameThread = null;

  // 向左移动
  private static final int LEFT = -3;
  // 向右移动
  private static final int RIGHT = -4;
  // 向上移动
  private static final int UP = -1;
  // 向下移动
  private static final int DOWN = -2;

  /**
   * These are the negative raw key codes this canvas receives, and keyPressed compares keyCode
   * with them directly rather than through game actions.
   */
  private static final int FIRE = -5;
  private static final int LEFT_SOFT_KEY = -6;
  private static final int RIGHT_SOFT_KEY = -7;
  private static final int MODE_NEW = 0;
  private static final int MODE_FOR = 0;
  // 每个按钮的像素
  private static final int BALL_SIZE = 12;
  // 图片步进长度
  private static final int SPRITE_STEP = 12;
  // 行数
  private static final int ROWS = 10;
  // 可见行数
  private static final int ROWS_VISIBLE = 10;
  // 释放间隔  
  private static final int[] dropIntervals = { 100, 80, 60, 30, 20, 10 };
  // 生成间隔
  private static final int[] spawnIntervals = { 45, 33, 20, 7, 4 };
  // 缓冲区
  private int[][] board = new int[8][ROWS];
  /**
   * This array is read only by paint, which hands each cell's value to drawBall next to the board
   * value.
   */
  private int[][] overlay = new int[8][ROWS];
  // bar位置
  private int cursorColumn = 0;
  // 携带的按钮类型
  private int carriedBall = 0;
  // 携带的按钮数量
  private int carriedCount = 0;
  // 匹配标志
  private int[][] matchMask = new int[8][ROWS];
  // 掉落标志
  private int[][] fallMask = new int[8][ROWS];
  /**
   * While this is true, cells marked in fallMask are drawn sliding down. run empties them and
   * clears this flag once more than 10 ticks have passed since fallStartTick.
   */
  private boolean fallingActive = false;
  private int fallStartTick = 0;
  /**
   * Holds the column and row of the last ball placed by releaseBalls, and markConnected matches
   * against the code in that cell.
   */
  private int[] lastPlaced = new int[2];
  private boolean busy = false;
  private int spare = 0;

  // 背景图
  private Image backgroundImage = null;
  // 球纹理图
  private Image ballImage = null;
  // 钩子图
  private Image aimImage = null;
  // 人物图
  private Image characterSheet = null;
  private Image spareImageA = null;
  private Image spareImageB = null;
  private Image spareImageC = null;
  // 目前猴子图
  private Image monkeyImage = null;
  // 猴子是否面向右边，或-1：左
  private int facing = 1;
  /**
   * While positive, drawShooter adds 2 to the frame and skips the sliding animation.
   */
  private int cheerTimer = 0;
  /**
   * Holds the tick of the last left or right move, and drawShooter animates the slide for the
   * following ticks. A value of 0 turns the animation off.
   */
  private int moveTick = 0;
  // 操作动作
  private int pendingAction = 0;

  // 等级
  private int level = 0;
  // 分数
  private int score = 0;
  // 剩余清屏次数
  private int bonusMeter = 3;
  // 是否暂停
  private boolean paused = false;
  /**
   * While true, ticks stop and the next soft key answers the exit prompt.
   */
  private boolean confirmExit = false;
  // 游戏是否结束
  private boolean gameOver = false;
  // 线程是否运行
  private boolean running = true;
  private Random random = new Random();
  /**
   * Advanced only by run while play is not paused, ended or awaiting exit confirmation, so every
   * tick-based timer stops with it.
   */
  private int tick = 0;
  private int lastKey = -1;

  /**
   * A failing image load is only printed and leaves that image null. Both threads start here, so
   * play begins as soon as the canvas is built.
   */
  public BubbleGameCanvas() {
    try {
      this.backgroundImage = Image.createImage("/back.png");
      this.ballImage = Image.createImage("/ball.png");
      this.aimImage = Image.createImage("/aim.png");
      this.monkeyImage = Image.createImage("/monkey.png");

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  
    gameThread = new Thread(this);
    gameThread.start();
    new BubbleWorker(this).start();
  }

  /**
   * The sprite sits half a cell left of the cursor column, so column 3 gives x 30. Frame 0 is idle
   * and frame 3 is carrying. For tick offsets 0 to 3 after a move, the sprite is drawn 12, 9, 6
   * and 3 px back toward the previous column, and the frame steps on offsets 1 and 3. At offset 4
   * it rests on the column.
   */
  public void drawShooter(Graphics g) {
    int frame = 0;
    int shift = 0;
    int drawX = cursorColumn * BALL_SIZE - BALL_SIZE / 2;
    int drawY = 101;
    if (carriedCount > 0) {
      frame = 3;
    }

    if (cheerTimer > 0) {
      frame += 2;
    } else if (moveTick > 0 && tick - moveTick < 5) {
      switch (tick - moveTick) {
        case 0:
          shift = BALL_SIZE * facing;
          break;
        case 1:
          shift = 9 * facing;
          frame++;
          break;
        case 2:
          shift = 6 * facing;
          break;
        case 3:
          shift = 3 * facing;
          frame++;
          break;
      }

      drawX -= shift;
    } 

    g.setClip(drawX, drawY, 21, 24);
    // Frames are 21 px wide. Facing left uses the mirrored index 5 - frame on the 24 px row above.
    if (facing > 0) {
      g.drawImage(this.monkeyImage, drawX - 21 * frame, drawY, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawImage(this.monkeyImage, drawX - 21 * (5 - frame), drawY - 24, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Game over is checked first, then the exit prompt, then pause. Each of these paints only a bar
   * near the bottom and returns without drawing the board.
   */
  public synchronized void paint(Graphics graphics) {
    try {
      graphics.setClip(0, 0, 128, 128);
      if (gameOver) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 115, 128, 13);
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString("游戏结束", 45, 115, Graphics.TOP | Graphics.LEFT);
        return;
      }
      if (confirmExit) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 108, 128, 20);
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString("是", 115, 116, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("否", 0, 116, Graphics.TOP | Graphics.LEFT);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        graphics.drawString("退出?", 46, 114, Graphics.TOP | Graphics.LEFT);
        return;
      }
      if (paused) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 115, 128, 13);
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString("暂停游戏", 45, 115, Graphics.TOP | Graphics.LEFT);
        return;
      }

      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, 128, 128);
      graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

      // Each cell in fallMask is drawn one cell lower per tick since fallStartTick, so 4 ticks
      // later it sits 48 px below its row.
      if (this.fallingActive) {
        for (int cx = 0; cx < 8; cx++) {
          for (int cy = 0; cy < ROWS; cy++) {
            if (fallMask[cx][cy] == 1) {
              drawBall(graphics, cx * BALL_SIZE, cy * BALL_SIZE + (tick - fallStartTick) * BALL_SIZE, board[cx][cy], overlay[cx][cy]);
            } else {
              drawBall(graphics, cx * BALL_SIZE, cy * BALL_SIZE, board[cx][cy], overlay[cx][cy]);
            }
          }
        }
      } else {
        for (int cx = 0; cx < 8; cx++) {
          for (int cy = 0; cy < ROWS; cy++) {
            drawBall(graphics, cx * BALL_SIZE, cy * BALL_SIZE, board[cx][cy], overlay[cx][cy]);
          }
        }
      }
      // Scans the cursor column from row 9 upward for its lowest ball. An empty column leaves 0.
      int highestFilled = 0;
      for (int cy = 0; cy < ROWS; cy++) {
        if (board[cursorColumn][ROWS - 1 - cy] > 0) {
          highestFilled = ROWS - 1 - cy;
          break;
        }
      }



      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      // 在右侧绘制一个打算放置的图片和数量.
      if (carriedBall > 0) {
        drawBall(graphics, 101, 38, carriedBall, 0);
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(255, 255, 255);
        String countText = "" + carriedCount;
        // Right-aligns the number: each digit beyond the first moves the start 6 px left, so 12
        // starts at x 95.
        graphics.drawString(countText, 101 - (countText.length() - 1) * 6, 50, Graphics.TOP | Graphics.LEFT);
      }

      // 绘制等级和分数.
      graphics.setClip(0, 0, 128, 128);
      graphics.setColor(255, 255, 255);
      String levelText = "" + (level + 1);
      graphics.drawString(levelText, 120 - (levelText.length() - 1) * 6, 19, Graphics.TOP | Graphics.LEFT);
      if (score == 0) {
        graphics.drawString("0", 119, 81, Graphics.TOP | Graphics.LEFT);
      } else {
        String scoreText = "" + score;
        // Uses the same right alignment, so a score of 345 starts at x 107.
        graphics.drawString(scoreText, 119 - (scoreText.length() - 1) * 6, 81, Graphics.TOP | Graphics.LEFT);
      }

      graphics.drawString("" + bonusMeter, 100, 114, Graphics.TOP | Graphics.LEFT);
      this.drawShooter(graphics);
      // Clips the aim image to the empty stretch from below that ball to the grid's bottom. With
      // highestFilled 3 the clip starts at y 48 and is 72 px tall.
      graphics.setClip(cursorColumn * BALL_SIZE, (highestFilled + 1) * BALL_SIZE, 19, (ROWS - highestFilled - 1) * BALL_SIZE);
      graphics.drawImage(this.aimImage, cursorColumn * BALL_SIZE, (highestFilled + 1) * BALL_SIZE, Graphics.TOP | Graphics.LEFT);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Each digit is cut from a strip of glyphs digitWidth wide by clipping to one glyph and shifting
   * the image left by digit times digitWidth. Position pos lands at x - (pos - 1) * step, so the
   * ones digit sits one step right of x and the tens digit sits at x. Values below 10 draw a
   * single digit.
   */
  public static void drawNumber(Graphics graphics, int x, int y, int step, Image image, int digitWidth, int digitHeight, int value) {
    int digits = ("" + value).length();
    if (value < 10) {
      digits = 1;
    }

    for (int pos = 0; pos < digits; ++pos) {
      int power = 1;
      for (int shift = 0; shift < pos; ++shift) {
        power *= 10;
      }

      // For 345, position 0 uses power 1 and gives 5, drawn rightmost.
      int currentChar = value / power % 10;
      graphics.setClip(x - (pos - 1) * step, y, digitWidth, digitHeight);
      graphics.drawImage(image, x - (pos - 1) * step - currentChar * digitWidth, y, Graphics.TOP | Graphics.LEFT);
    }

  }

  /**
   * Shows one of three 21 by 40 frames of characterSheet, chosen by monkeyType modulo 3.
   */
  public void drawMonkey(Graphics graphics, int x, int y, int monkeyType) {
    graphics.setClip(x, y, 21, 40);
    graphics.drawImage(this.characterSheet, x - monkeyType % 3 * 21, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Cell codes map to 10 px frames of ballImage at offset (code - 1) * 10, so code 9 uses the
   * frame at 80. Zero and negative codes draw nothing.
   */
  public void drawBall(Graphics graphics, int x, int y, int ballType, int type) {
    if (ballType <= 0) {
      return;
    }

    --ballType;
    graphics.setClip(x, y, 10, 10);
    graphics.drawImage(ballImage, x - ballType * 10, y, Graphics.TOP | Graphics.LEFT);
    // Codes 6 and 7 flash: on ticks where tick % 4 is 2 or 3, the frame at offset 70 is drawn over
    // them.
    if (tick % 4 > 1 && (ballType == 5 || ballType == 6)) {
      graphics.drawImage(ballImage, x - 70, y, Graphics.TOP | Graphics.LEFT);
    }

  }

  /**
   * Each pass sleeps at least 50 ms around a synchronous repaint. While play is frozen the tick
   * stands still, so no rows are pushed, but the screen is still repainted.
   */
  public void run() {
    this.fillInitialBoard();
    while (running) {
      if (!gameOver && !confirmExit && !paused) {
        ++tick;
        // Balls that have finished the fall animation are taken off the board.
        if (fallingActive && tick - fallStartTick > 10) {
          for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < ROWS; ++j) {
              if (fallMask[i][j] == 1) {
                board[i][j] = 0;
              }
            }
          }
          fallingActive = false;
        }
        // The level indexes each interval table and is clamped to that table's last entry. At
        // level 0 a row is pushed on ticks 1, 101, 201 and so on, and special balls are spawned on
        // ticks 2, 47, 92 and so on.
        if (tick % dropIntervals[level >= dropIntervals.length ? dropIntervals.length - 1 : level] == 1) {
          pushRow();
        }
        if (tick % spawnIntervals[level >= spawnIntervals.length ? spawnIntervals.length - 1 : level] == 2) {
          spawnBalls();
        }
      }

      try {
        Thread.sleep(20);
      } catch (Exception ex) {
      }
      repaint();
      serviceRepaints();

      try {
        Thread.sleep(30);
      } catch (Exception ex) {
      }

    }

  }

  /**
   * Picks a count from 0 to level + 2 and turns that many random balls special. Each chosen column
   * gets five tries to hit a filled row. If all five miss, the last empty row is passed on and
   * setSpecialBall leaves it unchanged.
   */
  public void spawnBalls() {
    int col = 0;
    int row = 0;
    int bases = level + 3;
    int count = (random.nextInt() % bases + bases) % bases;
    for (int n = 0; n < count; ++n) {
      col = (random.nextInt() % 8 + 8) % 8;
      for (int attempts = 0; attempts < 5; attempts++) {
        row = (random.nextInt() % ROWS + ROWS) % ROWS;
        if (board[col][row] != 0) {
          break;
        }
      }

      int offset = (random.nextInt() % 2 + 2) % 2;
      setSpecialBall(col, row, offset);
    }

  }

  /**
   * Type 0 gives code 6 and type 1 gives code 7. Only plain colours 1 to 5 are replaced, so empty,
   * special and marked cells stay as they are.
   */
  public void setSpecialBall(int col, int row, int type) {
    int special = type + 6;
    if (board[col][row] > 0 && board[col][row] < 6) {
      board[col][row] = special;
    }

  }

  /**
   * A ball other than code 9 in row 9 ends the game, yet the shift still runs. Every column moves
   * one row toward row 9, cells holding 9 are emptied as they move, and row 0 gets a plain colour
   * from 1 to 5, so new rows have no gaps.
   */
  public void pushRow() {
    boolean lastRowFilled = false;

    for (int col = 0; col < 8; ++col) {
      if (board[col][ROWS - 1] > 0 && board[col][ROWS - 1] != 9) {
        lastRowFilled = true;
      }
    }

    if (lastRowFilled) {
      triggerGameOver();
    }

    for (int col = 0; col < 8; ++col) {
      for (int row = ROWS - 1; row > 0; --row) {
        board[col][row] = board[col][row - 1];
        if (board[col][row] == 9) {
          board[col][row] = 0;
        }
      }

      board[col][0] = randomInt(5) + 1;
    }

  }

  /**
   * Clearing running ends both thread loops, and the final repaint shows the game-over bar.
   */
  public void triggerGameOver() {
    running = false;
    gameOver = true;

    repaint();
    serviceRepaints();
  }

  /**
   * Fills at most rows 0 to 4 of each column with values from 0 to 5 and stops a column at its
   * first 0. Every column is therefore a gap-free stack from row 0: draws of 3, 1, 0 fill rows 0
   * and 1 only.
   */
  public void fillInitialBoard() {
    for (int col = 0; col < 8; ++col) {
      boolean finished = false;

      for (int row = 0; row < 5; ++row) {
        if (!finished) {
          board[col][row] = randomInt(6);
          if (board[col][row] == 0) {
            finished = true;
          }
        }
      }
    }

  }

  public int randomInt(int maxExclusive) {
    // Adding maxExclusive before the second modulo moves negative remainders into range. For
    // example, -7 % 5 is -2, and (-2 + 5) % 5 is 3.
    return (random.nextInt() % maxExclusive + maxExclusive) % maxExclusive;
  }

  /**
   * Scans each column from row 0, with maxRow recording the latest empty row seen. A ball below
   * such a row is marked to fall, and since maxRow starts at 9, no ball counts until an empty cell
   * appears. The fall timer starts at the current tick, and fallingActive stays set only if some
   * ball was marked.
   */
  public void computeFallMask() {
    this.fallingActive = true;
    boolean detectedFall = false;
    for (int col = 0; col < 8; ++col) {
      int maxRow = 9;
      for (int row = 0; row < ROWS; ++row) {
        if (row > maxRow && board[col][row] > 0) {
          this.fallMask[col][row] = 1;
          detectedFall = true;
        } else {
          this.fallMask[col][row] = 0;
          if (board[col][row] == 0) {
            maxRow = row;
          }
        }
      }
    }
    if (!detectedFall) {
      this.fallingActive = false;
    }

    this.fallStartTick = tick;
  }

  public void stopGame() {
    this.running = false;
  }

  /**
   * After game over, any key stops the loops and opens the name form with the score. During the
   * exit prompt only the soft keys act: left cancels and right leaves for the menu.
   */
  protected void keyPressed(int keyCode) {
    if (gameOver) {
      stopGame();
      Display.getDisplay(bubble_hitrix.getInstance()).setCurrent(new NameEntryForm(score));
      return;
    } else if (confirmExit) {
      if (keyCode == LEFT_SOFT_KEY) {
        confirmExit = false;
      } else if (keyCode == RIGHT_SOFT_KEY) {
        Display.getDisplay(bubble_hitrix.getInstance()).setCurrent(new MenuCanvas());
      }
      return;
    }
    switch (keyCode) {
      // 右软键：暂停/继续
      case RIGHT_SOFT_KEY:
        paused = !paused;
        repaint();
        serviceRepaints();
        return;
      // 左软键：询问是否退出
      case LEFT_SOFT_KEY:
        confirmExit = true;
        paused = false;

        repaint();
        serviceRepaints();
        return;
      // 右移.
      case RIGHT:
        facing = 1;
        cursorColumn = (cursorColumn + 1) % 8;
        moveTick = tick;

        repaint();
        serviceRepaints();
        break;
      // 左移.
      case LEFT:
        facing = -1;
        // Adding 7 rather than subtracting 1 keeps the result non-negative, so column 0 wraps to
        // 7.
        cursorColumn = (cursorColumn + 7) % 8;
        moveTick = tick;

        repaint();
        serviceRepaints();
        break;
      // 5键：清除底部三行
      case Canvas.KEY_NUM5:
        // Only one action is queued. Presses are ignored until the worker resets pendingAction, and
        // while the game is paused.
        if (pendingAction > 0 || paused) {
          return;
        }

        // Code 3 asks the worker to sweep, 1 to pick up and 2 to release. The up and down keys
        // follow the same one-action rule as key 5.
        pendingAction = 3;
        break;
      // 下移：获取按钮
      case DOWN:
        if (pendingAction > 0 || paused) {
          return;
        }

        pendingAction = 1;
        break;
      // 上移：放置按钮
      case UP:
        if (pendingAction > 0 || paused) {
          return;
        }

        pendingAction = 2;
    }
  }

  /**
   * Polls pendingAction every 10 ms and runs one action at a time. pendingAction goes back to 0
   * only after the action returns, which is what lets keyPressed accept the next one, so actions
   * never overlap.
   */
  private static class BubbleWorker extends Thread {
    private final BubbleGameCanvas game;

    private BubbleWorker(BubbleGameCanvas game) {
      this.game = game;
    }

    public void unusedHook() {
    }

    public void run() {
      while (game.running) {
        if (game.pendingAction > 0) {
          switch (game.pendingAction) {
            case 1:
              pickUpBall();
              game.pendingAction = 0;
              break;
            case 2:
              releaseBalls();
              game.pendingAction = 0;
              break;
            case 3:
              sweepBottomRows();
              game.pendingAction = 0;
          }

        }

        try {
          Thread.sleep(10);
        } catch (Exception ex) {
        }

      }

    }

    /**
     * The loop leaves oy one less than the number of empty cells at the column's bottom, so ROWS -
     * 1 - oy - 1 is its lowest ball: with rows 0 to 3 filled, oy is 5 and the index is 3. A column
     * with row 0 empty counts as empty. Empty hands take only plain colours, and while carrying, a
     * ball is added only if it matches carriedBall.
     */
    private void pickUpBall() {
      if (game.carriedCount <= 0) {
        if (game.board[game.cursorColumn][0] == 0) {
          return;
        }

        int oy = -1;
        int col = game.cursorColumn;

        for (int offset = 0; offset < ROWS; ++offset) {
          if (game.board[col][ROWS - 1 - offset] != 0) {
            break;
          }

          oy = offset;
        }

        if (game.board[col][ROWS - 1 - oy - 1] > 5) {
          return;
        }

        game.carriedCount = 1;
        game.carriedBall = game.board[col][ROWS - 1 - oy - 1];
        game.board[col][ROWS - 1 - oy - 1] = 0;

        try {
          Thread.sleep(30);
        } catch (Exception ex) {
        }

      } else {
        if (game.board[game.cursorColumn][0] == 0) {
          return;
        }

        int oy = -1;
        int col = game.cursorColumn;

        for (int offset = 0; offset < ROWS; ++offset) {
          if (game.board[col][ROWS - 1 - offset] != 0) {
            break;
          }

          oy = offset;
        }

        if (game.board[col][ROWS - 1 - oy - 1] != game.carriedBall) {
          return;
        }

        game.board[col][ROWS - 1 - oy - 1] = 0;
        ++game.carriedCount;
      }

    }

    /**
     * Needs at least carriedCount empty cells below the lowest ball, which is oy + 1 of them.
     * Balls fill downward from the first empty row: with oy 5 and two balls, rows 4 and 5 are
     * filled, lastPlaced becomes row 5, and checkMatch compares it with rows 4 and 3.
     */
    private void releaseBalls() {
      if (game.carriedCount == 0) {
        return;
      }

      int oy = -1;
      int col = game.cursorColumn;

      for (int offset = 0; offset < ROWS; ++offset) {
        if (game.board[col][ROWS - 1 - offset] != 0) {
          break;
        }

        oy = offset;
      }

      if (oy + 1 < game.carriedCount) {
        return;
      } else {
        for (int count = 0; count < game.carriedCount; ++count) {
          game.board[col][ROWS - 1 - oy + count] = game.carriedBall;
        }

        game.lastPlaced[0] = game.cursorColumn;
        game.lastPlaced[1] = ROWS - 1 - oy + game.carriedCount - 1;
        game.carriedCount = 0;
        game.carriedBall = 0;

        checkMatch(game.lastPlaced[0], game.lastPlaced[1]);
      }
    }

    /**
     * A match needs the placed ball and the two cells above it to hold the same code. Rows 0 and 1
     * do not have two cells above them.
     */
    public void checkMatch(int col, int row) {
      if (row < 2) {
        return;
      }

      if (game.board[col][row - 1] == game.board[col][row] && game.board[col][row - 2] == game.board[col][row]) {
        // 当得到三个或更多相同按钮，就释放这些按钮并获得所获得的分数，并将这些清空.
        for (int cx = 0; cx < 8; cx++) {
          for (int cy = 0; cy < ROWS; cy++) {
            game.matchMask[cx][cy] = 0;
          }
        }

        game.matchMask[col][row] = 1;
        game.matchMask[col][row - 1] = 1;
        game.matchMask[col][row - 2] = 1;
        markConnected();

        int bonusBalls = 0;
        int bombHits = 0;
        int regularPoints = 0;

        for (int cx = 0; cx < 8; cx++) {
          for (int cy = 0; cy < ROWS; cy++) {
            if (game.matchMask[cx][cy] == 1) {
              if (game.board[cx][cy] == 6) {
                bombHits++;
              } else if (game.board[cx][cy] == 7) {
                bonusBalls++;
              } else {
                regularPoints++;
              }
            }
          }
        }

        for (int cx = 0; cx < 8; cx++) {
          for (int cy = 0; cy < ROWS; cy++) {
            if (game.matchMask[cx][cy] == 1) {
              game.board[cx][cy] = 9;
            }
          }
        }

        // Each ball other than codes 6 and 7 earns level + 1, each code 6 earns 50, and code 7
        // only feeds bonusMeter. At most one level is gained per match: level 0 moves up once the
        // score passes 500, and level 1 once it passes 2000.
        game.score += (game.level + 1) * regularPoints + bombHits * 50;
        if (game.score > (3 * game.level + 1) * 500) {
          game.level++;
        }

        // Bonus logic.
        game.bonusMeter += bonusBalls;
        if (game.bonusMeter > 5) {
          game.bonusMeter = 5;
        }

        // The pause keeps the cells marked 9 on screen before they are emptied.
        try {
          Thread.sleep(200);
        } catch (Exception ex) {
        }

        // A row pushed meanwhile has moved the marked balls down and dropped them, so only cells
        // still marked 9 are emptied.
        for (int cx = 0; cx < 8; cx++) {
          for (int cy = 0; cy < ROWS; cy++) {
            if (game.board[cx][cy] == 9) {
              game.board[cx][cy] = 0;
            }
          }
        }

        try {
          Thread.sleep(30);
        } catch (Exception ex) {
        }

        // Packing each column toward row 0 closes the holes left by the cleared balls.
        collapseGaps();
      }
    }

    /**
     * Balls keep their order and move toward row 0, so a column reading 3, 0, 2 becomes 3, 2, 0.
     */
    public void collapseGaps() {
      for (int col = 0; col < 8; ++col) {
        int write = 0;

        for (int read = 0; read < ROWS; ++read) {
          if (game.board[col][read] > 0) {
            if (write != read) {
              game.board[col][write] = game.board[col][read];
              game.board[col][read] = 0;
            }

            ++write;
          }
        }
      }

    }

    /**
     * Works as a flood fill by repeated sweeps. A cell joins when it holds the placed ball's code,
     * or code 6 or 7, and touches a marked cell horizontally or vertically. Any sweep that adds a
     * cell triggers another, so the fill ends after a sweep adds nothing. Special balls can carry
     * the fill on to same-coloured balls beyond them.
     */
    public void markConnected() {
      boolean changed = false;
      for (int cx = 0; cx < 8; ++cx) {
        for (int cy = 0; cy < ROWS; ++cy) {
          if (game.board[cx][cy] == game.board[game.lastPlaced[0]][game.lastPlaced[1]] || game.board[cx][cy] == 6 || game.board[cx][cy] == 7) {
            if (game.matchMask[cx][cy] == 0) {
              if (cx - 1 >= 0 && game.matchMask[cx - 1][cy] == 1) {
                game.matchMask[cx][cy] = 1;
                changed = true;
              }

              if (cx + 1 < 8 && game.matchMask[cx + 1][cy] == 1) {
                game.matchMask[cx][cy] = 1;
                changed = true;
              }

              if (cy - 1 >= 0 && game.matchMask[cx][cy - 1] == 1) {
                game.matchMask[cx][cy] = 1;
                changed = true;
              }

              if (cy + 1 < ROWS && game.matchMask[cx][cy + 1] == 1) {
                game.matchMask[cx][cy] = 1;
                changed = true;
              }
            }
          }
        }
      }

      if (changed) {
        markConnected();
      }

    }

    /**
     * Spends one bonusMeter charge to remove rows 0 to 2, and does nothing when the meter is at 0
     * or below. Filled cells there are marked 9 for a short display, then every column moves up
     * three rows and rows 7 to 9 are emptied.
     */
    private void sweepBottomRows() {
      if (game.bonusMeter <= 0) {
        return;
      }

      for (int col = 0; col < 8; ++col) {
        for (int row = 0; row < 3; ++row) {
          if (game.board[col][row] > 0) {
            game.board[col][row] = 9;
          }
        }
      }

      try {
        Thread.sleep(50);
      } catch (Exception ex) {
      }

      for (int col = 0; col < 8; ++col) {
        for (int j = 0; j < 7; ++j) {
          game.board[col][j] = game.board[col][j + 3];
        }

        for (int j = 7; j < ROWS; ++j) {
          game.board[col][j] = 0;
        }
      }

      // A row pushed during the pause leaves the dropped marks as a gap at row 0.
      collapseGaps();

      --game.bonusMeter;
    }
  }
}
