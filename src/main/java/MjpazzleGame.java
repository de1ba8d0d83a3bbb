/*
 * Runs a full-screen MIDP tile-matching puzzle in which two tiles of the same kind are removed
 * when a path of at most three straight segments joins them, running through empty cells or the
 * border. One static state number, gm, drives everything. run() loops forever: it advances the
 * clock, takes loading steps and key-repeat steps, paints synchronously through flush() and starts
 * at most one queued sound. keyPressed() turns keys into param, and keyProcess() applies param to
 * the current state; paint() draws that state and can itself change it. The board jb, the path map
 * shw and the scan results ex, sx, ey and sy are shared static fields written by gmMeasure and its
 * helper scans, so the order of those calls matters. Best scores and the sound switch persist in
 * record stores through read-modify-write helpers that keep one record per store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Constructed with key events left enabled, so keyPressed and keyReleased are delivered. The same
 * object is the Runnable whose run() drives the game and the listener for every sound player.
 */
final class MjpazzleGame extends GameCanvas implements Runnable, PlayerListener
{
  /**
   * Five is at once the number of soft-label slots in strCommand, the number of title entries
   * (drawTitle draws that many and keyProcess wraps gm_menu modulo it) and the size of myBest, so
   * changing it changes all three together.
   */
  private static final int commandCount = 5; //MENU COUNT
  /**
   * Byte length of the pic.out header. GetData sets it to 4 for the leading int plus 2 per image
   * length, which is 50 for 23 images. GetImages skips exactly this many bytes before reading
   * image data, so GetData must run first.
   */
  private static int headSize = 0;
  /**
   * Raised by resume(). The next track start in playSound1 then sleeps 100 ms and lowers it again.
   */
  private static boolean b_resume = false;      //RESUME FLAG
  /**
   * Handshake between flush() and paint(): flush sets 1 and spins until paint sets 2, which paint
   * does even when drawing throws. It is volatile so that the spinning thread sees the write made
   * on the painting thread.
   */
  private volatile int drawkey = 0;             //FLUSH FLAG

  /**
   * Used only to call notifyDestroyed when the player quits or leaves an error or alert screen.
   */
  private static MIDlet midlet;
  /**
   * Last decoded key for keyProcess: 0 up, 1 down, 2 left, 3 right and 4 fire; 5 and 6 are the
   * actions of soft-label slots 0 and 1 picked from the command menu, 7 is the command-menu key
   * and -2 means none. keyEventCheck and many branches reset it to -2 to consume the key.
   */
  private static int param = -2;
  /**
   * Images decoded from pic.out in file order. Code fixes each role by index: 0 is the tile sheet,
   * 2 the tiled background built by imageInit, 6 the path pieces, 14 the cursor, 15 the selection
   * marker and 16 the digits.
   */
  private static Image[] im = new Image[23];
  /**
   * Offsets and lengths of the 23 images after the header, filled by GetData and dropped by
   * GetImages once the images are decoded.
   */
  private static int[] imgPos = new int[23];
  private static int[] imgLen = new int[23];
  private static byte[] data = null;

  /**
   * iCommandCur is a row of the open command menu counted over filled slots only. iCommandCnt is
   * the number of filled slots, recounted by every setSoftLabel call, and bounds the cursor wrap.
   */
  private int iCommandCur = 0,
              iCommandCnt = 0;
  /**
   * Five soft-label slots shown in the command menu. Null marks an empty slot, because
   * setSoftLabel stores null for an empty string.
   */
  private static String[] strCommand = new String[commandCount];
  /**
   * True while the command menu is open. While it is open, direction and fire keys drive the menu
   * instead of the current screen.
   */
  private boolean bOpenCommand = false;

  private static final int INIT_POS = 0;
  /**
   * Score data start at byte 2 of the rs_sav1 record. Saving writes at this offset, while init
   * reads from INIT_POS 0 and discards the first short, so both address the same bytes.
   */
  private static final int N_SCR_POS = 2 + INIT_POS;
  private static final int BEST_POS = 4 + N_SCR_POS;
  private int b_gm;                             //state to return to from the version screen

  //## base ##
  private static String[] myBest = new String[commandCount];
  /**
   * Best challenge total kept as a decimal string; it is parsed back to int for every comparison
   * and save.
   */
  private static String currentScore = "0";

  /**
   * Whole seconds computed by drawGame each frame. gmSetMENU consumes them while splitting them
   * into digits, which leaves them at zero for values below 10000, and the next play frame
   * recomputes them.
   */
  private static int time = 0;                          //ELAPSED TIME
  private static int ltime = 0;                         //LEFT TIME

  private static int before_limit = 0;
  public boolean b_suspend = true;
  /**
   * Set once g_start has built the players. pause and resume only close or rebuild players after
   * that.
   */
  private static boolean l_sound = false;
  /**
   * Four decimal digits of the clock shown on the pause menu, thousands first, filled by
   * gmSetMENU. drawGame caps elapsed time at 9999, so four digits are enough for it.
   */
  private static final int[] drawNumber = new int[4];

  //## screen ##
  private int M_width = 0, M_height = 0;
  /**
   * Logical screen size. Every screen is laid out in this 208 by 276 frame, and paint shifts it by
   * ox and oy, which run sets to center it: a 240 by 320 display gives ox 16 and oy 22.
   */
  private int width = 208, height = 276;
  private int ox = 0, oy = 0;                         //START POSITION

  /**
   * Layout uses these fixed metrics rather than values measured from the font; charDescent is
   * subtracted from most text y positions.
   */
  private static Font font = Font.getDefaultFont();
  private static int charHeight = 14,
                     charDescent = 12,
                     charAscent = 2;
  /**
   * Loaded at state 0 for the loading screen and released once the title opens. drawInit catches
   * the failure if loading it did not succeed.
   */
  private static Image logo = null;

  //## sound ##
  public static Player[] track = null;
  public static boolean[] b_track = null;
  /**
   * playerUpdate clears this when the audio device becomes unavailable and sets it when the device
   * returns. playSound1 starts nothing while it is false.
   */
  public static boolean b_play = true;
  public static InputStream[] soundIn = null;
  private static String[] SoundSrc = { "0.MID", "1.MID", "2.MID", "3.MID", "4.MID" };
  /**
   * soundFlag is the user's sound switch, stored in the sound_sav record. vibAvailable keeps its
   * default false here, so the option screen hides and skips its entry 0.
   */
  private static boolean soundFlag = false,       //SOUND ONOFF
                         play_mode = false,       //PLAY MODE
                         vibAvailable;            //vibration available
  /**
   * Set to 0 when play starts and to -1 when it stops, next to the BgmPlay and BgmStop calls.
   */
  private static int play_num = -1;               //PLAY TRACK NUMBER
  /**
   * Screen state shared by run, keyProcess and paint. 0 to 6 are loading steps, 7 is error, 8
   * version info, 9 high scores, 10 title, 11 stage select, 12 play, 13 pause menu, 14 and 15
   * alerts, 19 ranking update and 20 ranking failure. 21 and 23 last one frame on the way to the
   * clear screen 22 and the game-over screen 24. 25 is options, 28 help and 29 a debug menu.
   */
  private static int gm = 0;

  //## game related ##
  private static int gm_menu = 0,                          //MENU SELECTING
                     gm_mode = 0,                          //GAME MODE
                     gm_style = 0,                         //STAGE SELECT
                     gm_help = 0;                          //HELP SELECT
  /**
   * Board of tile kinds indexed [row][column]. -1 is empty, 0 to 33 a tile kind, and 34 either a
   * cell awaiting a tile during gameInit or a tile of the pair being removed. Row 0, column 0 and
   * the row and column past paiy and paix stay -1, so paths may run along this border.
   */
  private static short[][] jb = new short[10][15];
  /**
   * Written by gmMeasure and its U checks only when called with no == 0. Code 1 marks a vertical
   * run, 2 a horizontal run and 3 to 6 the cells where the path turns; drawGetLine uses the code
   * as the column index into im[6].
   */
  private static short[][] shw = new short[10][15];      //line path pieces
  /**
   * Random permutation of the 34 kinds. Only its first paiMax entries are dealt, and DeadLock
   * walks the same entries.
   */
  private static short[] pai = new short[34];     //shuffled tile kinds
  /**
   * paiMax is the number of kinds in play, each dealt four times. paix and paiy are the last
   * playable column and row; paistx and paisty are the first, which is always 1 after gameInit.
   */
  private static short paiMax = 26,               //NUMBER OF TILE KINDS
                 paiNumSel,
                 paix = 13,
                 paiy = 8,
                 paistx = 1,
                 paisty = 1,
                 preView;
  private static short bgSelect,                   //BACKGROUND SELECT
                       stage;                          //STAGE NUMBER
  private static int   gamescore,                 //GAME SCORE(score+thinkscore)
                       score,                       //CLEARED STAGE SCORE
                       thinkscore,                  //SCORE FOR QUICK PAIRS
                       tScore;                  //FINAL SCORE
  /**
   * Option values indexed like op_str. opt[0] picks the value of the vibration entry, 0 being the
   * first entry of op_value[0]; opt[1] has a single value and only opens the reset dialog.
   */
  private static int[] opt = new int[4];               //OPTION PARAM

  /**
   * repeatKey holds the direction being auto-repeated: 2 up, 4 left, 6 right, 8 down, 0 none. pdw
   * and pdh are the pixel position of cell (paistx, paisty). cur_x, cur_y and the curSet pairs are
   * pixel positions that stay on that 14 by 24 grid and become cells as (cur_x - pdw + 14) / 14,
   * so cur_x = pdw + 28 gives column 3.
   */
  private static int   repeatKey,                                //KEY REPEAT FLAG
                       pdw,
                       pdh,                            //game field
                       cur_x,
                       cur_y,                        //cursor
                       curSet_x,
                       curSet_y,                     //cursor(set)
                       curSet2_x,
                       curSet2_y;                    //cursor(set)
  /**
   * paiSet is 0 with nothing selected, 1 with one tile selected and 2 while a pair animates out.
   * curSetPai* are the board cells of the two tiles. ex, sx, ey and sy receive the results of the
   * four space scans, and each scan call overwrites the previous one.
   */
  private static short paiSet,                                //pai select status
                       curSetPaix = 1,
                       curSetPaiy = 1,
                       curSetPai2x = 1,
                       curSetPai2y = 1,
                       ex = 1,
                       ey = 1,
                       sx = 1,
                       sy = 1,
                       lineflag;                               //line draw

  /**
   * Millisecond times on the now clock. startTime is the start of the current game and
   * thinkStartTime the moment of the last removal or of the start, used for the quick-pair bonus;
   * pauseTime is when the pause menu opened. run advances now and never moves it back.
   */
  private static long startTime,                //game start time
                      thinkStartTime,
                      thinkTime,
                      selectTime,
                      now = 0,
                      before = 0,
                      pauseTime;
  /**
   * Seconds. startLimit is this challenge stage's limit; limitTime is the seconds left, which
   * later becomes the time bonus; clearTime is how long the game lasted.
   */
  private static int  startLimit,
                      limitTime,
                      clearTime;

  /**
   * selectPressedTime is the earliest time a held key may step the cursor again. curAnimeTime is
   * when the removal animation ends; Long.MAX_VALUE means no removal is pending.
   */
  private static long selectPressedTime = now + 100, curAnimeTime = now + 100;

  private static Random rand = new Random();
  private static int checkpai = -1;
  /**
   * Set by DeadLock: true when some pair on the board can still be removed, false when none can.
   */
  private static boolean deadpai;
  private static int go_ani;
  /**
   * Scratch counters shared by gameInit and DeadLock.
   */
  private static int cnt = 0, cntpm = 0;
  /**
   * Image indices for the three frames of the removal animation: pat for the tile face and pat2
   * for its lower edge.
   */
  private int[] pat = {17, 19, 21}, pat2 = {18, 20, 22};
  /**
   * Clear-time bounds in seconds, one row per layout paiNumSel, four ascending bounds per row.
   * gmSetWord compares clearTime against them to pick a comment band.
   */
  private static final int[][] GO_TIME = {{8, 12, 19, 25}, {23, 29, 40, 60},  {40, 55, 75, 100},
    {70, 85, 120, 150}, {115, 125, 160, 240}, {240, 300, 420, 600}};

