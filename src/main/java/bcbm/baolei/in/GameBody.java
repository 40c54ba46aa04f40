/*
 * Runs a betting game on a ring of 24 reel cells: the player spreads credits over eight bet slots,
 * and cal() fixes the outcome before any animation starts. The per-tick state machine in onUpdate
 * then plays that outcome out through drawFrame's modes and pays it into the hold, which is
 * collected into the credit. Credit, hold and bets are kept as decimal strings and parsed on every
 * read. Persistent counters go into SharedPreferences with an MD5 signature stored beside each
 * value, so an entry whose signature no longer matches loads as 0. onTouch starts rounds and
 * handles the small/big guess, half, double and menu buttons, and cal() must run before startSpin
 * so that winType, outputs and winSymbols are already set. onDraw composes a fixed 480x700 buffer
 * and scales it to the screen.
 */
package bcbm.baolei.in;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.wiyun.game.WiGame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Overrides GameLoop's onUpdate, onDraw, onTouch and lifecycle hooks. It also listens for
 * MediaPlayer completion so that a finished sound releases its player.
 */
public class GameBody extends GameLoop implements MediaPlayer.OnCompletionListener {
	public static final byte A_哥有钱 = 85;
	public static final byte A_富二代 = 86;
	public static final byte A_至尊无上 = 87;

	/**
	 * Outcome ids 17 to 24 are the combination outcomes; ids 0 to 15 are single reel symbols and
	 * 16 is the special symbol. All of them share one id space with WIN_TYPE and outputs.
	 */
	public static final byte KIND_DASANYUAN = 17;
	public static final byte KIND_XIAOSANYUAN = 18;
	public static final byte KIND_XIAOSIXI = 19;
	public static final byte KIND_DAMANGUAN = 20;
	public static final byte KIND_XIAOMANGUAN = 21;
	public static final byte KIND_KAIHUOCHE = 22;
	public static final byte KIND_ALL = 23;
	public static final byte KIND_ONE_LINE = 24;

	/**
	 * Highest credit already passed to submitScore in this process; it is static and never loaded,
	 * so it starts at 0 on each run.
	 */
	static long bestScore;
	static int enterTimes;
	static int loopTimes;
	static int roundTimes;
	static int bankProfit;
	public static int tmpPayTimes;
	public static int totalPayTimes;
	/**
	 * Payout budget in hundredths of a credit, persisted under spinKey. cal adds stake times the
	 * drawn tier's odds and subtracts 100 times each chosen pay.
	 */
	static int spinProfit;

	// symbol shown at each of the 24 reel positions; 16 is the special symbol
	static final byte[] reelSymbols = new byte[] { 1, 3, 15, 7, 0, 8, 2, 4,
			12, 16, 0, 9, 1, 3, 14, 6, 0, 10, 2, 5, 13, 16, 0, 11 };
	/**
	 * Number of times each symbol 0..16 occurs in reelSymbols (for example symbol 0 at cells 4,
	 * 10, 16 and 22). randomSymbol relies on these counts matching the ring exactly.
	 */
	static final int[] symbolCounts = new int[] { 4, 2, 2, 2, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 2 };
	static final int[] symbolChances = new int[] { 100, 60, 35, 30, 70, 45,
			30, 5, 225, 275, 285, 175, 200, 215, 15, 10, 100 };
	/**
	 * Indexed by reel symbol, so symbol 7 pays 120 times the stake on slot 7 and symbol 15 pays 50
	 * times the same slot. The first eight entries are also read by bet slot for the
	 * KIND_DAMANGUAN and KIND_XIAOMANGUAN totals.
	 */
	static final int[] payMultipliers = new int[] {
			5, 10, 10,
			15, 20, 30,
			40, 120,
			3, 3, 3, 3, 3, 3, 3, 50, 0 };

	/**
	 * One entry per outcome id 0..24; cal walks it to fill outputs at the same index.
	 */
	public static final byte[] WIN_TYPE = new byte[] { 0, 1, 2, 3, 4, 5, 6,
			7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24 };

	/**
	 * Pay each outcome would give against the current bets. It is refilled by every cal call and
	 * read back by winType when the reel lands.
	 */
	public static int[] outputs = new int[WIN_TYPE.length];

	/**
	 * Caps rollHistory, winHistory and symbolHistory; the oldest entry is dropped once a list
	 * grows past it.
	 */
	static int maxHistory = 100;
	static int minRate = 50;
	static int maxRate = 90;
	static int scoreCap = 100000;
	/**
	 * Milliseconds between free 10-credit refills while the credit is below 150.
	 */
	static int zeroRewardInterval = 30000;
	static byte STAGE_0 = 0;
	static byte STAGE_1 = 1;
	static byte STAGE_2 = 2;
	static byte STAGE_3 = 3;
	static byte STAGE_4 = 4;
	static byte STAGE_5 = 5;
	static byte STAGE_6 = 6;
	static byte STAGE_7 = 7;
	static byte STAGE_8 = 8;
	static byte STAGE_9 = 9;
	/**
	 * Removed from the screen height before scaling, so the 700-px buffer fills the space below
	 * the status bar.
	 */
	static int statusBarHeight = 32;
	/**
	 * Appended to a preference key to form the key of that value's signature.
	 */
	static String sigSuffix = "_sig";
	static String scoreKey = "curScore";
	static String spinKey = "s_p";
	static String enterKey = "totalEnterTimes";
	static String payKey = "totalPayTimes";
	static String loopKey = "totalLoopTimes";
	static final String[] codes = new String[] { "e11daeda917f35b8", "51999fb04e749d88", "a9631fcf26a3681c", "007a0101e35b6183",
			"f9b11c0348eed534", "ea443d427ac20122", "d118f62deb55806c", "975b613b830178c5", "b31f06ef242464e3",
			"b63697a6e49c0fb1", "69e22d76c8c3e4f1", "dd9c60ed4d66adbe", "819c8d3ba3f3ef18", "54c64dfadbd60fdf",
			"46ae9196455b85eb", "a4c51273d5723f81", "4d5db2baef512621", "2d87180fd8eac485", "b0018867613d9962" };
	static String achieveKey = "ACHIEVE_MARK";
	static String smallBigWinKey = "maxSmallBigWinTime";
	static String lastPlayKey = "LAST_PLAY_TIME";
	static String vibKey = "disVib";
	static String sndKey = "disSnd";

	long totalEarned;
	String topScore;
	String maxSmallBigWin;
	String maxWinScore;
	String topSmBgScore;
	/**
	 * 0 while the credit is at least 150. Otherwise it holds when the refill timer last started or
	 * advanced, and it is persisted as lastGetZeroTime.
	 */
	long lastZeroTime;
	/**
	 * The player's small/big guess; true means big, where big is a roll of 8 to 14.
	 */
	boolean isBigWin;
	/**
	 * currentRoll is the number on the roll display; pendingRoll is the result chosen in advance
	 * when a guess is made.
	 */
	String currentRoll;
	String pendingRoll;
	int smallBigWinCount;
	GameButton bigButton;
	long startTime;
	/**
	 * drawFrame sub-mode: 0 idle or landed, 1 reel run, 2 small/big roll, 3 win lamps, 4 bonus
	 * intro, 5 lighting a bonus cell, 6 bonus cells blinking, 7 one-line sweep.
	 */
	byte mode;
	int[] reelX;
	int[] reelY;
	int touchX;
	int touchY;
	int[] musicIds;
	boolean inited;
	GameButton smallButton;
	int[] soundIds;
	int pressedIndex;
	GameController logic;
	/**
	 * One flag per timeline stage so that each stage's step runs once, however many frames fall
	 * within it.
	 */
	boolean[] rollDone;
	int[] symbolX;
	int reelTopY;
	boolean blink;
	/**
	 * False right after a spin. The first bet press afterwards clears the old bets and sets it,
	 * and Start pressed while it is still false replays betSnapshot instead.
	 */
	boolean winSettled;
	HashMap<Integer, Integer> soundMap;
	int spinIndex;
	GameButton startButton;
	GameButton menuButton;
	int currentStage;
	int spinTick;
	int spinSteps;
	AdLoader vibrator;
	/**
	 * reelPos is the lit ring cell 0..23; reelStart is the cell the current run began from.
	 */
	int reelPos;
	int reelStart;
	boolean sendFullScore;
	boolean vibOff;
	boolean sndOff;
	int[] lightX;
	int[] lightY;
	/**
	 * holdDown turns on once a bet button has been held 500 ms after pressTime; onUpdate then
	 * repeats bets until release.
	 */
	boolean holdDown;
	long pressTime;
	long holdSnap;
	private Bitmap logoBitmap;
	private SimpleSprite[] sprites;
	private Bitmap spriteSheet;
	private SoundPool soundPool;
	private AudioManager audio;
	private int volume;
	private Bitmap lampImage;
	private Bitmap lampImage2;
	private Bitmap ticketImage;
	private Bitmap[] smallDigits;
	private Bitmap btnUpImages[];
	private Bitmap btnDownImages[];
	private GameButton reelButtons[];
	private Bitmap[] numFont;
	private MediaPlayer player;
	private Bitmap[] numFontBig;
	private Bitmap bgImage;
	private Bitmap tempSheet;
	private Bitmap screenBuffer;
	private Bitmap symbolSheet;
	/**
	 * Side of the ring (0..3) chosen for KIND_ONE_LINE; each side covers seven cells starting at
	 * bonusLine*6.
	 */
	int bonusLine;
	int bonusTick;
	/**
	 * Outcome id chosen by cal for the current spin.
	 */
	byte winType;
	/**
	 * Front cell of the KIND_KAIHUOCHE run; the run extends kindCount cells backwards from it.
	 */
	int startIndex;
	/**
	 * Weights out of 10000 for the five pay tiers; they sum to 10000, so every draw lands in one
	 * of them.
	 */
	int[] payCounts = new int[] { 8380, 1390, 200, 20, 10 };
	/**
	 * Per-tier budget added per credit staked, in hundredths: tier 1 adds one whole credit per
	 * credit staked.
	 */
	int[] payOdds = new int[] { 25, 100, 1000, 10000, 25000 };
	Random rng = new Random();

