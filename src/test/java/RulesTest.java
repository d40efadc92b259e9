/*
 * Checks the game canvas's rules one at a time, calling its methods directly and reading its
 * fields by reflection. Only the first test plays a stage, and it ends back on the title, where
 * the loop only repaints. This lets the other tests set fields and call the collision, lane, gap,
 * hazard, pickup, score, record-store, sprite and enemy methods without the game moving things
 * between calls. The last test, sorted last by its z, gives the loop a stage-clear state and waits
 * while it pays the time bonus and moves on to the next stage.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules the jobs rest on. The first test plays; the rest run on the title screen, where the
 * game loop only repaints, and call the canvas's own methods.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest extends GameHarness
{
  @BeforeClass
  public static void startGame() throws Exception
  {
    startToTitle();
  }

  @Test
  public void aLadderSearchLocksOntoEitherLadderTile()
  {
    newGame();
    // Stage 1's ladder from lane 4 has its 2 at column 36 and its 3 at 37, so lockX is 175.
    player().setX(100 + (num("scrollX") >> 8));
    press(-1);
    // Far from the ladder the press leaves sequence 0. At map x 181, over the 3, it switches to
    // climbing sequence 2 and locks x to 175.
    assertEquals(0, player().getSequenceIndex());
    player().setX(181 + (num("scrollX") >> 8));
    press(-1);
    assertEquals(2, player().getSequenceIndex());
    assertEquals(175, num("lockX"));
    set("lockX", 0);
    player().setSequence(1);
    // Facing right and two pixels below the lane, key 50 must still find the ladder. lockX is
    // cleared first, so the assert sees a fresh lock.
    player().setPosition(160 + (num("scrollX") >> 8), player().getY() + 2);
    press(50);
    assertEquals(2, player().getSequenceIndex());
    assertEquals(175, num("lockX"));
    // Going down searches the lane below: standing on lane 3 above the 3 of the same ladder.
    set("lockX", 0);
    place(3, 181, 0);
    press(-2);
    assertEquals(2, player().getSequenceIndex());
    assertEquals(175, num("lockX"));
    pauseToTitle();
  }

  @Test
  public void collidesCountsTouchingEdgesOnly()
  {
    // Boxes sharing the edge at x 10, or at y 0 with the second box above, collide. A one-pixel
    // gap, or a box off in both axes, does not.
    assertTrue(game.collides(0, 0, 10, 10, 10, 0, 10, 10));
    assertFalse(game.collides(0, 0, 10, 10, 11, 0, 10, 10));
    assertTrue(game.collides(0, 0, 10, 10, 0, -10, 10, 10));
    assertFalse(game.collides(0, 0, 10, 10, 0, -11, 10, 10));
    assertFalse(game.collides(0, 0, 10, 10, 10, 11, 10, 10));
  }

  @Test
  public void findLaneSnapsOnlyWithinTheStep()
  {
    set("scrollY", 0);
    // With no vertical scroll, lane 2 stands at y 147, and the step is given in 8.8 fixed point.
    // From 145 a 2 px step misses. From 146 it reaches and snaps to 147, and from 144 a 4 px step
    // (1 << 10) reaches.
    place(2, 50, 2);
    player().setY(145);
    assertEquals(-1, game.findLane(2 << 8));
    player().setY(146);
    assertEquals(2, game.findLane(2 << 8));
    assertEquals(147, player().getY());
    player().setY(144);
    assertEquals(2, game.findLane(1 << 10));
  }

  @Test
  public void gapAndHazardChecks()
  {
    // loadMap rebuilds stage 1's tiles, so the three edits start from a known map. The asserts
    // show 5 px columns: column 10 covers x 50 to 54.
    game.loadMap(0);
    byte[] lane = ((byte[][]) get("tileMap"))[3];
    lane[10] = 0;
    lane[20] = 5;
    lane[30] = 6;
    // Facing left the gap probe is x+8, facing right x+12; climbing never falls.
    place(3, 46, 0);
    // Facing left, the probe from 46 hits 54 in the gap and from 47 lands on 55. Facing right, 42
    // reaches 54 and 43 reaches 55.
    assertTrue(game.isGapAhead());
    place(3, 47, 0);
    assertFalse(game.isGapAhead());
    place(3, 42, 1);
    assertTrue(game.isGapAhead());
    place(3, 43, 1);
    assertFalse(game.isGapAhead());
    place(3, 46, 2);
    assertFalse(game.isGapAhead());
    // Facing left the body spans x+3 to x+14, facing right x+8 to x+17.
    place(3, 86, 0);
    // Column 20 spans x 100 to 104. A left-facing body from 86 (89 to 100) or 101 (104 to 115)
    // touches it, while 85 and 102 miss.
    assertTrue(game.touchesHazard());
    place(3, 85, 0);
    assertFalse(game.touchesHazard());
    place(3, 101, 0);
    assertTrue(game.touchesHazard());
    place(3, 102, 0);
    assertFalse(game.touchesHazard());
    place(3, 133, 1);
    // Column 30 spans 150 to 154 and is reached facing right from 133 (141 to 150) but not from
    // 132; climbing ignores it.
    assertTrue(game.touchesHazard());
    place(3, 132, 1);
    assertFalse(game.touchesHazard());
    place(3, 133, 2);
    assertFalse(game.touchesHazard());
  }

  @Test
  public void pickupsScoreInTurnAndEveryFiveThousandGivesALife()
  {
    set("fruitImage", Image.createImage(10, 10));
    set("comboIndex", (short) 0);
    set("score", 0);
    set("scoreMilestone", 0);
    set("lives", (short) 3);
    place(4, 100, 0);
    // Pickups in turn add 10, 20, 30 and 50, then 100, 200 and 300, giving totals of 10, 30, 60,
    // 110, then 4990, 5190 and 10290.
    int[] scores = {10, 30, 60, 110};
    for (int score : scores)
      eatFruitAt(100, score);
    set("score", 4890);
    eatFruitAt(100, 4890 + 100);
    // 4990 is short of 5000, so no life yet; 5190 passes it, adds the life and raises the
    // milestone.
    assertEquals(3, num("lives"));
    eatFruitAt(100, 4990 + 200);
    assertEquals(4, num("lives"));
    assertEquals(5000, num("scoreMilestone"));
    set("score", 9990);
    eatFruitAt(100, 9990 + 300);
    // Passing 10000 gives the next life, one at each multiple of 5000.
    assertEquals(5, num("lives"));
    assertEquals(10000, num("scoreMilestone"));
  }

  /**
   * Leaves only fruit 0 uneaten and puts it at (x, 235), lane 4's fruit height, over the player.
   * It then checks that collectFruits takes it and brings the score to the given total. comboIndex
   * is not reset, so successive calls walk the pickup order.
   */
  static void eatFruitAt(int x, int score)
  {
    boolean[] taken = get("fruitTaken");
    java.util.Arrays.fill(taken, true);
    taken[0] = false;
    ((short[]) get("fruitX"))[0] = (short) x;
    ((short[]) get("fruitY"))[0] = (short) (245 - 10);
    game.collectFruits();
    assertTrue(taken[0]);
    assertEquals(score, num("score"));
  }

  @Test
  public void highScoresStayInOrder() throws Exception
  {
    // insertHighScore is private and sorts the array the field holds in place, so high shows each
    // result.
    Method insert = GameCanvas.class.getDeclaredMethod("insertHighScore");
    insert.setAccessible(true);
    int[] high = {500, 400, 200, 100, 0};
    set("highScores", high);
    set("score", 300);
    insert.invoke(game);
    assertArrayEquals(new int[] {500, 400, 300, 200, 100}, high);
    set("score", 50);
    insert.invoke(game);
    // A score below all five leaves the table alone, while 900 goes first and the lowest score
    // drops off.
    assertArrayEquals(new int[] {500, 400, 300, 200, 100}, high);
    set("score", 900);
    insert.invoke(game);
    assertArrayEquals(new int[] {900, 500, 400, 300, 200}, high);
  }

  @Test
  public void scoresAndStageRoundTripThroughTheRecordStore()
  {
    // A store never written loads as all zeros with stage 0.
    game.loadScores("RulesTestEmpty");
    assertArrayEquals(new int[5], get("highScores"));
    assertEquals(0, num("savedStage"));
    int[] high = {9000, 7000, 300, 20, 10};
    set("highScores", high.clone());
    set("stage", 5);
    game.saveScores("RulesTest");
    set("stage", 2);
    game.saveScores("RulesTest");
    set("highScores", new int[5]);
    // The load returns the stage from the later of the two saves.
    game.loadScores("RulesTest");
    assertArrayEquals(high, get("highScores"));
    assertEquals(2, num("savedStage"));
  }

  @Test
  public void spriteSheetFillsOnlyEmptySlots()
  {
    Image[] sprites = get("sprites");
    Image kept = Image.createImage(1, 1);
    // Slot 1 is emptied so that it gets filled, and slot 2 holds an image that must survive the
    // load.
    sprites[1] = null;
    sprites[2] = kept;
    game.loadSpriteSheet("Ponpoko", "dat.bin", 0);
    assertEquals(270, sprites[1].getWidth());
    assertEquals(5, sprites[1].getHeight());
    assertSame(kept, sprites[2]);
    sprites[2] = null;
    // A missing file leaves the empty slot null rather than failing.
    game.loadSpriteSheet("Ponpoko", "missing.bin", 0);
    assertNull(sprites[2]);
    game.loadSpriteSheet("Ponpoko", "dat.bin", 0);
    assertEquals(40, sprites[2].getHeight());
  }

  @Test
  public void tileAnimationFramesAndSequences()
  {
    TileAnimation tiles = new TileAnimation(Image.createImage(64, 32), 16, 16);
    tiles.setFrame(6);
    assertEquals(6, tiles.getFrame());
    // A 64 px wide sheet of 16 px frames holds four to a row, so frame 6 sits at x 32, y 16. With
    // eight frames, 9 wraps to 1.
    assertEquals(32, ((Number) read(tiles, "frameX")).intValue());
    assertEquals(16, ((Number) read(tiles, "frameY")).intValue());
    tiles.setFrame(9);
    assertEquals(1, tiles.getFrame());
    // Defining a sequence switches to it, and nextFrame then cycles 7, 2, 7.
    tiles.defineSequence(1, new short[] {7, 2});
    assertEquals(7, tiles.getFrame());
    tiles.nextFrame();
    assertEquals(2, tiles.getFrame());
    tiles.nextFrame();
    assertEquals(7, tiles.getFrame());
    tiles.nextFrame();
    // Asking for sequence 4 leaves sequence 1 and frame 7 in place.
    tiles.setSequence(4);
    assertEquals(1, tiles.getSequenceIndex());
    assertEquals(7, tiles.getFrame());
    tiles.setPosition(10, 10);
    // move takes 8.8 fixed point, so 384 is 1.5 px and -256 is -1 px. From (10, 10), getX then
    // reads 11 and getY reads 9.
    tiles.move(384, -256);
    assertEquals(11, tiles.getX());
    assertEquals(9, tiles.getY());
  }

  @Test
  public void walkersTurnAtTheLaneEnds()
  {
    // Stage 1's first row: a 19 px walker on lane 0, heading right at 500/256 px a tick.
    short[] row = ((short[][][]) get("levelData"))[0][0];
    TileAnimation walker = ((TileAnimation[]) get("enemies"))[0];
    set("stage", 0);
    place(4, 250, 0);
    // At x 211 the walker stays put while its row's direction entry and its sequence turn to 1.
    // From x 1 it steps to 0, and both turn back to 0.
    walker.setX(211);
    game.updateEnemies();
    assertEquals(211, walker.getX());
    assertEquals(1, row[4]);
    assertEquals(1, walker.getSequenceIndex());
    walker.setX(1);
    game.updateEnemies();
    assertEquals(0, walker.getX());
    assertEquals(0, row[4]);
    assertEquals(0, walker.getSequenceIndex());
  }

  @Test
  public void zTimeBonusPaysPerTwoUnitsByStage()
  {
    // The sprites freed on the way back to the title are loaded again before the loop runs the
    // stage-clear state.
    game.loadSpriteSheet("Ponpoko", "dat.bin", 0);
    set("stage", 1);
    set("lives", (short) 3);
    set("scoreMilestone", 0);
    set("score", 4960);
    set("timeLeft", 5);
    set("state", 11);
    // Setting state 11 by hand makes the loop pay the bonus from timeLeft 5, then move on to stage
    // index 2.
    waitFor("the next stage's intro", () -> state() == 8);
    // 5, 3 and 1 left pay 40 each; the life comes on the tick after the score passes 5000.
    assertEquals(4960 + 3 * 40, num("score"));
    assertEquals(4, num("lives"));
    assertEquals(2, num("stage"));
  }
}
