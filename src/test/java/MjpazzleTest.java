/*
 * Exercises the game through one MIDlet that is started once before all tests, mostly by pressing
 * keys and checking the game's private fields. JUnit runs the methods in name order, and several
 * tests depend on that order. t01 must see the state right after start, t09 reads the scores that
 * t08 and t22 saved, t10 then resets them, and t30 destroys the MIDlet, so it comes last. The
 * helpers lay out boards, move the cursor from its pixel position and read the saved score record.
 * The t2x tests call game methods directly to check the path, dead-lock, score and comment rules.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;

// One started MIDlet for all tests; each test starts and ends on the title screen.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MjpazzleTest extends Handset {
  /**
   * Set while startup is awaited; the |= keeps it true once a gm 6 frame showing the waiting
   * message has been seen.
   */
  static boolean loadingSeen;

  @BeforeClass
  public static void startMidlet() throws Exception {
    start(System.getProperty("midlet.classes"));
    // Waits up to 30 s for the title screen (gm 10) without failing; t01 checks what was reached.
    long end = System.currentTimeMillis() + 30000;
    while (i("gm") != 10 && System.currentTimeMillis() < end) {
      loadingSeen |= i("gm") == 6 && String.valueOf(get("InitMes")).startsWith("Wait [");
      Thread.sleep(5);
    }
  }

  @Before
  public void onTitle() throws Exception {
    // Tests assume the title with the command menu closed; this only acts when an earlier test
    // stopped elsewhere.
    if (i("gm") != 10 || (Boolean) get("bOpenCommand")) { // after a failed test
      set("bOpenCommand", false);
      call("gmSetTITLE");
    }
  }

  // ---------------------------------------------------------------- helpers

  static short[][] jb() throws Exception {
    return (short[][]) get("jb");
  }

  // lays out a board: '.' empty, a letter a tile of that kind (A = 0, B = 1, ...)
  static void board(String... rows) throws Exception {
    // pai is set to 0, 1, ..., 33 for every laid board, whatever the stage had stored there.
    short[] pai = (short[]) get("pai");
    for (short k = 0; k < 34; k++) {
      pai[k] = k;
    }
    set("paix", rows[0].length());
    set("paiy", rows.length);
    // Clears every cell, including row 0 and column 0, so the frame around the board is empty;
    // tiles are written one cell in, e.g. "AA.." puts kind 0 at jb[1][1] and jb[1][2].
    for (short[] row : jb()) {
      Arrays.fill(row, (short) -1);
    }
    for (int y = 0; y < rows.length; y++) {
      for (int x = 0; x < rows[y].length(); x++) {
        char c = rows[y].charAt(x);
        jb()[y + 1][x + 1] = (short) (c == '.' ? -1 : c - 'A');
      }
    }
  }

  // the board as '#' (tile) and '.' rows, joined with '/'
  static String shape() throws Exception {
    StringBuilder s = new StringBuilder();
    // Uses the same 1-based indices as board; a full 4x3 board gives "####/####/####".
    for (int y = 1; y <= i("paiy"); y++) {
      for (int x = 1; x <= i("paix"); x++) {
        s.append(jb()[y][x] == -1 ? '.' : '#');
      }
      s.append(y < i("paiy") ? "/" : "");
    }
    return s.toString();
  }

  // cursor to column x, row y of the board, by the arrow keys
  static void moveTo(int x, int y) throws Exception {
    // The cursor's column is (cur_x - pdw) / 14 from zero, since cells are 14 px wide and 24 px
    // high. Adding paix keeps the count non-negative and relies on the cursor wrapping at the
    // edge. With paix 4, the cursor in column 3 and x = 1, the count is (0 - 3 + 4) % 4 = 1 RIGHT
    // press.
    press(RIGHT, (x - 1 - (i("cur_x") - i("pdw")) / 14 + i("paix")) % i("paix"));
    press(DOWN, (y - 1 - (i("cur_y") - i("pdh")) / 24 + i("paiy")) % i("paiy"));
  }

  static void pick(int x1, int y1, int x2, int y2) throws Exception {
    moveTo(x1, y1);
    press(FIRE);
    moveTo(x2, y2);
    press(FIRE);
  }

  /**
   * From the title, FIRE opens the stage list, DOWN stage times picks the stage, and FIRE starts
   * play at gm 12.
   */
  static void simpleStage(int stage) throws Exception {
    press(FIRE);
    press(DOWN, stage);
    press(FIRE);
    assertEquals(12, i("gm"));
  }

  /**
   * The second title item, then FIRE past the stage screen.
   */
  static void challenge() throws Exception {
    press(DOWN);
    press(FIRE);
    press(FIRE);
    assertEquals(12, i("gm"));
  }

  // a CHALLENGE game given up from the pause menu with the given play score, back to the title
  static void giveUpChallengeWith(int total) throws Exception {
    challenge();
    set("thinkscore", total);
    // Opens the pause menu, then the pause menu's second item gives up the game, reaching game
    // over (gm 24); FIRE returns to the title.
    menu(1);
    press(DOWN);
    press(FIRE);
    waitGm(24);
    press(FIRE);
    assertEquals(10, i("gm"));
  }

  static int[] savedScores() throws Exception {
    // Skips a leading short, then reads six ints; the tests expect the last five to equal the five
    // best scores.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(record("rs_sav1")));
    in.readShort();
    int[] s = new int[6];
    for (int j = 0; j < 6; j++) {
      s[j] = in.readInt();
    }
    return s;
  }

  static String best() throws Exception {
    return Arrays.toString((String[]) get("myBest"));
  }

  // --------------------------------------------------------------- the jobs

  @Test
  public void t01Start() throws Exception {
    // Only meaningful as the first test, before any play changes the scores or the sound flag.
    assertTrue("loading screen shown", loadingSeen);
    assertEquals(1000, i("InitProgress"));
    for (Object image : (Object[]) get("im")) {
      assertNotNull(image);
    }
    assertEquals("[0, 0, 0, 0, 0]", best());
    assertFalse((Boolean) get("soundFlag"));
  }

  @Test
  public void t02TitleMenu() throws Exception {
    // UP from the first title item wraps to the last (4), and DOWN wraps back to 0.
    press(UP);
    assertEquals(4, i("gm_menu"));
    press(DOWN);
    assertEquals(0, i("gm_menu"));
    // Screens reached from title items 0 to 4; gm_mode takes the item's index, and the command
    // menu's second item goes back to the title each time.
    int[] screens = {11, 11, 9, 25, 28};
    for (int item = 0; item < 5; item++) {
      press(DOWN, item);
      press(FIRE);
      assertEquals(screens[item], i("gm"));
      assertEquals(item, i("gm_mode"));
      menu(1);
      assertEquals(10, i("gm"));
    }
  }

  @Test
  public void t03SimpleStages() throws Exception {
    String[] shapes = {"####/####/####",
      ".#####./#######/#######/.#####.",
      ".....######/....######./...######../..######.../.######..../######.....",
      "#########/#######.#/#########/#######../.#####.../..###..../#######..",
      "....#####..../..#########../.####...####./####.....####/####.....####/.####...####./..#########../....#####...."};
    for (int stage = 0; stage < 5; stage++) {
      simpleStage(stage);
      assertEquals(shapes[stage], shape());
      Map<Short, Integer> kinds = new HashMap<Short, Integer>();
      for (short[] row : jb()) {
        for (short k : row) {
          if (k != -1) {
            kinds.put(k, kinds.containsKey(k) ? kinds.get(k) + 1 : 1);
          }
        }
      }
      // Each kind appears exactly four times, so kinds = tiles / 4; stage 0 has 12 tiles, hence 3
      // kinds.
      assertEquals(shape().replaceAll("[^#]", "").length() / 4, kinds.size());
      for (int count : kinds.values()) {
        assertEquals(4, count);
      }
      // The play screen's third command item; the next simpleStage starts from the title.
      menu(2);
    }
    press(FIRE);
    // UP from the first stage in the list wraps to the last, stage index 4.
    press(UP);
    assertEquals(4, i("gm_style"));
    menu(1);
  }

  @Test
  public void t04Play() throws Exception {
    simpleStage(0);
    board("ABAC", "BCCB", "ACBA");
    int left = i("pdw"), top = i("pdh");
    // LEFT from column 0 wraps to column 3, which is 3 * 14 px right; UP from row 0 wraps to row
    // 2, which is 2 * 24 px down.
    press(LEFT);
    assertEquals(left + 3 * 14, i("cur_x"));
    press(RIGHT);
    assertEquals(left, i("cur_x"));
    press(UP);
    assertEquals(top + 2 * 24, i("cur_y"));
    press(DOWN);
    assertEquals(top, i("cur_y"));

    // FIRE twice on the same tile selects it and then drops the selection.
    press(FIRE);
    assertEquals(1, i("paiSet"));
    press(FIRE);
    assertEquals(0, i("paiSet"));

    pick(1, 1, 2, 1); // different kinds: the first stays selected
    assertEquals(1, i("paiSet"));
    assertEquals(left, i("curSet_x"));
    // (4, 3) is the same kind as (1, 1), but no path of at most two corners joins them, so both
    // are dropped and the board stays whole.
    moveTo(4, 3);
    press(FIRE); // one kind, no path: both stay
    assertEquals(0, i("paiSet"));
    assertEquals("####/####/####", shape());

    // (1, 1) and (3, 1) have a B between them, so the path runs through the empty row 0 above the
    // board. Both tiles hold 34 while the removal runs, and shw marks the path cells in row 0.
    pick(1, 1, 3, 1); // over the top border
    assertEquals(2, i("paiSet"));
    assertEquals(34, jb()[1][1]);
    assertEquals(34, jb()[1][3]);
    short[][] path = (short[][]) get("shw");
    assertTrue(path[0][1] != 0 && path[0][2] != 0 && path[0][3] != 0);
    // lineflag goes back to 0 once the removal has finished and the cells are empty.
    waitFor("pair removed", () -> i("lineflag") == 0);
    assertEquals(".#.#/####/####", shape());
    assertEquals(12, i("gm"));
    menu(2);
  }

  @Test
  public void t05EndOfBoard() throws Exception {
    simpleStage(0);
    // The only pair on the board; removing it clears the board and ends at the result screen (gm
    // 22).
    board("AA..", "....", "....");
    pick(1, 1, 2, 1);
    waitGm(22);
    assertEquals("\u30af\u30ea\u30a2\u6642\u9593 " + i("clearTime") + "\u79d2", ((String[]) get("resultStr"))[0]);
    // The same array object is read again at the second end, so its refilled contents are checked
    // then.
    String[] comment = (String[]) get("gmWordStr"); // the game's own array, filled anew at each end
    List<String> texts = drawn();
    assertTrue(texts.contains(((String[]) get("resultStr"))[0]));
    assertTrue(wordIn("wd_str", 44, 54)); // cleared at once: the best comments
    assertTrue(texts.containsAll(Arrays.asList(comment)));
    press(FIRE);
    assertEquals(10, i("gm"));

    simpleStage(0);
    // After AA goes, the B pair and the C pair cross, and any path between them needs three
    // corners, so the game ends at gm 24 with gm_style 0.
    board("BC..", "CB..", "..AA");
    pick(3, 3, 4, 3);
    waitGm(24);
    assertEquals(0, i("gm_style"));
    assertTrue(wordIn("gowd_str", 0, 6));
    assertTrue(drawn().containsAll(Arrays.asList(comment)));
    press(FIRE);
  }

  @Test
  public void t06Challenge() throws Exception {
    press(DOWN);
    press(FIRE);
    assertEquals("\u30b9\u30c6\u30fc\u30b8 1", ((String[]) get("stageStr"))[0]);
    // startLimit is in seconds; the time-out below moves startTime back by 1000 ms per second.
    assertEquals(600, i("startLimit"));
    press(FIRE);
    assertEquals("13x8", i("paix") + "x" + i("paiy"));
    assertEquals("#############/#############/#############/#############/#############/#############/#############/#############", shape());
    // Replaces the 13x8 layout with one 10x1 row of five pairs.
    board("AABBCCDDEE");
    int[] seconds = {0, 4, 8, 20};
    int[] total = {10, 15, 18, 19};
    for (int p = 0; p < 4; p++) {
      moveTo(2 * p + 1, 1);
      press(FIRE);
      set("thinkStartTime", (Long) get("now") - 1000 * seconds[p] - 500);
      moveTo(2 * p + 2, 1);
      press(FIRE);
      assertEquals(total[p], i("thinkscore"));
    }
    pick(9, 1, 10, 1);
    waitGm(22);
    int playScore = i("thinkscore"), left = i("limitTime"), totalScore = i("tScore");
    // The stage total is the play score plus the seconds left, and the next stage starts with that
    // sum as its limit and the total as its score.
    assertEquals(playScore + left, totalScore);
    press(FIRE);
    assertEquals(11, i("gm"));
    assertEquals(2, i("stage"));
    assertEquals(left + playScore, i("startLimit"));
    assertEquals(totalScore, i("score"));

    press(FIRE);
    ((String[]) get("gmWordStr"))[0] = "stale comment";
    set("startTime", System.currentTimeMillis() - 1000L * (i("startLimit") + 1));
    waitGm(24);
    assertEquals(1, i("gm_style"));
    assertEquals(totalScore, i("tScore"));
    assertFalse(drawn().contains("stale comment"));
    press(FIRE);
  }

  @Test
  public void t07PauseMenu() throws Exception {
    simpleStage(0);
    menu(1);
    assertEquals(13, i("gm"));
    // Resuming must move startTime forward by at least the paused time, so pause time does not
    // count against the game.
    long started = (Long) get("startTime"), paused = (Long) get("pauseTime");
    waitFor("half a second of the game's clock", () -> (Long) get("now") >= paused + 500);
    press(FIRE);
    assertEquals(12, i("gm"));
    assertTrue((Long) get("startTime") - started >= 500);

    menu(1);
    press(DOWN);
    press(FIRE);
    waitGm(24);
    // Giving up sets gm_style 2 and takes its comment from rows 7 to 13 of gowd_str.
    assertEquals(2, i("gm_style"));
    assertTrue(wordIn("gowd_str", 7, 13));
    press(FIRE);

    simpleStage(0);
    menu(1);
    // The pause menu's third item goes to the stage screen (gm 11).
    press(DOWN, 2);
    press(FIRE);
    assertEquals(11, i("gm"));
    menu(1);
  }

  @Test
  public void t08ChallengeGameOverSavesScore() throws Exception {
    set("myBest", new String[] {"50", "40", "30", "20", "10"});
    set("currentScore", "50");
    giveUpChallengeWith(35);
    assertEquals("[50, 40, 35, 30, 20]", best());
    assertEquals("[50, 50, 40, 35, 30, 20]", Arrays.toString(savedScores()));
    set("myBest", new String[] {"", "", "", "", ""});
    call("init");
    assertEquals("[50, 40, 35, 30, 20]", best());
  }

  @Test
  public void t09HighScores() throws Exception {
    press(DOWN, 2);
    press(FIRE);
    assertEquals(9, i("gm"));
    List<String> texts = drawn();
    int[] saved = savedScores();
    for (int j = 0; j < 5; j++) {
      // Each of the five saved best scores must appear as drawn text on the high-score screen.
      assertTrue(texts.contains(Integer.toString(saved[j + 1])));
    }
    assertEquals(Arrays.toString(Arrays.copyOfRange(saved, 1, 6)), best());
    menu(1);
  }

  @Test
  public void t10OptionReset() throws Exception {
    String kept = Arrays.toString(savedScores());
    press(DOWN, 3);
    press(FIRE);
    assertEquals(25, i("gm"));
    // FIRE on the option screen opens the reset question (gm_menu 3); NO keeps the record, and YES
    // zeroes all six saved ints and the best list.
    press(FIRE);
    assertEquals(3, i("gm_menu"));
    menu(1); // NO
    assertEquals(1, i("gm_menu"));
    assertEquals(kept, Arrays.toString(savedScores()));
    press(FIRE);
    menu(0); // YES
    assertEquals(4, i("gm_menu"));
    assertEquals("[0, 0, 0, 0, 0, 0]", Arrays.toString(savedScores()));
    assertEquals("[0, 0, 0, 0, 0]", best());
    menu(1);
    assertEquals(1, i("gm_menu"));
    menu(1);
  }

  @Test
  public void t11Help() throws Exception {
    press(DOWN, 4);
    press(FIRE);
    assertEquals(28, i("gm"));
    // On the help screen UP from item 0 wraps to 2, and DOWN wraps back to 0, whose FIRE opens
    // help page 1.
    press(UP);
    assertEquals(2, i("gm_menu"));
    press(DOWN);
    press(FIRE);
    assertEquals(1, i("gm_help"));
    press(DOWN, 20);
    assertEquals(13, i("gm_menu"));
    String[][] help = (String[][]) get("help_str");
    assertTrue(drawn().contains(help[0][21]));
    press(RIGHT);
    assertEquals(2, i("gm_help"));
    press(RIGHT);
    assertEquals(3, i("gm_help"));
    // On page 3, FIRE sets gm_style 1 and RIGHT steps it to 2; the command menu then sets it back
    // to 0 and stays on page 3.
    press(FIRE);
    assertEquals(1, i("gm_style"));
    press(RIGHT);
    assertEquals(2, i("gm_style"));
    menu(1);
    assertEquals("3 0", i("gm_help") + " " + i("gm_style"));
    press(LEFT);
    assertEquals(2, i("gm_help"));
    press(LEFT);
    assertEquals(1, i("gm_help"));
    menu(1);
    assertEquals(0, i("gm_help"));
    menu(1);
  }

  @Test
  public void t12SoundSwitch() throws Exception {
    // The title menu's first item switches the sound on, changes the command label and saves the
    // two bytes [0, 1] in sound_sav; readSound then reads the flag back from that store.
    menu(0);
    assertTrue((Boolean) get("soundFlag"));
    assertEquals("\u266a\uff75\uff8c", ((String[]) get("strCommand"))[0]);
    assertEquals("[0, 1]", Arrays.toString(record("sound_sav")));
    set("soundFlag", false);
    call("readSound", false);
    assertTrue((Boolean) get("soundFlag"));
    menu(0);
    assertFalse((Boolean) get("soundFlag"));
    assertEquals("\u266a\uff75\uff9d", ((String[]) get("strCommand"))[0]);
    assertEquals("[0, 0]", Arrays.toString(record("sound_sav")));
  }

  @Test
  public void t13PauseAndResumeByHost() throws Exception {
    simpleStage(2);
    String before = shape();
    Player[] tracks = (Player[]) get("track");
    // pauseApp closes every player, and startApp leaves a prefetched set that is read again from
    // track, with play and board unchanged.
    MIDletBridge.getMIDletAccess(midlet).pauseApp();
    for (Player p : tracks) {
      assertEquals(Player.CLOSED, p.getState());
    }
    MIDletBridge.getMIDletAccess(midlet).startApp();
    for (Player p : (Player[]) get("track")) {
      assertEquals(Player.PREFETCHED, p.getState());
    }
    assertTrue((Boolean) get("b_resume"));
    assertEquals(12, i("gm"));
    assertEquals(before, shape());
    menu(2);

    // resumed during a removal: resume() stops its timer and its frames can't be drawn
    simpleStage(0);
    board("ABAC", "BCCB", "ACBA");
    pick(1, 1, 3, 1);
    set("curAnimeTime", Long.MAX_VALUE);
    long seen = (Long) get("now");
    waitFor("game goes on", () -> (Long) get("now") > seen + 1000);
    moveTo(2, 2);
    press(FIRE); // the next pick ends the removal
    waitFor("pair removed", () -> i("lineflag") == 0);
    assertEquals(".#.#/####/####", shape());
    menu(2);
  }

  // ---------------------------------------------------------- the rules

  static boolean connects(String... rows) throws Exception {
    // Rows must hold exactly two 'A' cells, since a third would overrun the at array; 'Z' tiles
    // fill the cells that block paths. Their 1-based positions become the two selected tiles
    // passed to gmMeasure.
    board(rows);
    int[] at = new int[4];
    int n = 0;
    for (int y = 0; y < rows.length; y++) {
      for (int x = 0; x < rows[y].length(); x++) {
        if (rows[y].charAt(x) == 'A') {
          at[n++] = x + 1;
          at[n++] = y + 1;
        }
      }
    }
    set("curSetPaix", at[0]);
    set("curSetPaiy", at[1]);
    set("curSetPai2x", at[2]);
    set("curSetPai2y", at[3]);
    return (Boolean) call("gmMeasure", 1, 0, 0);
  }

  @Test
  public void t20PathRule() throws Exception {
    assertTrue("neighbours", connects("ZZZZ", "ZAAZ", "ZZZZ"));
    assertTrue("neighbours, column", connects("ZZZ", "ZAZ", "ZAZ", "ZZZ"));
    assertTrue("straight line", connects("ZZZZZ", "ZA.AZ", "ZZZZZ"));
    assertTrue("straight line, column", connects("ZZZ", "ZAZ", "Z.Z", "ZAZ", "ZZZ"));
    assertFalse("blocked line", connects("ZZZZZ", "ZAZAZ", "ZZZZZ"));
    assertTrue("one corner", connects("ZZZZZ", "ZA..Z", "ZZZ.Z", "ZZZAZ", "ZZZZZ"));
    assertTrue("one corner, up", connects("ZZZZZ", "ZZZAZ", "ZZZ.Z", "ZA..Z", "ZZZZZ"));
    assertTrue("two corners, column between", connects("ZZZZZZ", "ZA.ZZZ", "ZZ.ZZZ", "ZZ..AZ", "ZZZZZZ"));
    assertTrue("two corners, row between", connects("ZZZZZ", "ZAZZZ", "Z...Z", "ZZZAZ", "ZZZZZ"));
    // Joining these needs three turns, one more than the rule allows.
    assertFalse("three corners", connects("ZZZZZZ", "ZA.ZZZ", "ZZ.ZZZ", "ZZ...Z", "ZZZZAZ", "ZZZZZZ"));
    // Row 0 above the board is empty, so tiles on the edge can join through it.
    assertTrue("top border", connects("AZA", "ZZZ"));
    assertTrue("bottom border", connects("ZZZ", "AZA"));
    assertTrue("left border", connects("AZ", "ZZ", "AZ"));
    assertTrue("right border", connects("ZA", "ZZ", "ZA"));
    // A tile wall surrounds both A tiles, so neither can reach the frame.
    assertFalse("border out of reach", connects("ZZZ", "AZA", "ZZZ"));
  }

  @Test
  public void t21DeadLock() throws Exception {
    set("paiMax", 2);
    board("BA..", "AB..", "....");
    // deadpai stays false for the crossed A and B pairs alone, and becomes true once a pair can be
    // joined. The first such pair is the AA on the bottom row; the second is the B at column 3
    // with the B at the bottom right, by one corner.
    call("DeadLock");
    assertFalse((Boolean) get("deadpai"));
    board("BA..", "AB..", "..AA");
    call("DeadLock");
    assertTrue((Boolean) get("deadpai"));
    board("BAB.", "ABZ.", "...B");
    call("DeadLock");
    assertTrue((Boolean) get("deadpai"));
  }

  @Test
  public void t22HighScoreInsertion() throws Exception {
    set("myBest", new String[] {"50", "40", "30", "20", "10"});
    set("currentScore", "50");
    // 60 goes in first and pushes 10 out; a later 5 changes neither the list nor the record.
    giveUpChallengeWith(60);
    assertEquals("[60, 50, 40, 30, 20]", best());
    assertEquals("[60, 60, 50, 40, 30, 20]", Arrays.toString(savedScores()));
    giveUpChallengeWith(5);
    assertEquals("[60, 50, 40, 30, 20]", best());
    assertEquals("[60, 60, 50, 40, 30, 20]", Arrays.toString(savedScores()));
  }

  // whether gmWordStr is one of rows from..to of the named comment table
  static boolean wordIn(String table, int from, int to) throws Exception {
    List<String[]> rows = Arrays.asList((String[][]) get(table));
    String[] word = (String[]) get("gmWordStr");
    // subList's end is exclusive, so to + 1 makes the range include row to.
    for (String[] row : rows.subList(from, to + 1)) {
      if (Arrays.equals(row, word)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void t23CommentByClearTime() throws Exception {
    set("paiNumSel", 0);
    int[] times = {8, 12, 19, 25, 26}; // GO_TIME of the first stage: 8, 12, 19, 25
    for (int g = 0; g < 5; g++) {
      set("clearTime", times[g]);
      call("gmSetWord", 0, 0);
      // Each slower time picks a block of 11 rows nearer the start: 8 s gives rows 44 to 54 and 26
      // s gives rows 0 to 10.
      assertTrue("clear time " + times[g], wordIn("wd_str", 11 * (4 - g), 11 * (4 - g) + 10));
    }
  }

  @Test
  public void t24GameClockNeverRunsBack() throws Exception {
    long seen = System.currentTimeMillis() + 1000; // as if the phone's clock were set back a second
    set("now", seen);
    Thread.sleep(100);
    // After 100 ms the game's clock must not have fallen below the value set ahead.
    assertTrue((Long) get("now") >= seen);
  }

  @Test
  public void t30CommandMenu() throws Exception {
    int leftSoftKey = 0;
    // Looks up the device's left soft key so the constant used by menu() is checked against the
    // device description.
    for (Object b : DeviceFactory.getDevice().getButtons()) {
      if (((J2SEButton) b).getFunctionalName() == ButtonName.SOFT1) {
        leftSoftKey = ((J2SEButton) b).getKeyCode();
      }
    }
    assertEquals(SOFT1, leftSoftKey);
    // The soft key opens and closes the command menu.
    press(leftSoftKey);
    assertTrue((Boolean) get("bOpenCommand"));
    press(leftSoftKey);
    assertFalse((Boolean) get("bOpenCommand"));
    // The title menu's second item shows the version screen (gm 8); its third item ends the
    // MIDlet, so this test must run last.
    menu(1);
    assertEquals(8, i("gm"));
    assertTrue(drawn().contains("\u30d0\u30fc\u30b8\u30e7\u30f3\uff1a1.01"));
    press(FIRE);
    assertEquals(10, i("gm"));
    menu(2);
    waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
  }
}
