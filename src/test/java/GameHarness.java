import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet Ponpoko in MicroEmulator without a screen, once per test class (Surefire gives
 * each class its own JVM), sends keys through the emulator and reads the canvas by reflection.
 */
abstract class GameHarness
{
  static GameCanvas game;

  static void start() throws Exception
  {
    Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Ponpoko"}));
    host.setDaemon(true);
    host.start();
    Field canvas = Ponpoko.class.getDeclaredField("gameCanvas");
    canvas.setAccessible(true);
    waitFor("the game canvas on screen", () -> display() != null && display().getCurrent() instanceof GameCanvas);
    game = (GameCanvas) canvas.get(null);
  }

  static void startToTitle() throws Exception
  {
    start();
    waitFor("the title", () -> {
      if (state() == 0 || state() == 1)
        press(53);
      return state() == 2;
    });
  }

  /** From the title with the first entry highlighted: new game, then play once the stage is loaded. */
  static void newGame()
  {
    press(-6);
    enterStage();
  }

  static void enterStage()
  {
    waitFor("the stage intro, loaded", () -> state() == 8 && (Boolean) get("stageLoaded"));
    press(53);
    waitFor("play", () -> state() == 17);
  }

  /** From play, through the pause menu's third entry, back to the title. */
  static void pauseToTitle()
  {
    press(-6);
    press(-2);
    press(-2);
    press(-6);
    assertEquals(2, state());
  }

  /** Puts the player on a lane at a map x, in the given sequence; the view keeps its scroll. */
  static void place(int lane, int x, int sequence)
  {
    set("currentLane", lane);
    player().setSequence(sequence);
    player().setPosition(x + (num("scrollX") >> 8), ((int[]) get("laneY"))[lane] - 18 + (num("scrollY") >> 8));
  }

  static DisplayAccess display()
  {
    MIDletAccess access = MIDletBridge.getMIDletAccess();
    return access == null ? null : access.getDisplayAccess();
  }

  /** A press and release, both handled before this returns. */
  static void press(int key)
  {
    display().keyPressed(key);
    display().keyReleased(key);
    sync();
  }

  /** Holds the key until the condition holds, so that the game loop repeats it. */
  static void holdUntil(int key, String what, BooleanSupplier condition)
  {
    display().keyPressed(key);
    try
    {
      waitFor(what, condition);
    }
    finally
    {
      display().keyReleased(key);
      sync();
    }
  }

  /** Waits until the emulator's event queue has handled everything sent before. */
  static void sync()
  {
    final boolean[] done = {false};
    Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> done[0] = true);
    waitFor("the key events handled", () -> done[0]);
  }

  static void waitFor(String what, BooleanSupplier condition)
  {
    long deadline = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean())
    {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
      try
      {
        Thread.sleep(10);
      }
      catch (InterruptedException e)
      {
        throw new AssertionError(e);
      }
    }
  }

  static <T> T get(String name)
  {
    return read(game, name);
  }

  /** A private field of the game canvas, or of any other object of the game. */
  @SuppressWarnings("unchecked")
  static <T> T read(Object owner, String name)
  {
    try
    {
      return (T) field(owner, name).get(owner);
    }
    catch (ReflectiveOperationException e)
    {
      throw new AssertionError(e);
    }
  }

  static void set(String name, Object value)
  {
    try
    {
      field(game, name).set(game, value);
    }
    catch (ReflectiveOperationException e)
    {
      throw new AssertionError(e);
    }
  }

  private static Field field(Object owner, String name) throws NoSuchFieldException
  {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  /**
   * The stage byte of the game's record, or -1 while there is none. The store is left open: it is
   * one object shared with the game, which a close would shut under its feet.
   */
  static int savedStage()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("Ponpoko", false);
      return store.getNumRecords() == 0 ? -1 : store.getRecord(1)[20];
    }
    catch (RecordStoreException e)
    {
      return -1;
    }
  }

  static int state()
  {
    return get("state");
  }

  static int num(String name)
  {
    return ((Number) get(name)).intValue();
  }

  static TileAnimation player()
  {
    return ((TileAnimation[]) get("player"))[0];
  }

  /** The player's map x: its screen x less the horizontal scroll. */
  static int mapX()
  {
    return player().getX() - (num("scrollX") >> 8);
  }
}