	final byte lineCount = 2;
	/**
	 * Stake per bet slot as a decimal string, kept between 0 and 99 by the bet paths.
	 */
	String[] bets = new String[8];
	/**
	 * Stakes of each started round, newest first; an entry is added in onTouch just before cal
	 * records the same round's outcome.
	 */
	LinkedList<int[]> rollHistory = new LinkedList<int[]>();
	/**
	 * Pay cal chose for each round, newest first, so index i lines up with rollHistory index i.
	 */
	LinkedList<Long> winHistory = new LinkedList<Long>();
	LinkedList<Byte> symbolHistory = new LinkedList<Byte>();
	/**
	 * Length of the KIND_KAIHUOCHE run, 3..6; it is also tested for values above 3 when choosing
	 * that outcome.
	 */
	int kindCount = 7;
	/**
	 * Ring cell indexes (not symbol values) that the bonus stages light in order.
	 */
	ArrayList<Byte> winSymbols = new ArrayList<Byte>();
	final byte tierLow = 3;
	final byte tierHigh = 7;
	final byte tierMid = 4;
	final byte tierTop = 12;
	boolean stopFlag = false;
	/**
	 * Ring cell indexes lit so far during a bonus or run; settle pays from this list.
	 */
	private ArrayList<Byte> pendingSymbols = new ArrayList<Byte>();
	/**
	 * Bet slots that paid in settle, used by onDraw to blink those stakes.
	 */
	private ArrayList<Byte> wonSymbols = new ArrayList<Byte>();
	/**
	 * The win held on the left display, read through getHoldScore; the stakes live in bets.
	 */
	String totalBet = "0";
	/**
	 * Player credit as a decimal string; getCurScore trims it before parsing.
	 */
	String curScore = "0";
	/**
	 * Last rolls, newest first, at most eight; onDraw shows them as badges.
	 */
	private ArrayList<Integer> winBadges = new ArrayList<Integer>();
	/**
	 * Copy of bets at spin start. It serves the repeat-bet path in onTouch and the stake total in
	 * isProfitable.
	 */
	String[] betSnapshot = new String[bets.length];
	/**
	 * Cell positions clockwise from the top-left corner: cells 0..6 run along the top, 7..12 down
	 * the right, 13..18 along the bottom and 19..23 up the left.
	 */
	int[] reelXs = new int[] { 44, 100, 158, 214, 271, 328, 385, 385, 385,
			385, 385, 385, 385, 328, 271, 214, 158, 100, 44, 44, 44, 44, 44, 44 };
	int[] reelYs = new int[] { 86, 86, 86, 86, 86, 86, 86, 142, 199, 256,
			313, 370, 428, 428, 428, 428, 428, 428, 428, 370, 313, 256, 199, 142 };
	/**
	 * Bet buttons are placed right to left, so slot 0 is at x 406 and slot 7 at x 8.
	 */
	int[] btnX = new int[] { 406, 353, 299, 247, 181, 124, 65, 8 };
	int[] btnY = new int[] { 599, 598, 599, 599, 600, 599, 598, 597 };
	int ticketBaseX = 100;
	int ticketBaseY = 392;
	/**
	 * Achievement flags, one char per id: '1' once unlocked. It is saved with its own signature
	 * under achieveKey.
	 */
	String signature = zeroString();
	final byte CODE_0 = 0;
	final byte CODE_1 = 1;
	final byte CODE_2 = 2;
	final byte CODE_3 = 3;
	final byte CODE_4 = 4;
	final byte CODE_5 = 5;
	final byte CODE_6 = 6;
	final byte CODE_7 = 7;
	final byte CODE_8 = 8;
	final byte CODE_9 = 9;
	final byte CODE_10 = 10;
	final byte CODE_11 = 11;
	final byte CODE_12 = 12;
	final byte CODE_13 = 13;
	final byte CODE_14 = 14;
	final byte CODE_15 = 15;
	final byte CODE_16 = 16;
	final byte CODE_17 = 17;
	final byte CODE_18 = 18;
	// win types in the order their win counters are stored
	final byte[] symbolMap = new byte[] { 20, 17, 22, 18, 21, 16, 19, 7, 6,
			5, 4, 3, 2, 1, 0 };
	/**
	 * Win count per symbolMap entry, persisted as maxTypeWinTimes plus the index.
	 */
	int[] winCounts = new int[symbolMap.length];
	final byte ACHIEVE_0 = 0;
	final byte ACHIEVE_1 = 1;
	final byte ACHIEVE_2 = 2;
	final byte ACHIEVE_11 = 11;
	final byte ACHIEVE_12 = 12;
	final byte ACHIEVE_13 = 13;
	final byte ACHIEVE_14 = 14;
	final byte ACHIEVE_15 = 15;
	final byte ACHIEVE_16 = 16;
	final byte ACHIEVE_17 = 17;
	final byte ACHIEVE_18 = 18;
	final byte ACHIEVE_19 = 19;
	final byte ACHIEVE_20 = 20;
	final byte ACHIEVE_21 = 21;
	final byte ACHIEVE_22 = 22;
	final byte ACHIEVE_23 = 23;
	final byte ACHIEVE_24 = 24;
	final byte ACHIEVE_25 = 25;
	final byte ACHIEVE_26 = 26;
	final byte ACHIEVE_27 = 27;
	final byte ACHIEVE_28 = 28;
	final byte ACHIEVE_29 = 29;
	final byte ACHIEVE_30 = 30;
	final byte ACHIEVE_31 = 31;
	final byte ACHIEVE_32 = 32;
	final byte ACHIEVE_33 = 33;
	final byte ACHIEVE_34 = 34;
	final byte ACHIEVE_35 = 35;
	final byte ACHIEVE_36 = 36;
	final byte ACHIEVE_37 = 37;
	final byte ACHIEVE_38 = 38;
	final byte ACHIEVE_39 = 39;
	final byte ACHIEVE_40 = 40;
	final byte ACHIEVE_41 = 41;
	final byte ACHIEVE_42 = 42;
	final byte ACHIEVE_43 = 43;
	final byte ACHIEVE_44 = 44;
	final byte ACHIEVE_45 = 45;
	final byte ACHIEVE_46 = 46;
	final byte ACHIEVE_47 = 47;
	final byte ACHIEVE_48 = 48;
	final byte ACHIEVE_49 = 49;
	final byte ACHIEVE_50 = 50;
	final byte ACHIEVE_51 = 51;
	final byte ACHIEVE_52 = 52;
	final byte ACHIEVE_53 = 53;
	final byte ACHIEVE_54 = 54;
	final byte ACHIEVE_55 = 55;
	final byte ACHIEVE_56 = 56;
	final byte ACHIEVE_57 = 57;
	final byte ACHIEVE_58 = 58;
	final byte ACHIEVE_59 = 59;
	final byte ACHIEVE_60 = 60;
	final byte ACHIEVE_61 = 61;
	final byte ACHIEVE_62 = 62;
	final byte ACHIEVE_63 = 63;
	final byte ACHIEVE_64 = 64;
	final byte ACHIEVE_65 = 65;
	final byte ACHIEVE_66 = 66;
	final byte ACHIEVE_67 = 67;
	final byte ACHIEVE_68 = 68;
	final byte ACHIEVE_69 = 69;
	final byte ACHIEVE_70 = 70;
	final byte ACHIEVE_71 = 71;
	final byte ACHIEVE_72 = 72;
	final byte ACHIEVE_73 = 73;
	final byte ACHIEVE_74 = 74;
	final byte ACHIEVE_75 = 75;
	final byte ACHIEVE_76 = 76;
	final byte ACHIEVE_77 = 77;
	final byte ACHIEVE_78 = 78;
	final byte ACHIEVE_79 = 79;
	final byte ACHIEVE_80 = 80;
	final byte ACHIEVE_81 = 81;
	final byte ACHIEVE_82 = 82;
	final byte ACHIEVE_83 = 83;
	final byte ACHIEVE_84 = 84;
	final byte ACHIEVE_88 = 88;
	final byte ACHIEVE_89 = 89;
	final byte ACHIEVE_90 = 90;
	final byte ACHIEVE_91 = 91;
	final byte ACHIEVE_92 = 92;
	final byte ACHIEVE_93 = 93;
	final byte ACHIEVE_94 = 94;
	final byte ACHIEVE_95 = 95;
	final byte ACHIEVE_96 = 96;
	final byte ACHIEVE_97 = 97;
	final byte ACHIEVE_98 = 98;
	final byte ACHIEVE_99 = 99;
	final byte ACHIEVE_100 = 100;
	final byte ACHIEVE_101 = 101;
	final byte ACHIEVE_102 = 102;
	/**
	 * Service codes passed to unlockAchievement, indexed directly by achievement id.
	 */
	String[] achieveCodes = new String[] { "fd8301428d1e3956", "0952bd03a911abd9", "58cfa7aacc3893f5", "10094b7063caafe9",
			"c97f850e0583eb4d", "9d2108eac94efb81", "6b190de3145df6e7", "ab7259b373bad413", "9a8a3d737e59b56c",
			"704d2ec23b15fbb5", "bb90e34b7ebf5059", "baa763b52bfa1fa2", "09034bf7154d4420", "94c213c64dfe4679",
			"d6d02497de33f6cc", "522de60e4976ef31", "1f4880b79f9aeca0", "16bd2d71fea1c769", "eb369700d39a15a4",
			"204e3595d90b6dc9", "332c274835191c25", "4e8cf050466b2474", "7f097d300b6a4467", "0c43ae3e9848aa8e",
			"559ee79d1f006f22", "f9c4fc3a1ea44fcd", "d5366401a75aee99", "71004a8b1545546e", "c7903f49561f30d4",
			"3c67c3a4b05d3d14", "af8f5c480de9db6f", "f613a3e3bfe4bdf7", "d0d8b029fcc62784", "100249307879bbd1",
			"d50b86de3b68a8ae", "699fafce4a7bb7d3", "0a58da6cd09319a7", "e64b88f80fd4065f", "1fef9ecd205ee84d",
			"022cdf0c8bc87186", "f47d74cee6a7c266", "e30261ccdaccce9b", "cbcf4985f409deb9", "19ac34b133f4bbe4",
			"bab5b4219c113fc0", "2d33fa32778e795e", "26d9e8dd27187493", "38b23585b761d703", "438dd373d33750dd",
			"d9a517f9d794037a", "c5b936e858b08b84", "db398643fe9788a6", "0685f3f6c83d0eec", "f1b36f243ac872be",
			"5c991fdbca0e1a28", "17adfeb439e30cf6", "d713b4d8872165cf", "ac87d13de8b2cdb5", "d5c8b658a6355342",
			"1602fcf0eac57fca", "76e342b5970c1a28", "a582cd11439da17e", "10940bc8cb078988", "5608d31d94e2083d",
			"fde13733df244819", "c0a11bb5fa090de6", "02ccc0c8b171da92", "09e255fca6f862f2", "532975503b84cd8f",
			"8277bac88cd46b02", "c3d807564bc3ad36", "c2f54a4ed4a1ec51", "e3b49ed5e9474b29", "20f046d2b305f765",
			"037eb8c71595f1be", "868dd9a4c9816b30", "5e4d220c581d27f3", "65bba3596b82a973", "e5b7f93518c6bce7",
			"aa697576a0e31688", "3f9ffa92922cd062", "fb0a7fff1243aa86", "cd1128846ceb09c1", "f1911cae2da97f25",
			"5280780edb222746", "d7665248e226442c", "8b2f7ab24b797129", "9c8ff0d535f68a6d", "6c94888a22e5d960",
			"19210c7415f7334c", "ac4c2e1c9c4e3840", "634368e7ce87b156", "ec597b538ee5a0e0", "ef5552e3b5b2620b",
			"941b8a8c01c2922a", "4336d56435e92167", "dda61823ae0a264e", "439891a08c0c685f", "826db355579d96ba",
			"e8f660a932bf18bc", "ded219b7a20c8983", "1c4beb1640b51dda", "d146e4c35be419e8" };
	String debugLine = "";
	int lightBaseX = 12;
	int lightBaseY = 87;
	/**
	 * Ring cell waiting to be lit in bonus state 8, or -1 when none is pending.
	 */
	byte pendingSymbol = -1;
	/**
	 * Bet slot currently held down for repeat betting, or -1.
	 */
	int pendingIndex = -1;
	/**
	 * Screen size over the 480x700 buffer; onDraw scales by it and onTouch divides touches by it.
	 */
	float scaleX = screenWidth / 480.0F;
	float scaleY = (screenHeight - statusBarHeight) / 700.0F;
	String tipText = "";
	int layoutLeft = 28;
	int layoutTop = 22;
	int layoutGap = 33;
	int layoutWidth = 90;
	int layoutHeight = 38;
	int layoutScale = 2;
	int layoutStep = 1;
	int boxRight = 258;
	int boxBottom = 305;
	int boxLeft = 227;
	int boxTop = 228;
	/**
	 * Fixed slots read by onTouch: 0 start, 1 small, 2 big, 3 menu, 4 half, 5 double.
	 */
	GameButton[] buttons = new GameButton[6];
	int[] highlightRgb = new int[] { 209, 7, 79 };
	int maxAchieve = 102;
	int[] rowOffsets = new int[] { 0, 46, 83, 122, 160, 198, 236, 274 };
	int topLimit = 20;
	int bottomLimit = 98;
	// elapsed milliseconds at which each stage of the reel run begins
	int[] timeSteps = new int[] { 0, 375, 655, 905, 1125, 1305, 1475, 1595,
			3815, 3875, 4005, 4145, 4325, 4545, 4815, 5095, 5450 };
	// elapsed milliseconds at which each stage of the small/big roll begins
	int[] timeSteps2 = new int[] { 0, 145, 255, 345, 464, 565, 684, 795, 955,
			1185, 1455, 1775, 2175, 2615, 3115, 3500 };
	Paint paint = new Paint();
	/**
	 * Cells the run must travel in its fast stage; startSpin derives it so the run stops on the
	 * target cell.
	 */
	int reelSpeed = 100;
	Rect srcRect = new Rect();
	Rect dstRect = new Rect();

	GameBody(SurfaceHolder holder, Context context, Handler handler) {
		super(holder, context, handler);
		// startSpin divides the fast stage's duration by this to get spinSteps.
		tickDivisor = 50;
		// Reads the saved state right away, so GameActivity.instance and its preferences must
		// already exist when the view is built.
		loadState();
	}