  /**
   * gmWordStr holds the two comment lines shown after a clear or game over. resultStr holds the
   * clear-time line and the four challenge score lines built by gmSetScoreExec.
   */
  private static String gmWordStr[] = new String[2],
                        resultStr[] = new String[5];
  /**
   * Board cells of up to four tiles of one kind, collected by DeadLock.
   */
  private static final short
                     checkSetx[] = new short[4],
                     checkSety[] = new short[4];
  private static final String end_str[] = {"\u7d42\u4e86\u3057\u307e\u3059",
    "\u30bf\u30a4\u30c8\u30eb\u3078\u623b\u308a\u307e\u3059"};
  private static String stageStr[] = new String[2];
  /**
   * Names of the five simple-mode layouts, in the order of gm_style and paiNumSel 0 to 4.
   */
  private static final String s_str[] = {"\u56db\u89d2\u5f62", "\u3060\u5186", "\u3072\u3057\u578b",
    "\u30ab\u30c3\u30d7", "\u30c9\u30fc\u30ca\u30c4"};
  private static final String a_str[] = {"\u7121\u3057", "\u30cd\u30b3\u5bb6\u65cf",
    "\u30a4\u30a8\u30ed\u30fc\u30d1\u30f3\u30c4", "\u30aa\u30fc\u30d7\u30f3\u8eca",
    "\u8d64\u767d\u30c9\u30c3\u30af", "\u30d5\u30e9\u30ef\u30fc\u5144\u5f1f", "\u9b5a\u985e\u306e\u622f\u308c",
    "\u30d1\u30bf\u30fc\u30f3\uff21", "\u30d1\u30bf\u30fc\u30f3\uff22"};
  private static int gm_sty = 0;
  private static final String go0_str[][] = {{"\u697d\u3057\u3093\u3067\u6234\u3051\u3066",
    "\u4f55\u3088\u308a\u3067\u3059"},
    {"\u4ed6\u306e\u30bd\u30d5\u30c8\u3082", "\u3088\u308d\u3057\u304f\u3067\u3059"},
    {"\u4eca\u65e5\u3082\u304a\u75b2\u308c\u3055\u307e\u3067\u3059", ""}};
  /**
   * Clear comments in five bands of eleven rows each. gmSetWord picks band 4 for the fastest times
   * down to band 0 for the slowest and a random row inside the band, so every band must keep
   * eleven rows.
   */
  private static final String wd_str[][] = {{"\u3082\u3046\u5c11\u3057\u9811\u5f35\u3063\u3066",
    "\u307f\u3066\u306f\u3044\u304b\u304c\uff1f"},
    {"\u305d\u306e\u30bf\u30a4\u30e0\u306f", "\u6709\u308a\u5f97\u307e\u305b\u3093\u306d"},
    {"\u52aa\u529b\u3059\u308b\u3053\u3068\u3092", "\u899a\u3048\u307e\u3057\u3087\u3046"},
    {"\u306f\u3063\u304d\u308a\u8a00\u3063\u3066", "\u554f\u30fb\u984c\u30fb\u5916\uff01"},
    {"\uff11\u304b\u3089\u51fa\u76f4\u3057\u307e\u3057\u3087\u3046", ""},
    {"\u52aa\u529b\u3057\u3066\u3088\u30fc", ""}, {"\u5922\u3067\u3082\u898b\u3066\u305f\uff1f", ""},
    {"\u305d\u306e\u307e\u307e\u306e\u541b\u304c\u30b9\u30c6\u30ad\u3060\u3088", ""},
    {"\u308c\u3001\u7df4\u7fd2\u3060\u3088\u306d\uff1f", ""},
    {"\u3075\u3041\uff5e", "\u7720\u304f\u306a\u3063\u3061\u3083\u3046\u3088"},
    {"\u5c02\u9580\u5bb6\u306b\u4f3a\u3044\u307e\u3057\u305f", "\u300c\u3046\uff5e\u3093\u300d"},
    {"\u307e\u3060\u307e\u3060\u65e9\u304f\u306a\u308c\u308b\u305e", ""},
    {"\u3082\u3063\u3068\u65e9\u304f!", "\u3082\u3063\u3068\u7f8e\u3057\u304f!"},
    {"\u5c02\u9580\u5bb6\u306b\u4f3a\u3044\u307e\u3057\u305f", "\u300c\u7518\u3044\u3067\u3059\u300d"},
    {"\u843d\u3061\u7740\u3044\u3066", "\u9811\u5f35\u308a\u307e\u3057\u3087\u3046"},
    {"\u9045\u3044\uff01", "\u307e\u3060\u9045\u3044\uff01\uff01"},
    {"\u3046\u30fc\u3093", "\u307e\u3060\u307e\u3060\u3060\u30fc"},
    {"\u4ffa\u3082\u6614\u306f\u305d\u3046\u3060\u3063\u305f\u3088", ""},
    {"\u6c17\u5206\u8ee2\u63db\u3057\u3066\u304d\u305f\u3089\uff1f", ""},
    {"\u4f53\u8abf\u60aa\u3044\u306e\uff1f", "\u5927\u4e08\u592b\uff1f"},
    {"\u7761\u7720\u4e0d\u8db3\u3063\u3066\u30b3\u30c8", "\u306b\u3057\u3066\u304a\u304f\u306d"},
    {"\u3082\u3046\u3061\u3087\u3063\u3068\u3067", "\u5e73\u5747\u70b9"},
    {"\u307e\u3060\u307e\u3060\u30cc\u30eb\u3044\u305e", ""},
    {"\u5c02\u9580\u5bb6\u306b\u4f3a\u3044\u307e\u3057\u305f", "\u300c\u666e\u901a\u3067\u3059\u300d"},
    {"\u3053\u308c\u3067\u6e80\u8db3\u3057\u3066\u306f", "\u3044\u3051\u307e\u305b\u3093"},
    {"\u4eca\u304c\u3042\u306a\u305f\u306e", "\u9650\u754c\u3067\u3059\u304b\uff1f"},
    {"\u6a19\u6e96\u3068\u3044\u3075\u611f\u3058\u3067\u3059", ""},
    {"\u30ce\u30fc\u30de\u30eb\u306a", "\u30af\u30ea\u30a2\u6642\u9593\u3067\u3059\u306d"},
    {"\u3053\u3053\u304b\u3089\u5148\u304c\u6226\u3044\u3067\u3059", ""},
    {"\u541b\u306e\u672c\u6c17\u3092\u898b\u305b\u3066\u3088", ""},
    {"\u307f\u3093\u306a\u3068\u4e00\u7dd2\u3060\u306d", ""},
    {"\u3053\u308c\u3058\u3083\u3042\u30fb\u30fb\u30fb", "\u3084\u3063\u3071\u308a\u30a4\u30a4\u3084"},
    {"\u660e\u3089\u304b\u306b", "\u4e00\u822c\u30ec\u30d9\u30eb\u3067\u3059\u306d"},
    {"\u306a\u304b\u306a\u304b\u3044\u3044\u305e", ""},
    {"\u5c02\u9580\u5bb6\u306b\u4f3a\u3044\u307e\u3057\u305f", "\u300c\u3059\u3054\u3044\u3067\u3059\u300d"},
    {"\u3082\u3063\u3068\u4e0a\u3092\u76ee\u6307\u305b\u307e\u3059", ""},
    {"\u304b\u306a\u308a\u30a4\u30a4\u7dda\u3001", "\u3044\u3063\u3066\u307e\u3059\u3088"},
    {"\u3082\u3063\u3068\uff01", "\u3082\u3063\u3068\u3044\u3051\u308b\uff01"},
    {"\u304a\u304a\u3080\u306d", "\u3044\u3044\u3093\u3058\u3083\u306a\u3044\u304b\u306a"},
    {"\u201c\u9054\u4eba\u201d\u307e\u3067", "\u3082\u3046\u5c11\u3057\uff01"},
    {"\u3044\u3051\uff01\u3044\u3051\uff01", "\u3044\u3051\uff5e\uff01"},
    {"\u3042\u3068\u5c11\u3057\u3067", "\u30d7\u30ed\u306b\u306a\u308c\u307e\u3059\u3088\uff01"},
    {"\u3059\u3063\u3001\u3059\u3054\u3044", ""},
    {"\u89aa\u6307\u306e\u52d5\u304d\u304c", "\u898b\u3048\u307e\u305b\u3093\u3067\u3057\u305f"},
    {"\u3082\u3057\u304b\u3057\u3066", "\u30d7\u30ed\u306e\u4eba\u3067\u3059\u304b\uff1f"},
    {"\u4e00\u751f\u3064\u3044\u3066\u3044\u304d\u307e\u3059", ""},
    {"\u79c1\u3092\u5f1f\u5b50\u306b", "\u3057\u3066\u304f\u3060\u3055\u3044"},
    {"\u79c1\u3092\u5b6b\u306b\u3057\u3066\u304f\u3060\u3055\u3044", ""},
    {"\u5c02\u9580\u5bb6\u306b\u4f3a\u3044\u307e\u3057\u305f", "\u300c\u7d20\u6674\u3089\u3057\u3044\u300d"},
    {"\u3088\u304b\u3063\u305f\u3089", "\u30b5\u30a4\u30f3\u3092\u4e0b\u3055\u3044"},
    {"\u305d\u306e\u8155\u524d\u3001", "\u7279\u8a31\u53d6\u308c\u307e\u3059\u3088"},
    {"\u3084\u308b\u306a\u3041\uff5e", "\u3044\u3044\u6c17\u306b\u306a\u308b\u306a\u3088"},
    {"\u56fd\u5185\u6700\u9ad8\u30ec\u30d9\u30eb\u3067\u3059\u306d", ""},
    {"\u81ea\u4f1d\u3060\u305b\u307e\u3059\u3088", ""}, {"\u6975\u3081\u307e\u3057\u305f\u306d\uff01", ""}};
  private static final String clear_str[] = {"PUSH SELECT KEY!"};
  /**
   * Game-over comments. gmSetWord picks rows 0 to 6 at random for a board with no removable pair
   * and rows 7 to 13 for giving up.
   */
  private static final String gowd_str[][] = {{"\u3082\u306f\u3084\u3053\u308c\u307e\u3067",
    "\u2026\u306e\u3088\u3046\u3067\u3059\u306d"},
    {"\u53d6\u308c\u308b\u3068\u3053\u308d\u304c", "\u7121\u3044\u307f\u305f\u3044"},
    {"\u6b8b\u5ff5\uff01\u6b8b\u5ff5\uff01\u6b8b\u5ff5\uff01\uff01", ""},
    {"\u6b21\u3053\u305d\u3044\u3051\u308b\u3088", "\u30d5\u30a1\u30a4\u30c8\uff01"},
    {"\u3082\u3061\u308d\u3093\u3082\u3046\u4e00\u5ea6", "\u6311\u6226\u3059\u308b\u3088\u306d\uff1f"},
    {"\u541b\u306e\u672c\u6c17\u304c\u307f\u305f\u3044\u306a",
    "\u3082\u3046\u4e00\u5ea6\u30fb\u30fb\u306d\uff01"},
    {"\u305d\u3093\u306a\u771f\u3063\u767d\u306a\u9854", "\u3057\u306a\u3044\u3067\u3088"},
    {"\u3042\u30fc\u3063", "\u8ae6\u3081\u3061\u3083\u3063\u305f\u304b\u30fc"},
    {"\u6b21\u306f\u9811\u5f35\u308a\u307e\u3057\u3087\u3046", ""},
    {"\u305d\u3046\u3044\u3046\u3068\u304d\u3082", "\u3042\u308b\u3088\u306d"},
    {"\u3054\u82e6\u52b4\u3055\u307e\u3067\u3057\u305f", "\u307e\u305f\u904a\u3093\u3067\u306d"},
    {"\u5fd9\u3057\u3044\u306e\uff1f", ""},
    {"\u9055\u3046\u30e2\u30fc\u30c9\u3092", "\u3084\u308b\u3093\u3060\u3088\u306d\uff1f"}, {"", ""}};
  private static int keta = 1;          //digits of gamescore
  private static int ketanum = 1;       //10^(keta-1)
  /**
   * Pause-menu entries in gm_menu order: 0 returns to the game, 1 gives up and 2 starts a new run,
   * as state 13 handles them.
   */
  private static final String m_str[] = {"\u30b2\u30fc\u30e0\u306b\u623b\u308b", "\u30ae\u30d6\u30a2\u30c3\u30d7",
    "\u3084\u308a\u76f4\u3059"};
  /**
   * op_str names the option entries. op_value[j] lists the values of entry j, and its length is
   * the wrap count for opt[j]. opt_dialog[0] is the reset confirmation shown at gm_menu 3, and
   * opt_dialog[1] is the result shown at gm_menu 4.
   */
  private static final String
                        op_str[] = {"\u632f\u52d5", "RESET" },
                        op_value[][] = {{"ON", "OFF"}, {"\u5b9f\u884c"}},
                        opt_dialog[][] = {{"\u30b9\u30b3\u30a2\u30c7\u30fc\u30bf\u3092\u521d\u671f\u5316", "\u3057\u307e\u3059\u304b\uff1f"},
                          {"\u521d\u671f\u5316\u3057\u307e\u3057\u305f"}};
  /**
   * Help pages selected by gm_help 1 to 3. Each page's first string is its heading, which the help
   * menu lists; the rest scroll eight lines at a time.
   */
  private static final String help_str[][] = {{"\u3000\u3000\u30b2\u30fc\u30e0\u30eb\u30fc\u30eb\u3000\u3000\u3000",
    "\u3053\u306e\u30b2\u30fc\u30e0\u306f\u9ebb\u96c0\u306e\u724c\u3000",
    "\u3092\uff12\u679a\uff11\u7d44\u3067\u53d6\u308a\u9664\u3044\u3000",
    "\u3066\u3044\u304d\u3001\u5168\u3066\u306e\u724c\u3092\u53d6\u3000",
    "\u308a\u9664\u304f\u3068\u30af\u30ea\u30a2\u306b\u306a\u308a\u3000",
    "\u307e\u3059\u3002\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000",
    "\u6d88\u305b\u308b\u306e\u306f\u3001\u3000\u3000\u3000\u3000\u3000",
    "\uff41\uff0e\uff12\u3064\u306e\u724c\u304c\u96a3\u308a\u5408\u3000",
    "\u3063\u3066\u63a5\u3057\u3066\u3044\u308b\u5834\u5408\u3002\u3000",
    "\uff42\uff0e\uff12\u3064\u306e\u724c\u306e\u9593\u306b\u4f55\u3000",
    "\u3082\u724c\u304c\u5b58\u5728\u3057\u306a\u3044\u5834\u5408\u3002",
    "\uff43\uff0e\u6761\u4ef6\uff42\u3092\u6e80\u305f\u3057\uff12\u3000",
    "\u3064\u306e\u724c\u306e\u9593\u3067\uff12\u56de\u307e\u3067\u3000",
    "\u76f4\u89d2\u306b\u66f2\u304c\u308b\u7d4c\u8def\u3092\u901a\u3000",
    "\u3063\u3066\u724c\u304c\u4e26\u3079\u3089\u308c\u308b\u5834\u3000",
    "\u5408\u3002\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000",
    "\uff44\uff0e\u724c\u306e\u4e26\u3093\u3060\u5916\u67a0\u3092\u3000",
    "\u7d4c\u7531\u3057\u3066\uff12\u3064\u306e\u724c\u304c\u4e26\u3000",
    "\u3079\u3089\u308c\u308b\u5834\u5408\u3002\u3000\u3000\u3000\u3000",
    "\u4ee5\u4e0a\u306e\uff14\u3064\u306e\u6761\u4ef6\u306e\u3069\u3000",
    "\u308c\u304b\u3092\u6e80\u305f\u3059\u3068\u724c\u3092\u6d88\u3000",
    "\u305b\u307e\u3059\u3002\u3000\u3000\u3000\u3000\u3000\u3000\u3000"},
    {"\u3000\u3000\u3000\u64cd\u4f5c\u65b9\u6cd5\u3000\u3000\u3000\u3000",
    "\u65b9\u5411\u30ad\u30fc\u3067\u30ab\u30fc\u30bd\u30eb\u306e\u3000",
    "\u79fb\u52d5\u3002\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000",
    "\u6c7a\u5b9a\u30ad\u30fc\u3067\u724c\u306e\u9078\u629e\u3002\u3000",
    "\u9078\u629e\u3092\u89e3\u9664\u3059\u308b\u306b\u306f\u9078\u3000",
    "\u629e\u3057\u3066\u3044\u308b\u724c\u306e\u4e0a\u3067\u3082\u3000",
    "\u3046\u4e00\u5ea6\u6c7a\u5b9a\u30ad\u30fc\u3092\u62bc\u3057\u3000",
    "\u3066\u304f\u3060\u3055\u3044\u3002\u3000\u3000\u3000\u3000\u3000"},
    {"\u3000\u3000\u30b2\u30fc\u30e0\u30e2\u30fc\u30c9\u3000\u3000\u3000",
    "\u3053\u306e\u30b2\u30fc\u30e0\u306b\u306f\uff13\u3064\u306e\u3000",
    "\u30e2\u30fc\u30c9\u304c\u3042\u308a\u307e\u3059\u3002\u3000\u3000"}};
  /**
   * Sub-pages of help page 3, chosen by gm_style 1 and 2 and drawn the same way as the scrolling
   * pages.
   */
  private static final String modehelp_str[][] = {{"\uff11\uff0e\uff33\uff29\uff2d\uff30\uff2c\uff25\u3000\u3000\u3000",
    "\uff15\u3064\u306e\u30b9\u30c6\u30fc\u30b8\u3092\u81ea\u7531\u306b",
    "\u9078\u629e\u3057\u3066\u904a\u3076\u3053\u3068\u304c\u3067\u304d",
    "\u307e\u3059\u3002\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000",
    "\u307e\u305a\u306f\u3053\u306e\u30e2\u30fc\u30c9\u3067\u30eb\u30fc",
    "\u30eb\u306b\u6163\u308c\u307e\u3057\u3087\u3046\u3002\u3000\u3000"},
    {"\uff12\uff0e\uff23\uff28\uff21\uff2c\uff2c\uff25\uff2e\uff27\uff25",
    "\u5236\u9650\u6642\u9593\u5185\u3067\u5404\u30b9\u30c6\u30fc\u30b8",
    "\u306b\u6311\u6226\u3057\u307e\u3059\u3002\u3000\u3000\u3000\u3000"}};

  /**
   * Error screens indexed by the gm_menu value set when run enters state 7: 4 after init fails, 5
   * after GetData fails and 6 after the images fail. Row 2 is shown by state 20.
   */
  private static final String errMes[][] = {
    {"\u4f1a\u54e1\u8a8d\u8a3c\u30a8\u30e9\u30fc", "\u4f1a\u54e1\u767b\u9332\u3092\u3057\u3066\u304b\u3089", "\u518d\u8d77\u52d5\u3057\u3066\u304f\u3060\u3055\u3044"},
    {"\u901a\u4fe1\u30a8\u30e9\u30fc", "\u30a2\u30d7\u30ea\u306e\u901a\u4fe1\u8a2d\u5b9a\u3092\u78ba", "\u8a8d\u3057\u3066\u304b\u3089\u96fb\u6ce2\u72b6\u6cc1\u306e", "\u3088\u3044\u5834\u6240\u3067\u518d\u8d77\u52d5\u3057\u3066", "\u4e0b\u3055\u3044              "},
    {"\u30e9\u30f3\u30ad\u30f3\u30b0\u306e\u66f4\u65b0\u306b", "\u5931\u6557\u3057\u307e\u3057\u305f\u3002    ", "PRESS SELECT KEY"},
    {"\u521d\u671f\u5316\u30a8\u30e9\u30fc", "\u30a2\u30d7\u30ea\u521d\u671f\u5316\u306b\u5931\u6557\u3057", "\u307e\u3057\u305f\u3002\u3000\u3000\u3000\u3000\u3000\u3000", "\u30a2\u30d7\u30ea\u3092\u4e00\u65e6\u6d88\u53bb\u3057\u305f", "\u5f8c\u3001\u518d\u5ea6\u306e\u30c0\u30a6\u30f3\u30ed\u30fc", "\u30c9\u3092\u884c\u3063\u3066\u4e0b\u3055\u3044\u3002\u3000"},
    {"\u30e9\u30f3\u30ad\u30f3\u30b0\u8aad\u3080\u30a8\u30e9\u30fc"},
    {"\u753b\u50cf\u30c7\u30fc\u30bf\u8aad\u3080\u30a8\u30e9\u30fc"},
    {"Image\u8aad\u3080\u30a8\u30e9\u30fc"}
  };

  private static final String ranking_menu = "\u30cf\u30a4\u30b9\u30b3\u30a2";

  // ----------------------------- LOAD -------------------------------------
  private static String InitMes = "";
  /**
   * Loading progress from 0 to 1000, drawn by drawInit together with InitMes.
   */
  private static int InitProgress = 0;

  /**
   * Stores the MIDlet for exiting and switches to full-screen mode. Images, sounds and saves load
   * later through the state chain in run.
   */
  public MjpazzleGame(MIDlet midlet) {
    // false keeps key events enabled, so keyPressed receives them.
    super(false);

    this.midlet = midlet;
    InitMes = "Initialing";

    this.setFullScreenMode(true);
  }

  /**
   * Deals a new board: picks the layout, chooses the kinds, shuffles a deck holding four of each
   * and places it, then resets selection and timers. mode2 0 uses simple-mode layout paiNumSel;
   * any other value uses the full 13 by 8 board with 26 kinds.
   */
  private static final void gameInit(boolean mode, int mode2){
    short[] deck;
    int a, b, k, c, r;

    // Each layout has exactly paiMax * 4 cells, and the deal below relies on this match. Layout 0
    // has 4 * 3 = 12 cells for 3 kinds; the full board has 13 * 8 = 104 cells for 26 kinds.
    if(mode2 == 0){

      if(paiNumSel == 0) {
        paiMax = 3;
        paix = 4; paiy = 3;

      } else if(paiNumSel == 1) {
        paiMax = 6;
        paix = 7; paiy = 4;

      } else if(paiNumSel == 2) {
        paiMax = 9;
        paix = 11; paiy = 6;

      } else if(paiNumSel == 3) {
        paiMax = 12;
        paix = 9; paiy = 7;

      } else if(paiNumSel == 4) {
        paiMax = 15;
        paix = 13; paiy = 8;

      }

    } else {
      paiMax = 26;
      paix = 13; paiy = 8;
    }

    paistx = 1; paisty = 1;

    // Start from the identity order 0 to 33 and shuffle it with 68 random swaps. Math.abs of a
    // remainder by 34 always lies in 0 to 33.
    for(k = 0; k < 34; k++) {
      pai[k] = (short)k;
    }

    for(k = 67; k >= 0; k--) {
      a = Math.abs(rand.nextInt() % 34);
      b = Math.abs(rand.nextInt() % 34);
      short tmp = pai[a]; pai[a] = pai[b]; pai[b] = tmp;
    }

    // Clear the whole grid, border included, so nothing from the previous game remains.
    for(r = 0; r < 10; r++){
      for(c = 0; c < 15; c++){
        jb[r][c] = -1;
      }
    }

    //34 marks a cell that will receive a tile
    if(mode2 == 0) {

      if(paiNumSel == 0){

        for(r = 1; r <= paiy; r++){
          for(c = 1; c <= paix; c++){
            jb[r][c] = 34;
          }
        }

      } else if(paiNumSel == 1){

        for(r = 1; r <= paiy; r++){
          for(c = 1; c <= paix; c++){
            jb[r][c] = 34;
          }
        }

        // Layout 1 is a 7 by 4 block minus its four corners: 28 - 4 = 24 cells for 6 kinds.
        jb[1][1] = -1;
        jb[4][1] = -1;

        jb[1][7] = -1;
        jb[4][7] = -1;

      } else if(paiNumSel == 2) {

        // Layout 2 has six rows of six cells, each row starting one column further left. Row 1
        // covers columns 6 to 11 and row 6 columns 1 to 6, giving 36 cells for 9 kinds.
        cnt = 6;
        for(r = 1; r <= paiy; r++){
          for(c = 0; c < 6; c++) {
            jb[r][c + cnt] = 34;
          }
          cnt--;
        }

      } else if(paiNumSel == 3) {

        // Layout 3 has 28 cells in rows 1 to 4, then 5, 3 and 7 cells in rows 5 to 7, plus five
        // cells in columns 8 and 9. That gives 48 cells for 12 kinds.
        for(r = 1; r <= 4; r++){
          for(c = 1; c <= 7; c++){
            jb[r][c] = 34;
          }
        }

        for(c = 2; c <= 6; c++){
          jb[5][c] = 34;
        }

        for(c = 3; c <= 5; c++){
          jb[6][c] = 34;
        }

        for(c = 1; c <= 7; c++){
          jb[7][c] = 34;
        }

        for(c = 8; c <= 9; c++) {
          jb[1][c] = 34;
          jb[3][c] = 34;
        }

        jb[2][9] = 34;

      } else if(paiNumSel == 4) {

        // Layout 4 has rows of 10, 18, 16 and 16 cells, mirrored top to bottom, with the center
        // left empty. That gives 60 cells for 15 kinds.
        for(c = 5; c < 10; c++) {
          jb[1][c] = 34;
          jb[8][c] = 34;
        }

        for(c = 3; c < 12; c++) {
          jb[2][c] = 34;
          jb[7][c] = 34;
        }

        for(c = 2; c < 13; c++) {
          if(c < 6 || 8 < c) {
            jb[3][c] = 34;
            jb[6][c] = 34;
          }
        }

        for(c = 1; c < 14; c++) {
          if(c < 5 || 9 < c) {
            jb[4][c] = 34;
            jb[5][c] = 34;
          }
        }

      }

    } else {

      for(r = 1; r <= paiy; r++) {
        for(c = 1; c <= paix; c++) {
          jb[r][c] = 34;
        }
      }

    }

    //four of each kind
    int pm = paiMax * 4;
    deck = new short[pm];

    // Build the deck in kind order from pai. With paiMax 3 it holds pai[0] four times, then
    // pai[1], then pai[2]; cnt counts the copies and cntpm moves on after four.
    cnt = 0; cntpm = 0;
    for(k = 0; k < pm; k++) {
      cnt++;
      deck[k] = pai[cntpm];
      if(cnt >= 4) {
        cnt = 0;
        cntpm++;
      }
    }

    // Shuffle the deck with pm + paiMax + 1 random swaps; with paiMax 3 that is 16 swaps over 12
    // entries.
    for(k = pm + paiMax; k >= 0; k--) {
      a = Math.abs(rand.nextInt() % pm);
      b = Math.abs(rand.nextInt() % pm);
      short tmp = deck[a]; deck[a] = deck[b]; deck[b] = tmp;
    }

    if(mode2 == 0){

      // Simple mode scans the fixed 8 by 13 area, which contains every layout, and deals from the
      // end of the deck into each cell marked 34. Because the marked cells number exactly pm, the
      // deck is used up exactly.
      for(r = 1; r <= 8; r++){
        for(c = 1; c <= 13; c++) {
          if(jb[r][c] == 34) {
            pm--;
            jb[r][c] = deck[pm];
          }
        }
      }

    } else{

      // The full board fills every cell from (1, 1) to (paiy, paix).
      for(r = 1; r <= paiy; r++){
        for(c = 1; c <= paix; c++) {
          pm--;
          jb[r][c] = deck[pm];
        }
      }

    }

    // Reset selection and timers. thinkTime starts at 0, and curAnimeTime at Long.MAX_VALUE means
    // no removal is pending.
    paiSet = 0;
    curSet2_x = 0; curSet_x = 0;
    curSet2_y = 0; curSet_y = 0;
    selectTime = 0;

    startTime = now;

    thinkStartTime = now;
    thinkTime = now - thinkStartTime;

    selectPressedTime = now + 100;
    curAnimeTime = Long.MAX_VALUE;

    deadpai = false;
    lineflag = 0;
    preView = 0;
    go_ani = 1;

    // Computes deadpai for the new board and clears shw, so no path from an earlier game is drawn.
    DeadLock();
  }

