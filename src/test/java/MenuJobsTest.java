/*
 * Drives the menu screens of one game run in a fixed order, from the logos through the title menu,
 * high scores and help to exit. The class setup starts the emulator and seeds the record store,
 * and each test then begins on the screen the one before left. Tests run in name order, so the job
 * numbers in the names set that order, and the game's state carries over from one test to the
 * next.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1, 2, 11, 12 and 14: the logos, the title menu, high scores, help and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest extends GameHarness
{
  @BeforeClass
  public static void startGame() throws Exception
  {
    start();
    // What an earlier run of the game left in its record store: five scores, then the stage.
    ByteArrayOutputStream saved = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(saved);
    for (int score : SAVED)
      out.writeInt(score);
    out.writeByte(3);
    // job11 expects exactly these five scores in the game's table, so this record must be in the
    // store before the game reads it.
    RecordStore store = RecordStore.openRecordStore("Ponpoko", true);
    store.addRecord(saved.toByteArray(), 0, saved.size());
    store.closeRecordStore();
  }

  static final int[] SAVED = {900, 500, 300, 20, 10};

  @Test
  public void job01LogosLeadToTheTitle()
  {
    waitFor("the first logo", () -> state() == 0);
    assertNotNull(get("logoM"));
    long shown = System.currentTimeMillis();
    waitFor("the second logo after two seconds", () -> state() == 1);
    // Allows 500 ms of slack under the two seconds the wait names, for the 10 ms polling and the
    // game's tick timing.
    assertTrue(System.currentTimeMillis() - shown >= 1500);
    press(-4);
    assertEquals(2, state());
    assertNotNull(get("titleImage"));
    // Reaching the title frees the first logo's image.
    assertNull(get("logoM"));
  }

  @Test
  public void job02TitleMenuWrapsAround()
  {
    assertEquals(0, num("menuIndex"));
    press(-3);
    // Stepping back from entry 0 wraps to entry 4, and 54 steps forward from 4 back round to 0.
    assertEquals(4, num("menuIndex"));
    press(54);
    assertEquals(0, num("menuIndex"));
    press(-2);
    press(-4);
    assertEquals(2, num("menuIndex"));
    press(-1);
    press(52);
    assertEquals(0, num("menuIndex"));
  }

  @Test
  public void job11HighScoresFromTheRecordStoreSlideInAndOut()
  {
    assertArrayEquals(SAVED, get("highScores"));
    press(-4);
    press(-4);
    press(-6);
    assertEquals(4, state());
    short[] rankX = get("rankX");
    // rankX is the game's own array, fetched once; the lambda sees its entries change as the rows
    // slide.
    waitFor("the scores slid in", () -> rankX[4] == 40);
    press(-7);
    waitFor("the scores slid out to the title", () -> state() == 2 && get("titleImage") != null);
    assertTrue(rankX[0] >= 176);
  }

  @Test
  public void job12HelpScrollsAndReturns()
  {
    press(-1);
    press(-1);
    assertEquals(3, num("menuIndex"));
    press(-6);
    assertEquals(3, state());
    // The lowest help scroll is the 220 px screen less 22 lines of text: with a font height of 12,
    // that is 220 - 264 = -44.
    int bottom = 220 - 22 * num("fontHeight");
    holdUntil(-2, "the help scrolled to its end", () -> num("helpScroll") == bottom);
    holdUntil(50, "the help scrolled back", () -> num("helpScroll") == 0);
    holdUntil(-7, "the title", () -> state() == 2);
  }

  @Test
  public void job14ExitEndsTheMidlet()
  {
    Object midlet = MIDletBridge.getCurrentMIDlet();
    press(-3);
    assertEquals(4, num("menuIndex"));
    // Only a press is sent, with no release or sync: sync would post to the current MIDlet, which
    // this key destroys.
    display().keyPressed(-6);
    waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
  }
}
