import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 9 and 10: stage clear, the last stage's clear screen, and continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressJobsTest extends GameHarness
{
  @BeforeClass
  public static void startGame() throws Exception
  {
    startToTitle();
  }

  /** Counts all fruits but the one on the given lane as eaten. */
  static void leaveOneFruitOn(int lane)
  {
    boolean[] taken = get("fruitTaken");
    short[] fruitY = get("fruitY");
    int y = ((int[]) get("laneY"))[lane] - 10;
    for (int i = 0; i < 8; i++)
      taken[i] = fruitY[i] != y;
    set("eatenCount", (short) 7);
  }

  @Test
  public void aJob09EighthFruitClearsTheStage()
  {
    newGame();
    leaveOneFruitOn(4);
    set("timeLeft", 20);
    holdUntil(-3, "the eighth fruit", () -> state() != 17);
    assertEquals(11, state());
    waitFor("the next stage's intro", () -> state() == 8);
    assertEquals(1, num("stage"));
    // The fruit gives 10, and each two units of time left 20.
    int bonus = num("score") - 10;
    assertEquals(0, bonus % 20);
    assertTrue(bonus > 0 && bonus <= 200);
    waitFor("stage 2 saved", () -> savedStage() == 1);
  }

  @Test
  public void bJob10ContinueResumesTheStageLastEntered()
  {
    enterStage();
    pauseToTitle();
    press(-4);
    press(-6);
    assertEquals(8, state());
    assertEquals(1, num("stage"));
    assertEquals(3, num("lives"));
    assertEquals(0, num("score"));
  }

  @Test
  public void cJob09LastStageShowsTheClearScreenThenTheTable()
  {
    enterStage();
    pauseToTitle();
    set("stage", 6);
    game.saveScores("Ponpoko");
    press(-4);
    press(-6);
    enterStage();
    assertEquals(6, num("stage"));
    // Lane 3 has no walker in stage 7: put the player there, left of its fruit at map x 210.
    leaveOneFruitOn(3);
    place(3, 170, 1);
    set("timeLeft", 4);
    press(-4);
    holdUntil(-4, "the eighth fruit", () -> state() != 17);
    waitFor("the clear screen", () -> state() == 9 && get("clearFrames") != null);
    int x = num("clearX");
    waitFor("the runner to run", () -> num("clearX") != x);
    assertEquals(num("score"), ((int[]) get("highScores"))[0]);
    assertEquals(0, savedStage());
    press(53);
    assertEquals(4, state());
  }

  @Test
  public void dJob10ContinueAfterTheLastStageStartsFromStageOne()
  {
    press(-7);
    waitFor("the title", () -> state() == 2 && get("titleImage") != null);
    press(-4);
    press(-6);
    assertEquals(8, state());
    assertEquals(0, num("stage"));
  }
}