  /**
   * Resets the run totals and the score's digit width for a new simple or challenge run. The
   * challenge starts with a 600-second limit, which gmSetSTAGE then raises by the think score
   * carried over.
   */
  private final void gameDataInit() {
    gm_sty = 0;
    keta = 1;
    ketanum = 1;
    stage   = 1;
    gamescore = 0;
    score = 0;
    thinkscore = 0;
    tScore = 0;

    limitTime = 2 * 300;
    startLimit = limitTime;
  }

  // ------------------------------------------------------------------------
  public final void pause() {
    // Closes all five players once sounds have been loaded. resume builds new ones, since a closed
    // Player cannot be started again.
    if(l_sound) {
      for(int i = 0; i < 5; i++) {
        try {
          track[i].close();
        } catch(Exception e) {}
      }
    }
  }

  // ------------------------------------------------------------------------
  public final void resume() {
    if(l_sound) {//only once sound was loaded
      initSound();
      for(int i = 0; i < 5; i++) {
        loadSound(i, SoundSrc[i]);
      }
    }

    // Rebuilds the players if they existed, then moves the game start forward by the time since
    // run last updated now, so the clock skips the suspended span: suspended at now 10000 and
    // resumed at 70000 adds 60000.
    startTime += (System.currentTimeMillis() - now);
    // Postpones key repeat by 100 ms and sets the removal timer to Long.MAX_VALUE, so run ends no
    // removal on its first pass after resuming.
    selectPressedTime = now + 100;
    curAnimeTime = Long.MAX_VALUE;

    b_resume = true;
  }

  // ------------------------------------------------------------------------
  public final void g_start() {

    // Builds the five players from the MIDI resources, records that sounds exist for pause and
    // resume, and moves to state 3.
    initSound();

    for(int i = 0; i < 5; i++) {
      loadSound(i, SoundSrc[i]);
    }
    l_sound = true;

    gm = 3;
  }

  // ------------------------------------------------------------------------
  public final boolean g_init3() {
    // Decodes all images. On failure it fills the labels that error state 7 uses, paints once and
    // returns false, so run moves to state 7 with message row 6.
    boolean ok = true;

    // load image
    im = GetImages("pic.out");
    if(im == null) {
      setSoftLabel(0, "");
      setSoftLabel(1, "\u7d42\u4e86");
      setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
      setSoftLabel(3, "");
      flush();
      ok = false;
    }

    System.gc();

    return ok;
  }

  // ------------------------------------------------------------------------
  private final static void vibration(){
  }

  // ------------------------------------------------------------------------
  // Show sound soft key
  private final void setSoundLabel(){
    // Shows one of two labels in slot 0 depending on soundFlag. Choosing slot 0 sends param 5,
    // which toggles sound in most states.
    setSoftLabel(0, (soundFlag ? "\u266a\uff75\uff8c" : "\u266a\uff75\uff9d"));
  }

  // ------------------------------------------------------------------------
  // Main loop of the game
  public void run() {
    // Catches any exception from the loop, which ends the loop and with it the game thread.
    try{
      // On each pass the loop advances now, finishes a removal whose animation has ended and takes
      // one loading step. It then steps a held cursor key, paints through flush, handles the
      // states that follow a frame and starts one queued sound. flush's wait for the frame paces
      // the loop.
      while(true) {

        //the game clock never runs back, even when the phone's clock is set back
        now = Math.max(now, System.currentTimeMillis());

        //if the removal animation is over, remove the pair (not while a key is handled)
        synchronized(this) {
          // Locks this object, as keyPressed and paint do, so the pair is removed between key
          // handlers. Clearing both cells and setting lineflag 2 makes the next drawGame look for
          // remaining moves.
          if(curAnimeTime < now) {
            paiSet = 0;
            jb[curSetPaiy][curSetPaix] = -1;
            jb[curSetPai2y][curSetPai2x] = -1;
            curAnimeTime = Long.MAX_VALUE;
            lineflag = 2;
          }
        }

        // Loading chain, one step per pass so each flush paints progress. 0 measures the screen
        // and loads the logo, 2 builds the sounds, 3 passes on, 4 reads the saved scores, 5 reads
        // the image table, and 6 decodes the images and opens the title.
        if(gm == 0) {
          M_width = getWidth();
          M_height = getHeight();
          width = 208;
          height = 276;
          // Offsets that center the 208 by 276 frame on the display; they are negative on a
          // smaller one.
          ox = (M_width - width) / 2;
          oy = (M_height - height) / 2;

          try { logo = Image.createImage("/logo.gif"); } catch(Exception e) {}

          gm = 2;
        } else if(gm == 2) {
          g_start();
        } else if(gm == 3) {
          gm = 4;
        } else if(gm == 4) {
          if(init()) {
            repeatKey = 0;
            gm = 5;
          } else {//ERROR case
            repeatKey = 0;
            gm = 7;
            // gm_menu selects the errMes row for state 7: row 4 here, and rows 5 and 6 for the
            // next two failures.
            gm_menu = 4;
          }
        } else if(gm == 5) {
          if(GetData("pic.out")) {
            gm = 6;
          } else {//ERROR case
            setSoftLabel(1, "\u7d42\u4e86");
            gm = 7;
            gm_menu = 5;
          }
        } else if(gm == 6) {
          if(g_init3()) {
            imageInit();
            opt[0] = 0; opt[1] = 0; opt[2] = 0;
            gmSetTITLE();

            logo = null;
          } else {//ERROR case
            gm = 7;
            gm_menu = 6;
          }
        }

        //key repeat while playing
        if(gm == 12) {

          // A held direction steps once every 100 ms after selectPressedTime passes. keyPressed
          // sets it 450 ms ahead, so the first repeat comes after 450 ms. Each step wraps at the
          // edges like the single steps in keyProcess.
          if(selectPressedTime < now) {
            selectPressedTime = now + 100;//a held key steps once every 100 ms

            if(repeatKey == 2) {
              if(cur_y > pdh) {
                cur_y -= 24;
              } else {
                // Past the top row the cursor jumps to the bottom row; with paiy 8 and paisty 1
                // that is pdh + 24 * 7 = pdh + 168.
                cur_y = pdh + 24 * (paiy - paisty);
              }
            } else if(repeatKey == 4) {
              if(cur_x > pdw) {
                cur_x -= 14;
              } else {
                cur_x = pdw + 14 * (paix - paistx);
              }
            } else if(repeatKey == 6) {
              if(cur_x < pdw + 14 * (paix - paistx)) {
                cur_x += 14;
              } else {
                cur_x = pdw;
              }
            } else if(repeatKey == 8) {
              if(cur_y < pdh + 24 * (paiy - paisty)) {
                cur_y += 24;
              } else {
                cur_y = pdh;
              }
            }

          }

        }

        // Blocks until this frame has been painted. paint may itself change gm, for example into
        // 21 or 23, and the checks below see that change.
        flush();

        // State 21 was entered while the last removal was painted. Finishing it here, after that
        // frame, opens the clear screen and queues the clear sound.
        if(gm == 21) {
          gmSetGameClear();
        } else if(gm == 19) {
          // A parse failure or a false result leads to the ranking failure screen, state 20.
          boolean ranking_ok = false;

          try{
            ranking_ok = ranking(Integer.parseInt(currentScore));
          } catch(Exception e){}

          if(ranking_ok) {
            gmSetRANKING();
          } else {
            gmSetRANKING_FAIL();
          }
          System.gc();
        }

        //#poll sound
        if(gm > 2) {
          // Starts only the lowest-numbered queued track each pass. Its flag is cleared even when
          // playSound1 plays nothing, so sounds queued while sound is off are dropped.
          for(int play = 0; play < 5; play ++) {
            if(b_track[play] == true && track[play] != null) {
              playSound1(play);
              b_track[play] = false;
              break;
            }
          }
        }

      }
    } catch(Exception e){
    }
  }

  //# tile the background image
  private final void imageInit() {
    // Replaces im[2] with a width by height image covered by copies of im[12], laid out so that
    // one copy sits centered. drawGame and drawDebugMenu draw it as the background.
    im[2] = null;
    im[2] = Image.createImage(width, height);

    Graphics g = im[2].getGraphics();
    int w = im[12].getWidth();
    int h = im[12].getHeight();

    // Step the centered start back until it is at or left of 0, then tile across. With width 208
    // and a 50-pixel tile, iw is 79 and columns start at -21, 29, 79, 129 and 179.
    int iw = (width - w) / 2;
    int ih = (height - h) / 2;
    // A tile at least as large as the frame is drawn once, centered, and is cropped by the image
    // bounds.
    if(width <= w && height <= h) {
      DrawImage(g, im[12], iw, ih);
    } else {
      int px = iw, py = ih;
      while(py > 0) py -= h;
      while(py < height) {
        px = iw;
        while(px > 0) px -= w;
        while(px < width) {
          DrawImage(g, im[12], px, py);
          px += w;
        }
        py += h;
      }
    }
  }

  // ------------------------------------------------------------------------
  private final void gmSetTITLE() {
    // Opens the title with the cursor on entry 0. Slot 0 gets the sound label, slot 2 the label
    // that opens version info and slot 3 the exit label.
    gm = 10;
    gm_menu = 0;
    setSoundLabel();
    setSoftLabel(1, "");
    setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(3, "\u7d42\u4e86");
  }

  // ------------------------------------------------------------------------
  private final void gmSetSTAGE() {
    // Opens the stage screen. Simple mode resets the layout choice. Challenge mode adds the think
    // score of the last stage to the seconds left and makes that the new limit, so 230 seconds
    // left and 40 points give a 270-second stage; it then zeroes thinkscore.
    if(gm_mode == 0) {
      gm_style    = 0;
      stageStr[0] = "";
      stageStr[1] = "";
    } else if(gm_mode == 1) {
      //seconds
      limitTime += thinkscore;
      startLimit = limitTime;

      stageStr[0] = "\u30b9\u30c6\u30fc\u30b8 " + stage;
      stageStr[1] = "\u5236\u9650\u6642\u9593 : " + startLimit + "\u79d2";
      thinkscore  = 0;
    }

    gm = 11;
    setSoundLabel();
    setSoftLabel(1, "\uff80\uff72\uff84\uff99");
    setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(3, "\u7d42\u4e86");
  }