	/**
	 * Fixes the outcome of a spin against the current bets. It draws a pay tier, grows the
	 * spinProfit budget by that tier's odds times the total stake, and computes every outcome's
	 * pay into outputs. It then picks winType among the outcomes the budget can cover, lists the
	 * ring cells to light in winSymbols, and charges the pay back to the budget.
	 */
	public void cal() {
		pendingSymbols.clear();
		winSymbols.clear();
		int totalPay = getTotalPay();
		// Tier example: a draw of 9000 passes the first cumulative weight of 8380, falls below
		// 9770 and picks tier 1; with a total stake of 8 the budget grows by 800, that is 8
		// credits.
		int rndType = rng.nextInt(10000);
		byte payLevel = 0;
		int temp = 0;
		for (byte tl = 0; tl < payCounts.length; tl++) {
			temp += payCounts[tl];
			if (rndType < temp) {
				payLevel = tl;
				break;
			}
		}
		spinProfit += payOdds[payLevel] * totalPay;
		// Most this spin may pay, in whole credits.
		int totalPayOut = spinProfit / 100;
		for (int i = 0; i < WIN_TYPE.length; i++) {
			outputs[i] = 0;
			switch (WIN_TYPE[i]) {
			case 16:
				// Picks 4 to 11 distinct non-special cells, or none with a 20% chance. The loop
				// always ends because 22 of the 24 cells are not special and at most 11 are taken.
				int kind = rng.nextInt(8) + 4;
				if (rng.nextInt(100) < 20)
					kind = 0;
				for (int kid = 0; kid < kind; kid++) {
					byte id;
					do {
						id = (byte) rng.nextInt(reelSymbols.length);
					} while (reelSymbols[id] == 16
							|| winSymbols.contains(id));
					outputs[i] += payOf(reelSymbols[id]);
					winSymbols.add(id);
				}
				break;
			case KIND_DASANYUAN:
				outputs[i] += payOf((byte) 4);
				outputs[i] += payOf((byte) 5);
				outputs[i] += payOf((byte) 6);
				break;
			case KIND_XIAOSANYUAN:
				outputs[i] += payOf((byte) 1);
				outputs[i] += payOf((byte) 2);
				outputs[i] += payOf((byte) 3);
				break;
			case KIND_XIAOSIXI:
				// The four symbol-0 cells share one slot and multiplier, so the pay is one cell's
				// pay times four.
				outputs[i] = payOf((byte) 0) * 4;
				break;
			case KIND_DAMANGUAN:
				int tmp = 0;
				// Pays every bet slot at the multiplier of the reel symbol with the same number,
				// for example 2 credits on slot 7 pay 240.
				for (int j = 0; j < bets.length; j++) {
					if (getBet(j) > 0)
						tmp += getBet(j) * payMultipliers[j];
				}
				outputs[i] = tmp;
				break;
			case KIND_XIAOMANGUAN:
				int ldxOdd = 0;
				// Slot 0 pays its own multiplier, slot 7 pays symbol 15's multiplier of 50 and
				// slots 1..6 pay double.
				for (int j = 0; j < bets.length; j++) {
					if (getBet(j) > 0) {
						if (j == 0)
							ldxOdd += getBet(j) * payMultipliers[j];
						else if (j == 7)
							ldxOdd += getBet(j) * payMultipliers[15];
						else
							ldxOdd += getBet(j) * 2;
					}
				}
				outputs[i] = ldxOdd;
				break;
			case KIND_KAIHUOCHE:
				kindCount = rng.nextInt(4) + 3;
				// Run example: startIndex 1 and kindCount 3 sum the cells 1, 0 and 23, because
				// adding the ring length before the modulo keeps the index positive.
				startIndex = rng.nextInt(reelSymbols.length);
				int kl = 0;
				for (int k = 0; k < kindCount; k++) {
					kl += payOf(reelSymbols[(reelSymbols.length + startIndex - k)
							% reelSymbols.length]);
				}
				outputs[i] = kl;
				break;
			case KIND_ALL:
				int sum = 0;
				for (int j = 0; j < reelSymbols.length; j++) {
					sum += payOf(reelSymbols[j]);
				}
				outputs[i] = sum;
				break;
			case KIND_ONE_LINE:
				// Sums seven cells from bonusLine*6 to (bonusLine+1)*6 inclusive; index 24 wraps
				// to cell 0, so side 3 covers cells 18..23 and 0, and corner cells belong to two
				// sides.
				bonusLine = rng.nextInt(4);
				bonusTick = 0;
				int st = bonusLine * 6;
				int et = (bonusLine + 1) * 6;
				int bonusPay = 0;
				for (int ki = st; ki <= et; ki++) {
					byte kid = (byte) ki;
					if (ki == reelSymbols.length) {
						kid = 0;
					}
					bonusPay += payOf(reelSymbols[kid]);
				}
				outputs[i] = bonusPay;
				break;
			default:
				outputs[i] = payOf(WIN_TYPE[i]);
			}
		}
		// At most one special outcome is forced. Each needs its own 20% roll, a pay within the
		// budget and a pay over ten times the stake in integer division. The extra conditions are
		// at least four bet slots for KIND_DAMANGUAN, at least two for KIND_DASANYUAN and a run
		// longer than three cells for KIND_KAIHUOCHE.
		byte indexOfSpecial = -1;
		if (rng.nextInt(100) < 20 && outputs[KIND_DAMANGUAN] <= totalPayOut
				&& outputs[KIND_DAMANGUAN] / totalPay > 10
				&& getTotalPayKind() >= 4) {
			indexOfSpecial = KIND_DAMANGUAN;
		}
		else if (rng.nextInt(100) < 20 && outputs[KIND_DASANYUAN] <= totalPayOut
				&& outputs[KIND_DASANYUAN] / totalPay > 10 && getTotalPayKind() >= 2) {
			indexOfSpecial = KIND_DASANYUAN;
		}
		else if (rng.nextInt(100) < 20 && outputs[KIND_KAIHUOCHE] <= totalPayOut
				&& outputs[KIND_KAIHUOCHE] / totalPay > 10 && kindCount > 3) {
			indexOfSpecial = KIND_KAIHUOCHE;
		}
		// Finds the smallest pay among all outcomes and lifts the cap to it, so at least one
		// outcome always fits and the picking loop below ends.
		int maxRunOutIdx = outputs[0];
		for (int i = 0; i < outputs.length; i++) {
			if (outputs[i] < maxRunOutIdx)
				maxRunOutIdx = outputs[i];
		}
		if (totalPayOut < maxRunOutIdx)
			totalPayOut = maxRunOutIdx;
		byte winSymbolIdx = indexOfSpecial;
		if (indexOfSpecial == -1) {
			// Redraws uniformly over all 25 outcomes until one fits the cap.
			do {
				winSymbolIdx = (byte) rng.nextInt(outputs.length);
			} while (outputs[winSymbolIdx] > totalPayOut);
		}
		long rewardValue = outputs[winSymbolIdx];
		winType = winSymbolIdx;
		// Cells from the outcome-16 branch are kept only when 16 is the chosen outcome.
		if (winType != 16) {
			winSymbols.clear();
		}
		// Single-symbol outcomes 0..15 light no cells here; startSpin lands the reel on that
		// symbol instead.
		switch (winType) {
		case KIND_DASANYUAN:
			winSymbols.add(randomSymbol((byte) 4));
			winSymbols.add(randomSymbol((byte) 5));
			winSymbols.add(randomSymbol((byte) 6));
			break;
		case KIND_XIAOSANYUAN:
			winSymbols.add(randomSymbol((byte) 1));
			winSymbols.add(randomSymbol((byte) 2));
			winSymbols.add(randomSymbol((byte) 3));
			break;
		case KIND_XIAOSIXI:
			addUniqueSymbol(winSymbols);
			addUniqueSymbol(winSymbols);
			addUniqueSymbol(winSymbols);
			addUniqueSymbol(winSymbols);
			break;
		case KIND_DAMANGUAN:
			// One cell per bet slot: randomSymbol(j) picks a cell showing symbol j for slots 0..7.
			for (byte j = 0; j < bets.length; j++) {
				winSymbols.add(randomSymbol(j));
			}
			break;
		case KIND_XIAOMANGUAN:
			for (byte j = 0; j < bets.length; j++) {
				if (j == 0)
					winSymbols.add(randomSymbol(j));
				else if (j == 7)
					winSymbols.add(randomSymbol((byte) 15));
				else
					winSymbols.add(randomSymbol((byte) (j + 8)));
			}
			break;
		case KIND_ALL:
			for (byte i = 0; i < reelSymbols.length; i++) {
				winSymbols.add(i);
			}
			break;
		case KIND_ONE_LINE:
			int st = bonusLine * 6;
			int et = (bonusLine + 1) * 6;
			for (byte i = (byte) st; i <= et; i++) {
				byte ki = i;
				if (i == reelSymbols.length) {
					ki = 0;
				}
				winSymbols.add(ki);
			}
			break;
		default:
			break;
		}
		// Keeps the budget in hundredths. When the cap was lifted to the smallest pay, the budget
		// can drop below zero, which lowers the cap on later spins.
		spinProfit -= 100 * rewardValue;
		// Newest first, matching rollHistory's order.
		symbolHistory.addFirst(winType);
		if (symbolHistory.size() > maxHistory)
			symbolHistory.pollLast();
		winHistory.addFirst(rewardValue);
		if (winHistory.size() > maxHistory)
			winHistory.pollLast();
	}

	@Override
	final synchronized void onUpdate() {
		super.onUpdate();
		initGraphics();
		// While a bet button stays pressed in the betting state, after 500 ms every tick adds up
		// to 3 credits to that slot. Example: a stake of 97 gets only 2 to reach 99; a credit
		// below the step bets the rest and ends the repeat.
		if (logic.state == 1 && pressTime != 0L
				&& pendingIndex != -1 && getBet(pendingIndex) < 99) {
			long cut = System.currentTimeMillis();
			if (cut > pressTime + 500L)
				holdDown = true;
			if (holdDown) {
				pressTime = cut;
				int bidx = pendingIndex;
				long add = 3L;
				if (getBet(pendingIndex) + add > 99L)
					add = 99 - getBet(pendingIndex);
				if (getCurScore() < add) {
					add = getCurScore();
					pressTime = 0L;
					pendingIndex = -1;
					holdDown = false;
				}
				curScore = (getCurScore() - add) + "";
				addBet(bidx, add);
			}
		}
		// Below 150 credits, the first tick shows a message and starts the timer. Later ticks add
		// 10 credits for each full interval elapsed, catching up several at once but stopping at
		// 150. Example: 65 s after the start, two intervals give 20 credits and the timer moves
		// forward 60 s.
		if (getCurScore() < 150L) {
			if (lastZeroTime != 0L) {
				if (lastZeroTime + zeroRewardInterval <= System
						.currentTimeMillis()) {
					while (lastZeroTime + zeroRewardInterval <= System
							.currentTimeMillis()) {
						addHold(10L);
						lastZeroTime += zeroRewardInterval;
						if (getCurScore() >= 150L)
							break;
					}
					saveToPrefs("lastGetZeroTime", lastZeroTime);
				}
			} else {
				String alertTxt = context.getString(R.string.low_score_alert) + 10
						+ context.getString(R.string.points_unit);
				if (GameActivity.instance.pointsEnabled || GameActivity.instance.payEnabled) {
					alertTxt = alertTxt + ";\n"
							+ context.getString(R.string.low_score_offers);
				}
				if (GameActivity.moreOffersEnabled) {
					alertTxt = alertTxt + ";\n"
							+ context.getString(R.string.low_score_bonus);
				}
				GameActivity.instance.showMsgCenter(alertTxt);
				lastZeroTime = System.currentTimeMillis();
				saveToPrefs("lastGetZeroTime", lastZeroTime);
			}
		}
		// At 150 credits or more the timer is cleared and saved again on every tick.
		if (getCurScore() >= 150L) {
			lastZeroTime = 0L;
			saveToPrefs("lastGetZeroTime", lastZeroTime);
		}
		switch (logic.state) {
		case 0:
			// The opening state passes to betting after 3570 ms; a touch in onTouch does the same
			// earlier.
			if (System.currentTimeMillis() - logic.stateTime > 3570L)
				resetRound();
			break;
		case 2:
			// Mode 0 in state 2 means the reel run has ended, since drawFrame sets it at the last
			// stage.
			if (mode == 0) {
				if (winType == KIND_KAIHUOCHE) {
					// A run outcome lights kindCount cells backwards from startIndex, the cell the
					// run just stopped on, and pays them.
					pendingSymbols.clear();
					for (int i = 0; i < kindCount; i++) {
						pendingSymbols.add((byte) ((reelSymbols.length + startIndex - i) % reelSymbols.length));
					}
					settle();
					break;
				}
				byte curSymbol = reelSymbols[reelPos];
				// Landing on the special symbol starts the bonus intro instead of paying.
				if (curSymbol == 16) {
					pendingSymbols.clear();
					logic.setState(7);
					mode = 4;
					playSound(R.raw.bonus_start);
				}
				else {
					byte betSymbol = mapSymbol(curSymbol);
					if (getBet(betSymbol) <= 0) {
						finishLose();
					} else {
						// Clears every other slot so that only the winning stake stays shown; the
						// hold gets the pay cal computed for this symbol.
						for (int i = 0; i < bets.length; i++) {
							if (i != betSymbol)
								bets[i] = "0";
						}
						setHoldScore(outputs[winType]);
						finishWin();
					}
				}
			}
			break;
		case 4:
			// Collection moves half the hold, rounded down, into the credit each tick, and all of
			// it once the hold is 5 or less. Example: 21 pays 10, 11 pays 5, 6 pays 3, and the
			// last 3 pay in full.
			if (getHoldScore() <= 5L) {
				addHold(getHoldScore());
				totalBet = "0";
			} else {
				long payScore = getHoldScore() / 2L;
				totalBet = (getHoldScore() - payScore) + "";
				addHold(payScore);
			}
			if (getHoldScore() == 0L) {
				resetRound();
			}
			break;
		case 7:
			// After 1800 ms of intro, a one-line outcome starts the sweep; other bonuses light
			// their first cell, or lose when there is none, for example outcome 16 with no picked
			// cells.
			if (logic.stateTime + 1800L < System.currentTimeMillis()) {
				if (winType == KIND_ONE_LINE) {
					bonusTick = 0;
					stopFlag = false;
					pendingSymbols.clear();
					logic.setState(10);
					mode = 7;
					playSound(R.raw.bonus_step);
				} else if (winSymbols.size() > 0 && pendingSymbols.size() < winSymbols.size()) {
					pendingSymbol = winSymbols.get(pendingSymbols.size());
					startBonus();
				} else {
					finishLose();
				}
			}
			break;
		case 8: {
			// A pending cell is lit 1700 ms into the step (250 ms for KIND_ALL), counted from
			// logic.stateTime.
			boolean lightDue = logic.stateTime + 1700L < System.currentTimeMillis();
			if (winType == KIND_ALL) {
				lightDue = logic.stateTime + 250L < System.currentTimeMillis();
			}
			if (lightDue && pendingSymbol != -1) {
				pendingSymbols.add(pendingSymbol);
				playSound(R.raw.ding);
				mode = 6;
				pendingSymbol = -1;
			}
			boolean nextDue;
			if (winType == KIND_ALL) {
				// For KIND_ALL the next step begins once 350 ms have passed and nothing is
				// pending; other outcomes wait 2700 ms.
				nextDue = !(logic.stateTime + 150L + 200L >= System.currentTimeMillis() || pendingSymbol != -1);
			} else {
				nextDue = logic.stateTime + 1700L + 1000L < System.currentTimeMillis();
			}
			if (nextDue) {
				if (winSymbols.size() <= 0 || pendingSymbols.size() >= winSymbols.size()) {
					settle();
					break;
				}
				pendingSymbol = winSymbols.get(pendingSymbols.size());
				startBonus();
			}
			break;
		}
		case 9: {
			if (logic.frame == 0)
				pendingSymbols.clear();
			// Lights one more cell behind reelPos every 10 frames. Example: with kindCount 4,
			// cells are added at frames 0, 10, 20 and 30, and the spin starts at frame 40.
			int freeSpinIndex = logic.frame / 10;
			if (freeSpinIndex < kindCount) {
				byte curSymbol = (byte) ((reelSymbols.length + reelPos - freeSpinIndex) % reelSymbols.length);
				if (!pendingSymbols.contains(curSymbol))
					pendingSymbols.add(curSymbol);
				break;
			}
			logic.setState(2);
			startSpin();
			break;
		}
		case 10:
			// stopFlag is set by drawPhase7 when the sweep stops on its side.
			if (stopFlag)
				settle();
			break;
		default:
			break;
		}
		logic.update();
	}

