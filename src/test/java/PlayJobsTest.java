/*
 * Plays stage 1 of one game run as a player would, each test starting where the one before
 * stopped. It goes through a new game, walking, climbing and jumping, eating fruits and a bonus,
 * an egg hatching, losing to the clock and the pause menu. It ends with a game over that writes
 * the high-score table. The letter prefixes fix the run order, since lives, score, scroll and the
 * stage's level data carry over between tests; setting fields cuts the long waits short.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3 to 8 and 13, played in order through stage 1 as a player would. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest extends GameHarness
{
  @BeforeClass
  public static void startGame() throws Exception
  {
    startToTitle();
  }

  @Test
  public void aJob03NewGameLoadsAndSavesStageOne()
  {
    press(-6);
    assertEquals(8, state());
    waitFor("the stage loaded", () -> (Boolean) get("stageLoaded"));
    assertEquals(0, num("stage"));
    assertEquals(8, num("fruitCount"));
    assertNotNull(get("fruitImage"));
    // The save is polled for rather than checked at once: the test waits until the record's stage
    // byte reads 0.
    waitFor("stage 1 saved", () -> savedStage() == 0);
    press(-3);
    assertEquals(17, state());
    assertEquals(3, num("lives"));
    assertEquals(0, num("score"));
    // The clock starts at 280 (see job07) and may already have ticked once.
    assertTrue(num("timeLeft") >= 279);
  }

  @Test
  public void bJob04WalkClimbJumpAndTheClock()
  {
    int time = num("timeLeft");
    press(-3);
    // A single press moves the player from its start at map x 250 to 248.
    assertEquals(248, mapX());
    // The ladder from lane 4 to lane 3 stands at map x 180 to 190.
    holdUntil(-3, "a walk to the ladder", () -> mapX() <= 180);
    holdUntil(50, "a climb to lane 3", () -> num("currentLane") == 3 && player().getSequenceIndex() == 7);
    holdUntil(-2, "a climb down to lane 4", () -> num("currentLane") == 4 && player().getSequenceIndex() == 7);
    int y = player().getY();
    press(-4);
    int x = mapX();
    press(57);
    // Each jump counts as over when the sequence index is back to 1, standing facing right.
    waitFor("a small jump right", () -> player().getSequenceIndex() == 1);
    // The 57 jump covers about 26 px and the 51 jump about 40 px, each within 2 px either way;
    // both land back at the same y.
    assertEquals(26, mapX() - x, 2);
    x = mapX();
    press(51);
    waitFor("a big jump right", () -> player().getSequenceIndex() == 1);
    assertEquals(40, mapX() - x, 2);
    assertEquals(y, player().getY());
    waitFor("the clock to fall", () -> num("timeLeft") < time);
    // Paints one frame into an off-screen 176 by 220 image and compares two HUD pixels, ignoring
    // alpha, with fixed colours.
    Image shot = Image.createImage(176, 220);
    game.paint(shot.getGraphics());
    int[] hud = new int[2];
    shot.getRGB(hud, 0, 1, 170, 28, 1, 1);
    shot.getRGB(hud, 1, 1, 95, 20, 1, 1);
    assertEquals(0x49503d, hud[0] & 0xffffff);
    assertEquals(0xaa6e3c, hud[1] & 0xffffff);
  }

  @Test
  public void cJob05FruitsAndBonusItemsScoreInTurn()
  {
    holdUntil(-3, "the fruit on lane 4", () -> num("eatenCount") == 1);
    assertEquals(10, num("score"));
    assertEquals(105, num("popupX"));
    // Waits for the score popup to rise to popupTop before walking on.
    waitFor("the score to rise and go", () -> num("popupY") <= num("popupTop"));
    holdUntil(-3, "a walk to the left ladder", () -> mapX() <= 30);
    holdUntil(50, "a climb to lane 3", () -> num("currentLane") == 3 && player().getSequenceIndex() == 7);
    holdUntil(-3, "the fruit on lane 3", () -> num("eatenCount") == 2);
    assertEquals(30, num("score"));
    set("score", 4990);
    // Row 5 of stage 1's level data is the bonus item, and its first entry reads 5 once it is
    // taken. As the third pickup in turn it is worth 30, which lifts 4990 to 5020. That passes
    // 5000, so it adds a life and moves the milestone to 5000.
    short[] bonus = ((short[][][]) get("levelData"))[0][5];
    holdUntil(-4, "the bonus item at map x 148", () -> bonus[0] == 5);
    assertEquals(5020, num("score"));
    assertEquals(4, num("lives"));
    assertEquals(5000, num("scoreMilestone"));
  }

  @Test
  public void dJob06EggHatchesIntoAWalker()
  {
    // Placed on lane 1 right of the egg at map x 0, as if it had climbed there.
    set("scrollX", 0);
    set("scrollY", 0);
    // Sequence 0 faces left, so holding -3 walks on toward the egg.
    place(1, 20, 0);
    // Row 3 of stage 1's level data is the egg. Its first entry goes to 2 when touched, to 3 while
    // hatching, and to 1 once the walker is out.
    short[] egg = ((short[][][]) get("levelData"))[0][3];
    holdUntil(-3, "the egg touched", () -> egg[0] == 2);
    holdUntil(-4, "a walk away", () -> mapX() >= 100);
    waitFor("the egg to hatch", () -> egg[0] == 3);
    waitFor("the walker", () -> egg[0] == 1);
    // The walker's sprite uses the same index 3 as the egg's row.
    TileAnimation walker = ((TileAnimation[]) get("enemies"))[3];
    waitFor("the walker to walk", () -> walker.getX() > 0);
  }

  @Test
  public void eJob07ClockRunningOutCostsALifeAndRetriesTheStage()
  {
    int lives = num("lives");
    loseToTheClockAndRetry();
    assertEquals(lives - 1, num("lives"));
    assertEquals(0, num("stage"));
    assertEquals(0, num("eatenCount"));
    assertArrayEquals(new boolean[8], get("fruitTaken"));
    // The retry restarts the clock at 280, allowing one tick of drift, and puts the player back at
    // map x 250.
    assertEquals(280, num("timeLeft"), 1);
    assertEquals(250, mapX());
    // On a display whose half width is a multiple of 3 the border stops at exactly half.
    set("screenWidth", 180);
    // The width goes back to 176 right afterwards, so that later tests and the HUD draw at the
    // normal size.
    loseToTheClockAndRetry();
    set("screenWidth", 176);
  }

  /** Lets the clock run out, then retries once the border has closed at half the width and the image falls. */
  static void loseToTheClockAndRetry()
  {
    set("timeLeft", 1);
    waitFor("the lose screen", () -> state() == 12);
    // Both must hold before the key is sent: the border has reached half the width, and the image
    // has begun to fall.
    waitFor("the border closed and the image fallen", () -> num("transitionSize") >= num("screenWidth") / 2 && num("fallSpeed") > 0);
    press(-3);
    waitFor("the retry", () -> state() == 17);
  }

  @Test
  public void fJob13PauseMenu()
  {
    press(-6);
    assertEquals(19, state());
    press(-7);
    assertEquals(17, state());
    press(-6);
    // The menu is used only once its frame has slid fully in, at offset 0.
    waitFor("the frame slid in", () -> num("rollOffset") == 0);
    press(-2);
    press(-1);
    // Down then up leaves the first entry highlighted, and 53 opens it as the key list, state 5.
    press(53);
    assertEquals(5, state());
    // The list ends when scrolled up by the 220 px screen less nine lines of text.
    holdUntil(-2, "the key list scrolled", () -> num("helpScroll") == 220 - 9 * num("fontHeight"));
    holdUntil(-7, "play", () -> state() == 17);
    int scrollX = num("scrollX"), scrollY = num("scrollY");
    press(-6);
    press(-1);
    // Up from the first entry wraps to the fourth, which opens the map view, state 18.
    assertEquals(3, num("menuIndex"));
    press(-6);
    assertEquals(18, state());
    holdUntil(-1, "the map viewed to its top", () -> num("scrollY") == 0);
    holdUntil(-3, "the map viewed to its left", () -> num("scrollX") == 0);
    holdUntil(-7, "play", () -> state() == 17);
    // Leaving the map view puts back the scroll that play had before it.
    assertEquals(scrollX, num("scrollX"));
    assertEquals(scrollY, num("scrollY"));
    press(-6);
    press(-2);
    // Choosing the second entry resumes play.
    press(-6);
    assertEquals(17, state());
    pauseToTitle();
    // Back at the title, the play sprites have been released.
    assertNull(((Image[]) get("sprites"))[0]);
  }

  @Test
  public void gJob08LastLifeLostEndsInTheHighScoreTable()
  {
    newGame();
    set("lives", (short) 1);
    set("score", 700);
    set("timeLeft", 1);
    waitFor("the wipe", () -> state() == 6);
    waitFor("the high-score table", () -> state() == 4);
    // The memory record store began empty in this JVM, so 700 heads an otherwise zero table.
    assertArrayEquals(new int[] {700, 0, 0, 0, 0}, get("highScores"));
    set("highScores", new int[5]);
    // Clearing the array and loading again shows that the table was also written to the store.
    game.loadScores("Ponpoko");
    assertArrayEquals(new int[] {700, 0, 0, 0, 0}, get("highScores"));
  }
}