  // ------------------------------------------------------------------------
  private final void gmSetGAME(){
    // Enters play, sets the labels and centers the board, then puts the cursor on cell (1, 1). It
    // also runs when play resumes from the pause menu, which therefore resets the cursor.
    gm = 12;
    setSoundLabel();
    setSoftLabel(1, "\uff92\uff86\uff6d\uff70");
    setSoftLabel(2, "\uff80\uff72\uff84\uff99");
    setSoftLabel(3, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(4, "\u7d42\u4e86");

    // Center the board in the frame. For 13 by 8 cells, pdw = 104 - 91 = 13 and pdh = 138 - 96 =
    // 42.
    pdw = width / 2 - paix * 14 / 2;
    pdh = height / 2 - paiy * 24 / 2;

    cur_x = pdw;
    cur_y = pdh;

    play_num = 0;
    BgmPlay();
  }

  // ------------------------------------------------------------------------
  private final void gmSetMENU() {
    // Opens the pause menu, splits the clock into digits for display and stops the music.
    gm = 13;
    gm_menu = 0;
    setSoftLabel(0, "\uff80\uff72\uff84\uff99");
    setSoftLabel(1, "\u623b\u308b");
    setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(3, "\u7d42\u4e86");

    // Split into four digits, thousands first, so 125 seconds gives 0, 1, 2, 5. Challenge mode
    // shows the seconds left and simple mode the seconds elapsed, and the split consumes ltime or
    // time.
    int th = 1000;
    if(gm_mode == 1) {
      for(int i = 0; i < 4; i++) {
        drawNumber[i] = ltime / th;
        ltime -= (drawNumber[i] * th);
        th /= 10;
      }
    } else {
      for(int i = 0; i < 4; i++) {
        drawNumber[i] = time / th;
        time -= (drawNumber[i] * th);
        th /= 10;
      }
    }

    play_num = -1;
    BgmStop();
  }

  // ------------------------------------------------------------------------
  private final void gmSetWord(int gm_end, int no) {
    // Fills gmWordStr. With gm_end 0 only no 0, the simple mode, sets lines, rating clearTime
    // against GO_TIME[paiNumSel]. With gm_end 1 it picks a game-over comment by reason: 0 when no
    // pair can be removed, 2 when given up.
    if(gm_end == 0) {//clear

      if(no == 0) {
        // Random row 0 to 10 inside the chosen band of eleven rows.
        int countTemp = Math.abs(rand.nextInt() % 11);

        // Band 4 covers times up to the first bound; a time between bounds i and i + 1 gets band 3
        // - i, and a time above the last bound gets band 0. With GO_TIME[1] = {23, 29, 40, 60}, 35
        // seconds lies between 29 and 40, so i is 1 and a row from 22 to 32 is used.
        if(clearTime <= GO_TIME[paiNumSel][0]) {
          for(int k = 0; k < gmWordStr.length; k++) {
            gmWordStr[k] = wd_str[countTemp + 11 * 4][k];
          }
        } else if(GO_TIME[paiNumSel][3] >= clearTime) {
          for(int i = 0; i < 3; i++) {
            if(GO_TIME[paiNumSel][i] < clearTime && clearTime <= GO_TIME[paiNumSel][i + 1]) {
              for(int k = 0; k < gmWordStr.length; k++) {
                gmWordStr[k] = wd_str[countTemp + 11 * (3 - i)][k];
              }
              break;
            }
          }
        } else {
          for(int k = 0; k < gmWordStr.length; k++) {
            gmWordStr[k] = wd_str[countTemp][k];
          }
        }
      }

    } else {//game over
      // Random row 0 to 6; reason 2 moves into the second group of seven.
      int countTemp = Math.abs(rand.nextInt() % 7);

      if(no == 0) {
        for(int k = 0; k < gmWordStr.length; k++) {
          gmWordStr[k] = gowd_str[countTemp][k];
        }
      } else if(no == 2) {
        for(int k = 0; k < gmWordStr.length; k++) {
          gmWordStr[k] = gowd_str[countTemp + 7][k];
        }
      }
    }
  }

  // ------------------------------------------------------------------------
  private final void gmSetGameClearExec(){
    // Runs from drawGame when the board empties. It builds the results and the comment and sets
    // state 21, which run turns into the clear screen after the frame.
    setSoundLabel();
    setSoftLabel(1, "");
    setSoftLabel(2, "\uff80\uff72\uff84\uff99");
    setSoftLabel(3, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(4, "\u7d42\u4e86");

    gm_menu = 0;
    gm = 21;
    gmSetScoreExec(clearTime);
    gmSetWord(0, gm_mode);
  }

  // ------------------------------------------------------------------------
  private final void gmSetGameClear(){
    // Opens the clear screen, stops the music and queues the clear sound.
    setSoundLabel();
    setSoftLabel(1, "\uff80\uff72\uff84\uff99");
    setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(3, "\u7d42\u4e86");

    play_num = -1;
    BgmStop();

    // preView is 1 only after state 22 was left through soft-label slot 1, which state 14 uses to
    // come back here; in that case the sound is not queued again.
    if(preView != 1) {
      playSound(4, 4);//CLEARED!
    }

    gm = 22;
    gm_menu = 0;
  }

  // ------------------------------------------------------------------------
  private final void gmSetGameOverExec(int no){
    // Ends a game with a reason: 0 means no removable pair, 1 time ran out and 2 given up. It
    // records how long the game lasted and builds the results in state 23, where gmSetScoreExec
    // zeroes the time bonus; drawGameOverExec then moves to state 24.
    setSoundLabel();
    setSoftLabel(1, "");
    setSoftLabel(2, "\uff80\uff72\uff84\uff99");
    setSoftLabel(3, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(4, "\u7d42\u4e86");

    gm_style = no;
    gm_menu = 0;
    gm = 23;
    clearTime = (int)((now - startTime) / 1000);
    gmSetScoreExec(clearTime);
    //no message when the time ran out
    if(no != 1) {
      gmSetWord(1, no);
    }
  }

  // ------------------------------------------------------------------------
  private final void gmSetGameOver(int no){
    // Reached from drawGameOverExec during paint; the next frame draws the game-over screen for
    // reason no.
    gm = 24;
    gm_style = no;

    play_num = -1;
    BgmStop();
  }

  // ------------------------------------------------------------------------
  private final void gmSetDebugMenu(){
    // Opens the debug menu, state 29, with the cursor on its first entry.
    gm = 29;
    setSoftLabel(0, "\uff80\uff72\uff84\uff99");
    setSoftLabel(1, "\u623b\u308b");
    setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(3, "\u7d42\u4e86");
    gm_menu = 0;
  }

  // ------------------------------------------------------------------------
  private final void gmSetScoreExec(int clearTime){

    // Builds the result lines. When called in state 24 in challenge mode, it also ranks and saves
    // the run total and returns to the title. The total is the stage scores so far plus the think
    // score plus the seconds left; a game over forfeits the seconds.
    if(gm == 23) {
      limitTime = 0;
    }

    if(gm_mode == 1) {
      tScore = score + thinkscore + limitTime;
      resultStr[1] = "      SCORE\uff1a" + score;
      resultStr[2] = " PLAY SCORE\uff1a" + thinkscore;
      resultStr[3] = " TIME BONUS\uff1a" + limitTime;
      resultStr[4] = "TOTAL SCORE\uff1a" + tScore;
    }

    resultStr[0] = "\u30af\u30ea\u30a2\u6642\u9593 " + (clearTime) + "\u79d2";

    System.gc();

    // Only state 24 ranks and saves; state 21 just shows results.
    if(gm == 24 && gm_mode == 1) {

      boolean b_compareScore = false;

      try{
        // currentScore keeps the best total. A value that fails to parse is left as it is.
        if(Integer.parseInt(currentScore) < tScore) {
          currentScore = Integer.toString(tScore);
          b_compareScore = true;
        }
      } catch(Exception e){}

      // Insert tScore into the descending list before the first entry it beats, shifting the rest
      // down and dropping the last: {900, 700, 500, 300, 100} with 600 becomes {900, 700, 600,
      // 500, 300}. A score equal to an entry does not displace it, and j = 5 ends the loop after
      // one insertion.
      for(int j = 0; j < 5; j++) {
        if(Integer.parseInt(myBest[j]) < tScore) {
          int s;
          for(s = 3; s >= j; s--) {
            myBest[s + 1] = myBest[s];
          }
          myBest[j] = Integer.toString(tScore);
          j = 5;
          b_compareScore = true;
        }
      }

      DataOutputStream output = null;

      // Write the best total and five entries, 24 bytes, from byte 2 of the rs_sav1 record (38
      // zero bytes if none exists yet), keeping the other bytes of the record.
      if(b_compareScore == true) try {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        output = new DataOutputStream(stream);

        output.writeInt(Integer.parseInt(currentScore));//int:4byte
        for(int j = 0; j < 5; j++) {//int:4 * 5 byte
          output.writeInt(Integer.parseInt(myBest[j]));
        }
        saveSPDataOutputStream(stream.toByteArray(), "rs_sav1", N_SCR_POS, 38);
      } catch (Exception e) {
      }finally{
        try{output.close();}catch(Exception e) {}
      }
    }

    // Every call in state 24 ends at the title. Callers that want the stage screen change state
    // afterwards, as the game-over handler does.
    if(gm == 24) {
      System.gc();
      gmSetTITLE();
    }
  }

  // ------------------------------------------------------------------------
  private final void gmThinkScoreExec(int round){
    // Adds the quick-pair bonus for a removal found round seconds after the previous removal or
    // the start. 0 to 2 seconds give 10, 3 to 5 give 5, 6 to 10 give 3 and more give 1, so 4
    // seconds adds 5. The bonus then updates gamescore and its digit count.
    if(round <= 2) {
      thinkscore += 10;
    } else if(3 <= round && round <= 5) {
      thinkscore += 5;
    } else if(6 <= round && round <= 10) {
      thinkscore += 3;
    } else if(11 <= round) {
      thinkscore += 1;
    }

    gamescore = score + thinkscore;
    gmScoreKetaExec();
  }

  // ------------------------------------------------------------------------
  private final void gmScoreKetaExec(){
    // Counts the decimal digits of gamescore into keta and sets ketanum to 10^(keta - 1) for
    // drawMenu, so 345 gives 3 and 100. Negative scores and scores of 10,000,000 or more fall back
    // to one digit.
    if(0 <= gamescore && gamescore < 10) {
      keta = 1;
    } else if(10 <= gamescore && gamescore < 100) {
      keta = 2;
    } else if(100 <= gamescore && gamescore < 1000) {
      keta = 3;
    } else if(1000 <= gamescore && gamescore < 10000) {
      keta = 4;
    } else if(10000 <= gamescore && gamescore < 100000) {
      keta = 5;
    } else if(100000 <= gamescore && gamescore < 1000000) {
      keta = 6;
    } else if(1000000 <= gamescore && gamescore < 10000000) {
      keta = 7;
    } else {
      keta = 1;
    }
    ketanum = 1;
    for(int i = 1; i < keta; i++) {
      ketanum *= 10;
    }
  }

  // ------------------------------------------------------------------------
  private final void gmSetRANKING_FAIL(){
    // Shows the ranking error in state 20; fire returns to the high-score list.
    setSoftLabel(0, "");
    setSoftLabel(1, "\u623b\u308b");
    setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(3, "\u7d42\u4e86");
    gm_menu = 0;
    gm = 20;
  }

  // ------------------------------------------------------------------------
  private final void gmSetRANKING_EXEC(){
    // State 19 shows the updating message; run calls ranking() after that frame.
    setSoftLabel(0, "");
    setSoftLabel(1, "");
    setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(3, "\u7d42\u4e86");

    gm = 19;
  }

  // ------------------------------------------------------------------------
  private final void gmSetRANKING(){
    // Opens the high-score list, state 9, with the sound label in slot 0.
    setSoundLabel();
    setSoftLabel(1, "\uff80\uff72\uff84\uff99");
    setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(3, "\u7d42\u4e86");
    gm_menu = 0;
    gm = 9;
  }

  // ------------------------------------------------------------------------
  private final void gmSetOPTION(){
    // Opens options with the cursor on entry 0, or on entry 1 when vibration cannot be switched.
    setSoundLabel();
    setSoftLabel(1, "\uff80\uff72\uff84\uff99");
    setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(3, "\u7d42\u4e86");
    gm_menu = 0;

    if(gm_menu == 0 && vibAvailable == false) {//vibration can't be switched
      gm_menu++;
    }
    gm_menu %= 2;

    gm = 25;
  }

  // ------------------------------------------------------------------------
  private final void gmSetInitExec(){
    // Runs on YES in the reset dialog. It zeroes the best total and the five high scores in memory
    // and in the record, then shows the done dialog (gm_menu 4), whose slot-1 label returns to
    // options.
    setSoftLabel(0, "");
    setSoftLabel(1, "");
    setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(3, "\u7d42\u4e86");
    currentScore = "0";

    for(int j = 0; j < 5; j++) {
      myBest[j] = "0";
    }

    DataOutputStream output = null;

    try{//sound flag is stored separately
      ByteArrayOutputStream stream = new ByteArrayOutputStream();

      output = new DataOutputStream(stream);
      // Same layout as a score save: one int for the best total and five zero ints, written from
      // byte 2.
      output.writeInt(0);

      for(int j = 0; j < 5; j++) {
        output.writeInt(0);
      }

      saveSPDataOutputStream(stream.toByteArray(), "rs_sav1", N_SCR_POS, 38);
    } catch (Exception e) {
    }finally{
      try{output.close();}catch(Exception e) {}
    }

    setSoundLabel();
    setSoftLabel(1, "\u623b\u308b");
    setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(3, "\u7d42\u4e86");
    gm_menu = 4;

  }

  // ------------------------------------------------------------------------
  private final void gmSetHELP(){
    setSoundLabel();
    setSoftLabel(1, "\uff80\uff72\uff84\uff99");
    setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
    setSoftLabel(3, "\u7d42\u4e86");
    gm = 28;
  }

  public void BgmPlay() {
  }

  // ------------------------------------------------------------------------
  public void BgmStop() {
  }

  //- #class Canvas methods -

  //## Invoked when a key is pressed.
  // ------------------------------------------------------------------------
  public final synchronized void keyPressed(int keyCode) {
    // Turns a key into param and hands it to keyProcess. The method is synchronized, like paint
    // and run's removal block, so state changes never interleave with them.
    try{
      // A key with no game action leaves param unchanged, normally -2 after keyReleased, so
      // keyProcess is skipped.
      switch (getGameAction(keyCode)){
        case UP:
          param = 0;
          break;
        case LEFT:
          param = 2;
          break;
        case RIGHT:
          param = 3;
          break;
        case DOWN:
          param = 1;
          break;
        case FIRE:
          param = 4;
          break;
      }

      // The command key is ignored while a removal line is animating.
      if(keyCode == -10 && lineflag != 1) {//command menu key
        param = 7;
      }

      if(param  != -2) {
        keyProcess();
      }
    } catch(Exception e){
    }

  }

  // ------------------------------------------------------------------------
  public final void keyReleased(int keyCode) {// was released
    // Stops the auto repeat and clears the key, so nothing acts until the next press.
    selectPressedTime = now + 100;
    repeatKey = 0;
    param = -2;
  }

  // ------------------------------------------------------------------------
  private void keyProcess() {

    // Applies param in order: command menu, version screen, sound toggle, then the handler for gm.
    // Handlers consume param by resetting it, so one key has one effect; param 5 or 6 set by the
    // command menu falls through to the state handlers in the same call. State 1 exits on any key.
    if(gm == 1){
      midlet.notifyDestroyed();
      param = -2;
      return;
    }

    //open or close the command menu
    if(param == 7 && (gm >= 9 || gm == 7)) {
      // The command key opens or closes the menu only in state 7 and states 9 and up. Closing
      // resets the cursor and delays key repeat.
      bOpenCommand = !bOpenCommand;
      if(bOpenCommand == false) {
        iCommandCur = 0;
        selectPressedTime = now + 100;
      }
      return;
    }

    // With the menu open, up and down move over the filled rows and wrap; left and right are
    // swallowed.
    if(bOpenCommand == true) {
      if(param == 0) {
        iCommandCur--;
        if(iCommandCur == -1)
          iCommandCur = iCommandCnt - 1;
        param = -2;
      } else if(param == 1) {
        iCommandCur++;

        if(iCommandCur == iCommandCnt)
          iCommandCur = 0;
        param = -2;
      } else if(param == 2) {
        param = -2;
      } else if(param == 3) {
        param = -2;
      } else if(param == 4) {
        //the cursor counts only the non-empty labels
        switch(iCommandCur) {

          // Row 0 is the first filled slot. Slot 0 sends param 5 and slot 1 sends param 6;
          // otherwise slot 2 acts by its label, going to the title, to version info with the
          // current state saved in b_gm, or to exit.
          case 0:
            if(strCommand[0] != null) {
              param = 5;
              break;
            }
            if(strCommand[1] != null) {
              param = 6;
              break;
            }
            if(strCommand[2] != null) {
              if(strCommand[2].equals("\uff80\uff72\uff84\uff99")) {
                gmSetTITLE();
              } else if(strCommand[2].equals("\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d")) {
                b_gm = gm;
                gm = 8;
              } else {
                bOpenCommand = false;
                iCommandCur = 0;
                midlet.notifyDestroyed();
              }
            }
            param = -2;
            break;

          // Row 1 is slot 1 when slots 0 and 1 are both filled; otherwise it is handled as slot 2.
          case 1:
            if(strCommand[0] != null && strCommand[1] != null) {
              param = 6;
              break;
            }
            if(strCommand[2] != null) {
              if(strCommand[2].equals("\uff80\uff72\uff84\uff99")) {
                gmSetTITLE();
              } else if(strCommand[2].equals("\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d")) {
                b_gm = gm;
                gm = 8;
              } else {
                bOpenCommand = false;
                iCommandCur = 0;
                midlet.notifyDestroyed();
              }
            }
            param = -2;
            break;

          // Row 2 is slot 2 when slots 0 and 1 are filled, the exit in slot 4 when both are empty,
          // and slot 3 when one of them is filled.
          case 2:
            if(strCommand[0] != null && strCommand[1] != null) {
              if(strCommand[2] != null) {
                if(strCommand[2].equals("\uff80\uff72\uff84\uff99")) {
                  gmSetTITLE();
                } else if(strCommand[2].equals("\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d")) {
                  b_gm = gm;
                  gm = 8;
                } else {
                  bOpenCommand = false;
                  iCommandCur = 0;
                  midlet.notifyDestroyed();
                }
              }
            } else if(strCommand[0] == null && strCommand[1] == null) {
              if(strCommand[4] != null) {
                bOpenCommand = false;
                iCommandCur = 0;
                midlet.notifyDestroyed();
              }
            } else if(strCommand[3] != null) {
              if(strCommand[3].equals("\uff80\uff72\uff84\uff99")) {
                gmSetTITLE();
              } else if(strCommand[3].equals("\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d")) {
                b_gm = gm;
                gm = 8;
              } else {
                bOpenCommand = false;
                iCommandCur = 0;
                midlet.notifyDestroyed();
              }
            }
            param = -2;
            break;

          // Row 3 is slot 3 when slots 0 and 1 are filled; with only one of them filled, row 3
          // exits through slot 4.
          case 3:
            if(strCommand[0] != null && strCommand[1] != null) {
              if(strCommand[3] != null) {
                if(strCommand[3].equals("\uff80\uff72\uff84\uff99")) {
                  gmSetTITLE();
                } else if(strCommand[3].equals("\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d")) {
                  b_gm = gm;
                  gm = 8;
                } else {
                  bOpenCommand = false;
                  iCommandCur = 0;
                  midlet.notifyDestroyed();
                }
              }
            } else if((strCommand[0] != null || strCommand[1] != null) && strCommand[4] != null) {
              bOpenCommand = false;
              iCommandCur = 0;
              midlet.notifyDestroyed();
            }
            param = -2;
            break;

          // Row 4 exits when slot 4 is filled.
          case 4:
            if(strCommand[4] != null) {
              bOpenCommand = false;
              iCommandCur = 0;
              midlet.notifyDestroyed();
              param = -2;
            }
            break;

        }

        // Whatever was chosen, the menu closes and key repeat is delayed.
        bOpenCommand = false;
        iCommandCur = 0;
        selectPressedTime = now + 100;
      }
    }

    //leave the version screen
    if(gm == 8 && param == 4){
      // Fire on the version screen returns to the state saved when it opened.
      gm = b_gm;
      param = -2;
    }

    //SOUND ONOFF
    if((gm == 10
    || gm == 11
    || gm == 12
    || gm == 28
    || gm == 21
    || gm == 22
    || gm == 23
    || gm == 24
    || gm == 9
    || gm == 25 && gm_menu != 3
    || gm == 26)
    && keyEventCheck(5)) {
      // Slot 0 toggles sound in the listed states and saves the choice. Options are excluded while
      // the reset dialog (gm_menu 3) uses slot 0 for YES.
      soundFlag = !soundFlag;
      writeSound(soundFlag);

      setSoundLabel();
      if(soundFlag) {
        stopSound(0);
        BgmPlay();
      } else {
        BgmStop();
      }
    }

    // Title: fire opens entry gm_menu (0 simple, 1 challenge, 2 high scores, 3 options, 4 help)
    // and keeps it as gm_mode.
    if(gm == 10){//title
      if (param == 4) {
        playSound(1, 1);
        gm_mode = gm_menu;
        if(gm_mode == 0) {
          gameDataInit();
          gmSetSTAGE();
        } else if(gm_mode == 1) {
          gameDataInit();
          gmSetSTAGE();
        } else if(gm_mode == 2) {
          gmSetRANKING();
        } else if(gm_mode == 3) {
          gmSetOPTION();
        } else if(gm_mode == 4) {
          gm_style = 0; gm_menu = 0; gm_help = 0;
          gmSetHELP();
        }
      } else if(param == 0) {
        gm_menu--;
      } else if(param == 1) {
        gm_menu++;
      }

      // Wrap into 0 to 4: up from 0 gives (-1 + 5) % 5 = 4.
      gm_menu = (gm_menu + commandCount) % (commandCount);

    } else if(gm == 11){//stage select
      // Stage screen: slot 1 returns to the title. Fire deals the selected simple layout or, in
      // challenge mode, the full board. Up and down cycle layouts 0 to 4 only in simple mode.
      if(keyEventCheck(6)) {
        preView = 2;
        gmSetTITLE();
      } else if(param == 4) {
        playSound(1, 1);
        if(gm_mode == 0) {

          paiNumSel = (short)gm_style;

          gameInit(true, 0);
          gmSetGAME();
        } else if(gm_mode == 1) {
          gameInit(true, 1);
          gmSetGAME();
        }
      } else if(param == 0) {
        if(gm_mode == 0) {
          if(gm_style > 0) {
            gm_style = gm_style - 1;
          } else {
            gm_style = 4;
          }
        }
      } else if(param == 1 && gm_mode == 0) {
        if(gm_style < 4) {
          gm_style = gm_style + 1;
        } else {
          gm_style = 0;
        }
      }

    } else if(gm == 12){//playing
      // Play: slot 1 pauses and records when, so resuming can skip the pause.
      if(keyEventCheck(6)) {
        pauseTime = now;
        gmSetMENU();
      } else if(param == 4) {
        // Fire acts only on a cell holding a tile that is not already being removed.
        if(jb[(cur_y - pdh + 24) / 24][(cur_x - pdw + 14) / 14] != -1 && jb[(cur_y - pdh + 24) / 24][(cur_x - pdw + 14) / 14] != 34) {

          // Picking a tile while a pair is still animating first completes that removal, and
          // lineflag 2 triggers the move check on the next frame.
          if(paiSet == 0 || paiSet == 2) {
            if(paiSet == 2) {
              //finish the running removal at once
              paiSet = 0;
              jb[curSetPaiy][curSetPaix] = -1;
              jb[curSetPai2y][curSetPai2x] = -1;
              curAnimeTime = Long.MAX_VALUE;
              lineflag = 2;
            }
            playSound(0, 0);
            paiSet = 1;
            curSet_x = cur_x;
            curSet_y = cur_y;
          } else if(paiSet == 1) {
            // Fire on the already selected tile deselects it.
            if(curSet_x == cur_x && curSet_y == cur_y) {
              paiSet = 0;
            } else if(gmMeasure(0, cur_x, cur_y)) {
              // A connectable pair awards the quick-pair bonus from the seconds since the last
              // removal and restarts that timer. It starts a 700 ms animation and marks both cells
              // 34 so they cannot be picked; run clears them when the time ends.
              thinkTime = now - thinkStartTime;
              thinkStartTime = Long.MAX_VALUE;
              gmThinkScoreExec((int)(thinkTime / 1000));
              thinkStartTime = now;
              playSound(0, 0);
              paiSet = 2;
              curSet2_x = cur_x;
              curSet2_y = cur_y;
              curAnimeTime = now + 700;
              lineflag = 1;
              //mark the pair as being removed
              jb[curSetPaiy][curSetPaix] = 34;
              jb[curSetPai2y][curSetPai2x] = 34;
              if(opt[0] == 0) {
                vibration();
              }
            } else if(jb[(curSet_y - pdh + 24) / 24][(curSet_x - pdw + 14) / 14] == jb[(cur_y - pdh + 24) / 24][(cur_x - pdw + 14) / 14]) {
              // A same-kind tile that cannot be reached drops the selection; a tile of another
              // kind leaves the first selection in place.
              paiSet = 0;
            }
          }
        }
      } else if(param == 0) {
        // Single step, with a 450 ms delay before auto repeat begins; the direction is kept in
        // repeatKey for run.
        selectPressedTime = now + 450;

        repeatKey = 2;
        if(cur_y > pdh) {
          cur_y -= 24;
        } else {
          cur_y = pdh + 24 * (paiy - paisty);
        }
      } else if(param == 1) {
        selectPressedTime = now + 450;

        repeatKey = 8;
        if(cur_y < pdh + 24 * (paiy - paisty)) {
          cur_y += 24;
        } else {
          cur_y = pdh;
        }
      } else if(param == 2) {
        selectPressedTime = now + 450;

        repeatKey = 4;
        if(cur_x > pdw) {
          cur_x -= 14;
        } else {
          cur_x = pdw + 14 * (paix - paistx);
        }
      } else if(param == 3) {
        selectPressedTime = now + 450;

        repeatKey = 6;
        if(cur_x < pdw + 14 * (paix - paistx)) {
          cur_x += 14;
        } else {
          cur_x = pdw;
        }

      } else if(param == -1) {
        cur_x = pdw;
        cur_y = pdh;
        flush();
      } else if(param == -1) {
        cur_x = pdw + 14 * (paix - paistx);
        cur_y = pdh;
        flush();
      } else if(param == -1) {
        cur_x = pdw;
        cur_y = pdh + 24 * (paiy - paisty);
        flush();
      } else if(param == -1) {
        cur_x = pdw + 14 * (paix - paistx);
        cur_y = pdh + 24 * (paiy - paisty);
        flush();
      } else if(param == -1) {
        paiSet = 0;
      }

     } else if(gm == 29) {//debug menu
       // Debug menu: fire forces an ending (0 stuck, 1 time out, 2 given up, 3 clear); up and down
       // wrap over the four entries.
       if(keyEventCheck(6)) {
         gmSetGAME();
       } else if(keyEventCheck(5)) {
         gm_menu = 1;
         gmSetTITLE();
       } else if(param == 4) {
         if(gm_menu == 0) {
           playSound(1, 1);
           gmSetGameOverExec(0);
         } else if(gm_menu == 1) {
           playSound(1, 1);
           limitTime = 0;
           gmSetGameOverExec(1);
         } else if(gm_menu == 2) {
           gmSetGameOverExec(2);
         } else if(gm_menu == 3) {
           playSound(4, 4);
           clearTime = (int)((now - startTime) / 1000);
           gmSetGameClearExec();
         }
       }

       if(param == 0) {
         gm_menu--;
       }
       if(param == 1) {
         gm_menu++;
       }
       gm_menu = (gm_menu + 4) % 4;

    } else if (gm == 13) {//pause menu
      // Pause menu: resuming by slot 1 or entry 0 moves startTime and thinkStartTime forward by
      // the pause length. Paused at 50000 and resumed at 65000, both gain 15000, so the pause
      // counts for neither the clock nor the bonus.
      if(keyEventCheck(6)) {
        playSound(1, 1);
        thinkStartTime += now - pauseTime;
        startTime += now - pauseTime;
        gmSetGAME();
      } else if(keyEventCheck(5)) {
        gm_menu = 1;
        gmSetTITLE();
      } else if(param == 4) {
        if(gm_menu == 0) {
          playSound(1, 1);
          thinkStartTime += now - pauseTime;
          startTime += now - pauseTime;
          gmSetGAME();
        } else if(gm_menu == 1) {
          // Giving up forfeits the time bonus and ends the game with reason 2.
          limitTime = 0;
          gmSetGameOverExec(2);
        } else if(gm_menu == 2) {
          playSound(1, 1);
          // Starting over resets the run totals and returns to the stage screen.
          gameDataInit();
          gmSetSTAGE();
        }
      }

      if(param == 0) {
        gm_menu--;
      }
      if(param == 1) {
        gm_menu++;
      }
      gm_menu = (gm_menu + 3) % 3;
    } else if(gm == 14) {
      // Alert state 14: slot 1 returns according to preView, 1 to the clear screen, 2 to the stage
      // screen and otherwise to the pause menu. Slot 0 goes to the title.
      if(keyEventCheck(6)) {
        if(preView == 1) {
          gmSetGameClear();
        } else if(preView == 2) {
          gmSetSTAGE();
          preView = 0;
        } else {
          gmSetMENU();
        }
      } else if(keyEventCheck(5)) {
        gmSetTITLE();
      }

    } else if (gm == 9) {//ranking
      if(keyEventCheck(6)) {
        gmSetTITLE();
      }
    } else if(gm == 20) {//ranking failed
      if(param == 4 || keyEventCheck(5)) {
        gmSetRANKING();
      }
    } else if (gm == 22) {//game clear
      // Clear screen: slot 1 leaves. In challenge mode it passes through state 24, so the run
      // total is ranked and saved before the title.
      if(keyEventCheck(6)) {
        preView = 1;
        if(gm_mode == 1) {//the challenge's total is ranked as at game over, which returns to the title
          gm = 24;
          gmSetScoreExec(clearTime);
        } else {
          gmSetTITLE();
        }
      } else if (param == 4) {
        // In simple mode, fire goes to the title (entry 0) or the stage screen (entry 1). In
        // challenge mode it starts the next stage, carrying the total into score and gamescore.
        playSound(1, 1);
        if(gm_mode == 0) {
          if(gm_menu == 0) {
            gmSetTITLE();
          } else {
            gmSetSTAGE();
          }
        } else if (gm_mode == 1) {
          preView = 0;
          stage ++;
          score = tScore;
          gamescore = tScore;
          gmScoreKetaExec();
          gmSetSTAGE();
        }
      } else if (param == 0 || param == 2) {
        if(gm_mode != 1 && gm_menu > 0) {
          gm_menu --;
        }
      } else if (param == 1 || param == 3) {
        if(gm_mode != 1 && gm_menu < 1) {
          gm_menu ++;
        }
      }
    } else if(gm == 24) {//game over
      // Game over: both entries rank and save through gmSetScoreExec; entry 1 then starts a new
      // run at the stage screen.
      if (param == 4) {
        playSound(1, 1);
        if(gm_menu == 0) {
          gmSetScoreExec(clearTime);
        } else {
          gmSetScoreExec(clearTime);
          gameDataInit();
          gmSetSTAGE();
        }
      } else if (param == 0 || param == 2) {
        if(gm_menu > 0) {
          gm_menu --;
        }
      } else if (param == 1 || param == 3) {
        if(gm_menu < 1) {
          gm_menu ++;
        }
      }

    } else if(gm == 25) {//option
      // Options list: fire works as right. Up and down move, skipping entry 0 while vibration is
      // unavailable; left and right cycle the entry's value.
      if(0 <= gm_menu && gm_menu < 2) {
        if(keyEventCheck(6)) {
          gmSetTITLE();
        }

        //fire works like right
        if (param == 4) {
          playSound(1, 1);
          param = 3;
        }

        int k = 0;

        if (param == 0) {
          k = -1;
        }
        if (param == 1) {
          k = 1;
        }

        if(k != 0) {
          do {
            gm_menu = gm_menu + k;
            gm_menu = (gm_menu + 2) % 2;
          } while(gm_menu == 0 && vibAvailable == false);
        }
        if (param == 3 && gm_menu != -1) {
          playSound(1, 1);
          opt[gm_menu] ++;
        }
        if (param == 2 && gm_menu != -1) {
          playSound(1, 1);
          opt[gm_menu] --;
        }
        // Wrap the value by its number of choices: opt[0] = 1 plus right gives (2 + 2) % 2 = 0.
        // Entry 1 has one choice and stays at 0.
        opt[gm_menu] = (opt[gm_menu] + op_value[gm_menu].length) % op_value[gm_menu].length;

        //RESET: ask for confirmation
        if(param == 3 && gm_menu == 1) {
          // Right or fire on the reset entry opens the confirmation, with YES in slot 0 and NO in
          // slot 1.
          gm_menu = 3;

          setSoftLabel(0, "YES");
          setSoftLabel(1, "NO");
          setSoftLabel(2, "\uff80\uff72\uff84\uff99");
          setSoftLabel(3, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
          setSoftLabel(4, "\u7d42\u4e86");
        }
      } else if(gm_menu == 3) {//confirmation dialog
          // NO (slot 1) returns to the options list; YES (slot 0) resets the scores.
          if(keyEventCheck(6)) {
            gmSetOPTION();
          } else if(keyEventCheck(5)) {
            gmSetInitExec();
          }
      } else if(gm_menu == 4 && keyEventCheck(6)) {//done dialog
          gmSetOPTION();
      }

    } else if(gm == 28) {//help

      // Help: gm_help 0 is the page menu, 1 and 2 are scrolling pages, and 3 is the mode page,
      // whose gm_style 1 or 2 selects a sub-page. Slot 1 backs out one level.
      if(keyEventCheck(6)) {
        if(gm_help == 0) {
          gmSetTITLE();
        } else if(gm_help == 1 || gm_help == 2) {
          setSoundLabel();
          setSoftLabel(1, "\uff80\uff72\uff84\uff99");
          setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
          setSoftLabel(3, "\u7d42\u4e86");
          gm_help = 0;
          gm_menu = 0;
        } else if(gm_help == 3) {
          if(gm_style == 0) {
            gm_help = 0;
            gm_menu = 0;
            setSoundLabel();
            setSoftLabel(1, "\uff80\uff72\uff84\uff99");
            setSoftLabel(2, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
            setSoftLabel(3, "\u7d42\u4e86");
          } else {
            gm_style = 0;
          }
        }
      } else
      if(param == 4) {
        // Fire opens the page under the cursor or, on the mode page, the sub-page under it.
        if(gm_help == 0) {
          playSound(1, 1);
          gm_help = gm_menu + 1;
          setSoundLabel();
          setSoftLabel(1, "\u623b\u308b");
          setSoftLabel(2, "\uff80\uff72\uff84\uff99");
          setSoftLabel(3, "\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d");
          setSoftLabel(4, "\u7d42\u4e86");
          gm_menu = 0;
        } else if(gm_help == 3 && gm_style == 0) {
          playSound(1, 1);
          gm_style = gm_menu + 1;
          gm_menu = 0;
        }
      } else if(param == 0) {
        if(gm_help == 0) {
          gm_menu --;
        } else if(gm_help == 1 || gm_help == 2) {
          if(gm_menu > 0) {
            gm_menu --;
          }
        } else if(gm_help == 3) {
          if(gm_style == 0) {
            gm_menu --;
          } else {
            if(gm_menu > 0) {
              gm_menu --;
            }
          }
        }
      } else if(param == 1) {
        if(gm_help == 0) {
          gm_menu ++;
        } else if(gm_help == 1 || gm_help == 2) {
          // Scroll limit: eight body lines follow the heading, so a 22-string page stops at
          // gm_menu 13 and shows strings 14 to 21. Pages with nine strings or fewer do not scroll.
          if(gm_menu < help_str[gm_help - 1].length - 9) {
            gm_menu ++;
          }
        } else if(gm_help == 3) {
          if(gm_style == 0) {
            gm_menu ++;
          } else {
            if(gm_menu < modehelp_str[gm_style - 1].length - 9) {
              gm_menu ++;
            }
          }
        }
      } else if(param == 2) {
        // Left cycles the pages 1, 3, 2 and back to 1, and right cycles them 1, 2, 3. On a mode
        // sub-page either key switches between the two sub-pages.
        if(gm_help == 1) {
          gm_help = 3;
          gm_menu = 0;
          gm_style = 0;
        } else if(gm_help == 3) {
          if(gm_style == 0) {
            gm_menu = 0;
            gm_style = 0;
            gm_help = 2;
          } else if(gm_style == 1) {
            gm_style = 2;
            gm_menu = 0;
          } else if(gm_style == 2) {
            gm_menu = 0;
            gm_style = 1;
          }
        } else if(gm_help == 2) {
          gm_help = 1;
          gm_menu = 0;
          gm_style = 0;
        }
      } else if(param == 3) {
        if(gm_help == 1) {
          gm_help = 2;
          gm_menu = 0;
          gm_style = 0;
        } else if(gm_help == 3) {
          if(gm_style == 0) {
            gm_help = 1;
          } else if(gm_style == 1) {
            gm_style = 2;
          } else if(gm_style == 2) {
            gm_style = 1;
          }
        } else if(gm_help == 2) {
          gm_help = 3;
          gm_menu = 0;
          gm_style = 0;
        }
      }

      // Wrap the cursor over the three pages of the menu and the two entries of the mode page.
      if(gm_help == 0) {
        gm_menu = (gm_menu + 3) % 3;
      }

      if(gm_help == 3 && gm_style == 0) {
        gm_menu = (gm_menu + 2) % 2;
      }
    } else if (gm == 7) {//error
      // Error screen: slot 1 exits.
      if(keyEventCheck(6)) {
        midlet.notifyDestroyed();
      }
    } else if(gm == 15) {//quit alert
      // Quit alert: slot 1 returns to the title and slot 0 exits.
      if(keyEventCheck(6)) {
        gmSetTITLE();
      } else if(keyEventCheck(5)) {
        midlet.notifyDestroyed();
      }
    }

  }//end keyProcess

  // ------------------------------------------------------------------------
  // Checks whether the two selected tiles can be connected; with no == 0 the path is stored in shw
  private static final boolean gmMeasure(int no, int x2, int y2) {

    // Decides whether the tiles at curSetPai* can be removed: they must be the same kind and
    // joined through empty cells or the border by at most three straight segments. With no == 0 it
    // first turns the selected pixel positions into cells and writes the path into shw; with no ==
    // 1 it uses the cells DeadLock set and leaves shw alone. Shapes are tried straight first, then
    // one turn, then two turns between the tiles, then detours outside them.
    boolean disappear_p = false;
    int samePai = 0;
    if(no == 0) {//user pressed the key
      curSetPaix = (short)((curSet_x - pdw + 14) / 14);
      curSetPaiy = (short)((curSet_y - pdh + 24) / 24);
      curSetPai2x = (short)((x2 - pdw + 14) / 14);
      curSetPai2y = (short)((y2 - pdh + 24) / 24);
    }

    // Tiles of different kinds never connect.
    if(jb[curSetPaiy][curSetPaix] == jb[curSetPai2y][curSetPai2x]) {
      samePai = 1;
    }

    if(samePai == 1) {
      if(curSetPaiy == curSetPai2y) {//same row
        short tPx;
        short tPy;
        short tPx2;
        short tPy2;
        // Order the pair left to right, so tP is the left tile.
        if(curSetPaix <= curSetPai2x) {
          tPx = curSetPaix;
          tPy = curSetPaiy;
          tPx2 = curSetPai2x;
          tPy2 = curSetPai2y;
        } else {
          tPx = curSetPai2x;
          tPy = curSetPai2y;
          tPx2 = curSetPaix;
          tPy2 = curSetPaiy;
        }
        // ex is the last empty column right of the left tile, so the tiles see each other when the
        // next column is the right tile. Tiles in columns 2 and 5 with 3 and 4 empty give ex 4,
        // and 4 + 1 = 5; adjacent tiles give ex = tPx.
        PaiexSpaceCheck(tPx, tPy);

        if(ex + 1 == tPx2) {
          disappear_p = true;
          if(no == 0) {

            if(tPx + 1 != tPx2) {
              for(int a = tPx + 1; a <= ex; a++) {
                shw[tPy][a] = 2;
              }
            }
          }
        }

        // A row blocked between the tiles may still be joined by a detour above or below.
        if(!disappear_p && PaiUtCheck(no, tPx, tPy, tPx2, tPy2)) {
          disappear_p = true;
        }
        if(!disappear_p && PaiUbCheck(no, tPx, tPy, tPx2, tPy2)) {
          disappear_p = true;
        }

      } else if(curSetPaix == curSetPai2x) {//same column
        short tPx;
        short tPy;
        short tPx2;
        short tPy2;
        if(curSetPaiy <= curSetPai2y) {
          tPx = curSetPaix;
          tPy = curSetPaiy;
          tPx2 = curSetPai2x;
          tPy2 = curSetPai2y;
        } else {
          tPx = curSetPai2x;
          tPy = curSetPai2y;
          tPx2 = curSetPaix;
          tPy2 = curSetPaiy;
        }
        // The same test down the column, then detours to the right and to the left.
        PaieySpaceCheck(tPx, tPy);
        if(ey + 1 == tPy2) {
          disappear_p = true;
          if(no == 0) {

            if(tPy + 1 != tPy2) {
              for(int b = tPy + 1; b <= ey; b++) {
                shw[b][tPx] = 1;
              }
            }
          }
        }

        if(!disappear_p && PaiUrCheck(no, tPx, tPy, tPx2, tPy2)) {
          disappear_p = true;
        }
        if(!disappear_p && PaiUlCheck(no, tPx, tPy, tPx2, tPy2)) {
          disappear_p = true;
        }

      } else {
        short tPx;
        short tPy;
        short tPx2;
        short tPy2;
        if(curSetPaix <= curSetPai2x) {
          tPx = curSetPaix;
          tPy = curSetPaiy;
          tPx2 = curSetPai2x;
          tPy2 = curSetPai2y;
        } else {
          tPx = curSetPai2x;
          tPy = curSetPai2y;
          tPx2 = curSetPaix;
          tPy2 = curSetPaiy;
        }

        //one corner
        if(tPy <= tPy2) {
          // Second tile lower right: first try going right then down, turning at (tPy, tPx2),
          // which needs row tPy free to column tPx2 and that column free up to row tPy. Then try
          // going down then right, turning at (tPy2, tPx).
          PaiexSpaceCheck(tPx, tPy);
          PaisySpaceCheck(tPx2, tPy2);
          if(ex >= tPx2 && sy <= tPy) {
            disappear_p = true;
            if(no == 0) {
              // Diagonal neighbours need only the turn cell.
              if(tPx + 1 == tPx2 && tPy + 1 == tPy2) {
                shw[tPy][tPx2] = 4;
              } else {
                for(int a = tPx + 1; a <= tPx2; a++) {
                  shw[tPy][a] = 2;
                }
                for(int b = tPy; b <= tPy2 - 1; b++) {
                  shw[b][tPx2] = 1;
                }
                shw[tPy][tPx2] = 4;
              }
            }
          }
          if(!disappear_p) {
            PaieySpaceCheck(tPx, tPy);
            PaisxSpaceCheck(tPx2, tPy2);
            if(ey >= tPy2 && sx <= tPx) {
              disappear_p = true;
              if(no == 0) {
                if(tPx + 1 == tPx2 && tPy + 1 == tPy2) {
                  shw[tPy2][tPx] = 5;
                } else {
                  for(int b = tPy + 1; b <= tPy2; b++) {
                    shw[b][tPx] = 1;
                  }
                  for(int a = tPx; a <= tPx2 - 1; a++) {
                    shw[tPy2][a] = 2;
                  }
                  shw[tPy2][tPx] = 5;
                }
              }
            }
          }
        } else {
          // Second tile upper right: try going up then right, turning at (tPy2, tPx), then right
          // then up, turning at (tPy, tPx2).
          PaisySpaceCheck(tPx, tPy);
          PaisxSpaceCheck(tPx2, tPy2);
          if(sy <= tPy2 && sx <= tPx) {
            disappear_p = true;
            if(no == 0) {
              if(tPx + 1 == tPx2 && tPy - 1 == tPy2) {
                shw[tPy2][tPx] = 3;
              } else {
                for(int b = tPy - 1; b >= tPy2; b--) {
                  shw[b][tPx] = 1;
                }
                for(int a = tPx; a <= tPx2 - 1; a++) {
                  shw[tPy2][a] = 2;
                }
                shw[tPy2][tPx] = 3;
              }
            }
          }
          if(!disappear_p) {
            PaiexSpaceCheck(tPx, tPy);
            PaieySpaceCheck(tPx2, tPy2);
            if(ex >= tPx2 && ey >= tPy) {
              disappear_p = true;
              if(no == 0) {
                if(tPx + 1 == tPx2 && tPy - 1 == tPy2) {
                  shw[tPy][tPx2] = 6;
                } else {
                  for(int a = tPx + 1; a <= tPx2; a++) {
                    shw[tPy][a] = 2;
                  }
                  for(int b = tPy; b >= tPy2 + 1; b--) {
                    shw[b][tPx2] = 1;
                  }
                  shw[tPy][tPx2] = 6;
                }
              }
            }
          }
        }

        //two corners, vertical middle segment between the tiles
        if(!disappear_p) {
          // Two turns with a vertical middle: the free run right of the left tile (up to ex) must
          // overlap the free run left of the right tile (from sx). Columns mx in the overlap and
          // before tPx2 are tried from left to right, and the first one free between the two rows
          // wins.
          PaiexSpaceCheck(tPx, tPy);
          PaisxSpaceCheck(tPx2, tPy2);
          if(ex >= sx) {
            if(tPy <= tPy2) {
              int lastx;
              if(tPx2 <= ex) {
                lastx = tPx2 - 1;
              } else {
                lastx = ex;
              }
              for(int mx = tPx + 1; mx <= lastx; mx++) {
                if(mx >= sx) {
                  // Column mx must be free from row tPy down to row tPy2.
                  PaieySpaceCheck((short)mx, tPy);
                  if(ey >= tPy2) {
                    disappear_p = true;
                    if(no == 0) {
                      for(int a = tPx + 1; a <= mx; a++) {
                        shw[tPy][a] = 2;
                      }
                      for(int b = tPy + 1; b <= tPy2; b++) {
                        shw[b][mx] = 1;
                      }
                      for(int a = mx; a <= tPx2 - 1; a++) {
                        shw[tPy2][a] = 2;
                      }
                      shw[tPy][mx] = 4;
                      shw[tPy2][mx] = 5;
                    }
                    break;
                  }
                }
              }
            } else {
              int lastx;
              if(tPx2 <= ex) {
                lastx = tPx2 - 1;
              } else {
                lastx = ex;
              }
              for(int mx = tPx + 1; mx <= lastx; mx++) {
                if(mx >= sx) {
                  // Upward case: column mx must be free from row tPy up to row tPy2.
                  PaisySpaceCheck((short)mx, tPy);
                  if(sy <= tPy2) {
                    disappear_p = true;
                    if(no == 0) {
                      for(int a = tPx + 1; a <= mx; a++) {
                        shw[tPy][a] = 2;
                      }
                      for(int b = tPy - 1; b >= tPy2; b--) {
                        shw[b][mx] = 1;
                      }
                      for(int a = mx; a <= tPx2 - 1; a++) {
                        shw[tPy2][a] = 2;
                      }
                      shw[tPy][mx] = 6;
                      shw[tPy2][mx] = 3;
                    }
                    break;
                  }
                }
              }
            }
          } else {
            disappear_p = false;
          }
        }

        //two corners, horizontal middle segment between the tiles
        if(!disappear_p) {
          // Two turns with a horizontal middle: rows my inside both tiles' vertical free runs are
          // tried from the upper tile down, each needing row my free between the two columns.
          if(tPy <= tPy2) {
            PaieySpaceCheck(tPx, tPy);
            PaisySpaceCheck(tPx2, tPy2);
            if(ey >= sy) {
              int lasty;
              if(tPy2 <= ey) {
                lasty = tPy2 - 1;
              } else {
                lasty = ey;
              }
              for(int my = tPy + 1; my <= lasty; my++) {
                if(my >= sy) {
                  PaiexSpaceCheck(tPx, (short)my);
                  if(ex >= tPx2) {
                    disappear_p = true;
                    if(no == 0) {
                      for(int b = tPy + 1; b <= my; b++) {
                        shw[b][tPx] = 1;
                      }
                      for(int a = tPx; a <= tPx2; a++) {
                        shw[my][a] = 2;
                      }
                      for(int b = my; b <= tPy2 - 1; b++) {
                        shw[b][tPx2] = 1;
                      }
                      shw[my][tPx] = 5;
                      shw[my][tPx2] = 4;
                    }
                    break;
                  }
                }
              }
            } else {
              disappear_p = false;
            }
          } else {
            PaisySpaceCheck(tPx, tPy);
            PaieySpaceCheck(tPx2, tPy2);
            if(ey >= sy) {
              int lasty;
              if(tPy <= ey) {
                lasty = tPy - 1;
              } else {
                lasty = ey;
              }
              for(int my = tPy2 + 1; my <= lasty; my++) {
                if(my >= sy) {
                  PaisxSpaceCheck(tPx2, (short)my);
                  if(sx <= tPx) {
                    disappear_p = true;
                    if(no == 0) {
                      for(int b = tPy2 + 1; b <= my; b++) {
                        shw[b][tPx2] = 1;
                      }
                      for(int a = tPx2; a >= tPx; a--) {
                        shw[my][a] = 2;
                      }
                      for(int b = my; b <= tPy - 1; b++) {
                        shw[b][tPx] = 1;
                      }
                      shw[my][tPx] = 3;
                      shw[my][tPx2] = 6;
                    }
                    break;
                  }
                }
              }
            } else {
              disappear_p = false;
            }
          }
        }

        //two corners, path outside the tiles
        if(!disappear_p) {
          // Finally, try detours through a row above, a column right, a row below or a column left
          // of both tiles; these may use the border.
          if(PaiUtCheck(no, tPx, tPy, tPx2, tPy2)) {
            disappear_p = true;
          } else if(PaiUrCheck(no, tPx, tPy, tPx2, tPy2)) {
            disappear_p = true;
          } else if(PaiUbCheck(no, tPx, tPy, tPx2, tPy2)) {
            disappear_p = true;
          } else if(PaiUlCheck(no, tPx, tPy, tPx2, tPy2)) {
            disappear_p = true;
          }
        }
      }
    }

    return disappear_p;
  }

  // ------------------------------------------------------------------------
  private static final boolean RestPai() {
    // True while any tile remains on the board, including one marked 34. When none remains it
    // records clearTime from the clock.
    boolean rest = false;
    for(int py = paisty; py <= paiy; py++) {
      for(int px = paistx; px <= paix; px++) {
        if(jb[py][px] != -1) {
          rest = true;
          break;
        }
      }
      if(rest) break; //Already found
    }

    if(!rest) {
      clearTime = (int)((now - startTime) / 1000);
    }
    return rest;
  }

  // ------------------------------------------------------------------------
  // Sets deadpai when any pair on the board can still be removed
  private static final void DeadLock() {
    // For each kind in play, collects its cells and tests pairs with gmMeasure(1) until one
    // connects. Tiles leave two at a time, so a kind has 4, 2 or 0 tiles: four give six pairs
    // tested by the three blocks below, two give one pair. DeadLock overwrites curSetPai*, so it
    // must run only after a pending removal has been applied, as the lineflag 2 path ensures.
    cnt = 0;
    int paisx_bak, paisy_bak;
    paisx_bak = paistx; paisy_bak = paisty;
    deadpai = false;
    checkpai = -1;
    for(int i = 0; i < 4; i++) {
      checkSetx[i] = 0;
      checkSety[i] = 0;
    }
    for(int k = 0; k < paiMax; k++) {

      checkpai = pai[k];
      cnt = 0;

      for(int py = paisy_bak; py <= paiy; py++) {
        for(int px = paisx_bak; px <= paix; px++) {
          if(jb[py][px] == checkpai) {
            checkSetx[cnt] = (short)px;
            checkSety[cnt] = (short)py;
            cnt++;
            // The break leaves only the column loop; no further match exists once four have been
            // found.
            if(cnt == 4) break;
          }
        }
      }

      curSetPaix = checkSetx[0];
      curSetPaiy = checkSety[0];
      for(int i = 1; i < cnt; i++) {
        curSetPai2x = checkSetx[i];
        curSetPai2y = checkSety[i];
        if(gmMeasure(1, 0, 0)) {
          deadpai = true;

          break;
        }
      }

      if(!deadpai && cnt == 4) {
        curSetPaix = checkSetx[1];
        curSetPaiy =  checkSety[1];
        for(int i = 2; i < cnt; i++) {
          curSetPai2x = checkSetx[i];
          curSetPai2y = checkSety[i];
          if(gmMeasure(1, 0, 0)) {
            deadpai = true;
            break;
          }
        }
      }

      if(!deadpai && cnt == 4) {
        curSetPaix = checkSetx[2];
        curSetPaiy = checkSety[2];

        curSetPai2x = checkSetx[3];
        curSetPai2y = checkSety[3];

        if(gmMeasure(1, 0, 0)) {
          deadpai = true;
          break;
        }
      }

      if(deadpai) break;
    }

    // Clear shw, which erases the path of the pair just removed.
    for(int py = 0; py < 10; py++) {
      for(int px = 0; px < 15; px++) {
        shw[py][px] = 0;
      }
    }
  }

  // ------------------------------------------------------------------------
  // last free column to the right of (px, py)
  private static final void PaiexSpaceCheck(short px, short py) {

    //Right
    ex = 0;
    // Sets ex to the last empty column right of px in row py before the first tile, or to paix
    // when the row is clear to the edge or px is at paix. With px 2 and a tile in column 4, ex is
    // 3; a tile right next to px gives ex = px. The border column paix + 1 is never returned; the
    // U checks add it themselves.
    if(px < paix) {
      for(int k = px + 1; k <= paix; k++) {
        if(jb[py][k] != -1) {
          ex = (short)(k - 1);
          k = paix;
        } else if(k == paix) {
          ex = paix;
        }
      }
    } else {
      ex = paix;
    }
  }

  // ------------------------------------------------------------------------
  // last free column to the left of (px, py)
  private static final void PaisxSpaceCheck(short px, short py) {

    //Left
    sx = 0;
    // Leftward mirror: sx is the column just after the nearest tile left of px, or paistx when the
    // row is clear to the edge.
    if(px > paistx) {
      for(int k = px - 1; k >= paistx; k--) {
        if(jb[py][k] != -1) {
          sx = (short)(k + 1);
          k = paistx;
        } else if(k == paistx) {
          sx = paistx;
        }
      }
    } else {
      sx = paistx;
    }
  }

  // ------------------------------------------------------------------------
  // last free row below (px, py)
  private static final void PaieySpaceCheck(short px, short py) {

    //Down
    ey = 0;
    // Downward scan in column px: ey is the last empty row below py before a tile, or paiy.
    if(py < paiy) {
      for(int k = py + 1; k <= paiy; k++) {
        if(jb[k][px] != -1) {
          ey = (short)(k - 1);
          k = paiy;
        } else if(k == paiy) {
          ey = paiy;
        }
      }
    } else {
      ey = paiy;
    }
  }

  // ------------------------------------------------------------------------
  // last free row above (px, py)
  private static final void PaisySpaceCheck(short px, short py) {

    //Up
    sy = 0;
    // Upward scan in column px: sy is the row just below the nearest tile above py, or paisty when
    // the column is clear to the top.
    if(py > paisty) {
      for(int k = py - 1; k >= paisty; k--) {
        if(jb[k][px] != -1) {
          sy = (short)(k + 1);
          k = paisty;
        } else if(k == paisty) {
          sy = paisty;
        }
      }
    } else {
      sy = paisty;
    }
  }

  // ------------------------------------------------------------------------
  // Path through a row above both tiles (cp is the left tile, ap the right one)
  private static final boolean PaiUtCheck(int no, short cpx, short cpy, short apx, short apy) {
    // Looks for a path up from both tiles, across a common row and down again. Each column's free
    // run upward limits how high it reaches; the lower of the two limits is the highest usable
    // row, and when both reach paisty the border row 0 is allowed. Rows are tried from just above
    // the upper tile upward, so the shortest detour wins.
    boolean disappear_p = false;
    int limitline = 0, lineLimit = 0;

    PaisySpaceCheck(cpx, cpy);
    lineLimit = sy;
    PaisySpaceCheck(apx, apy);
    limitline = lineLimit >= sy ? lineLimit : sy;
    if(limitline == paisty) limitline = paisty - 1;//the border outside the board is free
    if(cpy <= apy) {
      // Left tile higher or level: row i must be free from the left column to the right column.
      if(limitline < cpy) {
        for(int i = (cpy - 1); i >= limitline; i--) {
          // Two tiles whose columns are free to the top both give sy 1, so limitline becomes 0 and
          // the border row is reached and counts as free.
          if(i == paisty - 1) {
            ex = apx;
          } else {
            PaiexSpaceCheck(cpx, (short)i);
          }
          if(ex >= apx) {
            disappear_p = true;
            if(no == 0) {
              for(int m = cpy - 1; m >= i; m--) {
                shw[m][cpx] = 1;
              }
              for(int m = apy - 1; m >= i; m--) {
                shw[m][apx] = 1;
              }
              for(int m = cpx; m <= apx; m++) {
                shw[i][m] = 2;
              }
              shw[i][cpx] = 3;
              shw[i][apx] = 4;
            }
            break;
          }
        }
      }
    } else {
      // Right tile higher: start above it and check row i leftward from its column to the left
      // tile.
      if(limitline < apy) {
        for(int i = (apy - 1); i >= limitline; i--) {
          if(i == paisty - 1) {
            sx = cpx;
          } else {
            PaisxSpaceCheck(apx, (short)i);
          }
          if(sx <= cpx) {
            disappear_p = true;
            if(no == 0) {

              for(int m = cpy - 1; m >= i; m--) {
                shw[m][cpx] = 1;
              }
              for(int m = apy - 1; m >= i; m--) {
                shw[m][apx] = 1;
              }
              for(int m = cpx; m <= apx; m++) {
                shw[i][m] = 2;
              }
              shw[i][cpx] = 3;
              shw[i][apx] = 4;
            }

            break;
          }
        }
      }
    }
    return disappear_p;
  }

  // ------------------------------------------------------------------------
  // Path through a column to the right of both tiles
  private static final boolean PaiUrCheck(int no, short cpx, short cpy, short apx, short apy) {

    // Looks for a path right from both tiles, along a common column and back. The nearer of their
    // free runs to the right bounds the columns, and only columns right of apx qualify; they are
    // tried from apx + 1 outward, with the free span checked from the lower tile toward the upper
    // one.
    boolean disappear_p = false;

    int limitline = 0, lineLimit = 0;
    PaiexSpaceCheck(cpx, cpy);
    lineLimit = ex;
    PaiexSpaceCheck(apx, apy);
    limitline = lineLimit <= ex ? lineLimit : ex;
    // Both rows are free to the right edge, so the always-empty border column paix + 1 is allowed.
    if(limitline == paix) limitline = paix + 1;
    if(limitline > apx) {
      if(cpy <= apy) {
        for(int i = (apx + 1); i <= limitline; i++) {
          if(i == paix + 1) {
            sy = cpy;
          } else {
            PaisySpaceCheck((short)i, apy);
          }
          if(sy <= cpy) {
            disappear_p = true;
            if(no == 0) {

              for(int m = cpx + 1; m <= i; m++) {
                shw[cpy][m] = 2;
              }

              for(int m = apx + 1; m <= i; m++) {
                shw[apy][m] = 2;
              }
              for(int m = cpy; m <= apy; m++) {
                shw[m][i] = 1;
              }

              shw[cpy][i] = 4;
              shw[apy][i] = 6;
            }

            break;
          }
        }
      } else {
        for(int i = (apx + 1); i <= limitline; i++) {
          if(i == paix + 1) {
            ey = cpy;
          } else {
            PaieySpaceCheck((short)i, apy);
          }
          if(ey >= cpy) {
            disappear_p = true;
            if(no == 0) {

              for(int m = cpx + 1; m <= i; m++) {
                shw[cpy][m] = 2;
              }

              for(int m = apx + 1; m <= i; m++) {
                shw[apy][m] = 2;
              }
              for(int m = apy; m <= cpy; m++) {
                shw[m][i] = 1;
              }

              shw[cpy][i] = 6;
              shw[apy][i] = 4;
            }

            break;
          }
        }
      }
    }

    return disappear_p;
  }

  // ------------------------------------------------------------------------
  // Path through a row below both tiles
  private static final boolean PaiUbCheck(int no, short cpx, short cpy, short apx, short apy) {

    // Looks for a path down from both tiles, across a common row below them and back up. The
    // higher of their free runs downward bounds the rows, and border row paiy + 1 is allowed when
    // both reach paiy; rows are tried from just below the lower tile downward.
    boolean disappear_p = false;

    int bottom_line = 0, lineLimit = 0;
    PaieySpaceCheck(cpx, cpy);
    lineLimit = ey;
    PaieySpaceCheck(apx, apy);
    bottom_line = lineLimit <= ey ? lineLimit : ey;
    if(bottom_line == paiy) bottom_line = paiy + 1;
    if(cpy <= apy) {
      if(bottom_line > apy) {
        for(int i = (apy + 1); i <= bottom_line; i++) {
          if(i == paiy + 1) {
            sx = cpx;
          } else {
            PaisxSpaceCheck(apx, (short)i);
          }
          if(sx <= cpx) {
            disappear_p = true;
            if(no == 0) {

              for(int m = cpy + 1; m <= i; m++) {
                shw[m][cpx] = 1;
              }
              for(int m = apy + 1; m <= i; m++) {
                shw[m][apx] = 1;
              }
              for(int m = cpx; m <= apx; m++) {
                shw[i][m] = 2;
              }
              shw[i][cpx] = 5;
              shw[i][apx] = 6;
            }
            break;
          }
        }
      }
    } else {
      if(bottom_line > cpy) {
        for(int i = (cpy + 1); i <= bottom_line; i++) {
          if(i == paiy + 1) {
            ex = apx;
          } else {
            PaiexSpaceCheck(cpx, (short)i);
          }
          if(ex >= apx) {
            disappear_p = true;
            if(no == 0) {

              for(int m = cpy + 1; m <= i; m++) {
                shw[m][cpx] = 1;
              }
              for(int m = apy + 1; m <= i; m++) {
                shw[m][apx] = 1;
              }
              for(int m = cpx; m <= apx; m++) {
                shw[i][m] = 2;
              }
              shw[i][cpx] = 5;
              shw[i][apx] = 6;
            }
            break;
          }
        }
      }
    }

    return disappear_p;
  }

  // ------------------------------------------------------------------------
  // Path through a column to the left of both tiles
  private static final boolean PaiUlCheck(int no, short cpx, short cpy, short apx, short apy) {

    // Leftward mirror of PaiUrCheck, with border column 0. Columns are tried from just left of cpx
    // outward.
    boolean disappear_p = false;

    int limitline = 0, lineLimit = 0;
    PaisxSpaceCheck(cpx, cpy);
    lineLimit = sx;
    PaisxSpaceCheck(apx, apy);
    limitline = lineLimit >= sx ? lineLimit : sx;
    if(limitline == paistx) limitline = paistx - 1;
    if(limitline < cpx) {
      if(cpy <= apy) {
        for(int i = (cpx - 1); i >= limitline; i--) {
          if(i == paistx - 1) {
            ey = apy;
          } else {
            PaieySpaceCheck((short)i, cpy);
          }
          if(ey >= apy) {
            disappear_p = true;
            if(no == 0) {

              for(int m = cpx - 1; m >= i; m--) {
                shw[cpy][m] = 2;
              }
              for(int m = apx - 1; m >= i; m--) {
                shw[apy][m] = 2;
              }
              for(int m = cpy; m <= apy; m++) {
                shw[m][i] = 1;
              }
              shw[cpy][i] = 3;
              shw[apy][i] = 5;
            }
            break;
          }
        }
      } else {
        for(int i = (cpx - 1); i >= limitline; i--) {
          if(i == paistx - 1) {
            sy = apy;
          } else {
            PaisySpaceCheck((short)i, cpy);
          }
          if(sy <= apy) {
            disappear_p = true;
            if(no == 0) {

              for(int m = cpx - 1; m >= i; m--) {
                shw[cpy][m] = 2;
              }
              for(int m = apx - 1; m >= i; m--) {
                shw[apy][m] = 2;
              }
              for(int m = apy; m <= cpy; m++) {
                shw[m][i] = 1;
              }
              shw[cpy][i] = 5;
              shw[apy][i] = 3;
            }
            break;
          }
        }
      }
    }
    return disappear_p;
  }

  // ------------------------------------------------------------------------
  public synchronized void paint(Graphics graphic) {

    // Draws the frame for gm and ends by setting drawkey to 2 for flush. Drawing can change state:
    // drawGame can end the game, and drawGameOverExec moves state 23 to 24.
    try{
      graphic.translate(0, 0);
      // White background while loading and black afterwards, over the whole display.
      if(gm <= 6) {
        graphic.setColor(0xffffff);
      } else {
        graphic.setColor(0x000000);
      }

      graphic.fillRect(0, 0, this.getWidth(), this.getHeight());

      // On a display taller than the frame, the strip below the frame gets the background tile.
      if(gm == 12) {//background below the game area
        DrawImage(graphic, im[12], ox, oy + height, 0, 0, width, (M_height - height) / 2);
      }

      //version info
      if(gm == 8) {
        // Version info is drawn in device coordinates, before the translate.
        graphic.setColor(0xffffff);
        graphic.fillRect(0, height / 2 - 15 - 5, this.getWidth(), 65);
        graphic.setColor(0x000000);
        drawStringCenter(graphic, "\u30d0\u30fc\u30b8\u30e7\u30f3\u60c5\u5831", (height / 2) - 15);
        drawStringCenter(graphic, "\u30a2\u30d7\u30ea\u540d\uff1aTHE \u9ebb\u96c0\u30d1\u30ba\u30eb", height / 2);
        drawStringCenter(graphic, "\u30d0\u30fc\u30b8\u30e7\u30f3\uff1a1.01", (height / 2) + 15);
        drawStringCenter(graphic, "\u00a9EXAMPLE SOFT", (height / 2) + 30);
      }

      // From here on, all drawing uses the 208 by 276 frame.
      graphic.translate(ox, oy);

      if(gm == 2) {//loading
        drawInit(graphic, InitProgress, InitMes);
      } else if(gm == 3) {
        drawInit(graphic, InitProgress, InitMes);
      } else if(gm == 4) {
        drawInit(graphic, InitProgress, InitMes);
      } else if(gm == 5) {
        drawInit(graphic, InitProgress, InitMes);
      } else if(gm == 6) {
        drawInit(graphic, InitProgress, InitMes);
      } else if (gm == 7) {
        graphic.setColor(0xffffff);
        drawErr(graphic, gm_menu);
      } else if(gm == 9) {
        graphic.setColor(0xffffff);
        drawRanking(graphic);
      } else if(gm == 10
      || gm == 15
      || gm == 17
      || gm == 18) {
        drawTitle(graphic, gm_menu);
        if(gm == 15) {
          drawMenuAlert(graphic, 4);
        } else if(gm == 17) {
          drawMenuAlert(graphic, 6);
        } else if(gm == 18) {
          drawMenuAlert(graphic, 7);
        }
      } else if(gm == 11) {
        drawGameStageExec(graphic);
      } else if(gm == 22) {
        drawGameClear(graphic);
      } else if(gm == 23) {
        drawGameOverExec(graphic, gm_style);
      } else if(gm == 24) {
        drawGameOver(graphic, gm_style);
      } else if(gm == 29) {
        drawDebugMenu(graphic);
      } else if(gm == 12
      || gm == 13
      || gm == 14) {
        drawGame(graphic, gm_menu);
        if(gm == 13) {
          drawMenu(graphic, gm_menu);
        } else if(gm == 14) {
          drawMenuAlert(graphic, 1);
        }
      } else if (gm == 19) {
        graphic.setColor(0xffffff);
        drawRankingExec(graphic);
      } else if (gm == 20) {
        graphic.setColor(0xffffff);
        drawErr(graphic, 2);
      } else if (gm == 25) {
        drawOption(graphic);
      } else if (gm == 28) {
        drawHelp(graphic);
      }

      // The command menu, or its button, is drawn last, over everything else.
      drawCommand(graphic);

      drawkey = 2;//drawing finished
    } catch(Exception e){
      drawkey = 2;//a failed drawing ends the wait in flush() too
    }
  }

  // ------------------------------------------------------------------------
  private void drawCommand(Graphics graph) {

    // Draws at the display's top-left by undoing the translate. While the menu is open, each
    // filled slot is a 55 by 20 row with the cursor row in inverted colors, and rows count only
    // filled slots, matching iCommandCur. While it is closed, states 9 and up show a single
    // button.
    int px = 0 - ox, py = 0 - oy, j = 0;

    if(bOpenCommand == true) {
      for(int i = 0; i < commandCount; i++) {
        if(strCommand[i] != null) {
          if(j == iCommandCur)
            graph.setColor(0xffffff);
          else
            graph.setColor(0x000000);

          graph.fillRect(px, py, 55, 20);

          if(j == iCommandCur)
            graph.setColor(0x000000);
          else
            graph.setColor(0xffffff);

          graph.drawString(strCommand[i], px, py, Graphics.TOP | Graphics.LEFT);
          py += 20;

          j++;
        }
      }
    } else if(gm >= 9) {
      graph.setColor(0x000000);
      graph.fillRect(0 - ox, 0 - oy, 55, 20);
      graph.setColor(0xffffff);
      graph.drawString("\uff92\uff86\uff6d\uff70", 0 - ox, 0 - oy, Graphics.TOP | Graphics.LEFT);
    }

  }

  // ------------------------------------------------------------------------
  private final void drawDebug(Graphics graphic) {
  }

  // ------------------------------------------------------------------------
  private void DrawBoxFrame(Graphics graphic, int x, int y, int w, int h) {
    //Shadow
    graphic.setColor(0x282850);
    // Dialog box: a shadow offset 6 pixels, a dark blue fill and a white outline.
    graphic.fillRect(x + 6, y + 6, w, h);
    graphic.setColor(0x000040);
    graphic.fillRect(x, y, w, h);
    graphic.setColor(0xffffff);
    DrawRect(graphic, x, y, w, h);

  }

  //# Menu alerts
  // ------------------------------------------------------------------------
  private final void drawMenuAlert(Graphics graphic, int no) {
    // Alert over a black screen: no 4 shows end_str[0] and any other value end_str[1].
    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, width, height);
    DrawImage(graphic, im[3], width - im[3].getWidth(), height - im[3].getHeight());

    DrawBoxFrame(graphic, (width - 160) / 2, (height - 64) / 2, 160, 64);
    graphic.setColor(0xffffff);

    if(no == 4) {
      drawStringCenter(graphic, end_str[0], height / 2 + 8 - charDescent);
    } else {
      drawStringCenter(graphic, end_str[1], height / 2 - charDescent);
    }
  }

  // drawTitle
  // ------------------------------------------------------------------------
  private final void drawTitle(Graphics graphic, int no) {

    // Draws the title picture and five entries, each a 16-pixel band of a strip. im[5] is used for
    // the selected entry and im[4] for the others; entry i sits at y = 138 + 16i - 20.
    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, width, height);

    DrawImage(graphic, im[1], 0, 0);

    for(int i = 0; i < commandCount; i++) {
      if(no == i) {
        DrawImage(graphic, im[5], 20, height / 2 + 16 * (i) - 20, 0, 16 * (i), im[5].getWidth(), 16);
      } else {
        DrawImage(graphic, im[4], 20, height / 2 + 16 * (i) - 20, 0, 16 * (i), im[4].getWidth(), 16);
      }
    }

    graphic.setColor(0xffffff);
  }

  // ------------------------------------------------------------------------
  private final void drawGameStageExec(Graphics graphic) {
    int width_p[] = {99, 160, 153, 102, 70, 77};//widths of the headings in im[7]

    // Stage screen: the heading is the gm_mode band of im[7], 21 pixels high and as wide as
    // width_p says.
    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, width, height);
    DrawImage(graphic, im[3], width - im[3].getWidth(), height - im[3].getHeight());

    // draw mode characters
    DrawImage(graphic, im[7], (width - width_p[gm_mode]) / 2, 16, 0, 21 * gm_mode, width_p[gm_mode], 21);

    // Simple mode lists the five layouts 15 pixels apart with the selected one highlighted.
    // Challenge mode shows the stage, the limit and the third band of im[11].
    if(gm_mode == 0) {
      graphic.setColor(0xffffff);
      drawStringCenter(graphic, "\u30b9\u30c6\u30fc\u30b8\u9078\u629e", height / 2 - height / 5 - charDescent);

      for(int j = 0; j < 5; j++) {
        if(gm_style == j) {
          graphic.setColor(0xff6600);
          drawStringCenter(graphic, s_str[j], (height / 2) - 3 + j * 15 - charDescent);
        } else {
          graphic.setColor(0xffffff);
          drawStringCenter(graphic, s_str[j], (height / 2) - 3 + j * 15 - charDescent);
        }
      }
    } else if(gm_mode == 1) {
      graphic.setColor(0xffffff);
      drawStringCenter(graphic, stageStr[0], (height / 2) - height / 5 + 5 - charDescent);
      drawStringCenter(graphic, stageStr[1], height / 2 + 15 - 5 - charDescent);

      graphic.setColor(0xff6600);
      DrawImage(graphic, im[11], (width -  im[11].getWidth()) / 2, height - 23 - 8, 0, 23 * 2, im[11].getWidth(), 23);
    }
  }

  // ------------------------------------------------------------------------
  private final void drawGameClear(Graphics graphic) {

    // In simple mode, shows the clear time, the comment and the band of im[11] for the selected
    // entry. In challenge mode, shows the four score lines left-aligned at one x computed from the
    // widest line, plus a blinking prompt.
    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, width, height);
    DrawImage(graphic, im[3], width - im[3].getWidth(), height - im[3].getHeight());

    DrawImage(graphic, im[9], (width - im[9].getWidth()) / 2, 1 + 3);
    graphic.setColor(0xffffff);

    if(gm_mode == 0) {

      drawStringCenter(graphic, resultStr[0], (height / 2) - (height / 9) - charDescent);

      //comment on the clear time
      for(int j = 0; j < gmWordStr.length; j++) {
        drawStringCenter(graphic, gmWordStr[j], (height / 2) + 15 * j - charDescent);
      }

      for(int j = 0; j < 2; j++) {
        if(gm_menu == j) {
          DrawImage(graphic, im[11], (width - im[11].getWidth()) / 2, height - 23 - 4, 0, 23 * j, im[11].getWidth(), 23);
        }
      }

    } else if(gm_mode == 1) {

      drawStringCenter(graphic, resultStr[0], (height / 2) - (height / 7) - 5 - charDescent);
      int strWidth = 0;
      for(int i = 1; i < 5; i++) {
        if(strWidth < font.stringWidth(resultStr[i])) {
          strWidth = font.stringWidth(resultStr[i]);
        }
      }

      for(int i = 1; i < 5; i++) {
        drawStringFat(graphic, resultStr[i], (width - strWidth) / 2, (height/ 2) - (height / 7) + 15 * i - charDescent);
      }

      //blinking prompt
      int cnt = (int)(System.currentTimeMillis() / 100 % 10);
      // The prompt is visible for the first 500 ms of every second, tenths 0 to 4.
      if(cnt < 5) {
        graphic.setColor(0xffff00);
        drawStringCenter(graphic, clear_str[0], height - 4 - charDescent);
      }
    }
  }

  // ------------------------------------------------------------------------
  private final void drawGameOverExec(Graphics graphic, int no) {

    // Draws one blank frame and moves to state 24 for the next one.
    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, width, height);
    DrawImage(graphic, im[3], width - im[3].getWidth(), height - im[3].getHeight());

    gmSetGameOver(no);
  }