	/**
	 * Ends a round that paid nothing. It runs the loss achievement checks, plays the lose sound
	 * for outcomes 16 and above, and returns to betting with bets and hold cleared.
	 */
	private void finishLose() {
		checkBaseAchieves();
		// checkTen(i): in each of the last 10 rounds only slot i was bet on, and every one of
		// those rounds was recorded with zero pay.
		if (checkTen(0))
			setAchieve((byte) 48);
		if (checkTen(1))
			setAchieve((byte) 49);
		if (checkTen(2))
			setAchieve((byte) 50);
		if (checkTen(3))
			setAchieve((byte) 51);
		if (checkTen(4))
			setAchieve((byte) 52);
		if (checkTen(5))
			setAchieve((byte) 53);
		if (checkTen(6))
			setAchieve((byte) 54);
		if (checkTen(7))
			setAchieve((byte) 55);
		if (allHoldZero(10))
			setAchieve((byte) 88);
		if (allHoldZero(25))
			setAchieve((byte) 89);
		if (totalEarned >= 10000L && getCurScore() < 10L)
			setAchieve((byte) 90);
		if (winType >= 16)
			playSound(R.raw.lose);
		resetRound();
	}

	/**
	 * Ends a paying round. It runs the win achievement checks, counts the win per outcome and
	 * enters the win state with music; the hold was already set by the caller.
	 */
	private void finishWin() {
		checkBaseAchieves();
		// First round of this session, paying at least five times its stake.
		if (roundTimes == 1 && isProfitable())
			setAchieve((byte) 0);
		// Credit is empty, so the whole staked amount went into this round; a stake of 1 or a
		// stake over 10 with a win of five times or more gives an achievement.
		if (getCurScore() == 0L) {
			int pointTimes = sumStrings(betSnapshot);
			if (pointTimes == 1 && isProfitable())
				setAchieve((byte) 13);
			if (pointTimes > 10 && isProfitable())
				setAchieve((byte) 12);
		}
		if (bigWinStreak(3))
			setAchieve((byte) 82);
		if (bigWinStreak(5))
			setAchieve((byte) 83);
		if (bigWinStreak(8))
			setAchieve((byte) 84);
		if (bigWinStreak(10))
			setAchieve((byte) 14);
		if (bigWinStreak(12))
			setAchieve((byte) 102);
		// All 100 recorded rounds paid something.
		if (winHistory.size() >= 100) {
			boolean winFlag = true;
			for (Long aWinHistory : winHistory) {
				if (aWinHistory == 0L) {
					winFlag = false;
					break;
				}
			}
			if (winFlag)
				setAchieve((byte) 15);
		}
		// lastTypesWon(n, t): the last n outcomes were all t and none of them recorded zero pay.
		if (lastTypesWon(2, (byte) 0))
			setAchieve((byte) 56);
		if (lastTypesWon(2, (byte) 1))
			setAchieve((byte) 57);
		if (lastTypesWon(2, (byte) 2))
			setAchieve((byte) 58);
		if (lastTypesWon(2, (byte) 3))
			setAchieve((byte) 59);
		if (lastTypesWon(2, (byte) 4))
			setAchieve((byte) 60);
		if (lastTypesWon(2, (byte) 5))
			setAchieve((byte) 61);
		if (lastTypesWon(2, (byte) 6))
			setAchieve((byte) 62);
		if (lastTypesWon(2, (byte) 7))
			setAchieve((byte) 63);
		if (lastTypesWon(2, KIND_XIAOSIXI))
			setAchieve((byte) 64);
		if (lastTypesWon(2, KIND_XIAOSANYUAN))
			setAchieve((byte) 65);
		if (lastTypesWon(2, KIND_DASANYUAN))
			setAchieve((byte) 66);
		if (lastTypesWon(2, KIND_DAMANGUAN))
			setAchieve((byte) 67);
		if (lastTypesWon(2, KIND_KAIHUOCHE))
			setAchieve((byte) 68);
		if (lastTypesWon(3, (byte) 0))
			setAchieve((byte) 69);
		if (lastTypesWon(3, (byte) 1))
			setAchieve((byte) 70);
		if (lastTypesWon(3, (byte) 2))
			setAchieve((byte) 71);
		if (lastTypesWon(3, (byte) 3))
			setAchieve((byte) 72);
		if (lastTypesWon(3, (byte) 4))
			setAchieve((byte) 73);
		if (lastTypesWon(3, (byte) 5))
			setAchieve((byte) 74);
		if (lastTypesWon(3, (byte) 6))
			setAchieve((byte) 75);
		if (lastTypesWon(3, (byte) 7))
			setAchieve((byte) 76);
		if (lastTypesWon(3, KIND_XIAOSIXI))
			setAchieve((byte) 77);
		if (lastTypesWon(3, KIND_XIAOSANYUAN))
			setAchieve((byte) 78);
		if (lastTypesWon(3, KIND_DASANYUAN))
			setAchieve((byte) 79);
		if (lastTypesWon(3, KIND_DAMANGUAN))
			setAchieve((byte) 80);
		if (lastTypesWon(3, KIND_KAIHUOCHE))
			setAchieve((byte) 81);
		// The round just started had every slot at 99 and won KIND_DAMANGUAN.
		if (allEqual(rollHistory.getFirst(), 99) && winType == KIND_DAMANGUAN)
			setAchieve((byte) 91);
		int i = 0;
		// Outcomes missing from symbolMap (8 to 15, 23 and 24) are counted under index 0.
		for (i = 0; i < symbolMap.length; i++) {
			if (winType == symbolMap[i])
				break;
		}
		if (i >= symbolMap.length)
			i = 0;
		winCounts[i]++;
		saveToPrefs("maxTypeWinTimes" + i, winCounts[i]);
		if (winType == 7) {
			if (winCounts[i] >= 10000)
				setAchieve((byte) 92);
			if (winCounts[i] >= 1000)
				setAchieve((byte) 93);
		}
		playRandomBgm();
	}

	/**
	 * Enters the win state and starts looping music. Single-symbol wins 0..14, except 4, 6 and 7,
	 * get the fixed win tune half the time; all others get one of the ten tracks at random.
	 */
	private void playRandomBgm() {
		logic.setState(3);
		if (winType < 15 && winType != 7 && winType != 6
				&& winType != 4) {
			if (rng.nextInt(100) < 50) {
				playSound(R.raw.win_fixed);
				if (player != null)
					player.setLooping(true);
			} else {
				playSound(musicIds[rng.nextInt(musicIds.length)]);
				if (player != null)
					player.setLooping(true);
			}
		} else {
			playSound(musicIds[rng.nextInt(musicIds.length)]);
			if (player != null)
				player.setLooping(true);
		}
	}

