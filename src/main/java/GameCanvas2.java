/*
 * Runs a full-screen MIDP canvas. init() sizes the renderer, loads assets and text, enters state 0
 * and starts a frame thread on run(), which steps about every 62 ms. States below 13 use the
 * GameCanvas menu hooks and 13 and above the play hooks. The frame thread sets FLAG_REPAINT and
 * requests a repaint; paint() draws and clears it, so the static flags word is a handshake between
 * the two threads. Keys and pointer taps are remapped and passed to Renderer, while
 * SmsMenuCanvas.busy routes frames, painting and keys to MainApp.game instead.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas2 extends Canvas
  implements GameListener2, Runnable, PlayerListener {
  /**
   * Must be assigned before init(), which reads its width and starts the frame thread on it;
   * shutdown() sets it back to null.
   */
  public static GameCanvas2 canvas = null;

  /**
   * Set by run() when the frame thread ends; exit() polls it before releasing anything.
   */
  public static boolean finished = false;

  /**
   * Set by hideNotify and shutdown, cleared by showNotify; while true, run() only sleeps and
   * paint() skips the game screen.
   */
  public static boolean paused = false;
  public static boolean running = false;
  public static Display display = null;

  /**
   * References to text 435 kept by loadPauseText, so drawPauseNotice can draw it after the
   * renderer has loaded other text.
   */
  public static char[] pauseTextChars;
  public static int[] pauseTextData;

  public static int state;
  /**
   * Read only when the frame thread handles FLAG_CHANGE_STATE; the value 12 does not become a
   * state but leads to state 3 and a platform request.
   */
  public static int nextState;
  /**
   * Bit set shared by the frame thread, paint() and the event callbacks; each FLAG_ constant below
   * is one bit of it.
   */
  public static int flags;

  public static MainApp midlet;

  public static Image softImage;
  /**
   * Set when a press goes to SmsMenuCanvas, so the next release is swallowed once even after busy
   * is cleared.
   */
  public static boolean ignoreKeyUp = false;
  public static Font font;
  public static int fontHeight;
  public boolean done;
  public long elapsed;
  public long renderMode;
  public long startTime = 0L;

  /**
   * While set, run() sleeps instead of stepping, so at most one frame waits for paint(); paint()
   * or a done update clears it.
   */
  private static final int FLAG_REPAINT = 1;
  static final int FLAG_CHANGE_STATE = 2;
  static final int FLAG_QUIT = 256;
  static final int FLAG_BLOCK_INPUT = 8;
  static final int FLAG_MUSIC_REQUEST = 65536;
  private static final int FLAG_GC_PAUSE = 131072;
  /**
   * Set by hideNotify; getRenderMode and drawPauseNotice use it to suspend updates and show the
   * pause notice.
   */
  private static final int FLAG_HIDDEN = 0x40000;
  static final int FLAG_RESUMED = 0x80000;
  static final int FLAG_OPEN_URL = 0x100000;

  public GameCanvas2(MainApp app) {
    setFullScreenMode(true);
    midlet = app;
    flags = 0;
  }

  public static final void init() {
    System.gc();

    // The width is at least 240, so a 176-pixel canvas still renders 240 wide; the height is fixed
    // at 320.
    Renderer.width = Math.max(240, canvas.getWidth());
    Renderer.height = 320;

    Renderer.init(Renderer.width, Renderer.height, false);
    Assets.init(midlet, Renderer.width, Renderer.height, 24, 24, 1);
    Assets.load(Renderer.loadInts(437), null, null);
    // Renderer is set up first because Assets.init takes its width and height.
    Assets.canvas = canvas;

    GameCanvas.initGameData();
    Renderer.select(1);

    Renderer.configure(0, 50, 473);

    loadPauseText();

    loadResources();
    setState(0);
    // running must be true before the thread starts, otherwise run() skips its loop and destroys
    // the midlet at once.
    running = true;

    new Thread(canvas).start();

    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    fontHeight = font.getHeight();
  }

  // ----- cleanup / exit -----
  public static final void shutdown() {
    // FLAG_BLOCK_INPUT makes the key handlers drop input from here until setState() clears it.
    flags |= FLAG_BLOCK_INPUT;
    // Clearing FLAG_HIDDEN and FLAG_RESUMED keeps a later paint from showing the pause notice.
    flags &= ~(FLAG_HIDDEN | FLAG_RESUMED);
    GameCanvas.resetMusic();
    unloadResources();
    releasePauseText();

    Assets.release();

    // With paused true, a frame loop still running only sleeps and no longer touches the released
    // resources.
    paused = true;
    canvas = null;
    display = null;
  }

  /**
   * Stops the frame loop, waits in 500 ms steps until run() sets finished, then releases data for
   * the current kind of state before shutdown().
   */
  public static final void exit() {
    running = false;

    while (!finished) {
      try {
        // Loops if thread is not finished yet
        Thread.sleep(500);
      } catch (InterruptedException ex) {
        // ignore
      }
    }

    if (state < 13)
      GameCanvas.release();
    else
      GameCanvas.leaveGame();

    shutdown();
  }

  public final void run() {
    finished = false;
    while (running) {
      // While the SMS menu is open, the flag handshake is bypassed: MainApp.game is updated and
      // repainted every 100 ms.
      if (SmsMenuCanvas.busy) {
        if (MainApp.game != null) {
          MainApp.game.updateState();
          System.out.println("sssssssssss");
        }

        try {
          Thread.sleep(100);
        } catch (Exception e) {}
        canvas.repaint();
        continue;
      }
      if (paused || (flags & FLAG_REPAINT) != 0) {
        try {
          Thread.sleep(500L);
        } catch (Exception e) {}
        continue;
      }
      flags |= FLAG_REPAINT;
      ++Renderer.frameCount;
      // A normal frame runs unless a state change or quit is pending.
      if ((flags & FLAG_CHANGE_STATE) == 0) {
        startTime = GameCanvas.timeMillis();

        renderMode = getRenderMode();

        // Mode 1 (hidden, no key yet) skips the update but still repaints, so paint() shows the
        // pause notice.
        if (renderMode != 1L) {
          if (state < 13) {
            done = GameCanvas.updateMenus();
          } else
            done = GameCanvas.update();

          // Mode 2 clears FLAG_HIDDEN, so this frame's repaint draws the game again.
          if (renderMode == 2L) {
            flags &= ~FLAG_HIDDEN;
          }
          afterUpdate();
          // When the update reports done, FLAG_REPAINT is cleared without a repaint, so the next
          // loop steps again at once.
          if (!done) {
            canvas.repaint();
          } else {
            flags &= ~FLAG_REPAINT;
          }
        } else {
          canvas.repaint();
        }
        // Frames are paced to 62 ms: a frame that took 20 ms sleeps 42 ms, one that took 62 ms or
        // more does not sleep.
        elapsed = GameCanvas.timeMillis() - startTime;

        try {
          if (elapsed < 62L) {
            Thread.sleep(62L - elapsed);
          }
        } catch (InterruptedException e) {
        }
        continue;
      }
      // FLAG_CHANGE_STATE asks for a state change instead of a normal frame. With FLAG_QUIT also set,
      // the request is to quit instead.
      flags &= ~FLAG_CHANGE_STATE;
      if ((flags & FLAG_QUIT) == 0) {
        // Any other target state is entered directly and the next loop runs a normal frame.
        if (nextState != 12) {
          setState(nextState);
          flags &= ~FLAG_REPAINT;
          continue;
        }
        // State 3 is entered first; if platformRequest throws, the loop carries on in state 3
        // instead of ending.
        setState(3);
        flags &= ~FLAG_REPAINT;
        System.out.println("wap linker 2");
        try {
          midlet.platformRequest("http://wap.portal.example");
          finished = true;
          midlet.notifyDestroyed();
          // The frame thread ends with the midlet.
          return;
        } catch (Exception e) {
        }
        continue;
      }
      // Quit path: an optional URL request, then the loop ends and shutdown() releases everything.
      if ((flags & FLAG_OPEN_URL) != 0) {
        flags &= ~FLAG_OPEN_URL;
        GameCanvas.openUrl(midlet);
      }
      running = false;
      shutdown();
      break;
    }

    // Both the quit path and a cleared running flag end here, marking the thread finished and
    // destroying the midlet.
    try {
      Thread.sleep(10);
    } catch (Exception e) {
    }
    finished = true;
    midlet.notifyDestroyed();
  }

  /**
   * When FLAG_GC_PAUSE is set and no menu command took the key, this pauses the frame thread for 2
   * s after a gc. The flag is cleared either way, so the pause happens once.
   */
  private void afterUpdate() {
    boolean handled = false;
    // Key codes below 3 never reach startPendingMusic, so for them handled stays false.
    if (GameCanvas.keyCode >= 3) {
      handled = GameCanvas.startPendingMusic();
    }

    if ((flags & FLAG_GC_PAUSE) != 0 && !handled) {
      System.gc();

      try {
        Thread.sleep(2000L);
      } catch (Exception e) {
      }
    }

    flags &= ~FLAG_GC_PAUSE;
  }

  /**
   * Draws only when the frame thread has a pending frame, then overlays the lightning bolt, the
   * shop banner and the soft-key icons.
   */
  public final void paint(Graphics g) {

    if (SmsMenuCanvas.busy) {

      if (MainApp.game != null) {
        MainApp.game.paint(g);
      }

      return;
    }
    // These dialogue entries are rewritten on every paint from HeroSprite.locked and nearTarget,
    // so they follow those flags with no separate update call.
    if (HeroSprite.locked) {
      GameTextTable.dialogueLines[4][14] = "无限子弹";
    } else {
      GameTextTable.dialogueLines[4][14] = "手枪子弹";
    }

    // When bit 16 of slotData[0] is set, subtracting 16 clears just that bit, on every paint.
    if ((GameCanvas.slotData[0] & 16) != 0) GameCanvas.slotData[0] -= 16;

    if (HeroSprite.nearTarget) {
      GameTextTable.dialogueLines[4][7] = "雷霆之斧";
      GameTextTable.dialogueLines[4][22] = "能引发天雷的斧子";
    } else {
      GameTextTable.dialogueLines[4][7] = "斧子";
      GameTextTable.dialogueLines[4][22] = "埋在干涸血液堆中的斧子";
    }

    g.setFont(font);

    setFullScreenMode(true);

    if (!paused && (flags & FLAG_REPAINT) != 0) {
      Graphics gfx = g;
      g.setClip(0, 0, Renderer.width, Renderer.height);
      // drawPauseNotice returns 1 while hidden; the game screen is then skipped and FLAG_RESUMED
      // stays set.
      if (drawPauseNotice(gfx) == 0) {
        if (state < 13) {
          GameCanvas.drawScreen(gfx);
        } else {
          GameCanvas.paintPlay(gfx);
        }

        flags &= ~FLAG_RESUMED;
      }

      // The bolt stays on screen for 5 painted frames, then boltVisible is cleared.
      if (MainApp.boltVisible) {
        MainApp.drawJaggedBolt(gfx, MainApp.boltX, 0, MainApp.boltX, MainApp.boltEndY, 0, 0, 15);
        MainApp.boltFrames++;   //用闪电效刻，用于画模拟闪电的动效
        if (MainApp.boltFrames >= 5) {
          MainApp.boltFrames = 0;
          MainApp.boltVisible = false;
        }
      }
      // The banner is drawn at x, x + bannerWidth and x - bannerWidth, with x = -(shopFrame % bannerWidth), so it
      // scrolls left and wraps without a gap. For example, if bannerWidth is 200 and shopFrame is 250,
      // copies start at -50, 150 and -250.
      if ((GameCanvas.nextScreen == 1 || GameCanvas.nextScreen == 10) & !SmsMenuCanvas.busy && (GameCanvas.nextScreen != 9) && (Renderer.viewMode != 2) && (GameCanvas.player.extraC != 3)) {
        MainApp.shopFrame++;
        String s = "按*号和#号键可以进入神秘商店！";
        int bannerWidth = gfx.getFont().stringWidth(s);
        // scrolling banner: black outline first, then white text on top
        gfx.setColor(0);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1) + bannerWidth, 29, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1), 29, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1) - bannerWidth, 29, Graphics.TOP | Graphics.LEFT);
        // The black copies sit one pixel below, right, above and left of the white row at y 28,
        // giving the text a one-pixel outline.
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1) + bannerWidth + 1, 28, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1) + 1, 28, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1) - bannerWidth + 1, 28, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1) + bannerWidth, 27, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1), 27, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1) - bannerWidth, 27, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1) + bannerWidth - 1, 28, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1) - 1, 28, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1) - bannerWidth - 1, 28, Graphics.TOP | Graphics.LEFT);
        gfx.setColor(0xffffff);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1) + bannerWidth, 28, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1), 28, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(s, ((MainApp.shopFrame % (bannerWidth / 1)) * -1) - bannerWidth, 28, Graphics.TOP | Graphics.LEFT);
      }
      // Clearing the flag lets the frame thread step the next frame.
      flags &= ~FLAG_REPAINT;
    }

    // Loaded on first paint; if loading fails the image stays null and loading is tried again on
    // the next paint.
    if (softImage == null) {
      try {
        softImage = Image.createImage("/soft.png");
      } catch (Exception e) {
      }
    }
    // Soft-key icons are drawn through a 12x14 clip at y height-15, so only part of soft.png
    // shows: x 3 shows its columns 0-11, and x -9 or width-27 (213 when width is 240, clip at 225)
    // shows columns 12-23.
    if ((state == 9 || (((GameCanvas.uiFlags & 0x400) != 0) && (state >= 13))) || (GameCanvas.nextScreen == 9)) {
      if ((GameCanvas.uiFlags & 0x80) != 0) {
        g.setClip(3, Renderer.height + 3 - 18, 12, 14);
        g.drawImage(softImage, 3, Renderer.height + 3 - 18, 0);
        return;
      }
    } else {
      // States 0, 1 and 10 get no soft-key icon.
      if ((state == 0) || (state == 1) || (state == 10)) return;
      if (((GameCanvas.nextScreen == 1) || (GameCanvas.nextScreen == 10)) && ((GameCanvas.uiFlags & 0x80) == 0)) {
        g.setClip(3, Renderer.height + 3 - 18, 12, 14);
        g.drawImage(softImage, -9, Renderer.height + 3 - 18, 0);
        return;
      }
      if (((state == 11) || (GameCanvas.uiFlags & 0x80) != 0)) {
        g.setClip(3, Renderer.height + 3 - 18, 12, 14);
        g.drawImage(softImage, 3, Renderer.height + 3 - 18, 0);
        return;
      } else {
        if ((state == 7) || (state == 4)) {
          g.setClip(Renderer.width - 12 - 3, Renderer.height + 3 - 18, 12, 14);
          g.drawImage(softImage, Renderer.width - 12 - 12 - 3, Renderer.height + 3 - 18, 0);
          return;
        } else {

          g.setClip(3, Renderer.height + 3 - 18, 12, 14);
          g.drawImage(softImage, 3, Renderer.height + 3 - 18, 0);
          g.setClip(Renderer.width - 12 - 3, Renderer.height + 3 - 18, 12, 14);
          g.drawImage(softImage, Renderer.width - 12 - 12 - 3, Renderer.height + 3 - 18, 0);
        }
      }
    }
  }

  public final void pointerPressed(int x, int y) {

    // The touch strip is y 300..320, split into columns 0-30, 30-90, 90-150, 150-210 and 210-240.
    // The outer columns act as the soft keys (-5 and -7), the middle three as '*', '0' and '#'.
    // The column bounds are fixed, whatever width the canvas has.
    if (x >= 30 && x < 90 && y >= 300 && y <= 320)
      keyPressed('*');
    else if (x >= 90 && x < 150 && y >= 300 && y <= 320)
      keyPressed('0');
    else if (x >= 150 && x < 210 && y >= 300 && y <= 320)
      keyPressed('#');
    else if (x >= 0 && x < 30 && y >= 300 && y <= 320)
      keyPressed(-5);
    else if (x >= 210 && x < 240 && y >= 300 && y <= 320)
      keyPressed(-7);
  }

  /**
   * Uses the same strip and columns as pointerPressed, so a tap inside the strip sends a matching
   * press and release.
   */
  public final void pointerReleased(int x, int y) {

    if (x >= 30 && x < 90 && y >= 300 && y <= 320)
      keyReleased('*');
    else if (x >= 90 && x < 150 && y >= 300 && y <= 320)
      keyReleased('0');
    else if (x >= 150 && x < 210 && y >= 300 && y <= 320)
      keyReleased('#');
    else if (x >= 0 && x < 30 && y >= 300 && y <= 320)
      keyReleased(-5);
    else if (x >= 210 && x < 240 && y >= 300 && y <= 320)
      keyReleased(-7);
  }

  public final void keyPressed(int key) {
    if (SmsMenuCanvas.busy) {
      ignoreKeyUp = true;
      if (MainApp.game != null) {
        MainApp.game.keyPressed(key);
        ignoreKeyUp = true;
      }
      return;
    }
    // On screens 1 and 10, '*' or '#' opens SmsMenuCanvas, which then gets all frames, paints and
    // keys until busy is cleared.
    if (((GameCanvas.nextScreen == 1) || (GameCanvas.nextScreen == 10)) &&
        (key == '*' || key == '#') && (GameCanvas.nextScreen != 9) && (Renderer.viewMode != 2) && (GameCanvas.player.extraC != 3)) {
      MainApp.game = null;
      SmsMenuCanvas.busy = true;
      MainApp.game = new SmsMenuCanvas();
      MainApp.game.enter(7, null, null, null, false, 1);

      return;
    }
    // Otherwise '*' and '#' are dropped here, so only the soft-key remapping below can produce
    // '*'.
    if (key == '*' || key == '#') return;

    if ((flags & FLAG_BLOCK_INPUT) != 0) return;

    // Outside screens 1 and 10, or with uiFlags bit 0x80, left soft key -6 becomes -5 and right -7
    // becomes '*'; on those screens left becomes '*' and right is dropped.
    if (((GameCanvas.nextScreen != 1) && (GameCanvas.nextScreen != 10)) || (GameCanvas.uiFlags & 0x80) != 0) {
      if (key == -6) {
        //左
        key = -5;
      }
      if (key == -7) {
        //右
        key = '*';
      }
    } else {
      if (key == -6) {
        //左
        key = '*';
      }
      if (key == -7) {
        //右
        return;
      }
    }

    if ((flags & FLAG_BLOCK_INPUT) != 0) return;
    int action;
    action = Assets.mapKey(canvas, key);

    Renderer.setKey(action, true);

    // Only a key that maps to '#' while sound is on can set FLAG_MUSIC_REQUEST through requestMusicRestart.
    if (action == '#' && (!Assets.isSilent())) {
      requestMusicRestart(true);
    }
  }

  public final void keyReleased(int key) {
    // The first release after an SMS-menu press is swallowed and ignoreKeyUp reset, so the game
    // never sees a release without its press.
    if (SmsMenuCanvas.busy || ignoreKeyUp) {
      ignoreKeyUp = false;
      return;
    }

    if (key == '*' || key == '#') return;

    if (((GameCanvas.nextScreen != 1) && (GameCanvas.nextScreen != 10)) || (GameCanvas.uiFlags & 0x80) != 0) {
      if (key == -6) {
        //左
        key = -5;
      }
      if (key == -7) {
        //右
        key = '*';
      }
    } else {
      // A press remapped to '*' above is released as '*'.
      if (key == -6) {
        //左
        key = '*';
      }
      if (key == -7) {
        //右
        return;
      }
    }

    if ((flags & FLAG_BLOCK_INPUT) != 0) return;

    Renderer.setKey(Assets.mapKey(canvas, key), false);
  }

  public final void showNotify() {

    // If checkTamper0 returns true, or the SMS menu is open, showNotify returns early and paused
    // stays as it was.
    if (GameCanvas.checkTamper0()) {
      return;
    }
    if (SmsMenuCanvas.busy) return;

    paused = false;
    Renderer.keyState = 0;
    // Keys pressed before the pause must not end the paused notice: only a key after it does.
    Renderer.resetKeys();

    if (GameCanvas.cellTable != null) GameCanvas.cellTable[3] |= 0x60;
    if ((GameCanvas.uiFlags & 0x80) != 0) Renderer.dialogFlags |= 1;
    // The mask -2 clears only bit 0 of animTick, for example 7 becomes 6.
    GameCanvas.animTick &= -2;
  }

  public final void hideNotify() {
    if (SmsMenuCanvas.busy) return;
    paused = true;
    flags |= FLAG_HIDDEN;
    // Music is reset only while the frame thread has not finished.
    if (!finished) {
      GameCanvas.resetMusic();
    }
  }

  public final void playerUpdate(Player player, String event, Object data) {
    if (event == "endOfMedia") {
      requestMusicRestart(false);
    }
  }

  /**
   * FLAG_MUSIC_REQUEST is set only when fromKey is true and Assets is not busy; both branches
   * below set the same bit.
   */
  public static final void requestMusicRestart(boolean fromKey) {
    if (Assets.isBusy()) {
      return;
    } else {
      if (state < 13 && fromKey) {
        flags |= FLAG_MUSIC_REQUEST;
      } else if (fromKey) {
        flags |= FLAG_MUSIC_REQUEST;
      }
    }
  }

  /**
   * Resets the frame counter and FLAG_BLOCK_INPUT. States below 13 use the first set of GameCanvas
   * hooks, and 13 and above use the second.
   */
  public static final void setState(int newState) {
    state = newState;
    Renderer.frameCount = 0;
    flags &= ~FLAG_BLOCK_INPUT;
    if (state < 13) {
      GameCanvas.initScreen();
      // Entering a state below 13 also drops a pending gc pause.
      flags &= ~FLAG_GC_PAUSE;
    } else {
      GameCanvas.resetState();
    }
  }

  /**
   * Common data is loaded first, then bank 39, then the game's own resources; unloadResources
   * releases these and the text tables.
   */
  public static final void loadResources() {

    Renderer.loadCommon();

    Renderer.loadBank(39);
    GameCanvas.loadResources();
  }

  public static final void unloadResources() {
    GameCanvas.releaseBuffers();
    Renderer.releaseCommon();

    Renderer.releaseBank();
    Renderer.releaseText();
    GameCanvas.releaseGameData();
  }

  public static final void loadPauseText() {
    // The renderer's arrays are kept after loading text 435 so drawPauseNotice can switch back to
    // them later.
    Renderer.loadText(435);
    pauseTextChars = Renderer.textChars;
    pauseTextData = Renderer.textData;
  }

  public static final void releasePauseText() {
    pauseTextChars = null;
    pauseTextData = null;
  }

  // 0 = running, 1 = suspended, 2 = resuming after a key while suspended
  public static final int getRenderMode() {
    if ((flags & FLAG_HIDDEN) != 0) {
      if (Renderer.keyChanged) {
        Renderer.keyChanged = false;

        // A key change with any key held or pressed resumes: FLAG_RESUMED and FLAG_MUSIC_REQUEST
        // are set and the keys are cleared, so the waking key is not also passed to the game.
        if (Renderer.keyState != 0 || Renderer.pressedKeys != 0) {
          flags |= (FLAG_RESUMED | FLAG_MUSIC_REQUEST);
          Renderer.resetKeys();
          return 2;
        }
      }

      return 1;
    } else {
      return 0;
    }
  }

  public static final int drawPauseNotice(Graphics g) {
    // Returns 1 when it drew the notice (screen cleared to black, text centred at half of
    // viewWidth and viewHeight), 0 when not hidden.
    if ((flags & FLAG_HIDDEN) != 0) {
      g.setColor(0);
      g.fillRect(0, 0, Renderer.width, Renderer.height);

      // The renderer's text arrays and id are swapped to draw text 435 from the buffers kept by
      // loadPauseText(). They are restored afterwards so the game's own text tables stay intact.
      char[] savedChars = Renderer.textChars;
      int[] savedData = Renderer.textData;

      Renderer.setText(pauseTextChars, pauseTextData);

      int savedId = Renderer.textId;

      Renderer.textId = 435;
      Renderer.drawText(g, 0, Renderer.viewWidth >> 1, Renderer.viewHeight >> 1, 15, 0, 0, 0);

      Renderer.textId = savedId;
      Renderer.setText(savedChars, savedData);

      return 1;
    } else {
      return 0;
    }
  }
}