  // ------------------------------------------------------------------------
  private final void drawGameOver(Graphics graphic, int no) {

    // Draws the heading and the 21-pixel band of im[10] for reason no. Then come the challenge
    // score lines, the comment unless time ran out, and the selected entry from im[11].
    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, width, height);

    DrawImage(graphic, im[3], width - im[3].getWidth(), height - im[3].getHeight());

    DrawImage(graphic, im[8], (width - im[8].getWidth()) / 2, 1 + 3);
    graphic.setColor(0xffffff);

    if(no == 0) {
      DrawImage(graphic, im[10], (width - im[10].getWidth()) / 2, im[8].getHeight() + 7, 0, 0, im[10].getWidth(), 21);
    } else if(no == 1) {
      DrawImage(graphic, im[10], (width - im[10].getWidth()) / 2, im[8].getHeight() + 7, 0, 21, im[10].getWidth(), 21);
    } else if(no == 2) {
      DrawImage(graphic, im[10], (width - im[10].getWidth()) / 2, im[8].getHeight() + 7, 0, 21 * 2, im[10].getWidth(), 21);
    }

    if(gm_mode == 1) {
      int strWidth = 0;
      for(int i = 1; i < 5; i++) {
        if(strWidth < font.stringWidth(resultStr[i])) {
          strWidth = font.stringWidth(resultStr[i]);
        }
      }

      for(int i = 1; i < 5; i++) {
        graphic.drawString(resultStr[i], 24 + 35, (height / 2) - (height / 7) + 15 * i - charDescent, Graphics.TOP | Graphics.LEFT);
      }
    }