	/**
	 * Releases the current player and always clears the field, so later calls never touch a
	 * released player; errors from stop or release are only printed.
	 */
	private void stopMusic() {
		if (player != null) {
			try {
				player.stop();
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		player = null;
	}

	// maps a reel symbol to the bet slot it pays on
	private static byte mapSymbol(byte curSymbol) {
		byte slot = curSymbol;
		// Example: symbol 12 pays on slot 4, symbol 15 on slot 7, symbols 0..7 on their own slot,
		// and special symbol 16 maps to 8, which lies outside the bet slots.
		if (slot >= 8) {
			if (slot == 15)
				slot = (byte) 7;
			else
				slot -= 8;
		}
		return slot;
	}

	/**
	 * A null stake reads as 0; every value this class writes is a decimal number.
	 */
	private int getBet(int index) {
		return bets[index] == null ? 0 : Integer.parseInt(bets[index]);
	}

	private static int sumStrings(String[] bets) {
		int sum = 0;
		for (int i = 0; i < bets.length; i++) {
			if (bets[i] != null) {
				sum += Integer.parseInt(bets[i]);
			}
		}
		return sum;
	}

	// reads a long whose stored signature still matches, otherwise 0
	private static long loadLong(SharedPreferences settings, String key) {
		long value = 0L;
		String sig = settings.getString(key + sigSuffix, null);
		if (sig != null) {
			long stored = settings.getLong(key, 0L);
			if (signLong(stored).equals(sig)) {
				value = stored;
			}
		}
		return value;
	}

	private static Bitmap loadBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turns off density scaling so bitmaps keep their pixel size, which the hard-coded 480x700
		// coordinates rely on.
		options.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	private static String signLong(long value) {
		return signString("" + value);
	}

	private static String signString(String text) {
		return GameActivity.md5Hex(text + "s");
	}

	private void addBet(int index, long add) {
		bets[index] = (getBet(index) + add) + "";
	}

	/**
	 * Writes a value and its signature in one commit, so they can be read back as a matching pair.
	 */
	private static void saveLong(SharedPreferences settings, String key, long value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.putString(key + sigSuffix, signLong(value));
		editor.commit();
	}

	private void drawReel(Canvas canvas, int index) {
		int x = reelXs[index];
		int y = reelYs[index];
		// Draws the highlight frame over a cell, offset up and left so it surrounds the cell's
		// position.
		canvas.drawBitmap(symbolSheet, x - 7, y - 6, paint);
	}

	/**
	 * Saves the given value and also the current credit.
	 */
	private void saveScore(String key, long value) {
		saveToPrefs(key, value);
		saveToPrefs(scoreKey, getCurScore());
	}

	static void saveBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = GameActivity.instance.getPrefs().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Picks cells showing symbol 0 until it finds one not already in the list. Only four such
	 * cells exist, so the list may hold at most three of them beforehand.
	 */
	private void addUniqueSymbol(List<Byte> list) {
		byte symbol;
		do {
			symbol = randomSymbol((byte) 0);
		} while (list.contains(symbol));
		list.add(Byte.valueOf(symbol));
	}

	/**
	 * Draws digits right-aligned at y 44, from the last digit backwards, each one 2 px into its
	 * neighbour. Example with 20-px digits and right edge 214: 305 puts '5' at 197, '0' at 179 and
	 * '3' at 161. Characters below '0', such as a minus sign, are skipped.
	 */
	private static void drawNumber(Bitmap[] digits, Canvas canvas, long value, int right) {
		int x = right + 3;
		int width = digits[0].getWidth();
		String text;
		if (value == 0L) {
			text = "0";
		} else {
			text = "" + value;
		}
		for (int i = text.length() - 1; i >= 0; i--) {
			if (text.charAt(i) - '0' >= 0) {
				int nx = x - width;
				canvas.drawBitmap(digits[text.charAt(i) - '0'], nx, 44.0F, null);
				x = nx + 2;
			}
		}
	}

	private static void drawNumberPadded(Bitmap[] digits, Canvas canvas, long value, int right, int y, int gap) {
		int x = right + 3;
		int width = digits[0].getWidth();
		String text;
		// Left-pads to at least two digits, so 7 is drawn as "07".
		for (text = String.valueOf(value); text.length() < 2; text = "0" + text) {
		}
		for (int i = text.length() - 1; i >= 0; i--) {
			if (text.charAt(i) - '0' >= 0) {
				int nx = x - width;
				canvas.drawBitmap(digits[text.charAt(i) - '0'], nx, y, null);
				// gap is the spacing between digits; -1 lets neighbouring digits overlap by one
				// pixel.
				x = nx - gap;
			}
		}
	}

	/**
	 * True only when at least count outcomes are recorded and the newest count are all the given
	 * type.
	 */
	private boolean lastTypesAre(int count, byte type) {
		if (symbolHistory.size() >= count) {
			for (int i = 0; i < count; i++) {
				if (symbolHistory.get(i) != type) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private static boolean inRect(Rect rect, int x, int y) {
		// Strict comparisons, so a touch exactly on the border misses.
		return x < rect.right && rect.left < x && y < rect.bottom && rect.top < y;
	}

	/**
	 * An empty array counts as all equal.
	 */
	private static boolean allEqual(int[] bets, int num) {
		boolean check = true;
		for (int bet : bets) {
			if (bet != num) {
				check = false;
				break;
			}
		}
		return check;
	}

	/**
	 * Stake on the symbol's slot times the symbol's multiplier; the special symbol pays 0.
	 * Example: 3 credits on slot 4 make symbol 12 pay 3 x 3 = 9.
	 */
	private int payOf(byte symbol) {
		return symbol == 16 ? 0 : getBet(mapSymbol(symbol))
				* payMultipliers[symbol];
	}

	private int prevIndex(int reelPos) {
		// Previous ring cell, wrapping cell 0 to cell 23.
		return (--reelPos) < 0 ? reelPos + reelX.length : reelPos;
	}

	private void setHoldScore(long holdScore) {
		totalBet = holdScore + "";
		// Also keeps the largest hold ever reached as a persisted record.
		if (getHoldScore() > getFromStr(maxWinScore)) {
			maxWinScore = getHoldScore() + "";
			saveScore("maxWinScore", getFromStr(maxWinScore));
		}
	}

	/**
	 * Shows the bonus sprite for the outcome; KIND_DASANYUAN and single-symbol outcomes fall back
	 * to sprite 0.
	 */
	private void drawBonusSprite(Canvas g) {
		int ind = 0;
		switch (winType) {
		case 16:
			ind = 8;
			break;
		case KIND_XIAOSANYUAN:
			ind = 1;
			break;
		case KIND_XIAOSIXI:
			ind = 2;
			break;
		case KIND_DAMANGUAN:
			ind = 5;
			break;
		case KIND_XIAOMANGUAN:
			ind = 4;
			break;
		case KIND_KAIHUOCHE:
			ind = 3;
			break;
		case KIND_ALL:
			ind = 7;
			break;
		case KIND_ONE_LINE:
			ind = 6;
			break;
		default:
			break;
		}
		sprites[ind].draw(g);
	}

	private static void saveToPrefs(String key, long value) {
		saveLong(GameActivity.instance.getPrefs(), key, value);
	}

	private boolean lastTypesWon(int count, byte type) {
		if (lastTypesAre(count, type)) {
			if (winHistory.size() >= count) {
				for (int i = 0; i < count; i++) {
					if (winHistory.get(i) == 0L) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		return false;
	}

	// true if in each of the last count rounds only the given slot was bet on
	private boolean hasPatternMatch(int count, int index) {
		// Reads rollHistory newest first and needs at least count rounds recorded.
		if (rollHistory.size() >= count) {
			for (int i = 0; i < count; i++) {
				int[] roundBets = rollHistory.get(i);
				for (int k = 0; k < roundBets.length; k++) {
					if (k == index) {
						if (roundBets[k] == 0)
							return false;
					} else if (roundBets[k] != 0) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	// picks a random reel position that shows the given symbol
	private byte randomSymbol(byte kind) {
		// Chooses uniformly among the symbolCounts[kind] cells showing the symbol. Example: for
		// symbol 16, pick 1 returns cell 21, its second occurrence.
		int pick = rng.nextInt(symbolCounts[kind]);
		int seen = 0;
		for (int i = 0; i < reelSymbols.length; i++) {
			if (reelSymbols[i] == kind) {
				if (seen == pick) {
					return (byte) i;
				}
				seen++;
			}
		}
		return 0;
	}

	/**
	 * Adds one credit to a bet slot. This is allowed while betting, while a win is shown or while
	 * it is being collected, as long as credit plus hold is above 0. A pending hold is first moved
	 * into the credit, and the first bet after a spin clears the previous bets.
	 */
	public void pressLine(int index) {
		long bet = 1L;
		boolean valid = logic.state == 1
				|| logic.state == 3
				|| logic.state == 4;
		if (valid && getHoldScore() + getCurScore() > 0L) {
			if (logic.state == 3 || logic.state == 4) {
				// Collects the whole hold at once, possibly submitting a new best score, and
				// switches straight to betting.
				addHoldAndSave(getHoldScore());
				totalBet = "0";
				logic.state = 1;
				stopMusic();
			}
			if (!winSettled) {
				winSettled = true;
				resetBets();
			}
			if (getBet(index) < 99) {
				pendingIndex = index;
				// With no credit left the bet becomes 0, so nothing is charged, though the slot is
				// still marked for repeat betting.
				if (getCurScore() < 1L)
					bet = getCurScore();
				curScore = (getCurScore() - bet) + "";
				addBet(index, bet);
				vibrate();
				if (!sndOff)
					try {
						// Plays the slot's key click from the SoundPool, looked up by its raw
						// resource id.
						soundPool.play(soundMap.get(soundIds[index]), volume, volume, 1, 0,
								1.0F);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
	}

	private void drawSideLamps(Canvas canvas) {
		canvas.drawBitmap(lampImage2, 4.0F, 73.0F, paint);
		canvas.drawBitmap(lampImage2, 440.0F, 73.0F, paint);
	}

	/**
	 * Adds the ring length before the modulo, so positions down to -24 wrap correctly and large
	 * positions from the run reduce to 0..23.
	 */
	private void setReelPos(int pos) {
		reelPos = reelX.length + pos;
		reelPos %= reelX.length;
	}

	/**
	 * Draws the bet buttons and then the ring by mode. Mode 1 derives the run position from
	 * elapsed time alone, so a dropped frame skips animation but never shifts where the run stops.
	 */
	private void drawFrame(Canvas canvas) {
		for (int i = 0; i < reelButtons.length; i++) {
			reelButtons[i].draw(canvas, paint);
		}
		switch (mode) {
		case 0:
			if (logic.state != 3) {
				if (!blink)
					drawReel(canvas, reelPos);
				if (winType == KIND_KAIHUOCHE) {
					for (byte pending : pendingSymbols) {
						drawReel(canvas, pending);
					}
				}
			} else {
				if (!blink) {
					if (winType == KIND_KAIHUOCHE) {
						for (byte pending : pendingSymbols) {
							drawReel(canvas, pending);
						}
					} else
						drawReel(canvas, reelPos);
				}
				if (winType == KIND_KAIHUOCHE) {
					drawBonusSprite(canvas);
					if (blink) {
						drawSideLamps(canvas);
					}
				}
			}
			// Blink phases flip every fourth frame.
			if (logic.frame % 4 == 0)
				blink = !blink;
			break;
		case 1:
			long deltaTime = System.currentTimeMillis() - startTime;
			currentStage = 0;
			// Stage is the last timeline step already reached. Example: 700 ms has passed 0, 375
			// and 655 but not 905, giving stage 2. Past 5450 ms the loop finds no unreached step
			// and the last-step branch picks stage 16.
			for (int i = 0; i < timeSteps.length; i++) {
				if (deltaTime >= timeSteps[i]) {
					if (i == timeSteps.length - 1)
						if (currentStage == 0)
							currentStage = timeSteps.length - 1;
					continue;
				}
				currentStage = i - 1;
				if (currentStage < 0)
					currentStage = 0;
				break;
			}
			if (!rollDone[currentStage]) {
				rollDone[currentStage] = true;
				// The last stage lands on reelStart + 16 + reelSpeed; startSpin already took 16
				// off the distance, so this is exactly the target cell.
				if (currentStage == rollDone.length - 1) {
					mode = 0;
					setReelPos(reelStart + rollDone.length - 1 + reelSpeed);
				}
				// Stages 0..6 and 8..15 each step one cell; stages after 7 add reelSpeed for the
				// distance covered by the fast stage.
				if (currentStage < 7) {
					setReelPos(reelStart + currentStage + 1);
				} else if (currentStage != 7 && currentStage < 16) {
					setReelPos(reelStart + reelSpeed + currentStage + 1);
				}
				int stage = currentStage;
			}
			if (currentStage == 7) {
				// During stage 7 the position moves linearly through reelSpeed cells over that
				// stage's time. Example: halfway through with reelSpeed 40, it sits 20 cells past
				// reelStart + 8, and it ends where stage 8 continues.
				setReelPos((int) ((System.currentTimeMillis() - startTime - timeSteps[7])
						* reelSpeed / (timeSteps[8] - timeSteps[7]))
						+ reelStart + currentStage + 1);
			}
			if (winType != KIND_KAIHUOCHE) {
				// Stages 1..7 also draw the trailing cell as a motion trail; a run outcome draws
				// its whole kindCount-cell run behind the head.
				if (currentStage == 0)
					drawReel(canvas, reelPos);
				else if (currentStage > 7) {
					drawReel(canvas, reelPos);
				} else {
					drawReel(canvas, prevIndex(reelPos));
					drawReel(canvas, reelPos);
				}
			} else {
				int stp = reelPos;
				for (int i = 0; i < kindCount; i++) {
					drawReel(canvas, stp);
					stp = prevIndex(stp);
				}
			}
			debugLine = "-------- " + reelPos + "   " + currentStage + "   " + spinIndex;
			break;
		case 2:
			updateSpin();
			break;
		case 3:
			if (logic.frame % 4 == 0)
				blink = !blink;
			if (blink)
				drawSideLamps(canvas);
			break;
		case 4:
			drawPhase4(canvas);
			break;
		case 5:
			drawPhase5(canvas);
			break;
		case 6:
			drawPhase6(canvas);
			break;
		case 7:
			drawPhase7(canvas);
			break;
		default:
			break;
		}
	}

	/**
	 * Bonus result: lit cells and side lamps alternate every fourth frame, and the outcome sprite
	 * is shown in the win state.
	 */
	private void drawPhase6(Canvas canvas) {
		if (blink)
			drawSideLamps(canvas);
		if (!blink) {
			for (byte pending : pendingSymbols) {
				drawReel(canvas, pending);
			}
		}
		if (logic.frame % 4 == 0)
			blink = !blink;
		if (logic.state == 3) {
			drawBonusSprite(canvas);
		}
	}

	/**
	 * True when each of the last 20 rounds had every slot at exactly value.
	 */
	private boolean allTwentyMatch(int value) {
		if (rollHistory.size() >= 20) {
			for (int i = 0; i < 20; i++) {
				if (!allEqual(rollHistory.get(i), value)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * While a bonus cell is being lit the lamps blink every third frame and every already-lit cell
	 * stays drawn.
	 */
	private void drawPhase5(Canvas canvas) {
		if (blink)
			drawSideLamps(canvas);
		if (logic.frame % 3 == 0)
			blink = !blink;
		for (byte pending : pendingSymbols) {
			drawReel(canvas, pending);
		}
	}

	/**
	 * Combines the single-slot pattern with ten zero-pay rounds.
	 */
	private boolean checkTen(int index) {
		return hasPatternMatch(10, index) && allHoldZero(10);
	}

	/**
	 * Sweeps the four ring sides, one side every four frames. After tick 6, reaching bonusLine
	 * adds 1000 to bonusTick to freeze on that side with a ding. Example: for side 2 the freeze
	 * comes at tick 10, giving 1010; the next tick, 1011, exceeds 10, so the sweep stops and hands
	 * its cells to the blinking mode.
	 */
	private void drawPhase7(Canvas canvas) {
		if (logic.frame % 4 == 0) {
			bonusTick++;
		}
		int step = bonusTick % 4;
		if (bonusTick > 1000) {
			if (bonusTick - 1000 > bonusLine + 8) {
				stopFlag = true;
				mode = 6;
				pendingSymbols.addAll(winSymbols);
			}
			step = bonusLine;
		} else {
			if (bonusTick > 6) {
				if (step == bonusLine) {
					bonusTick += 1000;
					playSound(R.raw.ding);
				}
			}
		}
		int st = step * 6;
		int et = (step + 1) * 6;
		// Same seven-cell side as cal, with index 24 drawn as cell 0.
		for (byte i = (byte) st; i <= et; i++) {
			drawReel(canvas, i >= reelSymbols.length ? 0 : (int) i);
		}
	}

	// true if each of the last count wins paid at least five times the bet
	private boolean bigWinStreak(int count) {
		// Pairs each win with the same round's stakes, both newest first, and uses integer
		// division.
		if (winHistory.size() >= count) {
			for (int i = 0; i < count; i++) {
				Long win = winHistory.get(i);
				int[] roundBets = rollHistory.get(i);
				int total = 0;
				for (int k = 0; k < roundBets.length; k++) {
					total += roundBets[k];
				}
				if (win / total < 5L) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Bonus intro: the landed cell blinks every fourth frame over the cells already lit.
	 */
	private void drawPhase4(Canvas canvas) {
		if (!blink)
			drawReel(canvas, reelPos);
		if (logic.frame % 4 == 0)
			blink = !blink;
		for (byte pending : pendingSymbols) {
			drawReel(canvas, pending);
		}
	}

	/**
	 * True when the last count rounds were recorded with zero pay, and false while fewer are
	 * recorded.
	 */
	private boolean allHoldZero(int count) {
		if (winHistory.size() >= count) {
			for (int i = 0; i < count; i++) {
				if (winHistory.get(i) > 0L) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Stops any current sound first, so only one MediaPlayer is live at a time. With sound off
	 * nothing plays and player stays null; any error while creating or starting is printed and the
	 * game continues silently.
	 */
	private void playSound(int mediaId) {
		stopMusic();
		if (!sndOff) {
			try {
				player = MediaPlayer.create(context, mediaId);
				player.setOnCompletionListener(this);
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isInOrOnEdge(int x, int y, int opx, int opy, int wid,
			int hit) {
		// Inclusive bounds, unlike inRect.
		return x <= opx + wid && opx <= x && y <= opy + hit && opy <= y;
	}

	private void resetBets() {
		for (int i = 0; i < bets.length; i++) {
			bets[i] = "0";
		}
	}

	private long getHoldScore() {
		return totalBet == null ? 0L : Long.parseLong(totalBet);
	}

	private int getRoll() {
		return currentRoll == null ? 0 : Integer.parseInt(currentRoll);
	}

	private static String zeroString() {
		// 128 flags cover every achievement id up to 102.
		char[] chars = new char[128];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = '0';
		}
		return new String(chars);
	}

	/**
	 * With a signed credit on file, it loads each value, using 0 where a signature fails. The
	 * achievement string is kept only if its own signature matches; otherwise it becomes null and
	 * setAchieve restarts from all zeros. Without one it starts a new profile with 10 credits and
	 * wipes the preferences. Either way it counts this entry and saves the count.
	 */
	private void loadState() {
		String checked = null;
		SharedPreferences settings = GameActivity.instance.getPrefs();
		if (hasSavedState()) {
			curScore = loadLong(settings, scoreKey) + "";
			topScore = loadLong(settings, "topScore") + "";
			maxSmallBigWin = loadLong(settings, smallBigWinKey) + "";
			maxWinScore = loadLong(settings, "maxWinScore") + "";
			topSmBgScore = loadLong(settings, "topSmBgScore") + "";
			lastZeroTime = loadLong(settings, "lastGetZeroTime");
			totalBet = loadLong(settings, "win") + "";
			sndOff = settings.getBoolean("disSnd", false);
			vibOff = settings.getBoolean("disVib", false);
			enterTimes = (int) loadLong(settings, enterKey);
			loopTimes = (int) loadLong(settings, loopKey);
			String key = achieveKey;
			String tmp = settings.getString(key + sigSuffix, null);
			if (tmp != null) {
				String tmpc = settings.getString(key, null);
				if (signString(tmpc).equals(tmp))
					checked = tmpc;
			}
			signature = checked;
			totalPayTimes = (int) loadLong(settings, payKey);
			spinProfit = (int) loadLong(settings, spinKey);
			for (int i = 0; i < symbolMap.length; i++) {
				winCounts[i] = (int) loadLong(settings, "maxTypeWinTimes" + i);
			}
		} else {
			curScore = "10";
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.commit();
		}
		enterTimes++;
		saveLong(settings, enterKey, enterTimes);
		if (enterTimes == 1)
			setAchieve((byte) 1);
	}

	private static boolean hasSavedState() {
		SharedPreferences settings = GameActivity.instance.getPrefs();
		// The credit's signature entry marks an existing profile.
		return settings != null
				&& settings.getString(scoreKey + sigSuffix, null) != null;
	}

	/**
	 * Runs the small/big roll on timeSteps2. Stages 0..7 show a fresh random number every frame
	 * and stages 8..14 once per stage. The final stage 15 reveals pendingRoll: a wrong guess
	 * forfeits the hold, while a right guess doubles it, updates the records and the streak, and
	 * enters the win state.
	 */
	private void updateSpin() {
		long deltaTime = System.currentTimeMillis() - startTime;
		currentStage = 0;
		for (int i = 0; i < timeSteps2.length; i++) {
			if (deltaTime >= timeSteps2[i]) {
				if (i == timeSteps2.length - 1)
					if (currentStage == 0)
						currentStage = timeSteps2.length - 1;
				continue;
			}
			currentStage = i - 1;
			if (currentStage < 0)
				currentStage = 0;
			break;
		}
		if (!rollDone[currentStage]) {
			rollDone[currentStage] = true;
			// A roll above 7 counts as big.
			boolean bigFlag = (pendingRoll == null ? 0 : Integer.parseInt(pendingRoll)) > 7;
			if (currentStage == rollDone.length - 1) {
				currentRoll = pendingRoll;
				winBadges.add(0, Integer.valueOf(getRoll()));
				// Keeps at most eight badges, dropping the oldest.
				if (winBadges.size() > 8)
					winBadges.remove(winBadges.size() - 1);
				if (isBigWin != bigFlag) {
					mode = 0;
					playSound(R.raw.lose);
					resetRound();
				} else {
					mode = 3;
					setHoldScore(2L * getHoldScore());
					if (getHoldScore() > getFromStr(topSmBgScore)) {
						topSmBgScore = getHoldScore() + "";
						saveScore("topSmBgScore", getFromStr(topSmBgScore));
					}
					smallBigWinCount++;
					if (smallBigWinCount > getFromStr(maxSmallBigWin)) {
						maxSmallBigWin = (smallBigWinCount + "");
						saveScore(smallBigWinKey,
								getFromStr(maxSmallBigWin));
					}
					playRandomBgm();
				}
			}
			if (currentStage > 7 && currentStage != 15) {
				blink = !blink;
				currentRoll = (rng.nextInt(14) + 1) + "";
			}
			if (currentStage == 8) {
				// Stage 8 sets the blink to the coming result.
				blink = bigFlag;
			}
		}
		if (currentStage <= 7) {
			blink = !blink;
			currentRoll = (rng.nextInt(14) + 1) + "";
		}
	}

	/**
	 * Loads all graphics, sounds and the round controller once, on the first call from onUpdate or
	 * onDraw. Until then logic is null, so onTouch refuses input while inited is false.
	 */
	private void initGraphics() {
		if (!inited) {
			if (screenBuffer == null) {
				screenBuffer = Bitmap.createBitmap(480, 700, Bitmap.Config.RGB_565);
			}
			vibrator = new AdLoader(context);
			logic = new GameBodyController(this);
			bgImage = loadBitmap(context, R.drawable.background);
			layoutScale = 2;
			ticketImage = loadBitmap(context, R.drawable.ticket);
			btnUpImages = new Bitmap[8];
			btnDownImages = new Bitmap[8];
			reelButtons = new GameButton[8];
			btnUpImages[0] = loadBitmap(context, R.drawable.key0);
			btnUpImages[1] = loadBitmap(context, R.drawable.key1);
			btnUpImages[2] = loadBitmap(context, R.drawable.key2);
			btnUpImages[3] = loadBitmap(context, R.drawable.key3);
			btnUpImages[4] = loadBitmap(context, R.drawable.key4);
			btnUpImages[5] = loadBitmap(context, R.drawable.key5);
			btnUpImages[6] = loadBitmap(context, R.drawable.key6);
			btnUpImages[7] = loadBitmap(context, R.drawable.key7);
			btnDownImages[0] = loadBitmap(context, R.drawable.key0_down);
			btnDownImages[1] = loadBitmap(context, R.drawable.key1_down);
			btnDownImages[2] = loadBitmap(context, R.drawable.key2_down);
			btnDownImages[3] = loadBitmap(context, R.drawable.key3_down);
			btnDownImages[4] = loadBitmap(context, R.drawable.key4_down);
			btnDownImages[5] = loadBitmap(context, R.drawable.key5_down);
			btnDownImages[6] = loadBitmap(context, R.drawable.key6_down);
			btnDownImages[7] = loadBitmap(context, R.drawable.key7_down);
			for (int i = 0; i < reelButtons.length; i++) {
				reelButtons[i] = new GameButton();
				reelButtons[i].upImage = btnUpImages[i];
				reelButtons[i].downImage = btnDownImages[i];
				reelButtons[i].setPosition(btnX[i], btnY[i]);
			}
			bgImage = loadBitmap(context, R.drawable.background);
			tempSheet = loadBitmap(context, R.drawable.digits_big);
			symbolSheet = loadBitmap(context, R.drawable.cell_frame);
			spriteSheet = loadBitmap(context, R.drawable.bonus_sheet);
			logoBitmap = loadBitmap(context, R.drawable.logo);
			sprites = new SimpleSprite[9];
			for (int i = 0; i < sprites.length; i++) {
				sprites[i] = new SimpleSprite();
				sprites[i].img = spriteSheet;
				sprites[i].delays = new int[] { 4, 8 };
				sprites[i].clips = new Rect[2];
				// Each sprite has two frames cut from one sheet, all centred at (240, 420).
				if (i == 0) {
					sprites[i].clips[0] = new Rect(24, 115, 241, 294);
					sprites[i].clips[1] = new Rect(3, 308, 337, 611);
				}
				if (i == 1) {
					sprites[i].clips[0] = new Rect(45, 611, 225, 785);
					sprites[i].clips[1] = new Rect(6, 823, 331, 1135);
				}
				if (i == 2) {
					sprites[i].clips[0] = new Rect(83, 1186, 309, 1408);
					sprites[i].clips[1] = new Rect(15, 1412, 348, 1641);
				}
				if (i == 3) {
					sprites[i].clips[0] = new Rect(72, 1779, 301, 1890);
					sprites[i].clips[1] = new Rect(52, 1928, 334, 2084);
				}
				if (i == 4) {
					sprites[i].clips[0] = new Rect(366, 24, 597, 169);
					sprites[i].clips[1] = new Rect(338, 175, 638, 385);
				}
				if (i == 5) {
					sprites[i].clips[0] = new Rect(401, 397, 627, 581);
					sprites[i].clips[1] = new Rect(366, 588, 665, 837);
				}
				if (i == 6) {
					sprites[i].clips[0] = new Rect(394, 845, 664, 985);
					sprites[i].clips[1] = new Rect(365, 984, 733, 1178);
				}
				if (i == 7) {
					sprites[i].clips[0] = new Rect(418, 1184, 665, 1426);
					sprites[i].clips[1] = new Rect(385, 1433, 711, 1751);
				}
				if (i == 8) {
					sprites[i].clips[0] = new Rect(434, 1753, 678, 1908);
					sprites[i].clips[1] = new Rect(405, 1920, 727, 2138);
				}
				sprites[i].setXY(240, 420);
			}
			boxLeft = 228;
			boxTop = 306;
			boxRight = 257;
			boxBottom = 383;
			symbolX = new int[] { 66, 120, 171, 224, 286, 339, 392, 443 };
			reelTopY = 573;
			topLimit = 560;
			bottomLimit = 660;
			reelX = new int[] { 72, 102, 162, 228, 294, 354, 384, 384, 384, 384,
					384, 384, 384, 354, 294, 228, 162, 102, 72, 72, 72, 72, 72, 72 };
			reelY = new int[] { 144, 144, 144, 144, 144, 144, 144, 174, 240, 306,
					372, 438, 468, 468, 468, 468, 468, 468, 468, 438, 372, 306, 240, 174 };
			lightX = new int[reelX.length];
			lightY = new int[reelY.length];
			int x = lightBaseX;
			int y = lightBaseY + 1;
			// Lamp spots go clockwise in 66-px steps from (12, 88): for example spot 3 is at (210,
			// 88), spots 7..11 sit at x 409 and spots 12..18 along the bottom at y 491.
			for (int i = 0; i < lightX.length; i++) {
				if (i <= 6) {
					x = lightBaseX + i * 66;
				}
				if (i > 6 && i <= 11) {
					x = lightBaseX + 1 + 396;
					y = lightBaseY + 4 + (i - 6) * 66;
				}
				if (i >= 12 && i <= 18) {
					x = (6 - (i - 12)) * 66 + lightBaseX;
					y = lightBaseY + 8 + 396;
				}
				if (i > 18) {
					x--;
					y = lightBaseY + 4 + (6 - (i - 18)) * 66;
				}
				lightX[i] = x;
				lightY[i] = y;
			}
			soundIds = new int[9];
			soundIds[0] = R.raw.key0;
			soundIds[1] = R.raw.key1;
			soundIds[2] = R.raw.key2;
			soundIds[3] = R.raw.key3;
			soundIds[4] = R.raw.key4;
			soundIds[5] = R.raw.key5;
			soundIds[6] = R.raw.key6;
			soundIds[7] = R.raw.key7;
			soundIds[8] = R.raw.key_extra;
			musicIds = new int[10];
			musicIds[0] = R.raw.music1;
			musicIds[1] = R.raw.music2;
			musicIds[2] = R.raw.music3;
			musicIds[3] = R.raw.music4;
			musicIds[4] = R.raw.music5;
			musicIds[5] = R.raw.music6;
			musicIds[6] = R.raw.music7;
			musicIds[7] = R.raw.music8;
			musicIds[8] = R.raw.music9;
			musicIds[9] = R.raw.music10;
			audio = (AudioManager) context.getSystemService("audio");
			volume = audio.getStreamVolume(3);
			soundMap = new HashMap<Integer, Integer>();
			// Up to 8 streams on stream type 3, the music stream; each key sound is stored under
			// its raw resource id.
			soundPool = new SoundPool(8, 3, 10);
			for (int i = 0; i < soundIds.length; i++) {
				int soundId = soundIds[i];
				soundMap.put(soundId, soundPool.load(context, soundId, 1));
			}
			lampImage = loadBitmap(context, R.drawable.lamps);
			lampImage2 = loadBitmap(context, R.drawable.lamps_lit);
			numFontBig = new Bitmap[10];
			// The digit strip is cut into ten equal slices, 0 to 9.
			int bigWidth = tempSheet.getWidth() / 10;
			int bigX = 0;
			for (int i = 0; i < numFontBig.length; i++) {
				numFontBig[i] = Bitmap.createBitmap(tempSheet, bigX, 0, bigWidth, tempSheet.getHeight(), null, true);
				bigX += bigWidth;
			}
			smallDigits = new Bitmap[18];
			tempSheet = loadBitmap(context, R.drawable.roll_badges);
			// Eighteen badge slices; onDraw uses slice roll-1 for rolls 1..14.
			int badgeWidth = tempSheet.getWidth() / 18;
			int badgeX = 0;
			for (int i = 0; i < 18; i++) {
				smallDigits[i] = Bitmap.createBitmap(tempSheet, badgeX, 0, badgeWidth, tempSheet.getHeight(), null, true);
				badgeX += badgeWidth;
			}
			tempSheet = loadBitmap(context, R.drawable.digits_small);
			numFont = new Bitmap[10];
			int fontWidth = tempSheet.getWidth() / 10;
			int fontX = 0;
			for (int i = 0; i < 10; i++) {
				numFont[i] = Bitmap.createBitmap(tempSheet, fontX, 0, fontWidth, tempSheet.getHeight(), null, true);
				fontX += fontWidth;
			}
			startButton = new GameButton();
			startButton.upImage = loadBitmap(context, R.drawable.btn_start);
			startButton.downImage = loadBitmap(context, R.drawable.btn_start_down);
			startButton.setPosition(366, 513);
			// The slot indexes in buttons decide the meaning of each case in onTouch's switch.
			buttons[0] = startButton;
			menuButton = new GameButton();
			menuButton.upImage = loadBitmap(context, R.drawable.btn_menu);
			menuButton.downImage = loadBitmap(context, R.drawable.btn_menu);
			buttons[3] = menuButton;
			menuButton.setPosition(10, 10);
			bigButton = new GameButton();
			bigButton.upImage = loadBitmap(context, R.drawable.btn_big);
			bigButton.downImage = loadBitmap(context, R.drawable.btn_big_down);
			bigButton.setPosition(293, 510);
			buttons[2] = bigButton;
			smallButton = new GameButton();
			smallButton.upImage = loadBitmap(context, R.drawable.btn_small);
			smallButton.downImage = loadBitmap(context, R.drawable.btn_small_down);
			smallButton.setPosition(234, 510);
			buttons[1] = smallButton;
			GameButton halfButton = new GameButton();
			halfButton.upImage = loadBitmap(context, R.drawable.btn_half);
			halfButton.downImage = loadBitmap(context, R.drawable.btn_half_down);
			halfButton.setPosition(117, 513);
			buttons[4] = halfButton;
			GameButton doubleButton = new GameButton();
			doubleButton.upImage = loadBitmap(context, R.drawable.btn_double);
			doubleButton.downImage = loadBitmap(context, R.drawable.btn_double_down);
			doubleButton.setPosition(29, 513);
			buttons[5] = doubleButton;
			// The controller begins in state 0, the waiting state.
			logic.start(0);
			playSound(R.raw.startup);
			rng = new Random();
			inited = true;
		}
	}

	/**
	 * Clears hold and bets and returns to betting, used after losses and once collection ends.
	 */
	private void resetRound() {
		totalBet = "0";
		resetBets();
		logic.setState(1);
		mode = 0;
	}

	private void vibrate() {
		if (!vibOff) {
			// Cancels any running vibration, then buzzes for 80 ms.
			vibrator.device.cancel();
			vibrator.device.vibrate(80L);
		}
	}

	/**
	 * Starts the reel run for the outcome cal picked. It counts spins and unlocks ids 2..11 at 10
	 * up to 100000 total spins. It then works out how far the run must travel, snapshots the bets
	 * and starts the timeline clock.
	 */
	private void startSpin() {
		wonSymbols.clear();
		roundTimes++;
		loopTimes++;
		saveToPrefs(loopKey, loopTimes);
		int[] loopMarks = { 10, 100, 200, 500, 1000, 2000, 5000, 10000, 50000, 100000 };
		for (int i = 0; i < loopMarks.length; i++) {
			if (loopTimes >= loopMarks[i]) {
				setAchieve((byte) (i + 2));
			}
		}
		smallBigWinCount = 0;
		spinTick = 0;
		spinSteps = (timeSteps[8] - timeSteps[7]) / tickDivisor;
		// reel symbol the run has to stop on
		byte target;
		// Bonus outcomes stop on the special symbol and single-symbol outcomes on their own
		// symbol; a run outcome stops on startIndex.
		switch (winType) {
		case 16:
		case KIND_DASANYUAN:
		case KIND_XIAOSANYUAN:
		case KIND_XIAOSIXI:
		case KIND_DAMANGUAN:
		case KIND_XIAOMANGUAN:
		case KIND_ALL:
		case KIND_ONE_LINE:
			target = 16;
			break;
		case KIND_KAIHUOCHE:
			target = KIND_KAIHUOCHE;
			break;
		default:
			target = winType;
			break;
		}
		if (target != KIND_KAIHUOCHE) {
			for (int i = 0; i < reelSymbols.length; i++) {
				// Looks for the target at least 47 cells ahead. Example: from cell 5, symbol 7 at
				// cell 3 is first found at 75, a distance of 70.
				int pos = reelPos + 47 + i;
				if (reelSymbols[pos % reelSymbols.length] == target) {
					reelSpeed = pos - reelPos;
					break;
				}
			}
		} else if (startIndex >= reelPos) {
			// Two laps plus the gap, or three laps when startIndex lies behind. Example: from cell
			// 10 to cell 4 gives 72 + 4 - 10 = 66.
			reelSpeed = reelSymbols.length * 2 + startIndex - reelPos;
		} else {
			reelSpeed = reelSymbols.length * 3 + startIndex - reelPos;
		}
		// The 16 single-cell stages cover 16 cells, so the fast stage travels the rest; in the
		// first example 54.
		reelSpeed -= 16;
		System.arraycopy(bets, 0, betSnapshot, 0, bets.length);
		winSettled = false;
		if (winType != KIND_KAIHUOCHE) {
			playSound(R.raw.spin);
		} else {
			playSound(R.raw.spin_train);
		}
		spinIndex = 0;
		currentStage = 0;
		startTime = System.currentTimeMillis();
		rollDone = new boolean[timeSteps.length];
		reelStart = reelPos;
		mode = 1;
	}

	/**
	 * Pays every lit cell whose slot has a stake, and records the paying slots for blinking.
	 * Example: a symbol-12 cell with 3 credits on slot 4 plus a special cell pays 9. A zero total
	 * ends the round only 3200 ms after logic.stateTime, so callers keep calling until then.
	 */
	private void settle() {
		int totalPay = 0;
		for (byte value : pendingSymbols) {
			byte symbol = reelSymbols[value];
			if (symbol != 16) {
				byte slot = mapSymbol(symbol);
				if (getBet(slot) > 0) {
					wonSymbols.add(slot);
					totalPay = payMultipliers[symbol] * getBet(slot) + totalPay;
				}
			}
		}
		setHoldScore(totalPay);
		if (getHoldScore() == 0L) {
			if (logic.stateTime + 1700L + 1500L < System.currentTimeMillis()) {
				finishLose();
			}
		} else {
			finishWin();
		}
	}

	/**
	 * Enters the lighting state for pendingSymbol, with its blinking mode and step sound.
	 */
	private void startBonus() {
		logic.setState(8);
		mode = 5;
		playSound(R.raw.bonus_step);
	}

	private boolean isProfitable() {
		int totalPay = sumStrings(betSnapshot);
		// Compares the hold with five times the snapshot stake, in integer division.
		return getHoldScore() / totalPay >= 5L;
	}

	private void checkBaseAchieves() {
		// All 100 recorded rounds paid nothing.
		if (winHistory.size() >= 100) {
			boolean loseFlag = true;
			for (Long aWinHistory : winHistory) {
				if (aWinHistory > 0L) {
					loseFlag = false;
					break;
				}
			}
			if (loseFlag)
				setAchieve((byte) 16);
		}
		if (lastTypesAre(2, (byte) 9))
			setAchieve((byte) 17);
		if (lastTypesAre(2, (byte) 10))
			setAchieve((byte) 18);
		if (lastTypesAre(2, (byte) 11))
			setAchieve((byte) 19);
		if (lastTypesAre(2, (byte) 12))
			setAchieve((byte) 20);
		if (lastTypesAre(2, (byte) 13))
			setAchieve((byte) 21);
		if (lastTypesAre(2, (byte) 14))
			setAchieve((byte) 22);
		if (lastTypesAre(3, (byte) 9))
			setAchieve((byte) 23);
		if (lastTypesAre(3, (byte) 10))
			setAchieve((byte) 24);
		if (lastTypesAre(3, (byte) 11))
			setAchieve((byte) 25);
		if (lastTypesAre(3, (byte) 12))
			setAchieve((byte) 26);
		if (lastTypesAre(3, (byte) 13))
			setAchieve((byte) 27);
		if (lastTypesAre(3, (byte) 14))
			setAchieve((byte) 28);
	}

	final long getCurScore() {
		// A null credit reads as 0.
		return curScore == null ? 0L : Long.parseLong(curScore.trim());
	}

	@Override
	final void onDraw(Canvas dt) {
		initGraphics();
		if (inited && dt != null) {
			Canvas canvas = new Canvas(screenBuffer);
			canvas.setDensity(dt.getDensity());
			canvas.drawBitmap(bgImage, 0.0F, 0.0F, paint);
			canvas.drawBitmap(logoBitmap, 193.0F, 334.0F, paint);
			drawNumberPadded(numFont, canvas, getRoll(), 274, 343, 3);
			canvas.drawBitmap(ticketImage, ticketBaseX, ticketBaseY, paint);
			// The newest badge takes the rightmost place, because position 7 - i shifts older
			// badges left.
			for (int i = 0; i < winBadges.size(); i++) {
				Integer aWinBadge = winBadges.get(i);
				canvas.drawBitmap(
						smallDigits[aWinBadge.intValue() - 1],
						ticketBaseX
								+ 8
								+ (7 - i)
								* (smallDigits[0].getWidth() + 8),
						ticketBaseY, paint);
			}
			canvas.drawBitmap(lampImage, 4.0F, 73.0F, paint);
			canvas.drawBitmap(lampImage, 440.0F, 73.0F, paint);
			drawFrame(canvas);
			drawNumber(numFontBig, canvas, getHoldScore(), 214);
			drawNumber(numFontBig, canvas, getCurScore(), 425);
			for (byte i = 0; i < reelButtons.length; i++) {
				// bets on winning slots blink while the result is shown
				if ((logic.state != 3 || blink
						|| mode == 3
						|| !wonSymbols.contains(i)) && i < 8) {
					drawNumberPadded(numFontBig, canvas, getBet(i), symbolX[7 - i],
							reelTopY, -1);
				}
			}
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].draw(canvas, paint);
			}
			paint.setColor(-16711936);
			long tick = GameBody.tickCount;
			paint.setColor(-16711936);
			dt.scale(scaleX, scaleY);
			dt.drawBitmap(screenBuffer, 0.0F, 0.0F, paint);
			// Shows the minutes and seconds left until the next free refill.
			if (lastZeroTime != 0L) {
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
				// a duration, not a time of day
				sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
				Date date = new Date(lastZeroTime + zeroRewardInterval
						- System.currentTimeMillis());
				paint.setTextSize(20.0F);
				dt.drawText(sdf.format(date), 400.0F, 82.0F, paint);
			}
		}
	}

	@Override
	final void onWindowFocus(boolean hasFocus) {
		super.onWindowFocus(hasFocus);
		if (!hasFocus)
			stopMusic();
		saveScore("topScore", getFromStr(topScore));
	}

	/**
	 * Adds to the credit, saves it and raises the persisted best credit when it is passed.
	 */
	public void addHold(long payScore) {
		curScore = (getCurScore() + payScore) + "";
		saveToPrefs(scoreKey, getCurScore());
		if (getCurScore() > getFromStr(topScore)) {
			topScore = getCurScore() + "";
			saveScore("topScore", getFromStr(topScore));
		}
	}

	/**
	 * Also submits the score when the credit beats the best already submitted in this process.
	 */
	public void addHoldAndSave(long payScore) {
		addHold(payScore);
		if (getCurScore() > bestScore) {
			GameActivity.instance.submitScore(false);
			bestScore = getCurScore();
		}
	}

	/**
	 * Writes every signed value; each write commits on its own.
	 */
	final void saveAll() {
		SharedPreferences settings = GameActivity.instance.getPrefs();
		saveLong(settings, scoreKey, getCurScore());
		saveLong(settings, "topScore", getFromStr(topScore));
		saveLong(settings, "maxSmallBigWinTime", getFromStr(maxSmallBigWin));
		saveLong(settings, "maxWinScore", getFromStr(maxWinScore));
		saveLong(settings, "topSmBgScore", getFromStr(topSmBgScore));
		saveLong(settings, "win", getHoldScore());
		saveLong(settings, "lastGetZeroTime", lastZeroTime);
		saveLong(settings, spinKey, spinProfit);
	}

	final String buildScoreQuery() {
		String query;
		// The full query appends the game values and a signature: the MD5 of the xorTransform of
		// the query with '+' read as a space plus a fixed suffix.
		if (sendFullScore) {
			String base = GameActivity.instance.buildQueryString() + "&hold=" + curScore
					+ "&topScore=" + topScore + "&maxSmallBigWinTime=" + maxSmallBigWin
					+ "&maxWinScore=" + maxWinScore + "&topSmBgScore=" + topSmBgScore
					+ "&win=" + totalBet + "&hasSave=" + hasSavedState()
					+ "&s_p=" + spinProfit + "&b_p=" + bankProfit;
			query = base + "&score_sig="
					+ GameActivity.md5Hex(GameActivity.xorTransform(base.replaceAll("\\+", " ") + "bl"));
		} else {
			query = GameActivity.instance.buildQueryString();
		}
		return query;
	}

	@Override
	final void initDisplay() {
		super.initDisplay();
		Activity activity = (Activity) context;
		Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = defaultDisplay.getWidth();
		screenHeight = defaultDisplay.getHeight();
	}

	@Override
	final void onStop() {
		super.onStop();
		stopMusic();
	}

	public long getFromStr(String pending) {
		// A null value reads as 0.
		return pending == null ? 0L : Long.parseLong(pending);
	}

	public int getTotalPay() {
		return sumStrings(bets);
	}

	public int getTotalPayKind() {
		// Number of bet slots with a positive stake.
		int kind = 0;
		for (int i = 0; i < bets.length; i++) {
			if (getBet(i) > 0) {
				kind++;
			}
		}
		return kind;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Releases the player that finished, so a one-shot sound frees its resources.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public boolean onTouch(View paramView, MotionEvent evt) {
		synchronized (frameLock) {
			if (!inited)
				return false;
			switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressTime = System.currentTimeMillis();
				touchX = (int) (evt.getX() / scaleX);
				touchY = (int) (evt.getY() / scaleY);
				// The first touch in the waiting state only starts betting.
				if (logic.state == 0) {
					resetRound();
					break;
				}
				for (int i = 0; i < buttons.length; i++) {
					if (buttons[i] != null
							&& inRect(buttons[i].bounds, touchX, touchY)) {
						buttons[i].press();
						vibrate();
						switch (i) {
						case 0:
							// Start while a win is shown begins collecting it.
							if (logic.state == 3) {
								stopMusic();
								mode = 0;
								logic.setState(4);
								break;
							}
							if (logic.state == 1) {
								boolean flowFlag = false;
								// With no new bet since the last spin, Start replays the previous
								// stakes if the credit covers them; otherwise it explains why and
								// clears the bets.
								if (!winSettled) {
									int totalPay = sumStrings(betSnapshot);
									if (getCurScore() == 0L) {
										String alertTxt = context
												.getString(R.string.low_score_alert)
												+ 10
												+ context
														.getString(R.string.points_unit);
										if (GameActivity.instance.pointsEnabled
												|| GameActivity.instance.payEnabled) {
											alertTxt = alertTxt
													+ ";\n"
													+ context
															.getString(R.string.low_score_offers);
										}
										if (GameActivity.moreOffersEnabled) {
											alertTxt = alertTxt
													+ ";\n"
													+ context
															.getString(R.string.low_score_bonus);
										}
										GameActivity.instance.showMsgCenter(alertTxt);
									} else if (totalPay <= 0) {
										resetBets();
										GameActivity.instance.showMsgCenter(context
												.getString(R.string.place_bets_first));
									}
									else if (getCurScore() >= totalPay) {
										flowFlag = true;
										for (int j = 0; j < bets.length; j++) {
											bets[j] = betSnapshot[j];
										}
										curScore = (getCurScore() - totalPay)
												+ "";
									} else {
										resetBets();
										GameActivity.instance.showMsgCenter(context
												.getString(R.string.not_enough_to_repeat));
									}
								} else {
									flowFlag = true;
								}
								// Records the stakes, checks the stake achievements, fixes the
								// outcome and starts either the run lead-in or the reel run.
								if (flowFlag) {
									int[] currentBet = new int[bets.length];
									for (int j = 0; j < currentBet.length; j++) {
										currentBet[j] = getBet(j);
									}
									rollHistory.addFirst(currentBet);
									if (rollHistory.size() > maxHistory)
										rollHistory.pollLast();
									if (allTwentyMatch(1))
										setAchieve((byte) 29);
									if (allTwentyMatch(2))
										setAchieve((byte) 30);
									if (allTwentyMatch(3))
										setAchieve((byte) 31);
									if (allTwentyMatch(4))
										setAchieve((byte) 32);
									if (allTwentyMatch(5))
										setAchieve((byte) 33);
									if (allTwentyMatch(6))
										setAchieve((byte) 34);
									if (allTwentyMatch(7))
										setAchieve((byte) 35);
									if (allTwentyMatch(8))
										setAchieve((byte) 36);
									if (allTwentyMatch(9))
										setAchieve((byte) 37);
									if (allTwentyMatch(10))
										setAchieve((byte) 38);
									if (allTwentyMatch(20))
										setAchieve((byte) 94);
									if (allTwentyMatch(30))
										setAchieve((byte) 95);
									if (allTwentyMatch(40))
										setAchieve((byte) 96);
									if (allTwentyMatch(50))
										setAchieve((byte) 97);
									if (allTwentyMatch(60))
										setAchieve((byte) 98);
									if (allTwentyMatch(70))
										setAchieve((byte) 99);
									if (allTwentyMatch(80))
										setAchieve((byte) 100);
									if (allTwentyMatch(90))
										setAchieve((byte) 101);
									if (allTwentyMatch(99))
										setAchieve((byte) 39);
									if (hasPatternMatch(20, 0))
										setAchieve((byte) 40);
									if (hasPatternMatch(20, 1))
										setAchieve((byte) 41);
									if (hasPatternMatch(20, 2))
										setAchieve((byte) 42);
									if (hasPatternMatch(20, 3))
										setAchieve((byte) 43);
									if (hasPatternMatch(20, 4))
										setAchieve((byte) 44);
									if (hasPatternMatch(20, 5))
										setAchieve((byte) 45);
									if (hasPatternMatch(20, 6))
										setAchieve((byte) 46);
									if (hasPatternMatch(20, 7))
										setAchieve((byte) 47);
									cal();
									if (winType == KIND_KAIHUOCHE)
										logic.setState(9);
									else {
										logic.setState(2);
										startSpin();
									}
								}
							}
							break;
						case 1:
						case 2:
							// Small or big is only accepted while a win is shown.
							if (logic.state == 3) {
								if (i == 2)
									isBigWin = true;
								else
									isBigWin = false;

								logic.setState(5);
								mode = 2;
								rollDone = new boolean[timeSteps2.length];
								currentRoll = "0";
								// chance that the roll matches the player's guess
								int rampMax = 50;
								// Chance that the roll agrees with the guess: 43% for holds over
								// 500, 45% over 100, 55% under 10, 52% under 20 and 50% otherwise.
								if (getHoldScore() > 500L)
									rampMax = 43;
								else if (getHoldScore() > 100L)
									rampMax = 45;
								else if (getHoldScore() < 10L)
									rampMax = 55;
								else if (getHoldScore() < 20L)
									rampMax = 52;
								boolean flipFlag = rng.nextInt(100) < rampMax;
								// A big result is 8..14 and a small one 1..7.
								if (flipFlag ? isBigWin : !isBigWin)
									pendingRoll = (rng.nextInt(7) + 8) + "";
								else
									pendingRoll = (rng.nextInt(7) + 1) + "";
								playSound(R.raw.guess_roll);
								startTime = System.currentTimeMillis();
								if (rng.nextInt(2) <= 0)
									blink = false;
								else
									blink = true;
							}
							break;
						case 3:
							GameActivity.instance.showMenuDialog();
							break;
						case 4:
						case 5:
							pressedIndex = i;
							// Half keeps half the hold, rounded down, and moves the rest to the
							// credit. Example: a hold of 7 keeps 3 and adds 4 to the credit.
							if (pressedIndex == 4) {
								holdSnap = getHoldScore();
								if (holdSnap > 1L) {
									setHoldScore(getHoldScore() / 2L);
									curScore = (getCurScore() + (holdSnap - getHoldScore()))
											+ "";
								}
							} else if (pressedIndex == 5) {
								// Double moves up to the hold's amount from the credit into the
								// hold. Example: hold 10 and credit 6 become hold 16 and credit 0.
								holdSnap = getHoldScore();
								if (holdSnap > getCurScore()) {
									holdSnap = getCurScore();
								}
								curScore = (getCurScore() - holdSnap) + "";
								totalBet = (getHoldScore() + holdSnap) + "";
							}
							break;
						default:
							pressedIndex = i;
							break;
						}
					}
				}
				for (int i = 0; i < reelButtons.length; i++) {
					if (reelButtons[i] != null
							&& inRect(reelButtons[i].bounds, touchX, touchY)) {
						reelButtons[i].press();
						vibrate();
						pressLine(i);
					}
				}
				// Touches between y 560 and 660 lie in the bet-button band and skip the ring-cell
				// test.
				if (touchY < bottomLimit && touchY > topLimit)
					break;
				for (int i = 0; i < reelX.length; i++) {
					int opx = reelXs[i];
					int opy = reelYs[i];
					if (isInOrOnEdge(touchX, touchY, opx, opy, 65, 65)) {
						// Touching a ring cell bets on its slot; the special symbol maps to 8 and
						// is ignored.
						byte symbol = mapSymbol(reelSymbols[i]);
						if (symbol <= 7) {
							pressLine(symbol);
						}
						break;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				pressTime = 0L;
				pendingIndex = -1;
				pressedIndex = -1;
				holdDown = false;
				break;
			default:
				break;
			}
		}
		return true;
	}

	// Marks achievement id in the signed ACHIEVE_MARK string, saves it and reports it to the game service.
	public void setAchieve(byte id) {
		if (signature == null)
			signature = zeroString();
		// An id already set writes nothing and is not reported again.
		if (signature.charAt(id) == '0') {
			signature = signature.substring(0, id) + '1' + signature.substring(id + 1);
			SharedPreferences.Editor editor = GameActivity.instance.getPrefs().edit();
			editor.putString(achieveKey, signature);
			editor.putString(achieveKey + sigSuffix, signString(signature));
			editor.commit();
			WiGame.unlockAchievement(achieveCodes[id]);
		}
	}
}