    //comment, none when the time ran out
    if(no != 1) {
      for(int j = 0; j < gmWordStr.length; j++) {
        drawStringCenter(graphic, gmWordStr[j], (height / 2) + 45 + 15 * j - charDescent);
      }
    }

    for(int j = 0; j < 2; j++) {
      if(gm_menu == j) {
        DrawImage(graphic, im[11], (width - im[11].getWidth()) / 2, height - 23 - 4, 0, 23 * j, im[11].getWidth(), 23);
      }
    }
  }

  // ------------------------------------------------------------------------
  private final void drawMenu(Graphics graphic, int no) {

    // Pause menu: heading band 5 of im[7], the stage in challenge mode, three entries, the clock
    // digits and, in challenge mode, the score.
    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, width, height);
    DrawImage(graphic, im[3], width - im[3].getWidth(), height - im[3].getHeight());

    DrawImage(graphic, im[7], (width - 77) / 2, 16, 0, 21 * 5, 77, 21);

    if(gm_mode == 1) {
      graphic.setColor(0xffffff);
      drawStringCenter(graphic, stageStr[0], (height / 2) - height / 5 + 5 - charDescent);
    }

    for(int j = 0; j < 3; j++) {
      if(no == j) {
        graphic.setColor(0xff6600);
      } else {
        graphic.setColor(0xffffff);
      }

      drawStringCenter(graphic, m_str[j], ((height - m_str.length * charHeight) / 2) + j * 16);
    }

    int textCntY = height - 12 - 5;

    //time digits
    for(int j = 0; j < 4; j++) {
      // im[16] holds digits as 10 by 12 cells at u = digit * 10, so a 7 comes from u 70; the two
      // labels sit at u 100 and u 140.
      DrawImage(graphic, im[16], 1 + 40 + 10 * j, textCntY, drawNumber[j] * 10, 0, 10, 12);
    }

    DrawImage(graphic, im[16], 0, textCntY, 100, 0, 40, 12);

    //Score
    if(gm_mode == 1) {
      int ketanumtemp = ketanum;

      int restScore = gamescore;

      // Score digits end at the right edge: digit j sits at width - 1 + 10 * (j - keta), so three
      // digits start at width - 31, width - 21 and width - 11. Each step divides by ketanumtemp,
      // so 345 gives 3, 4, 5.
      for(int j = 0; j < keta; j++) {

        int quotient = restScore / ketanumtemp;

        DrawImage(graphic, im[16], width - 1 + 10 * (j - keta), textCntY, quotient * 10, 0, 10, 12);

        restScore = restScore - quotient * ketanumtemp;
        ketanumtemp = ketanumtemp /10;
      }

      DrawImage(graphic, im[16], width - 1 - 10 * keta - 53, textCntY, 140, 0, 53, 12);

    }
  }

  // ------------------------------------------------------------------------
  private final void drawDebugMenu(Graphics graphic) {
    // Lists the four forced endings with the selected one highlighted.
    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, width, height);

    DrawImage(graphic, im[2], 0, 0);

    graphic.setColor(0xffffff);

    drawStringCenter(graphic, "\u30c7\u30d0\u30c3\u30b0\u7528\u30e1\u30cb\u30e5\u30fc", (0 + 20) - charDescent);
    if(gm_menu == 0) {
      graphic.setColor(0xff6600);
    }
    drawStringCenter(graphic, "\u624b\u8a70\u307e\u308a", (45) - charDescent);
    if(gm_menu == 0) {
      graphic.setColor(0xffffff);
    }

    if(gm_menu == 1) {
      graphic.setColor(0xff6600);
    }
    drawStringCenter(graphic, "\u6642\u9593\u5207\u308c", (60) - charDescent);
    if(gm_menu == 1) {
      graphic.setColor(0xffffff);
    }

    if(gm_menu == 2) {
      graphic.setColor(0xff6600);
    }
    drawStringCenter(graphic, "\u30ae\u30d6\u30a2\u30c3\u30d7", (75) - charDescent);
    if(gm_menu == 2) {
      graphic.setColor(0xffffff);
    }

    if(gm_menu == 3) {
      graphic.setColor(0xff6600);
    }
    drawStringCenter(graphic, "\u30af\u30ea\u30a2", (90) - charDescent);
  }

  // ------------------------------------------------------------------------
  // draws the connecting path, a selects the animation frame
  private final void drawGetLine(Graphics graphic, int a) {

    // Draws shw over the board, border cells included. Each cell takes column shw * 14 and row a *
    // 24 of im[6], where a is the animation frame 0 to 2.
    for(int py = 0; py <= paiy + 1; py++) {
      for(int px = 0; px <= paix + 1; px++) {
        int pdwT = pdw + 14 * (px - paistx);
        int pdhT = pdh + 24 * (py - paisty);

        if(shw[py][px] >= 0) {
          DrawImage(graphic, im[6], pdwT, pdhT, shw[py][px] * 14, a * 24, 14, 24);
        }

      }
    }
  }

  // ------------------------------------------------------------------------
  private final void drawGame(Graphics graphic, int no) {
    // Draws the board background. Only in state 12 does it add tiles, markers, cursor and clock,
    // and it can end the game from inside paint on time out or when no pair can be removed.
    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, width, height);

    DrawImage(graphic, im[2], 0, 0);

    // States 13 and 14 show only the background behind their overlay.
    if(gm != 12) return;

    //Disp Pai
    for(int py = 0; py <= paiy; py++) {
      for(int px = 0; px <= paix; px++) {
        int pdwT = pdw + 14 * (px - paistx);
        int pdhT = pdh + 24 * (py - paisty);

        if(jb[py][px] >= 0) {

          //draw the lower edge when no tile is below
          boolean lowerEdge = false;
          // The lower edge image goes 23 pixels down when the tile is in the last row or the cell
          // below is empty.
          if(py >= paiy) {
            lowerEdge = true;
          } else if(jb[py + 1][px] < 0) {
            lowerEdge = true;
          }

          if(jb[py][px] != 34) {
            // im[0] holds nine kinds per row, so kind 20 comes from u = 2 * 14 = 28 and v = 2 * 24
            // = 48.
            DrawImage(graphic, im[0], pdwT, pdhT, jb[py][px] % 9 * 14, jb[py][px] / 9 * 24, 14, 24);
            if(lowerEdge == true) {
              DrawImage(graphic, im[13], pdwT, pdhT + 23);
            }
          } else {
            //tile being removed
            int frame = (int)((now - (curAnimeTime - 700)) / (700 / pat.length) % pat.length);
            // The frame index comes from the time since the animation began (curAnimeTime - 700),
            // at 233 ms per frame, so 400 ms in gives frame 1.
            DrawImage(graphic, im[pat[frame]], pdwT, pdhT);
            if(lowerEdge == true) {
              DrawImage(graphic, im[13], pdwT, pdhT + 23);
              DrawImage(graphic, im[pat2[frame]], pdwT, pdhT + 23);
            }
          }
        }
      }
    }

    // Markers sit 3 pixels up and left of the selected tiles, and the cursor is drawn over them.
    if(paiSet == 1 || paiSet == 2) {
      DrawImage(graphic, im[15], curSet_x - 3, curSet_y - 3);
    }

    if(paiSet == 2) {
      DrawImage(graphic, im[15], curSet2_x - 3, curSet2_y - 3);
    }

    DrawImage(graphic, im[14], cur_x - 3, cur_y - 3);

    // Whole seconds since the start. Simple mode caps the value at 9999 for the four-digit
    // display.
    time = (int)((now - startTime) / 1000);

    if(gm_mode != 1) {
      if(time > 9999) {
        time = 9999;
      }

    } else {
      // Challenge mode: the seconds left become limitTime, the later time bonus; at zero the game
      // ends with reason 1.
      ltime = startLimit - time;
      limitTime = ltime;

      graphic.setColor(0xff0000);
      DrawString(graphic, "TIME " + limitTime, 130, 10);

      if(time > 9999) time = 9999;

      if(limitTime <= 0) gmSetGameOverExec(1);

    }

    if(lineflag == 1) {
      graphic.setColor(0x0099ff);
      // The path cycles through the same three 233 ms frames as the tiles.
      int a = (int)((now - (curAnimeTime - 700)) / 233 % 3);
      drawGetLine(graphic, a);
    } else if(lineflag == 2) {

      //no removable pair left: cleared or stuck
      DeadLock();
      // Runs once per removal, after run or keyProcess has cleared the pair. With no pair left, an
      // empty board is a clear and any remaining tile means a stuck board.
      if(!deadpai) {
        if(!RestPai()) {
          gmSetGameClearExec();
        } else {
          gmSetGameOverExec(0);
        }
      }

      lineflag = 0;
    }
  }

  // ------------------------------------------------------------------------
  private final void drawOption(Graphics graphic) {
    // Options list with 18-pixel spacing and each value 45 pixels right of its name; entry 0 is
    // skipped while vibration is unavailable. gm_menu 3 or 4 shows the confirmation or done dialog
    // in a centered box.
    int cx = -40, cy = -10;

    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, this.width, this.height);
    DrawImage(graphic, im[3], width - im[3].getWidth(), height - im[3].getHeight());

    // draw mode characters
    DrawImage(graphic, im[7], (width - 102) / 2, 16, 0, 21 * 3, 102, 21);

    if(gm_menu < 3) {
      for(int j = 0; j < op_str.length; j ++) {

        if(gm_menu == j) {
          if(j == 0 && vibAvailable == false) {
          } else {
            graphic.setColor(0xff6600);

            drawStringFat(graphic, op_str[j], (width / 2) + cx, (height / 2) + cy + j * 18 - charDescent);
            drawStringFat(graphic, op_value[j][opt[j]], (width / 2) + cx + 45, (height / 2) + cy + j * 18 - charDescent);
          }
        } else {
          if(j == 0 && vibAvailable == false) {
          } else {
            graphic.setColor(0xffffff);

            drawStringFat(graphic, op_str[j], (width / 2) + cx, (height / 2) + cy + j * 18 - charDescent);
            drawStringFat(graphic, op_value[j][opt[j]], (width / 2) + cx + 45, (height / 2) + cy + j * 18 - charDescent);
          }
        }
      }

    } else if(gm_menu == 3 || gm_menu == 4) {

      DrawBoxFrame(graphic, (width - 160) / 2, (height - 64) / 2, 160, 64);

      // The lines are centered as a block, and all of them use the x position of the first line.
      int py = opt_dialog[gm_menu - 3].length * charHeight;

      for(int j = 0; j < opt_dialog[gm_menu - 3].length; j++) {
        drawStringBorder(graphic, opt_dialog[gm_menu - 3][j],
          (width - font.stringWidth(opt_dialog[gm_menu - 3][0])) / 2,
          ((height - py) / 2) + (j + 1) * charHeight - 12);
      }
    }
  }

  // ------------------------------------------------------------------------
  private final void drawHelp(Graphics graphic) {

    // The help menu lists the three page headings. A page shows its heading, arrows and eight
    // lines from gm_menu + 1; the mode page lists its two sub-pages, each shown the same way.
    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, this.width, this.height);
    DrawImage(graphic, im[3], width - im[3].getWidth(), height - im[3].getHeight());

    // draw mode characters
    DrawImage(graphic, im[7], (width - 70) / 2, 16, 0, 21 * 4, 70, 21);

    if(gm_help == 0) {
      for(int j = 0; j < 3; j++) {
        if(gm_menu == j) {
          graphic.setColor(0xff6600);
        } else {
          graphic.setColor(0xffffff);
        }

        drawStringCenter(graphic, help_str[j][0], (((height - help_str.length * charHeight) / 2) + j * 16 + 7));
      }

    } else if(gm_help == 1 || gm_help == 2) {
      graphic.setColor(0xff6600);
      drawStringCenter(graphic, help_str[gm_help - 1][0], 61 - charDescent + 16);

      graphic.setColor(0xffffff);
      DrawString(graphic, "<", 15, height / 2);
      DrawString(graphic, ">", width - 15, height / 2);
      for(int i = 1; i <= 8; i++) {
        if((i) <= (help_str[gm_help - 1].length - 1))  {
          drawStringCenter(graphic, help_str[gm_help - 1][gm_menu + i],
            (((height - 8 * charHeight) / 2) + (i * 16)) - charDescent + 21);}
      }

    } else if(gm_help == 3) {
      if(gm_style == 0) {
        graphic.setColor(0xff6600);
        drawStringCenter(graphic, help_str[gm_help - 1][0], 85 - charDescent + 16);

        for(int j = 0; j < modehelp_str.length; j++) {
          if(j != gm_menu) {
            graphic.setColor(0xffffff);
          } else {
            graphic.setColor(0xff6600);
          }
          drawStringCenter(graphic, modehelp_str[j][0], (height / 2) - 2 + j * 16 - charDescent + 12);
        }

      } else {
        graphic.setColor(0xff6600);
        drawStringCenter(graphic, modehelp_str[gm_style - 1][0], 61 - charDescent + 26);

        graphic.setColor(0xffffff);
        for(int i = 1; i <= 8; i++) {
          if(i <= (modehelp_str[gm_style - 1].length - 1))  drawStringCenter(graphic, modehelp_str[gm_style - 1][gm_menu  + i],
            (((height - 8 * charHeight) / 2) + (i * 16)) - charDescent + 28);}

      }

      graphic.setColor(0xffffff);
      DrawString(graphic, "<", 15, height / 2);
      DrawString(graphic, ">", width - 15, height / 2);

    }
  }

  // ------------------------------------------------------------------------
  //Error
  private final void drawErr(Graphics graphic, int no) {
    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, this.width, this.height);

    graphic.setColor(0xffffff);

    drawStringCenter(graphic, errMes[no][0], 30);

    for(int i = 1; i < errMes[no].length; i++) {
      drawStringCenter(graphic, errMes[no][i], 60 + (i - 1) * 20);
    }
  }

  // ------------------------------------------------------------------------
  private final void drawRankingExec(Graphics graphic) {

    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, this.width, this.height);
    DrawImage(graphic, im[3], width - im[3].getWidth(), height - im[3].getHeight());

    DrawImage(graphic, im[7], (width - 153) / 2, 16, 0, 21 * 2, 153, 21);
    graphic.setColor(0xffffff);
    drawStringCenter(graphic, "\u30e9\u30f3\u30ad\u30f3\u30b0\u66f4\u65b0\u4e2d", (height - charDescent) / 2);
  }

  // ------------------------------------------------------------------------
  private final void drawRanking(Graphics graphic) {

    // Five entries 15 pixels apart: place number and colon on the left, the score right-aligned 52
    // pixels from the right edge and the unit 30 pixels from it.
    graphic.setColor(0x000000);
    graphic.fillRect(0, 0, this.width, this.height);
    DrawImage(graphic, im[3], width - im[3].getWidth(), height - im[3].getHeight());

    graphic.setColor(0xffffff);
    drawStringCenter(graphic, ranking_menu, (0 + 20) - charDescent);

    for(int j = 4; j >= 0; j--) {
      drawStringFat(graphic, Integer.toString(j + 1), 30, (1 + 58) - charDescent + 15 * j);
      drawStringFat(graphic, ":", 40, (1 + 58) - charDescent + 15 * j);
      drawStringRight(graphic, myBest[j], 52, (1 + 58) - charDescent + 15 * j);
      drawStringRight(graphic, "pts", 30, (1 + 58) - charDescent + 15 * j);
    }
  }

  //- #Private methods -

  // ------------------------------------------------------------------------
  private final void drawInit(Graphics graphic, int progress, String mess) {
    // Loading screen: the logo when loaded, a bar mapping progress 0 to 1000 onto 0 to 137 pixels
    // (500 gives 68) and the message.
    graphic.setColor(0xffffff);

    graphic.fillRect(0, 0, width, height);
    try{
      DrawImage(graphic, logo, (width - logo.getWidth()) / 2, 25);
    } catch(Exception e){}

    // draw progress bar
    graphic.setColor(0x000000);

    DrawRect(graphic, 35 - 1, 232 - 1, 138, 10);
    graphic.setColor(0x000000);

    graphic.fillRect(35, 232, (progress * 137 / 1000), 9);
    graphic.setColor(0x000000);

    DrawString(graphic, "Now Loading ...", (width - font.stringWidth(mess)) / 2, 201);
    DrawString(graphic, mess, (width - font.stringWidth(mess)) / 2, 201 + 15);
    String str = "\u5de6\uff7f\uff8c\uff84\uff77\uff70\uff1a\uff92\uff86\uff6d\uff70\u8868\u793a";
    DrawString(graphic, str, (width - font.stringWidth(str)) / 2, 243);
  }

  // ------------------------------------------------------------------------
  // Read the image table (offsets and lengths) of the data file
  private boolean GetData(String filename) {
    // Reads pic.out's header: a leading int, which is skipped, then 23 two-byte unsigned lengths.
    // Offsets accumulate from the end of the header, so lengths 1200 and 800 give offsets 0, 1200
    // and 2000. Any read failure returns false.
    boolean done = true;
    DataInputStream input = null;
    int pos = 0;

    try {
      input = new DataInputStream(this.getClass().getResourceAsStream(filename));
      input.readInt();

      headSize = 4;
      for(int i = 0; i < 23; i ++) {
        imgPos[i] = pos;
        imgLen[i] = input.readChar();
        pos += imgLen[i];
        headSize += 2;
      }

    } catch(Exception e) {
      done = false;
    } finally{
      try{input.close();}catch(Exception e) {}
      input = null;
    }

    try { Thread.sleep(100); }catch(InterruptedException ie) {}

    System.gc();
    return done;
  }

  // ------------------------------------------------------------------------
  // Get images
  private final Image[] GetImages(String filename) {

    // Skips the header and decodes the 23 images in sequence, each from its recorded length, then
    // updates and paints progress. Any failure returns null. The length table is dropped
    // afterwards, so this runs once per start.
    DataInputStream input = null;

    try {
      input = new DataInputStream(this.getClass().getResourceAsStream(filename));
      input.skipBytes(headSize);
    } catch(Exception e) {
    }

    Image[] ret = new Image[23];

    for(int i = 0; i < 23; i ++){

      int img_len = imgLen[i];

      try{
        byte[] buf = new byte[img_len];
        // readFully reads exactly img_len bytes, which keeps the stream aligned with the next
        // image.
        input.readFully(buf);
        ret[i] = Image.createImage(buf, 0, img_len);
      } catch(Exception e){
        ret = null;
        break;
      }

      try { Thread.sleep(100); }catch(InterruptedException ie) {}

      InitMes = "Wait [" + (i + 1) + "/" + 23 + "]";
      // After 5 images progress is 1000 * 5 / 23 = 217.
      InitProgress = 1000 * (i + 1) / 23;
      this.flush();//REPAINT
    }

    imgPos = null;
    imgLen = null;

    data = null;
    try{input.close();}catch(Exception e) {}
    input = null;

    System.gc();

    return ret;
  }

  // ------------------------------------------------------------------------
  // Initialize
  private final boolean init() {
    // Loads the best total and the five high scores from rs_sav1, then the sound switch. A missing
    // record reads as zeros. It returns false only when reading fails, which sends run to error
    // state 7.
    boolean ret = true;

    for(int j = 0; j < 5; j++) {
      myBest[j] = "0";
    }

    DataInputStream input = null;
    try{
      input = openSPDataInputStream("rs_sav1", INIT_POS, 38);
      // The first two bytes come before the score data at N_SCR_POS.
      input.readShort();
      currentScore = Integer.toString(input.readInt());

      for(int j = 0; j < 5; j++) {
        myBest[j] = Integer.toString(input.readInt());
      }

    } catch(Exception e) {
      ret = false;
    } finally{
      try{input.close();}catch(Exception e) {}
      input = null;
    }

    readSound(soundFlag);

    return ret;
  }

  // ------------------------------------------------------------------------
  private static final boolean ranking(int score) {
    // Reports success, so state 19 leads to the high-score list.
    return true;
  }

  private static final boolean rankParse(String url) {
    boolean ret = true;

    return ret;
  }

  // ------------------------------------------------------------------------
  private final void drawStringFat(Graphics graphic, String text, int x, int y) {
    DrawString(graphic, text, x, y);
  }

  // ------------------------------------------------------------------------
  private final void drawStringCenter(Graphics graphic, String text, int y) {
    // Centers text horizontally in the frame: x = (208 - text width) / 2.
    DrawString(graphic, text, (width - font.stringWidth(text)) / 2, y);
  }

  // ------------------------------------------------------------------------
  private final void drawStringRight(Graphics graphic, String text, int ox, int y) {
    // Here ox is the right margin: the text ends ox pixels before the frame's right edge.
    DrawString(graphic, text, width - font.stringWidth(text) - ox, y);
  }

  // ------------------------------------------------------------------------
  private final static void drawStringBorder(Graphics graphic, String text, int x, int y) {
    // Outline effect: four copies offset one pixel in each direction, then the text itself in a
    // light color on top.
    graphic.setColor(0xc54500);
    DrawString(graphic, text, x + 1, y);
    DrawString(graphic, text, x - 1, y);
    DrawString(graphic, text, x, y + 1);
    DrawString(graphic, text, x, y - 1);
    graphic.setColor(0xf5f5fb);
    DrawString(graphic, text, x, y);
  }

  // ------------------------------------------------------------------------
  private final void setSoftLabel(int no, String w) {

    // Sets slot no, storing null for an empty label, and recounts the filled slots. When slots 3
    // and 4 both hold the exit label, slot 4 is cleared: after gmSetGAME puts it in slot 4,
    // gmSetSTAGE putting it in slot 3 leaves it shown once.
    if(w != null && w.equals("")) w = null;

    strCommand[no] = w;

    iCommandCnt = 0;

    for(int i = 0; i < commandCount; i++) {
      if(strCommand[i] != null) iCommandCnt++;
    }

    //show the exit label only once
    if( strCommand[3] != null && strCommand[4] != null) {
      if(strCommand[3].equals("\u7d42\u4e86") && strCommand[4].equals("\u7d42\u4e86")) {
        strCommand[4] = null;
        iCommandCnt--;
      }
    }
  }

  // ------------------------------------------------------------------------
  // consumes the key when it matches
  private boolean keyEventCheck(int no) {

    // Returns true and consumes param when it equals no, so a second check in the same call fails.
    if(param == no) {
      param = -2;
      return true;
    } else {
      return false;
    }
  }

  // ------------------------------------------------------------------------
  private static DataInputStream openSPDataInputStream(String filename, int offset, int len) {

    // Opens a stream over the whole first record of the store, or over len zero bytes when there
    // is none, positioned at offset.
    byte[] data = getDataFromRecord(filename);

    if(data == null) {
      data = new byte[len];
    }

    ByteArrayInputStream bais = new ByteArrayInputStream(data);

    bais.skip(offset);

    try { Thread.sleep(100); }catch(InterruptedException ie) {}
    return new DataInputStream(bais);
  }

  // ------------------------------------------------------------------------
  private static boolean saveSPDataOutputStream(byte[] data, String filename, int offset, int len) {
    // Read-modify-write: loads the record, or len zero bytes, copies data in at offset, cut to fit
    // the record, and writes the whole record back. A score save puts 24 bytes at byte 2 of a
    // 38-byte record, filling bytes 2 to 25 and keeping the rest.
    boolean ret = false;

    int length = data.length;

    byte[] temp = getDataFromRecord(filename);

    if(temp == null)
      temp = new byte[len];

    if(length > (temp.length - offset))
      length = (temp.length - offset);

    System.arraycopy(data, 0, temp, offset, length);

    ret = setDataToRecord(filename, temp, 0, temp.length);

    try { Thread.sleep(100); }catch(InterruptedException ie) {}

    return ret;
  }
  //- #Utils

  // ------------------------------------------------------------------------
  public final static byte[] getDataFromRecord(String recordname){

    // Returns record 1 of the store, creating the store if needed. Any failure, including an empty
    // store, gives null.
    byte data[] = null;
    RecordStore rs = null;

    try {
      rs = RecordStore.openRecordStore (recordname, true);

      data = rs.getRecord(1);
    } catch (Exception er) {
      data = null;
    } finally{
      try{
        if (rs != null) rs.closeRecordStore();
      } catch(Exception finalEx) {}
    }

    rs = null;
    System.gc();

    return data;
  }

  // ------------------------------------------------------------------------
  public final static boolean setDataToRecord(String recordname, byte[] data, int offset, int len){

    // Adds the first record to an empty store, where it becomes record 1, or overwrites record 1.
    // Returns false when writing or closing fails.
    RecordStore rs = null;
    boolean result = true;

    try {
      rs = RecordStore.openRecordStore (recordname, true);

      if(rs.getNumRecords() == 0){
        rs.addRecord(data, offset, len);
      } else {
        rs.setRecord(1, data, offset, len);
      }

      result = true;

    } catch (Exception er) {
      result = false;
    } finally{
      try{
        if (rs != null) rs.closeRecordStore();
      } catch(Exception finalEx) {
        result = false;
      }
    }

    rs = null;
    System.gc();

    return result;
  }

  // ------------------------------------------------------------------------
  public static void readSound(boolean flag) {
    // Reads the 2-byte sound_sav record: zero, or no record, turns sound off and any other value
    // turns it on. A read failure leaves soundFlag unchanged.
    DataInputStream input = null;

    try {
      input = openSPDataInputStream("sound_sav", 0, 2);

      if(input.readShort() == 0) {
        soundFlag = false;
      } else {
        soundFlag = true;
      }

    } catch (Exception e) {
    } finally{
      try{input.close();}catch(Exception e) {}
    }

  }

  public static void writeSound(boolean b) {
    // Stores the switch as a short, 1 or 0, in sound_sav.
    DataOutputStream output = null;

    try{
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      output = new DataOutputStream(baos);
      output.writeShort(b ? 1 : 0);

      saveSPDataOutputStream(baos.toByteArray(), "sound_sav", 0, 2);
    } catch (Exception e) {
    } finally{
      try{output.close();}catch(Exception e) {}
      output = null;
    }
  }

  // ------------------------------------------------------------------------
  private static void DrawImage(Graphics graph, Image image, int x, int y) {
    graph.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
  }

  // ------------------------------------------------------------------------
  private static void DrawImage(Graphics graph, Image image, int x, int y, int u, int v, int w, int h) {
    // Draws the w by h region at (u, v) of image, untransformed, with its top-left at (x, y).
    graph.drawRegion(image, u, v, w, h, 0, x, y, Graphics.LEFT | Graphics.TOP);
  }

  // ------------------------------------------------------------------------
  private static void DrawRect(Graphics graph, int x, int y, int w, int h) {
    graph.drawRect(x, y, w, h);
  }

  // ------------------------------------------------------------------------
  private static void DrawString(Graphics graph, String text, int x, int y) {
    graph.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
  }

  // ------------------------------------------------------------------------
  public void initSound() {
    // Replaces the player, queue and stream arrays with fresh, empty ones.
    track = new Player[5];
    b_track = new boolean[5];
    for(int i = 0; i < 5; i++) {
      b_track[i] = false;
    }
    soundIn = new InputStream[5];
  }

  // ------------------------------------------------------------------------
  public final void loadSound(int no, String filename) {
    // Creates a MIDI player from the resource and brings it to PREFETCHED so that starting it is
    // quick; it plays once per start, and this canvas receives its events. A failure leaves the
    // slot null, which playSound1 skips.
    soundIn[no] = this.getClass().getResourceAsStream("/" + filename);

    try {
      track[no] = Manager.createPlayer(soundIn[no], "audio/midi");
      track[no].deallocate();
      track[no].realize();
      track[no].prefetch();
      track[no].setLoopCount(1);
      track[no].addPlayerListener(this);	// Add this as the player listener.

    } catch (Exception e) {
      if(track[no] != null) track[no] = null;
    }

    try { Thread.sleep(100); }catch(InterruptedException ie) {}

    System.gc();
  }

  public void playerUpdate(Player tr, String event, Object state) {
    // Tracks whether the audio device is available, for playSound1.
    if (event == DEVICE_AVAILABLE) {
      b_play = true;
    }
    if (event == DEVICE_UNAVAILABLE) {
      b_play = false;
    }
  }

  // queues a sound; run() starts it
  public void playSound(int no, int k){
    // Queues track no; run starts it on a later pass.
    if(b_track[no] == false) {
      b_track[no] = true;
    }
  }

  public void playSound1(int playing) {

    // Starts the track only when sound is on, the device is available, the player exists and it is
    // PREFETCHED. A track still playing is STARTED and is not restarted.
    if(soundFlag == false) return;
    if(b_play == false) return;

    if(track[playing] == null) return;

    if(track[playing].getState() == Player.PREFETCHED) {
      try {
        track[playing].start();

        // After a resume, the first start is followed by a 100 ms pause.
        if(b_resume) {
          try { Thread.sleep(100); }catch(InterruptedException ie) {}
          b_resume = false;
        }

      } catch (Exception e) {}
    }
  }

  // ------------------------------------------------------------------------
  public void stopSound(int no) {
  }

  // ------------------------------------------------------------------------
  // repaint and wait until paint() has finished
  private void flush() {
    // Requests a repaint, services it, then spins until paint sets drawkey to 2. Its callers are
    // run and the loading steps that run calls.
    drawkey = 1;
    this.repaint();
    this.serviceRepaints();
    while(drawkey != 2);
  }


  }
