/*
 * Runs one match-three board of 7 rows by 8 columns: processInput turns keys into cursor moves,
 * swaps and item use, updateLogic flags runs of three, reverts swaps that made none, rerolls dead
 * boards, ticks the clock and refills cells from the top, and paint draws everything while also
 * advancing slide offsets, scoring flagged cells and firing the hammer. The int array board and
 * cellFlags are the shared state: updateLogic marks a cell with flag 1 and only the next paint
 * pass scores and empties it, so both must run every frame. screenState 1 is play, with
 * screenSubState 0 tutorial, 1 level intro and 2 live play; 2 is pause, 3 level cleared, 4 game
 * over and 5 all levels cleared. loadImages must run before the first paint, and releaseImages
 * leaves the class unable to paint until it runs again.
 */
package unnamed;

import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 游戏
 */
public final class BubbleGame extends BaseScreen {
    // ==================== 资源路径 ====================
    private int originX;                  // 绘图原点X
    private int originY;                  // 绘图原点Y
    /**
     * Folder prefixes passed with a file name to Engine.imageDrawer.load in loadImages; each image
     * group is read from one of these folders.
     */
    private String picGamePath = "/pic/game/";
    private String picMenuPath = "/pic/menu/";
    private String picOtherPath = "/pic/other/";
    private String picEffectPath = "/pic/effect/";
    private String picSpxPath = "/pic/spx/";

    // ==================== 游戏常量 ====================
    private static final String[] bgLogoNames = { "gamebglogo_0.png",
            "gamebglogo_1.png", "gamebglogo_2.png" };
    private static final String[] scheduleNames = { "schedule_0.png",
            "schedule_1.png", "schedule_2.png", "schedule_3.png" };
    private static final String[] scoreNames = { "score_0.png", "score_1.png",
            "score_2.png" };
    private static final String[] numNames = { "num_0.png", "num_1.png",
            "num_3.png" };
    private static final String[] boomWordNames = { "boomWord_0.png",
            "boomWord_1.png", "boomWord_2.png" };
    private static final String[] coolWordNames = { "coolWord_0.png",
            "coolWord_1.png" };
    private static final String[] goodWordNames = { "goodWord_0.png",
            "goodWord_1.png" };
    private static final String[] haloNames = { "halo_0.png", "halo_1.png",
            "halo_2.png" };
    private static final String[] lightNames = { "l_0.png", "l_1.png" };

    // ==================== 图片资源 ====================
    private static Image[] bgLogoImages = new Image[bgLogoNames.length];
    private static Image[] scheduleImages = new Image[scheduleNames.length]; // 计时条
    private static Image[] scoreImages = new Image[scoreNames.length];
    private static Image bgImage;
    private static Image cursorImage;
    private static Image game0Image;
    private static Image game1Image;
    private static Image game2Image;
    private static Image gemsImage;
    private static Image pauseBgImage;
    private static Image pauseWordImage;
    private static Image teacherImage;
    private static Image game3Image;
    private static Image boomsImage;
    private static Image[] numImages = new Image[numNames.length];
    private static Image layerImage;
    private static Image bwImage;
    private static Image menuBgImage;
    private static Image boomImage;       // 锤子光标
    private static Image boomTipImage;
    private static Image lookTipImage;
    private static Image[] boomWordImages = new Image[boomWordNames.length];
    private static Image[] coolWordImages = new Image[coolWordNames.length];
    private static Image[] goodWordImages = new Image[goodWordNames.length];
    private static Image[] haloImages = new Image[haloNames.length];
    private static Image[] lightImages = new Image[lightNames.length];
    private static Image antiqueImage;
    private static Image gemImage;
    // ==================== 内部状态 ====================
    private int screenState;              // 当前屏幕状态
    private int screenSubState;           // 当前子状态
    /**
     * -1 means no dialog, 0 asks about returning to the main menu and 1 asks whether to start the
     * tutorial; while it is 0 or 1, processInput answers only that dialog and paint blanks the
     * screen to draw it.
     */
    private int pendingAction;            // 待确认动作
    /**
     * Pause menu row from 0 to 3, wrapped by moveMenuCursor; 0 resumes play and 3 opens the
     * return-to-menu dialog.
     */
    private int menuCursor;               // 菜单光标
    /**
     * -1 shows the pause list; otherwise it holds the menuCursor value that was chosen, which
     * selects the page paintOptions draws and the keys processInput accepts.
     */
    private int optionState;              // 选项状态

    // ==================== 关卡数据 ====================
    private int level = 0;                // 当前关卡（从0开始）
    /**
     * level is zero-based, so levels 0 to 44 are playable and advanceLevel switches to the
     * all-cleared screen once level reaches 45.
     */
    private int maxLevel = 45;            // 最大关卡数

    // ==================== 计分 ====================
    private int score;
    /**
     * paintHud counts this up by one per frame until it equals score and drops it straight down
     * when score is lower, as after resetLevel sets score to 0.
     */
    private int displayedScore;           // 用于动画显示的分数

    // ==================== 计时 ====================
    private int maxTime = 90;
    /**
     * A level's cap is maxTime - level, so level 10 starts with 80 seconds; adjustTime keeps the
     * value between 0 and that cap.
     */
    private int timeLeft = maxTime;
    /**
     * updateLogic takes one second off timeLeft each time this many milliseconds have passed since
     * lastTickTime.
     */
    private int tickInterval = 1000;
    private long lastTickTime;

    // ==================== 连击与奖励阈值 ====================
    private int comboCount;               // 连击计数
    /**
     * Both counters grow by one per gem cleared in paint and are zeroed by every new swap;
     * comboCount reaching 7 starts the good banner and matchCount reaching 4 starts the cool
     * banner.
     */
    private int comboThreshold = 7;       // 连击奖励阈值
    private int matchCount;               // 匹配计数（本轮消除数）
    private int matchThreshold = 4;       // 一次消4个+的阈值
    /**
     * Number of fully met gem targets seen on the previous paintHud pass; when the fresh count
     * differs, the light effect plays.
     */
    private int lastCompletedTasks;       // 上次完成的任务数
    private int completedTasks;           // 本次完成的任务数

    // ==================== 资源索引 ====================
    private int bgIndex;                  // 背景Logo索引

    // ==================== 幸运宝石 ====================
    private int targetGemType;            // 幸运宝石类型（双倍得分）

    // ==================== 棋盘配置 ====================
    private int boardCols = 8;            // 列数
    /**
     * board, cellFlags, cellTimes, tipFlags, cells and cellState are all sized from these two
     * values when the object is built, so changing them later would not resize those arrays.
     */
    private int boardRows = 7;            // 行数
    /**
     * Types 0 to 6 are ordinary gems drawn as sprites; a board type of -1 marks an empty cell and
     * a type of gemTypeCount + level / 5 marks the bonus item, drawn from antiqueImage.
     */
    private int gemTypeCount = 7;         // 宝石种类数
    /**
     * Top-left of the grid; the constructor sets it from the centred game area and then fixes
     * every cell's pixel position in board attributes 1 and 2.
     */
    private int boardX = 0;
    private int boardY = 0;

    // ==================== 棋盘数据 [行][列][属性] ====================
    // 属性: 0=类型, 1=像素X, 2=像素Y, 3=向上滑动量, 4=向下滑动量, 5=向左滑动量, 6=向右滑动量
    private int[][][] board = new int[boardRows][boardCols][7];

    // ==================== 棋盘格子 ====================
    private int cellSize = 25;
    /**
     * The step between cells is cellSize + cellGap, 23 pixels, which is both the grid pitch and
     * the starting offset of every slide animation.
     */
    private int cellGap = -2;             // 格子间距（负值表示重叠）
    /**
     * Each paint draws a sliding gem at its current offset and then cuts the offset by this
     * amount, clamping at 0: 23, 15 and 7 are drawn, then the cell counts as settled, so one slide
     * lasts three frames.
     */
    private int slideSpeed = 8;           // 滑动速度

    // ==================== 格子状态 [行][列][属性] ====================
    // 属性: 0=状态(0正常,1匹配中,2消除动画), 1=动画帧
    private int[][][] cellFlags = new int[boardRows][boardCols][2];
    /**
     * Time the explosion in this cell last stepped a frame; paint compares it with flashInterval.
     */
    private long[][] cellTimes = new long[boardRows][boardCols];
    private int flashInterval = 100;      // 消除闪烁间隔(ms)
    /**
     * The explosion shows frames 0 to 4, one every 100 ms, so a cleared cell animates for roughly
     * half a second.
     */
    private int flashFrames = 5;          // 消除闪烁帧数

    // ==================== 光标 ====================
    private int cursorCol;                // 光标列
    /**
     * Both cursor coordinates wrap at the board edges in moveCursorOrSwap and also mark the centre
     * of the hammer's 3 by 3 area.
     */
    private int cursorRow;                // 光标行
    private int cursorSize = 30;
    private int cursorFrame = 0;          // 当前动画帧
    private int cursorFrameCount = 2;     // 动画帧数
    private int cursorFrameDelay = 250;   // 动画帧延迟(ms)
    private long lastCursorFrameTime;
    /**
     * Set by the select key; the next direction key then swaps the cursor gem with its neighbour,
     * and moveCursorOrSwap clears it after any direction press.
     */
    private boolean swapSelected;         // 是否已选中宝石准备交换
    private int cursorSelectFrame = 1;    // 选中时的动画帧

    // ==================== 交换状态 ====================
    private int swapPending;              // 0=无待处理, 1=待交换, 2=交换失败需回退
    /**
     * For each of the two swapped cells: [0] row, [1] column, [2] the type it had before the swap,
     * [3] the board attribute index (3 to 6) whose offset animates it back if the swap is undone.
     */
    private int[][] swapRecord = new int[2][4]; // 交换记录 [第一个宝石/第二个][行列类型方向]
    /**
     * Raised when isBoardSettled sees an empty or moving cell, when live play starts and after a
     * reroll; updateLogic clears it when it scans for matches, so each settled board is scanned
     * once.
     */
    private boolean needsCheck;           // 需要检查匹配

    // ==================== 计时标记动画 ====================
    private int timerFrameSize = 40;      // 计时标记帧尺寸
    /**
     * Frame of the marker drawn at the leading edge of the time bar; it cycles through six frames
     * every 150 ms in paintHud.
     */
    private int timerFrame;               // 计时器帧
    private int timerFrameCount = 6;      // 计时器帧数
    private long lastTimerFrameTime;
    private int timerFrameDelay = 150;

    // ==================== 按钮尺寸 ====================
    private int exitButtonWidth = 72;
    private int exitButtonHeight = 36;
    private int pauseWordWidth = 61;
    private int pauseWordHeight = 18;
    private int boomWidth = 70;
    private int boomHeight = 62;
    private int tipWidth = 20;
    private int tipHeight = 20;
    private int lightWidth = 152;
    private int lightHeight = 47;

    // ==================== 死局检测 ====================
    private int deadCheckInterval = 15000; // 死局检测间隔
    private long lastDeadCheckTime;

    // ==================== 消除计数统计 ====================
    private int[] clearedCounts = new int[gemTypeCount];

    // ==================== 提示动画帧 ====================
    private int[] animFrames = { 0, 1, 2, 3, 2, 1 }; // 动画帧索引
    /**
     * resetLevel gives each of the three items this count at the start of every level.
     */
    private int itemStartCount = 2;       // 道具初始数量

    // ==================== 剩余道具数 ====================
    private int hintCount = itemStartCount; // 剩余提示次数
    /**
     * 1 on every cell that scanSwaps(false) found could form a match if moved; paint draws
     * lookTipImage on them for tipDuration and then zeroes them.
     */
    private int[][] tipFlags = new int[boardRows][boardCols]; // 提示标记
    private int tipAnimIndex;
    private int tipAnimInterval = 250;    // 提示动画间隔
    private int tipDuration = 3000;       // 提示持续时间
    private long lastTipAnimTime;
    private long lastTipTime;
    private int hammerCount = itemStartCount; // 锤子数量
    /**
     * True while the hammer is armed; after hammerDuration, or at once when select is pressed,
     * paint clears it and strikes the 3 by 3 area around the cursor.
     */
    private boolean hammerActive;         // 锤子激活
    private int hammerAnimIndex;
    private int hammerAnimInterval = 250;
    private int hammerDuration = 10000;   // 锤子倒计时时长
    private long lastHammerAnimTime;
    private long lastHammerTime;
    /**
     * Each use adds 20 seconds through adjustTime, which still caps the total at maxTime - level.
     */
    private int clockCount = itemStartCount; // 时钟数量

    // ==================== 宝石精灵 ====================
    private AnimSprite[][] cells = new AnimSprite[boardRows][boardCols];
    /**
     * Every 3 seconds updateLogic raises spriteRefresh for one paint pass, giving each idle gem a
     * one-in-three chance to start its extra animation.
     */
    private int cellSpriteInterval = 3000;
    private long lastCellSpriteTime;
    private boolean spriteRefresh;

    // ==================== 格子状态（精灵） ====================
    private int[][][] cellState = new int[boardRows][boardCols][1];

    // ==================== 奖励宝石 ====================
    private boolean bonusActive;          // 本关是否有奖励宝石
    /**
     * On levels where level % 5 == 0 the bonus item drops into the top row 10 seconds after the
     * level starts; bonusType then stays set, so only one appears per level.
     */
    private int bonusInterval = 10000;    // 奖励宝石出现间隔
    private long lastBonusTime;
    private int bonusType;
    private boolean bonusCollected;

    // ==================== 时间耗尽 ====================
    private boolean lowTimeWarned;        // 时间耗尽提示已显示

    // ==================== Cool提示 ====================
    private boolean coolBannerShown;
    /**
     * The cool banner steps through coolFrames with the matching coolOffsets and coolDurations
     * entries: it slides in from 150 pixels left, holds at the centre and slides out right, taking
     * 6 × 20 + 4 × 100 = 520 ms in all.
     */
    private long coolBannerTime;
    private int[] coolFrames = new int[] { 0, 0, 0, 1, 1, 1, 1, 0, 0, 0 };
    private int[] coolOffsets = new int[] { -150, -100, -50, 0, 0, 0, 0, 50, 100, 150 };
    private int[] coolDurations = new int[] { 20, 20, 20, 100, 100, 100, 100, 20, 20, 20 };
    private int coolIndex;

    // ==================== Good提示 ====================
    private boolean goodBannerShown;
    /**
     * The good banner uses the same slide-in, hold and slide-out timing as the cool banner, 520 ms
     * per showing.
     */
    private long goodBannerTime;
    private int[] goodFrames = new int[] { 0, 0, 0, 1, 1, 1, 1, 0, 0, 0 };
    private int[] goodOffsets = new int[] { -150, -100, -50, 0, 0, 0, 0, 50, 100, 150 };
    private int[] goodDurations = new int[] { 20, 20, 20, 100, 100, 100, 100, 20, 20, 20 };
    private int goodIndex;

    // ==================== 光效 ====================
    private boolean lightShown;
    /**
     * Twelve steps of 50 ms, so one light effect lasts about 600 ms before lightShown is cleared.
     */
    private long lightTime;
    private int lightInterval = 50;       // 光效动画间隔
    private int[] lightFrames = new int[] { 0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1 };
    private int lightIndex;
    private int lightImageIndex;          // 光效使用的图片索引

    /**
     * Plays when the hammer strikes: boomWordImages frames at the strike point, rising up to 200
     * pixels in the last steps, 250 ms in total.
     */
    private boolean boomShown;
    private long boomTime;
    /**
     * Each entry of boomFrames, boomOffsets and boomDurations describes the same step, so the
     * three arrays must keep equal length.
     */
    private int[] boomFrames = new int[] { 0, 1, 2, 2, 2, 2, 2 };
    private int[] boomOffsets = new int[] { 0, 0, 0, -50, -100, -150, -200 };
    private int[] boomDurations = new int[] { 100, 100, 10, 10, 10, 10, 10 };
    private int boomIndex;
    private int boomX;
    private int boomY;

    /**
     * Three 100 ms frames drawn at the hammer strike point alongside the boom word.
     */
    private boolean haloShown;
    private long haloTime;
    private int[] haloFrames = new int[] { 0, 1, 2 };
    private int[] haloDurations = new int[] { 100, 100, 100 };
    private int haloIndex;
    private int haloX;
    private int haloY;

    /**
     * Drawn when the bonus item is collected from the bottom row: the item falls by the flyOffsets
     * amounts, eight steps of 10 ms each.
     */
    private boolean flyShown;             // 奖励宝石收集动画标记
    private long flyTime;
    private int flyFrameCount = 8;
    /**
     * Offsets grow by 2, 3, 4 and so on, so the falling item speeds up.
     */
    private int[] flyOffsets = new int[] { 0, 2, 5, 9, 14, 20, 27, 35 };
    private int flyInterval = 10;
    private int flyIndex;
    private int flyX;
    private int flyY;
    private int flyImageIndex;

    // ==================== 画页状态 ====================
    private int clearedDuration = 2000;   // 过关画面持续时间
    /**
     * paint moves from the level-cleared screen to advanceLevel once clearedDuration has passed
     * since this time.
     */
    private long clearedStartTime;

    /**
     * Like clearedDuration, but for the level intro substate, which paint ends by entering live
     * play.
     */
    private int introDuration = 2000;     // 关卡开始画面持续时间
    private long introStartTime;

    // ==================== 内部方法 ====================

    /**
     * 开始新游戏
     */
    public final void startGame() {
        // resetLevel sets pendingAction to -1, so the tutorial question must be raised after it;
        // the answer in processInput then picks substate 0 or 1.
        setScreenState(1, true);
        setScreenSubState(0, true); // 上一局可能停在正式游戏子状态
        level = 0;
        resetLevel();
        GameConfig.getInstance().setMaxLevel(level);
        pendingAction = 1;
    }

    /**
     * 从存档继续
     */
    public final void resumeFromSave() {
        // The saved value is decremented because advanceLevel increments first: a saved 3 becomes
        // level 2 and then level 3, running the same reset and saving as a normal level change.
        level = GameConfig.getInstance().getMaxLevel() - 1;
        advanceLevel();
    }

    /**
     * 进入下一关
     */
    private void advanceLevel() {
        // Besides the new level number, this saves the level to GameConfig and resets the board;
        // the screen itself is drawn by paint on the next frame.
        level++;
        if (level >= maxLevel) {
            // 通关
            setScreenState(5, true);
        } else {
            setScreenState(1, true);
            setScreenSubState(1, true); // 进入关卡开始画面
            GameConfig.getInstance().setMaxLevel(level);
            resetLevel();
            // 前3关检测
            if (SaveStore.getInstance().getSecondary() == 0 && level > 2) {
                // When SaveStore reports 0 from getSecondary and the new level is beyond 2,
                // control passes to MIDlet screen 3 right after the level is set up.
                BF_MIDlet.prepareSwitch();
                BF_MIDlet.instance.screens
                        .show(3);
            }
        }
    }

    /**
     * 设置主屏幕状态
     */
    private void setScreenState(int state, boolean restart) {
        // With restart false only the state number changes, which lets a resumed game keep its
        // menu fields; with true the state's own setup also runs.
        this.screenState = state;
        if (!restart)
            return;
        // Pause resets the menu to its first row and to the list page, and the cleared screen
        // stamps the time paint uses to advance after clearedDuration.
        switch (state) {
            case 1: // 游戏主画面 - 无额外初始化
                break;
            case 2: // 暂停菜单
                this.menuCursor = 0;
                this.optionState = -1;
                break;
            case 3: // 过关画面
                clearedStartTime = Engine.currentTime;
                break;
            default:
                break;
        }
    }

    /**
     * 设置游戏子状态
     */
    private void setScreenSubState(int state, boolean restart) {
        // The restart flag is ignored here: every call runs the setup for the state.
        this.screenSubState = state;
        switch (state) {
            case 0: // 新手教程
                break;
            case 1: // 关卡开始画面
                introStartTime = Engine.currentTime;
                break;
            case 2: // 正式游戏
                needsCheck = true;
                break;
            default:
                break;
        }
    }

    /**
     * 重置关卡数据
     */
    private void resetLevel() {
        // Cell types are set to -1 but pixel positions stay, so the refill loop in updateLogic
        // drops fresh gems into an empty board on the following frames.
        pendingAction = -1;
        bgIndex = Engine.random(bgLogoNames.length);
        targetGemType = Engine.random(gemTypeCount);
        cursorCol = 0;
        cursorRow = 0;
        // Each level gets one second less than the one before, matching the cap adjustTime
        // applies.
        timeLeft = maxTime - level;
        score = 0;

        // 清空计数
        for (int i = 0; i < clearedCounts.length; i++) {
            clearedCounts[i] = 0;
        }

        // 初始化棋盘数据
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                board[row][col][0] = -1;
            }
        }

        // All three items and both banner counters start fresh each level, and bonusType -1 lets
        // a new bonus item spawn.
        hintCount = itemStartCount;
        hammerCount = itemStartCount;
        clockCount = itemStartCount;
        matchCount = 0;
        comboCount = 0;
        lastCompletedTasks = 0;
        completedTasks = 0;
        bonusType = -1;

        // 每5关生成一个奖励宝石
        if (level % 5 == 0) {
            // Levels 0, 5, 10 and so on carry a bonus item; its timer starts now, so it appears 10
            // seconds into the level.
            bonusActive = true;
            bonusCollected = false;
            lastBonusTime = Engine.currentTime;
        } else {
            bonusActive = false;
        }
    }

    // ==================== 构造函数 ====================

    public BubbleGame() {
        // Centres the game area on the screen; the board then starts 29 pixels right and 159
        // pixels down from that origin.
        originX = (screenWidth - BF_MIDlet.instance.gameWidth) / 2;
        originY = (screenHeight - BF_MIDlet.instance.gameHeight) / 2;
        boardX = originX + 29;
        boardY = originY + 159;

        // 初始化棋盘数据
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                board[row][col][0] = -1;
                // Pixel positions are fixed per cell: row 1, column 2 sits at boardX + 46, boardY
                // + 23, and movement is drawn only as offsets from these.
                board[row][col][1] = boardX + col * (cellSize + cellGap);
                board[row][col][2] = boardY + row * (cellSize + cellGap);
            }
        }
    }

    // ==================== 输入处理 ====================

    @Override
    public final void processInput() {
        // 处理已预留的确认/取消操作
        switch (pendingAction) {
            // A pending dialog takes all input before anything else; each branch answers with key
            // 32768 or 65536 and clears pendingAction.
            case 0: // 返回主菜单确认
                if (KeyInput.isPressed(32768)) {
                    BF_MIDlet.instance.returnToMenu();
                    pendingAction = -1;
                    return;
                }
                if (KeyInput.isPressed(65536)) {
                    optionState = -1;
                    pendingAction = -1;
                    return;
                }
                break;
            case 1: // 是否进入新手教程
                if (KeyInput.isPressed(32768)) {
                    setScreenSubState(0, true);
                    pendingAction = -1;
                    return;
                }
                if (KeyInput.isPressed(65536)) {
                    setScreenSubState(1, true);
                    pendingAction = -1;
                    return;
                }
                break;
            default:
                // Without a dialog, the screen state and substate pick which keys mean anything;
                // each handled key returns so that only one action happens per call.
                switch (screenState) {
                    case 1: // 游戏画面
                        switch (screenSubState) {
                            case 0: // 新手教程
                                if (KeyInput.isPressed(32768)) {
                                    // When Engine.textDrawer.scroll(0, 1) returns true the tutorial
                                    // ends and the level intro starts; otherwise the key only
                                    // scrolls the text.
                                    if (Engine.textDrawer.scroll(0, 1)) {
                                        setScreenSubState(1, true);
                                    }
                                    return;
                                }
                                if (KeyInput.isPressed(65536)) {
                                    setScreenSubState(1, true);
                                    return;
                                }
                                break;
                            case 1: // 关卡开始画面（自动跳转）
                                // The intro ignores keys; paint ends it after introDuration.
                                return;
                            case 2: // 正式游戏
                                // Key 65536 pauses through setScreenState(2, true), which also
                                // resets the pause menu.
                                if (isPressed(65536)) {
                                    setScreenState(2, true);
                                    return;
                                }
                                if (isPressed(16384)
                                        || isPressed(32)) {
                                    // With the hammer armed, select zeroes lastHammerTime so the
                                    // next paint sees the countdown as over and strikes at once.
                                    if (hammerActive) {
                                        lastHammerTime = 0L;
                                        return;
                                    }
                                    // Selection can only begin on a settled board, but an existing
                                    // selection can always be dropped.
                                    if (swapSelected || isBoardSettled()) {
                                        swapSelected = !swapSelected;
                                    }
                                    return;
                                }
                                if (isPressed(1024)
                                        || isPressed(4)) {
                                    moveCursorOrSwap(1024);
                                    return;
                                }
                                if (isPressed(2048)
                                        || isPressed(256)) {
                                    moveCursorOrSwap(2048);
                                    return;
                                }
                                if (isPressed(4096)
                                        || isPressed(16)) {
                                    moveCursorOrSwap(4096);
                                    return;
                                }
                                if (isPressed(8192)
                                        || isPressed(64)) {
                                    moveCursorOrSwap(8192);
                                    return;
                                }
                                if (isPressed(2)) {
                                    // A hint costs one use and marks every movable gem in
                                    // tipFlags; both timestamps restart so the marks show for
                                    // tipDuration with a fresh animation.
                                    if (hintCount > 0) {
                                        hintCount--;
                                        scanSwaps(false);
                                        lastTipTime = lastTipAnimTime = Engine.currentTime;
                                    }
                                    return;
                                }
                                if (isPressed(8)) {
                                    // The hammer needs a spare use, must not already be armed and
                                    // the board must be still; arming starts the 10 second
                                    // countdown paint shows.
                                    if (hammerCount > 0 && !hammerActive && isBoardSettled()) {
                                        hammerCount--;
                                        hammerActive = true;
                                        lastHammerTime = lastHammerAnimTime = Engine.currentTime;
                                    }
                                    return;
                                }
                                if (isPressed(512)) {
                                    // Time added above the cap is lost: at level 0 with 85 seconds
                                    // left, a clock use gives 90, not 105.
                                    if (clockCount > 0) {
                                        clockCount--;
                                        adjustTime(20);
                                    }
                                    return;
                                }
                                break;
                        }
                        break;
                    case 2: // 暂停菜单
                        // In pause, optionState decides the page: the help page scrolls its text,
                        // the settings page sets BF_MIDlet.soundEnabled, and the exit page
                        // leaves keys to the dialog above.
                        switch (optionState) {
                            case 0: // 继续游戏
                                return;
                            case 1: // 帮助页面
                                if (isPressed(65536)) {
                                    optionState = -1;
                                    return;
                                }
                                if (isPressed(1024)
                                        || isPressed(4)) {
                                    Engine.textDrawer.scroll(0,
                                            -1);
                                    return;
                                }
                                if (isPressed(2048)
                                        || isPressed(256)) {
                                    Engine.textDrawer.scroll(0,
                                            1);
                                    return;
                                }
                                break;
                            case 2: // 设置确认
                                if (isPressed(32768)) {
                                    BF_MIDlet.soundEnabled = true;
                                    optionState = -1;
                                    return;
                                }
                                if (isPressed(65536)) {
                                    BF_MIDlet.soundEnabled = false;
                                    optionState = -1;
                                    return;
                                }
                                break;
                            case 3: // 退出确认
                                return;
                            default: // 菜单列表
                                if (isPressed(16384)
                                        || isPressed(32)) {
                                    // Choosing row 0 resumes without restart, so optionState stays
                                    // 0 until the next pause resets it; row 3 keeps optionState 3
                                    // and raises the return-to-menu dialog, whose cancel key puts
                                    // optionState back to -1.
                                    optionState = menuCursor;
                                    if (menuCursor == 0) {
                                        setScreenState(1, false);
                                        return;
                                    }
                                    if (menuCursor == 3) {
                                        pendingAction = 0;
                                        return;
                                    }
                                    return;
                                }
                                if (isPressed(1024)
                                        || isPressed(4)) {
                                    moveMenuCursor(-1);
                                    return;
                                }
                                if (isPressed(2048)
                                        || isPressed(256)) {
                                    moveMenuCursor(1);
                                    return;
                                }
                                break;
                        }
                        break;
                    case 3: // 过关画面 - 自动进入下一关
                        return;
                    case 4: // Game Over - 退出
                        if (isPressed(65536)) {
                            BF_MIDlet.instance.returnToMenu();
                            return;
                        }
                        break;
                    case 5: // 通关画面 - 退出
                        if (isPressed(65536)) {
                            BF_MIDlet.instance.returnToMenu();
                            return;
                        }
                        break;
                }
                break;
        }
    }

    /** 移动菜单光标 (-1上移, 1下移, 循环) */
    private void moveMenuCursor(int delta) {
        // Wraps over the four rows: 0 moved up gives 3 and 3 moved down gives 0.
        menuCursor += delta;
        if (menuCursor < 0)
            menuCursor = 3;
        if (menuCursor > 3)
            menuCursor = 0;
    }

    /**
     * 棋盘是否已稳定（无滑动、无空位）
     */
    private boolean isBoardSettled() {
        // A cell that is empty or has any slide offset left means the board is still moving; as a
        // side effect needsCheck is raised, so the scan runs once everything stops.
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                if (board[row][col][0] == -1 || board[row][col][3] != 0
                        || board[row][col][4] != 0
                        || board[row][col][5] != 0
                        || board[row][col][6] != 0) {
                    needsCheck = true;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 移动光标或执行交换（方向由上下左右键决定）
     */
    private void moveCursorOrSwap(int direction) {
        // The cursor always moves; a swap happens only when a gem is selected and the move did not
        // wrap, so the neighbour it swaps with is always on the board.
        switch (direction) {
            case 1024: // 上
                // After moving up, the new cursor cell is swapped with the cell below it, which is
                // where the cursor was.
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = boardRows - 1;
                } else if (swapSelected) {
                    // The record keeps both cells with their pre-swap types so updateLogic can
                    // undo the swap if it forms no match.
                    swapPending = 1;
                    swapRecord[0][0] = cursorRow;
                    swapRecord[0][1] = cursorCol;
                    swapRecord[0][2] = board[cursorRow][cursorCol][0];
                    swapRecord[0][3] = 3; // 向上滑动
                    swapRecord[1][0] = cursorRow + 1;
                    swapRecord[1][1] = cursorCol;
                    swapRecord[1][2] = board[cursorRow + 1][cursorCol][0];
                    swapRecord[1][3] = 4; // 向下滑动
                    // Types are exchanged at once; each cell then gets a 23-pixel offset so paint
                    // draws it starting from the other cell and slides it into place.
                    int tmp = board[cursorRow][cursorCol][0];
                    board[cursorRow][cursorCol][0] = board[cursorRow + 1][cursorCol][0];
                    // Attribute 3 draws the gem 23 pixels lower and moves it upward, so the gem
                    // that came from below starts where it was.
                    board[cursorRow][cursorCol][3] = cellSize + cellGap;
                    board[cursorRow + 1][cursorCol][0] = tmp;
                    board[cursorRow + 1][cursorCol][4] = cellSize + cellGap;
                    matchCount = 0;
                    comboCount = 0;
                }
                break;
            case 2048: // 下
                cursorRow++;
                if (cursorRow >= boardRows) {
                    cursorRow = 0;
                } else if (swapSelected) {
                    swapPending = 1;
                    swapRecord[0][0] = cursorRow;
                    swapRecord[0][1] = cursorCol;
                    swapRecord[0][2] = board[cursorRow][cursorCol][0];
                    swapRecord[0][3] = 4; // 向下滑动
                    swapRecord[1][0] = cursorRow - 1;
                    swapRecord[1][1] = cursorCol;
                    swapRecord[1][2] = board[cursorRow - 1][cursorCol][0];
                    swapRecord[1][3] = 3; // 向上滑动
                    int tmp = board[cursorRow][cursorCol][0];
                    board[cursorRow][cursorCol][0] = board[cursorRow - 1][cursorCol][0];
                    board[cursorRow][cursorCol][4] = cellSize + cellGap;
                    board[cursorRow - 1][cursorCol][0] = tmp;
                    board[cursorRow - 1][cursorCol][3] = cellSize + cellGap;
                    matchCount = 0;
                    comboCount = 0;
                }
                break;
            case 4096: // 左
                cursorCol--;
                if (cursorCol < 0) {
                    cursorCol = boardCols - 1;
                } else if (swapSelected) {
                    swapPending = 1;
                    swapRecord[0][0] = cursorRow;
                    swapRecord[0][1] = cursorCol;
                    swapRecord[0][2] = board[cursorRow][cursorCol][0];
                    swapRecord[0][3] = 5; // 向左滑动
                    swapRecord[1][0] = cursorRow;
                    swapRecord[1][1] = cursorCol + 1;
                    swapRecord[1][2] = board[cursorRow][cursorCol + 1][0];
                    swapRecord[1][3] = 6; // 向右滑动
                    int tmp = board[cursorRow][cursorCol][0];
                    board[cursorRow][cursorCol][0] = board[cursorRow][cursorCol + 1][0];
                    board[cursorRow][cursorCol][5] = cellSize + cellGap;
                    board[cursorRow][cursorCol + 1][0] = tmp;
                    board[cursorRow][cursorCol + 1][6] = cellSize + cellGap;
                    matchCount = 0;
                    comboCount = 0;
                }
                break;
            case 8192: // 右
                cursorCol++;
                if (cursorCol >= boardCols) {
                    cursorCol = 0;
                } else if (swapSelected) {
                    swapPending = 1;
                    swapRecord[0][0] = cursorRow;
                    swapRecord[0][1] = cursorCol;
                    swapRecord[0][2] = board[cursorRow][cursorCol][0];
                    swapRecord[0][3] = 6; // 向右滑动
                    swapRecord[1][0] = cursorRow;
                    swapRecord[1][1] = cursorCol - 1;
                    swapRecord[1][2] = board[cursorRow][cursorCol - 1][0];
                    swapRecord[1][3] = 5; // 向左滑动
                    int tmp = board[cursorRow][cursorCol][0];
                    board[cursorRow][cursorCol][0] = board[cursorRow][cursorCol - 1][0];
                    board[cursorRow][cursorCol][6] = cellSize + cellGap;
                    board[cursorRow][cursorCol - 1][0] = tmp;
                    board[cursorRow][cursorCol - 1][5] = cellSize + cellGap;
                    matchCount = 0;
                    comboCount = 0;
                }
                break;
        }
        // Always cleared, so one direction press makes at most one swap and a selection is spent
        // even by a plain move.
        swapSelected = false;
    }

    // ==================== 游戏逻辑 ====================

    @Override
    public final void updateLogic() {
        // Only screenState 1 updates anything; the refill loop after the substate switch also runs
        // in the tutorial and intro, so the board fills while those screens show.
        switch (screenState) {
            case 1: // 游戏画面
                switch (screenSubState) {
                    case 2: // 正式游戏
                        // 检测横向三连
                        if (isBoardSettled() && needsCheck) {
                            // The scan runs once per settled board; it marks cells with flag 1 and
                            // paint scores them on its next pass.
                            needsCheck = false;
                            for (int row = 0; row < boardRows; row++) {
                                // Every window of three along a row is tested, so a run of four in
                                // columns 0 to 3 matches windows 0 and 1 and flags all four cells.
                                for (int col = 0; col < boardCols - 2; col++) {
                                    if (board[row][col][0] == board[row][col + 1][0]
                                            && board[row][col + 1][0] == board[row][col + 2][0]) {
                                        cellFlags[row][col][0] = 1;
                                        cellFlags[row][col + 1][0] = 1;
                                        cellFlags[row][col + 2][0] = 1;
                                        if (swapPending == 1) {
                                            swapPending = 0;
                                        }
                                    }
                                }
                            }
                            // 检测纵向三连
                            for (int row = 0; row < boardRows - 2; row++) {
                                for (int col = 0; col < boardCols; col++) {
                                    if (board[row][col][0] == board[row + 1][col][0]
                                            && board[row + 1][col][0] == board[row + 2][col][0]) {
                                        cellFlags[row][col][0] = 1;
                                        cellFlags[row + 1][col][0] = 1;
                                        cellFlags[row + 2][col][0] = 1;
                                        if (swapPending == 1) {
                                            swapPending = 0;
                                        }
                                    }
                                }
                            }
                            // Any triple anywhere on the board keeps a pending swap; if none was
                            // found the swap is marked for undo below in this same call.
                            if (swapPending == 1) {
                                swapPending = 2; // 标记需要回退
                            }
                        }

                        // 定期检测死局，无可用交换时随机重排
                        if (Engine.currentTime - lastDeadCheckTime >= deadCheckInterval
                                && scanSwaps(true)) {
                            // scanSwaps(true) only runs once the interval has passed and returns
                            // true when no single swap makes a triple; each ordinary gem then has
                            // a one-in-three chance of a new random type, while bonus items are
                            // left alone.
                            for (int row = 0; row < boardRows; row++) {
                                for (int col = 0; col < boardCols; col++) {
                                    if (Engine.random(3) == 0
                                            && board[row][col][0] >= 0
                                            && board[row][col][0] < gemTypeCount) {
                                        board[row][col][0] = Engine.random(gemTypeCount);
                                    }
                                }
                            }
                            // The rerolled board must be scanned for matches it now holds; if it
                            // still has no swap, the check 15 seconds later rerolls again.
                            needsCheck = true;
                        }

                        // 奖励宝石
                        if (bonusActive) {
                            // bonusCollected turns true when the item is collected, which ends the
                            // bottom-row search for the rest of the level.
                            if (!bonusCollected) {
                                // 奖励宝石到达底部时收集
                                for (int col = 0; col < boardCols; col++) {
                                    // The item is collected only while no swap is waiting to be
                                    // resolved.
                                    if (board[boardRows - 1][col][0] >= gemTypeCount && swapPending == 0) {
                                        int[] values = GameConfig.getInstance().getValues();
                                        values[level / 5] = 1;
                                        // The collected item sets entry level / 5 of the
                                        // GameConfig values to 1 and writes the array back; level
                                        // 10, for example, sets entry 2.
                                        GameConfig.getInstance().setValues(values);
                                        int sx = board[boardRows - 1][col][1];
                                        int sy = board[boardRows - 1][col][2];
                                        int type = board[boardRows - 1][col][0];
                                        if (!flyShown) {
                                            flyShown = true;
                                            flyX = sx;
                                            flyY = sy;
                                            flyImageIndex = type;
                                            flyTime = Engine.currentTime;
                                        }
                                        // Emptying the bottom cell lets the column above fall and
                                        // refill.
                                        board[boardRows - 1][col][0] = -1;
                                        bonusCollected = true;
                                    }
                                }
                            }
                            // 到时在顶行随机列生成奖励宝石
                            if (bonusType == -1 && Engine.currentTime - lastBonusTime >= bonusInterval) {
                                // bonusType stays set after this, so the item appears once per
                                // level; at level 10 it is type 9, drawn with antiqueImage frame
                                // 2, and it replaces whatever gem was in that top cell.
                                bonusType = gemTypeCount + level / 5;
                                board[0][Engine.random(boardCols)][0] = bonusType;
                            }
                        }

                        // 处理交换失败回退
                        if (swapPending == 2) {
                            // Restores both cells' original types and gives each the recorded
                            // slide offset, so the gems visibly slide back.
                            swapPending = 0;
                            board[swapRecord[0][0]][swapRecord[0][1]][0] = swapRecord[0][2];
                            board[swapRecord[0][0]][swapRecord[0][1]][swapRecord[0][3]] = cellSize + cellGap;
                            board[swapRecord[1][0]][swapRecord[1][1]][0] = swapRecord[1][2];
                            board[swapRecord[1][0]][swapRecord[1][1]][swapRecord[1][3]] = cellSize + cellGap;
                        }

                        // 定时减少时间
                        if (Engine.currentTime - lastTickTime >= tickInterval) {
                            // Taking one second off can end the game through adjustTime.
                            lastTickTime = Engine.currentTime;
                            adjustTime(-1);
                        }

                        // 检查关卡完成（所有宝石计数达标）
                        for (int i = 0; i < clearedCounts.length; i++) {
                            // The level is done only when every ordinary type has been cleared at
                            // least level + 3 times; the loop stops at the first short type, so
                            // reaching the last index means all met, e.g. level 2 needs 5 of each
                            // of the 7 types.
                            if (clearedCounts[i] < level + 3) {
                                break;
                            }
                            if (i == clearedCounts.length - 1) {
                                setScreenState(3, true); // 进入过关画面
                            }
                        }

                        // 提示效果
                        if (!coolBannerShown && matchCount >= matchThreshold) {
                            // The cool check wins when both thresholds are met, and a counter is
                            // zeroed only after its banner is triggered, so comboCount keeps
                            // growing meanwhile.
                            if (!coolBannerShown) {
                                coolBannerShown = true;
                                coolBannerTime = Engine.currentTime;
                            }
                            matchCount = 0;
                        } else if (comboCount >= comboThreshold) {
                            if (!goodBannerShown) {
                                goodBannerShown = true;
                                goodBannerTime = Engine.currentTime;
                            }
                            comboCount = 0;
                        }

                        // 宝石动画刷新
                        if (!spriteRefresh) {
                            // paint clears spriteRefresh after one pass over the board, so the
                            // random animation roll happens once per interval.
                            if (Engine.currentTime
                                    - lastCellSpriteTime >= cellSpriteInterval) {
                                lastCellSpriteTime = Engine.currentTime;
                                spriteRefresh = true;
                            }
                        }
                        break;
                    case 0: // 新手教程
                    case 1: // 关卡开始画面
                        // 不处理
                        break;
                }

                // 布局宝石：生成新的顶部宝石或下落移动
                for (int row = 0; row < boardRows; row++) {
                    // Runs top to bottom each call: an empty top cell gets a random gem that
                    // slides down 23 pixels into view, and an empty lower cell takes the gem above
                    // it only once that gem has finished its own slide.
                    for (int col = 0; col < boardCols; col++) {
                        if (board[row][col][0] == -1 && row == 0) {
                            // 顶行生成新宝石
                            board[row][col][0] = Engine.random(gemTypeCount);
                            board[row][col][4] = cellSize + cellGap;
                        } else if (board[row][col][0] == -1 && row != 0
                                && board[row - 1][col][0] != -1 && board[row - 1][col][4] == 0) {
                            // 上方宝石下落
                            board[row][col][0] = board[row - 1][col][0];
                            // The moved gem keeps a downward offset, so when the next row is
                            // checked in this same pass its slide is not yet done and it moves at
                            // most one row per slide.
                            board[row][col][4] = cellSize + cellGap;
                            board[row - 1][col][0] = -1;
                        }
                        // 上方也为空 - 结束本行处理
                        else if (board[row][col][0] == -1 && row != 0
                                && board[row - 1][col][0] == -1) {
                            // With both this cell and the one above empty, the rest of this row is
                            // skipped until a later call.
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * 调整游戏时间
     */
    public final void adjustTime(int delta) {
        // Callers pass -1 per clock tick, +1 per cleared gem and +20 per clock item.
        timeLeft += delta;
        if (timeLeft <= 0) {
            timeLeft = 0;
            // The first time time reaches 0, MIDlet screen 4 is shown and play state stays as it
            // is; if time is still 0 on a later call the flag is already set and the game moves to
            // screen state 4. Any positive time clears the flag again.
            if (!lowTimeWarned) {
                lowTimeWarned = true;
                BF_MIDlet.prepareSwitch();
                BF_MIDlet.instance.screens
                        .show(4);
                return;
            }
            setScreenState(4, true); // Game Over
        } else {
            lowTimeWarned = false;
        }
        // Caps the total at the level's starting time: at level 3 it can never exceed 87.
        if (timeLeft >= maxTime - level) {
            timeLeft = maxTime - level;
        }
    }

    /**
     * 扫描所有可成匹配的交换
     * @param checkOnly true=仅检测, false=更新提示标记
     * @return true=无可用交换（需要重排）
     */
    private boolean scanSwaps(boolean checkOnly) {
        boolean noSwaps = true;
        // Resetting lastDeadCheckTime here means every call, including the hint item, restarts the
        // 15 second dead-board interval.
        lastDeadCheckTime = Engine.currentTime;
        // Each cell is swapped in turn with each neighbour that exists, the whole board is tested
        // with hasTriple, and the same swap undoes the trial, so the board's types end unchanged.
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                int tmp;
                // In hint mode every cell's old mark is cleared before it is tested; only the cell
                // being moved gets a mark, not the neighbour it swaps with.
                if (!checkOnly) {
                    tipFlags[row][col] = 0;
                }
                // 向上交换
                if (row - 1 >= 0) {
                    // Each pair is tried twice, once from each side, which changes the cost but
                    // not the result.
                    tmp = board[row - 1][col][0];
                    board[row - 1][col][0] = board[row][col][0];
                    board[row][col][0] = tmp;
                    if (hasTriple(board)) {
                        if (!checkOnly) {
                            tipFlags[row][col] = 1;
                        }
                        noSwaps = false;
                    }
                    tmp = board[row - 1][col][0];
                    board[row - 1][col][0] = board[row][col][0];
                    board[row][col][0] = tmp;
                }
                // 向左交换
                if (col - 1 >= 0) {
                    tmp = board[row][col - 1][0];
                    board[row][col - 1][0] = board[row][col][0];
                    board[row][col][0] = tmp;
                    if (hasTriple(board)) {
                        if (!checkOnly) {
                            tipFlags[row][col] = 1;
                        }
                        noSwaps = false;
                    }
                    tmp = board[row][col - 1][0];
                    board[row][col - 1][0] = board[row][col][0];
                    board[row][col][0] = tmp;
                }
                // 向下交换
                if (row + 1 < boardRows) {
                    tmp = board[row + 1][col][0];
                    board[row + 1][col][0] = board[row][col][0];
                    board[row][col][0] = tmp;
                    if (hasTriple(board)) {
                        if (!checkOnly) {
                            tipFlags[row][col] = 1;
                        }
                        noSwaps = false;
                    }
                    tmp = board[row + 1][col][0];
                    board[row + 1][col][0] = board[row][col][0];
                    board[row][col][0] = tmp;
                }
                // 向右交换
                if (col + 1 < boardCols) {
                    tmp = board[row][col + 1][0];
                    board[row][col + 1][0] = board[row][col][0];
                    board[row][col][0] = tmp;
                    if (hasTriple(board)) {
                        if (!checkOnly) {
                            tipFlags[row][col] = 1;
                        }
                        noSwaps = false;
                    }
                    tmp = board[row][col + 1][0];
                    board[row][col + 1][0] = board[row][col][0];
                    board[row][col][0] = tmp;
                }
            }
        }
        // true means no trial swap produced a triple; a triple already on the board counts as
        // found for every trial.
        return noSwaps;
    }

    /**
     * 检查棋盘是否存在三连匹配
     */
    private static boolean hasTriple(int[][][] board) {
        // Treats every cell as the middle of a run of three across or down and returns at the
        // first hit; equality also holds for -1, so three empty cells in a line count as a triple.
        for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board[row].length; col++) {
                // 横向三连
                if (col > 0 && col < board[row].length - 1
                        && board[row][col][0] == board[row][col - 1][0]
                        && board[row][col][0] == board[row][col + 1][0]) {
                    return true;
                }
                // 纵向三连
                if (row > 0 && row < board.length - 1
                        && board[row][col][0] == board[row - 1][col][0]
                        && board[row][col][0] == board[row + 1][col][0]) {
                    return true;
                }
            }
        }
        return false;
    }

    // ==================== 绘制 ====================

    @Override
    public final void paint(Graphics g) {
        // Beyond drawing, this pass advances every animation, scores flagged cells, fires the
        // hammer and moves screen and substate forward on timers, so game progress depends on
        // paint being called each frame.
        Engine.drawBackground(g);

        // ===== 背景元素 =====
        ImageDrawer.drawImage(g, bgLogoImages[bgIndex], originX, originY, Graphics.TOP | Graphics.LEFT);
        ImageDrawer.drawImage(g, layerImage, originX + 40, originY + 75, Graphics.HCENTER | Graphics.VCENTER);
        ImageDrawer.drawImage(g, bgImage, originX, originY + BF_MIDlet.instance.gameHeight - bgImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        // ===== 棋盘绘制 =====
        // 更新动画帧索引
        if (Engine.currentTime - lastTipAnimTime >= tipAnimInterval) {
            lastTipAnimTime = Engine.currentTime;
            tipAnimIndex++;
            if (tipAnimIndex >= animFrames.length) {
                tipAnimIndex = 0;
            }
        }
        if (Engine.currentTime - lastHammerAnimTime >= hammerAnimInterval) {
            lastHammerAnimTime = Engine.currentTime;
            hammerAnimIndex++;
            if (hammerAnimIndex >= animFrames.length) {
                hammerAnimIndex = 0;
            }
        }

        // At most one slide is drawn per cell, tried as down, up, left then right; a downward
        // slide draws the gem above its slot, upward below it, leftward to its right and rightward
        // to its left, each closing by slideSpeed per frame.
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                // 绘制宝石（带滑动效果）
                if (board[row][col][0] != -1 && board[row][col][4] != 0) {
                    // 向下滑动
                    paintCell(g, board[row][col][1], board[row][col][2] - board[row][col][4], board[row][col][0], cellSize,
                            cellSize, row, col);
                    board[row][col][4] -= slideSpeed;
                    if (board[row][col][4] < 0) {
                        board[row][col][4] = 0;
                    }
                } else if (board[row][col][3] != 0) {
                    // 向上滑动
                    paintCell(g, board[row][col][1], board[row][col][2] + board[row][col][3], board[row][col][0], cellSize,
                            cellSize, row, col);
                    board[row][col][3] -= slideSpeed;
                    if (board[row][col][3] < 0) {
                        board[row][col][3] = 0;
                    }
                } else if (board[row][col][5] != 0) {
                    // 向左滑动
                    paintCell(g, board[row][col][1] + board[row][col][5], board[row][col][2], board[row][col][0], cellSize,
                            cellSize, row, col);
                    board[row][col][5] -= slideSpeed;
                    if (board[row][col][5] < 0) {
                        board[row][col][5] = 0;
                    }
                } else if (board[row][col][6] != 0) {
                    // 向右滑动
                    paintCell(g, board[row][col][1] - board[row][col][6], board[row][col][2], board[row][col][0], cellSize,
                            cellSize, row, col);
                    board[row][col][6] -= slideSpeed;
                    if (board[row][col][6] < 0) {
                        board[row][col][6] = 0;
                    }
                } else if (board[row][col][0] != -1 && board[row][col][4] == 0) {
                    // 普通宝石
                    paintCell(g, board[row][col][1], board[row][col][2], board[row][col][0], cellSize, cellSize, row, col);
                }

                // 绘制提示效果
                if (Engine.currentTime - lastTipTime >= tipDuration) {
                    // Hint marks disappear tipDuration after the last hint use; until then every
                    // marked cell shows the animated tip.
                    tipFlags[row][col] = 0;
                } else if (tipFlags[row][col] == 1) {
                    ImageDrawer.drawFrame(g, lookTipImage, board[row][col][1],
                            board[row][col][2], animFrames[tipAnimIndex], tipWidth,
                            tipHeight);
                }

                // 消除效果
                if (cellFlags[row][col][0] == 1
                        && board[row][col][0] >= 0
                        && board[row][col][0] < gemTypeCount) {
                    // Only ordinary gems are scored: the lucky type is worth 20 and others 10,
                    // each clear also adds one second, so three lucky gems give 60 points and up
                    // to 3 seconds.
                    if (board[row][col][0] == targetGemType) {
                        score += 20; // 消除幸运宝石
                    } else {
                        score += 10; // 消除其他宝石
                    }
                    matchCount++;
                    comboCount++;
                    adjustTime(1);
                    // The per-type count drives both the level goal and the HUD; emptying the cell
                    // lets the refill loop bring a new gem.
                    clearedCounts[board[row][col][0]]++;
                    board[row][col][0] = -1;
                    cellFlags[row][col][0] = 2; // 设为消除动画状态
                } else if (cellFlags[row][col][0] == 1) {
                    // 锤子打到空格或奖励宝石:不消除,清掉标记,以免之后落入的宝石被消除
                    cellFlags[row][col][0] = 0;
                }

                // 消除动画
                if (cellFlags[row][col][0] == 2) {
                    // The explosion uses cellFlags[row][col][1] as its frame and always draws the
                    // number 10 beside it.
                    ImageDrawer.drawFrame(g, boomsImage, board[row][col][1], board[row][col][2], cellFlags[row][col][1],
                            boomWidth, boomHeight);
                    ImageDrawer.drawNumber(g, numImages[1],
                            10, // 显示数值
                            board[row][col][1] - cellSize / 2, board[row][col][2] - cellSize / 2, 0);

                    // 闪烁效果
                    if (Engine.currentTime - cellTimes[row][col] >= flashInterval) {
                        // After flashFrames steps the frame resets and the cell returns to state
                        // 0.
                        cellTimes[row][col] = Engine.currentTime;
                        cellFlags[row][col][1]++;
                        if (cellFlags[row][col][1] >= flashFrames) {
                            cellFlags[row][col][1] = 0;
                            cellFlags[row][col][0] = 0;
                        }
                    }
                }

                // 锤子道具效果 - 3x3范围提示
                if (Engine.currentTime - lastHammerTime < hammerDuration) {
                    // While the hammer countdown runs, each nested test is true only when the cell
                    // is not at one particular offset from the cursor, so only a cell matching
                    // none of the nine positions reaches continue and the 3 by 3 area gets the
                    // mark.
                    if (row + 1 != cursorRow
                            || col + 1 != cursorCol) {
                        if (row - 1 != cursorRow
                                || col - 1 != cursorCol) {
                            if (row != cursorRow || col != cursorCol) {
                                if (row + 1 != cursorRow
                                        || col - 1 != cursorCol) {
                                    if (row != cursorRow
                                            || col + 1 != cursorCol) {
                                        if (row != cursorRow
                                                || col - 1 != cursorCol) {
                                            if (row + 1 != cursorRow
                                                    || col != cursorCol) {
                                                if (row - 1 != cursorRow
                                                        || col != cursorCol) {
                                                    if (row - 1 != cursorRow
                                                            || col + 1 != cursorCol) {
                                                        continue;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    ImageDrawer.drawFrame(g, boomTipImage,
                            board[row][col][1], board[row][col][2], animFrames[hammerAnimIndex], tipWidth,
                            tipHeight);
                } else if (hammerActive) {
                    // 锤子打击
                    hammerActive = false;
                    // Boom word and halo both start at the strike centre unless one is already
                    // playing.
                    cellFlags[cursorRow][cursorCol][0] = 1; // 中心消除
                    int sx = board[cursorRow][cursorCol][1];
                    int sy = board[cursorRow][cursorCol][2];
                    if (!boomShown) {
                        boomShown = true;
                        boomX = sx;
                        boomY = sy;
                        boomTime = Engine.currentTime;
                    }
                    if (!haloShown) {
                        haloShown = true;
                        haloX = sx;
                        haloY = sy;
                        haloTime = Engine.currentTime;
                    }
                    // Each neighbour is flagged only when its row and column stay on the board, so
                    // at the corner (0, 0) only four cells are hit.
                    if (cursorRow + 1 < boardRows
                            && cursorCol + 1 < boardCols) {
                        cellFlags[cursorRow + 1][cursorCol + 1][0] = 1;
                    }
                    if (cursorRow - 1 >= 0
                            && cursorCol - 1 >= 0) {
                        cellFlags[cursorRow - 1][cursorCol - 1][0] = 1;
                    }
                    if (cursorRow + 1 < boardRows
                            && cursorCol - 1 >= 0) {
                        cellFlags[cursorRow + 1][cursorCol - 1][0] = 1;
                    }
                    if (cursorRow - 1 >= 0
                            && cursorCol + 1 < boardCols) {
                        cellFlags[cursorRow - 1][cursorCol + 1][0] = 1;
                    }
                    if (cursorCol + 1 < boardCols) {
                        cellFlags[cursorRow][cursorCol + 1][0] = 1;
                    }
                    if (cursorCol - 1 >= 0) {
                        cellFlags[cursorRow][cursorCol - 1][0] = 1;
                    }
                    if (cursorRow + 1 < boardRows) {
                        cellFlags[cursorRow + 1][cursorCol][0] = 1;
                    }
                    if (cursorRow - 1 >= 0) {
                        cellFlags[cursorRow - 1][cursorCol][0] = 1;
                    }
                }
            }
        }
        // Cleared after the whole board so every gem had the same single chance at a random
        // animation.
        spriteRefresh = false;

        // ===== 光标绘制 =====
        if (hammerActive) {
            // 锤子光标与倒计时
            ImageDrawer.drawImage(g, boomImage, boardX + cursorCol * (cellSize + cellGap), boardY + cursorRow * (cellSize + cellGap),
                    Graphics.HCENTER | Graphics.VCENTER);
            // Seconds left on the hammer: with 3400 ms elapsed, (10000 - 3400) / 1000 gives 6.
            ImageDrawer.drawNumber(g, numImages[2],
                    (int) ((hammerDuration - (Engine.currentTime - lastHammerTime)) / 1000L),
                    boardX + cursorCol * (cellSize + cellGap), boardY + cursorRow * (cellSize + cellGap), 0);
            // Selection is dropped every frame the hammer is armed, so no swap can be set up
            // during the countdown.
            swapSelected = false;
        } else {
            ImageDrawer.drawFrame(g, cursorImage, boardX + cursorCol * (cellSize + cellGap), boardY + cursorRow * (cellSize + cellGap),
                    cursorFrame, cursorSize, cursorSize);
            // The idle cursor alternates its two frames every 250 ms; a selected cursor holds
            // frame 1.
            if (!swapSelected) {
                if (Engine.currentTime - lastCursorFrameTime >= cursorFrameDelay) {
                    lastCursorFrameTime = Engine.currentTime;
                    cursorFrame++;
                    if (cursorFrame >= cursorFrameCount) {
                        cursorFrame = 0;
                    }
                }
            } else {
                cursorFrame = cursorSelectFrame;
            }
        }

        // ===== 任务完成光效 =====
        if (lightShown) {
            // One of the two light images is picked at random in paintHud each time a new goal is
            // met.
            ImageDrawer.drawFrame(g, lightImages[lightImageIndex],
                    screenWidth / 2 - 45, screenHeight / 2 - 90, lightFrames[lightIndex], lightWidth, lightHeight);
            if (Engine.currentTime - lightTime >= lightInterval) {
                lightTime = Engine.currentTime;
                lightIndex++;
                if (lightIndex >= lightFrames.length) {
                    lightIndex = 0;
                    lightShown = false;
                }
            }
        }

        // ===== HUD =====
        paintHud(g);

        // ===== 光晕效果 =====
        if (haloShown) {
            // The halo is drawn twice around its centre: once as loaded to the left and once
            // through drawImageTransformed with Sprite.TRANS_MIRROR to the right.
            ImageDrawer.drawImage(g, haloImages[haloFrames[haloIndex]],
                    haloX - haloImages[haloFrames[haloIndex]].getWidth() / 2,
                    haloY, Graphics.HCENTER | Graphics.VCENTER);
            ImageDrawer.drawImageTransformed(g, haloImages[haloFrames[haloIndex]],
                    haloX + haloImages[haloFrames[haloIndex]].getWidth() / 2,
                    haloY, Graphics.HCENTER | Graphics.VCENTER, Sprite.TRANS_MIRROR);
            if (Engine.currentTime - haloTime >= haloDurations[haloIndex]) {
                haloTime = Engine.currentTime;
                haloIndex++;
                if (haloIndex >= haloFrames.length) {
                    haloIndex = 0;
                    haloShown = false;
                }
            }
        }

        // ===== 爆炸效果 =====
        if (boomShown) {
            // The cool and good banners are switched off for every frame the boom word plays.
            coolBannerShown = false;
            goodBannerShown = false;
            ImageDrawer.drawImage(g, boomWordImages[boomFrames[boomIndex]],
                    boomX, boomY + boomOffsets[boomIndex], Graphics.HCENTER | Graphics.VCENTER);
            if (Engine.currentTime - boomTime >= boomDurations[boomIndex]) {
                boomTime = Engine.currentTime;
                boomIndex++;
                if (boomIndex >= boomFrames.length) {
                    boomIndex = 0;
                    boomShown = false;
                }
            }
        }

        // ===== Cool提示 =====
        if (coolBannerShown) {
            // When both banners show at once, the cool banner sits above the centre line and the
            // good banner below it.
            int anchor = Graphics.HCENTER | Graphics.VCENTER;
            if (goodBannerShown) {
                anchor = Graphics.BOTTOM | Graphics.HCENTER;
            }
            ImageDrawer.drawImage(g, coolWordImages[coolFrames[coolIndex]],
                    screenWidth / 2 + coolOffsets[coolIndex], screenHeight / 2, anchor);
            if (Engine.currentTime - coolBannerTime >= coolDurations[coolIndex]) {
                coolBannerTime = Engine.currentTime;
                coolIndex++;
                if (coolIndex >= coolFrames.length) {
                    coolIndex = 0;
                    coolBannerShown = false;
                }
            }
        }

        // ===== Good提示 =====
        if (goodBannerShown) {
            int anchor = Graphics.HCENTER | Graphics.VCENTER;
            if (coolBannerShown) {
                anchor = Graphics.TOP | Graphics.HCENTER;
            }
            ImageDrawer.drawImage(g, goodWordImages[goodFrames[goodIndex]],
                    screenWidth / 2 + goodOffsets[goodIndex], screenHeight / 2, anchor);
            if (Engine.currentTime - goodBannerTime >= goodDurations[goodIndex]) {
                goodBannerTime = Engine.currentTime;
                goodIndex++;
                if (goodIndex >= goodFrames.length) {
                    goodIndex = 0;
                    goodBannerShown = false;
                }
            }
        }

        // ===== 奖励宝石收集动画 =====
        if (flyShown) {
            // Row and column -1 are safe here because the fly image is always a bonus type, which
            // paintCell draws without touching per-cell sprite state.
            paintCell(g, flyX, flyY + flyOffsets[flyIndex], flyImageIndex, cellSize, cellSize, -1, -1);
            if (Engine.currentTime - flyTime >= flyInterval) {
                flyTime = Engine.currentTime;
                flyIndex++;
                if (flyIndex >= flyFrameCount) {
                    flyIndex = 0;
                    flyShown = false;
                }
            }
        }

        // ===== 屏幕元素 =====
        switch (screenState) {
            // These screens draw over the board, which is painted in every state.
            case 1: // 游戏画面
                switch (screenSubState) {
                    case 0: // 新手教程
                        paintBackground(g);
                        ImageDrawer.drawImage(g, teacherImage, originX, originY + BF_MIDlet.instance.gameHeight,
                                Graphics.BOTTOM | Graphics.LEFT); // 左下
                        g.setColor(0, 0, 0);
                        g.fillRect(originX + 5, originY + 130, 200, 80);
                        g.setColor(100, 100, 100);
                        g.drawRect(originX + 5, originY + 130, 200, 80);
                        g.setColor(255, 255, 255);
                        // The tutorial text is laid out inside the box just drawn; processInput
                        // scrolls it and leaves the tutorial when scrolling reports the end.
                        Engine.textDrawer.drawWrappedText(g,
                                "HI,\u5e05\u54e5\u7f8e\u5973\u4eec,\u521d\u6b21\u89c1\u9762,\u5148\u81ea\u6211\u4ecb\u7ecd\u4e00\u4e0b,\u6211\u53eb\u5b89\u5409\u5229\u4e9a,\u662f\u4f60\u4eec\u7f8e\u4e3d\u7684\u6307\u5bfc\u8001\u5e08!\u4e0b\u9762\u5c31\u7531\u6211\u6765\u4ecb\u7ecd\u4e00\u4e0b\u8fd9\u6b3e\u6e38\u620f!*\u6ce8\u610f\u5230\u6e38\u620f\u4e0a\u65b9\u7684\u84dd\u8272\u6846\u6761\u4e86\u4e48?\u90a3\u53ef\u662f\u975e\u5e38\u91cd\u8981\u7684,\u662f\u6211\u4eec\u7684\u8ba1\u65f6\u5668.\u5728\u6e38\u620f\u4e2d\u6211\u4eec\u8981\u8d76\u5728\u65f6\u95f4\u7528\u5b8c\u4e4b\u524d\u5b8c\u6210\u6240\u6709\u7684\u4efb\u52a1.*\u5de6\u4e0a\u89d2\u7684\u7b49\u7ea7\u4ee3\u8868\u7740\u6211\u4eec\u5f53\u524d\u6240\u5728\u7684\u5173\u5361.*\u53f3\u4e0a\u89d2\u5219\u662f\u6211\u4eec\u6e38\u620f\u4e2d\u7684\u8ba1\u5206\u680f,\u5b83\u65f6\u523b\u8bb0\u5f55\u7740\u6211\u4eec\u7684\u83b7\u5f97\u7684\u5206\u6570.*\u6ce8\u610f\u5230\u6211\u4eec\u7684\u4efb\u52a1\u680f\u4e86\u4e48?\u5b83\u63d0\u793a\u6bcf\u5173\u9700\u8981\u5b8c\u6210\u7684\u6ce1\u6ce1\u7684\u6570\u91cf,\u6bcf\u5b8c\u6210\u4e00\u4e2a\u4efb\u52a1,\u4e0a\u9762\u7684\u6ce1\u6ce1\u4f1a\u53d8\u6210\u5f69\u8272\u7684!*\u63a5\u4e0b\u6765\u8fdb\u5165\u6211\u4eec\u7684\u6ce1\u6ce1\u8f6e\u76d8\u4e86,\u6211\u4eec\u5728\u8f6e\u76d8\u91cc\u627e\u51fa\u76f8\u540c\u7684\u6ce1\u6ce1\u5e76\u8ba9\u5b83\u4eec\u4e09\u4e2a\u76f8\u8fde\u6216\u8005\u8ddf\u591a,\u8fde\u5f97\u8d8a\u591a,\u6211\u4eec\u7684\u5f97\u5206\u4e5f\u5c31\u8d8a\u9ad8!*\u770b\u770b\u6211\u4eec\u8f6e\u76d8\u7684\u53f3\u8fb9,\u770b\u5230\u4e86\u4e48?\u90a3\u662f\u8f85\u52a9\u9053\u5177\u680f,\u4e3a\u6211\u4eec\u63d0\u4f9b\u4e86\u4e09\u79cd\u9053\u5177,\u53ef\u522b\u5c0f\u770b\u5b83\u4eec\u54e6,\u5173\u952e\u65f6\u523b\u5b83\u4eec\u53ef\u80fd\u4f1a\u5e2e\u4f60\u5927\u5fd9\u7684!\u653e\u5927\u955c\u4f1a\u63d0\u793a\u6211\u4eec\u76ee\u524d\u8f6e\u76d8\u91cc\u53ef\u76f8\u4e92\u79fb\u52a8\u7684\u6ce1\u6ce1\u30101\u53f7\u952e\u3011,\u7231\u5fc3\u69cc!\u8fd9\u53ef\u662f\u5a01\u529b\u5f3a\u5927\u9053\u5177\u54e6,\u76f8\u4fe1\u4f60\u4eec\u4e5f\u4f1a\u975e\u5e38\u7684\u559c\u6b22,\u5b83\u53ef\u4ee5\u5e2e\u52a9\u6211\u4eec\u4e00\u6b21\u8bd5\u70bc\u83b7\u53d6\u66f4\u591a\u7684\u6ce1\u6ce1,\u7528\u8d77\u6765\u4e5f\u662f\u5341\u5206\u7684\u723d\u5feb,\u5475\u5475\u30102\u53f7\u952e\u3011,\u6700\u540e\u4e00\u4e2a\u662f\u65f6\u95f4\u6d41,\u8865\u5145\u65f6\u95f4\u7528\u7684,\u8fd9\u53ef\u662f\u6551\u547d\u7684\u54e6,\u4e0d\u5230\u4e07\u4e0d\u5f97\u5df2,\u6211\u60f3\u4f60\u4eec\u662f\u4e0d\u4f1a\u4e71\u7528\u7684\u30103\u53f7\u952e\u3011.\u6700\u540e\u63d0\u9192\u5927\u5bb6\u7684\u662f\u8fd9\u4e9b\u9053\u5177\u7684\u6570\u76ee\u6709\u9650,\u671b\u5927\u5bb6\u5c0f\u5fc3\u4f7f\u7528\u54e6.*\u6700\u53f3\u4e0b\u89d2\u7684\u662f\u5e78\u8fd0\u6ce1\u6ce1,\u5b83\u4eec\u6bcf\u5173\u90fd\u662f\u4e0d\u540c\u7684\u54e6,\u8fd9\u79cd\u7c7b\u578b\u7684\u6ce1\u6ce1\u88ab\u6d88\u9664,\u65f6\u95f4\u53ef\u662f\u666e\u901a\u6ce1\u6ce1\u7684\u4e00\u500d\u54e6!*\u597d\u4e86,\u8bf4\u4e86\u8fd9\u4e48\u591a,\u4f30\u8ba1\u4f60\u4eec\u5df2\u7ecf\u8feb\u4e0d\u53ca\u5f85\u4e86,\u597d\u7684,\u8bd5\u70bc\u8fd9\u5c31\u5f00\u59cb\u4e86!",
                                originX + 8, originY + 133, 194, 74,
                                0, 0);
                        TextDrawer.drawOutlinedText(g,
                                "下一步",
                                5, screenHeight - 5, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.LEFT); // 左下角
                        TextDrawer.drawOutlinedText(g,
                                "跳过",
                                screenWidth - 5, screenHeight - 5, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.RIGHT); // 右下角
                        break;
                    case 1: // 关卡开始画面（自动跳转）
                        paintBackground(g);
                        // The intro ends here, in paint, after introDuration, by entering live
                        // play, which also raises needsCheck.
                        if (Engine.currentTime - introStartTime >= introDuration) {
                            setScreenSubState(2, true); // 跳转到正式游戏
                        }
                        ImageDrawer.drawImage(g, game0Image, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER); // 居中
                        // Shows the one-based level number.
                        ImageDrawer.drawNumberSpaced(g, numImages[0],
                                level + 1, screenWidth / 2 - 13, screenHeight / 2 - 8, 2, 1); // 关卡数
                        break;
                }
                break;
            case 2: // 暂停菜单
                paintOptions(g);
                break;
            case 3: // 过关画面
                paintBackground(g);
                // advanceLevel is called from paint after clearedDuration, so a new level starts on
                // a drawing frame.
                if (Engine.currentTime - clearedStartTime >= clearedDuration) {
                    advanceLevel(); // 进入下一关
                }
                ImageDrawer.drawImage(g, game1Image, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER); // 居中
                break;
            case 4: // Game Over
                paintBackground(g);
                ImageDrawer.drawImage(g, game3Image, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER); // 居中
                // Both end screens draw frame 1 of menuBgImage at the bottom-right corner of the
                // game area.
                ImageDrawer.drawFrame(g, menuBgImage, originX + BF_MIDlet.instance.gameWidth - exitButtonWidth / 2,
                        originY + BF_MIDlet.instance.gameHeight - exitButtonHeight / 2, 1, exitButtonWidth, exitButtonHeight);
                break;
            case 5: // 通关画面
                paintBackground(g);
                ImageDrawer.drawImage(g, game2Image, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER); // 居中
                ImageDrawer.drawFrame(g, menuBgImage, originX + BF_MIDlet.instance.gameWidth - exitButtonWidth / 2,
                        originY + BF_MIDlet.instance.gameHeight - exitButtonHeight / 2, 1, exitButtonWidth, exitButtonHeight);
                break;
        }

        // ===== 确认/取消提示 =====
        switch (pendingAction) {
            case 0:
            case 1:
                // A dialog wipes everything drawn so far this frame and shows only its labels and
                // question.
                Engine.drawBackground(g);
                TextDrawer.drawOutlinedText(g,
                        UiLabels.confirmCancelLabels[0],
                        5, screenHeight - 5, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.LEFT); // 左下角
                TextDrawer.drawOutlinedText(g,
                        UiLabels.confirmCancelLabels[1],
                        screenWidth - 5, screenHeight - 5, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.RIGHT); // 右下角
                break;
        }

        // ===== 确认/取消对话框 =====
        switch (pendingAction) {
            case 0: // 返回主菜单
                TextDrawer.drawOutlinedText(g, "返回主菜单?",
                        screenWidth / 2, screenHeight / 2, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 1: // 进入教程
                TextDrawer.drawOutlinedText(g, "进入新手教程?",
                        screenWidth / 2, screenHeight / 2, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.HCENTER);
                break;
        }
    }

    // ---------------------------------------------------------------
    // 菜单/选项绘制
    // ---------------------------------------------------------------

    private void paintOptions(Graphics g) {
        // Draws the pause page chosen in optionState; page 0 draws nothing because play resumes,
        // and page 3 leaves the screen to the return-to-menu dialog.
        switch (optionState) {
            case 0: // 继续游戏
                return;
            case 1: // 帮助页面
                // Help page: a title frame, a framed box and the help text, which processInput
                // scrolls with the up and down keys.
                Engine.drawBackground(g);
                ImageDrawer.drawFrame(g, pauseWordImage,
                        screenWidth / 2, originY + 20, 1, pauseWordWidth, pauseWordHeight);
                g.setColor(0, 0, 0);
                g.fillRect(originX + 5, originY + 30, BF_MIDlet.instance.gameWidth - 10, BF_MIDlet.instance.gameHeight - 70);
                g.setColor(100, 100, 100);
                g.drawRect(originX + 5, originY + 30, BF_MIDlet.instance.gameWidth - 10, BF_MIDlet.instance.gameHeight - 70);
                g.setColor(255, 255, 255);
                Engine.textDrawer.drawWrappedText(g,
                        "\u63a7\u5236\u952e:5(\u9009\u62e9)2(\u4e0a)4(\u5de6)6(\u53f3)8(\u4e0b);*\u9053\u5177\u952e:1(\u63d0\u793a),3(\u9524\u5b50),9(\u65f6\u95f4);*\u89c4\u5219:\u9009\u4e2d\u4e24\u4e2a\u76f8\u90bb\u7684\u6ce1\u6ce1,\u5b83\u4eec\u7684\u4f4d\u7f6e\u4f1a\u4e92\u6362\u540e\u5982\u679c\u6a2a\u6392\u6216\u7ad6\u6392\u67093\u4e2a\u4ee5\u4e0a\u76f8\u540c\u7684\u6ce1\u6ce1,\u5219\u53ef\u4ee5\u6d88\u53bb\u8be5\u6ce1\u6ce1,\u5e76\u5f97\u5206.",
                        originX + 10, originY + 35, BF_MIDlet.instance.gameWidth - 20, BF_MIDlet.instance.gameHeight - 80,
                        2, 0);
                TextDrawer.drawOutlinedText(g,
                        UiLabels.confirmCancelLabels[1],
                        screenWidth - 5, screenHeight - 5, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.RIGHT); // 右下角
                break;
            case 2: // 设置确认
                Engine.drawBackground(g);
                ImageDrawer.drawFrame(g, pauseWordImage,
                        screenWidth / 2, originY + 20, 2, pauseWordWidth, pauseWordHeight);
                TextDrawer.drawOutlinedText(g,
                        UiLabels.optionLabels[0],
                        screenWidth / 2, screenHeight / 2, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.HCENTER);
                TextDrawer.drawOutlinedText(g,
                        UiLabels.optionLabels[1],
                        5, screenHeight - 5, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.LEFT); // 左下角
                TextDrawer.drawOutlinedText(g,
                        UiLabels.optionLabels[2],
                        screenWidth - 5, screenHeight - 5, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.RIGHT); // 右下角
                break;
            case 3: // 退出确认（由对话框绘制）
                return;
            default: // 菜单列表
                // Items use pauseWordImage frames 4 to 7 on rows 22 pixels apart, and the chosen
                // row is overdrawn with frame i - 4: with menuCursor 2 the item at originY + 182
                // gets frame 2 on top.
                paintBackground(g);
                ImageDrawer.drawImage(g, pauseBgImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER); // 居中
                for (int i = 4; i < 8; i++) { // 4个选项
                    ImageDrawer.drawFrame(g, pauseWordImage,
                            originX + 120, originY + 50 + i * 22, i, pauseWordWidth, pauseWordHeight);
                    if (menuCursor + 4 == i) {
                        ImageDrawer.drawFrame(g, pauseWordImage,
                                originX + 120, originY + 50 + i * 22, i - 4, pauseWordWidth, pauseWordHeight); // 选中项
                    }
                }
                break;
        }
    }

    /** 绘制背景 */
    private static void paintBackground(Graphics g) {
        // bwImage is centred on the screen and sits under every overlay screen.
        ImageDrawer.drawImage(g, bwImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER); // 居中
    }

    // ---------------------------------------------------------------
    // 宝石绘制
    // ---------------------------------------------------------------

    /** 绘制单个宝石 */
    private void paintCell(Graphics g, int cellX, int cellY, int gemType, int cellW, int cellH, int row, int col) {
        // 普通宝石使用精灵动画，奖励宝石使用静态图
        if (gemType < gemTypeCount) {
            // Sprite states are 0 idle, 1 under the cursor and 2 a one-shot animation; states 0
            // and 1 follow the cursor every frame, while state 2 is left alone until it finishes.
            if (cellState[row][col][0] == 0 || cellState[row][col][0] == 1) {
                if (cursorCol == col && cursorRow == row) {
                    cellState[row][col][0] = 1;
                } else {
                    cellState[row][col][0] = 0;
                }
            }
            // The extra animation ends on its last frame, handing the cell back to idle.
            if (cellState[row][col][0] == 2 && cells[row][col].getFrameCount() - 1 == cells[row][col].getFrame()) {
                cellState[row][col][0] = 0;
            }
            // Only while spriteRefresh is raised does an idle gem get its one-in-three chance to
            // start the extra animation.
            if (spriteRefresh && cellState[row][col][0] == 0 && Engine.random(3) == 0) {
                cellState[row][col][0] = 2; // 随机待机动画
            }
            // Each gem type owns three consecutive sprite actions, so type 4 under the cursor uses
            // action 13; the frame advances on every draw.
            cells[row][col].setAction(gemType * 3 + cellState[row][col][0]);
            cells[row][col].paint(g, cellX, cellY);
            cells[row][col].nextFrame();
        } else {
            // Bonus items use antiqueImage frame type - gemTypeCount, so type 9 draws frame 2.
            ImageDrawer.drawFrame(g, antiqueImage, cellX, cellY, gemType - gemTypeCount, cellW, cellH);
        }
    }

    // ---------------------------------------------------------------
    // HUD 绘制
    // ---------------------------------------------------------------

    /** 绘制 HUD 信息 */
    private void paintHud(Graphics g) {
        // 道具剩余数量
        ImageDrawer.drawNumber(g, numImages[2], hintCount,
                originX + 213, originY + 193, 0); // 提示道具次数
        // Item counts are drawn in a column at the right of the game area, in the same order as
        // their keys.
        ImageDrawer.drawNumber(g, numImages[2], hammerCount,
                originX + 213, originY + 234, 0); // 锤子道具次数
        ImageDrawer.drawNumber(g, numImages[2], clockCount,
                originX + 213, originY + 276, 0); // 道具时间流次数

        // 关卡
        ImageDrawer.drawNumberSpaced(g, numImages[1],
                level + 1, originX + 48, originY + 68, 2, 0);

        // 幸运宝石
        ImageDrawer.drawFrame(g, gemsImage, originX + 224, originY + 305,
                targetGemType, cellSize, cellSize);

        // 任务目标数量
        ImageDrawer.drawNumberSpaced(g, numImages[1],
                level + 3, originX + 15, originY + 115, 2, 0);

        // Recounted from zero every frame: a type whose count reaches level + 3 gets its coloured
        // icon, and every type shows its running count below.
        completedTasks = 0;
        for (int i = 0; i < clearedCounts.length; i++) {
            if (clearedCounts[i] >= level + 3) {
                ImageDrawer.drawFrame(g, gemsImage, originX + 71 + i * 25, originY + 106,
                        i, cellSize, cellSize);
                completedTasks++;
            }
            ImageDrawer.drawNumberSpaced(g, numImages[2], clearedCounts[i],
                    originX + 65 + i * 25, originY + 121, 2, 0);
        }

        // 检测新完成的任务 - 触发光效
        if (lastCompletedTasks != completedTasks) {
            // Any change in the number of met goals starts the light effect unless one is already
            // playing.
            lastCompletedTasks = completedTasks;
            if (!lightShown) {
                lightShown = true;
                lightImageIndex = Engine.random(lightImages.length);
                lightTime = Engine.currentTime;
            }
        }

        // 绘制分数
        if (displayedScore > score) {
            // The shown score climbs by one per frame, so a 30-point gain takes 30 frames, and
            // while it climbs the score icon alternates between images 0 and 1.
            displayedScore = score;
        } else if (displayedScore < score) {
            displayedScore++;
            if (displayedScore % 2 == 0) {
                ImageDrawer.drawImage(g, scoreImages[0], originX + 180, originY + 65, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                ImageDrawer.drawImage(g, scoreImages[1], originX + 180, originY + 65, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        // The label and the rolling number are drawn every frame whether or not the score is still
        // climbing.
        ImageDrawer.drawImage(g, scoreImages[2], originX + 150, originY + 65, Graphics.HCENTER | Graphics.VCENTER);
        ImageDrawer.drawNumberSpaced(g, numImages[0],
                displayedScore, originX + 170, originY + 60, 5, -1);

        // 绘制时间条
        ImageDrawer.drawImage(g, scheduleImages[1], screenWidth / 2, originY, Graphics.TOP | Graphics.HCENTER);
        int timerX = originX + (BF_MIDlet.instance.gameWidth - scheduleImages[0].getWidth()) / 2 + 5;
        int timerY = originY;
        int timerW = scheduleImages[0].getWidth();
        int timerH = scheduleImages[0].getHeight();
        // Elapsed share of the bar's width: with 90 seconds for the level, 45 left and a 200-pixel
        // bar, progress is 100; the divisor is at least 46 because level never passes 44 in play.
        int timerProgress = timerW * (maxTime - level - timeLeft) / (maxTime - level);

        // The clip hides the elapsed part, so only the right-hand remainder of the full bar is
        // shown; the clip is then restored to the whole screen for the rest of the drawing.
        g.setClip(timerX + timerProgress, timerY, timerW - timerProgress, timerH);
        ImageDrawer.drawImage(g, scheduleImages[0], screenWidth / 2 + 5, originY, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, screenWidth, screenHeight);
        ImageDrawer.drawImage(g, scheduleImages[2], screenWidth / 2, originY + 3, Graphics.HCENTER | Graphics.VCENTER); // 居中
        // The animated marker sits where the remaining time begins.
        ImageDrawer.drawFrame(g, scheduleImages[3], timerX + timerProgress, timerY + 7,
                timerFrame, timerFrameSize, timerFrameSize);

        if (Engine.currentTime - lastTimerFrameTime >= timerFrameDelay) {
            lastTimerFrameTime = Engine.currentTime;
            timerFrame++;
            if (timerFrame >= timerFrameCount) {
                timerFrame = 0;
            }
        }
    }

    // ==================== 公共接口 ====================

    /**
     * 暂停游戏
     */
    public final void suspendGame() {
        // Only play can be paused, and the pause menu always opens on its first row and list page.
        if (screenState == 1) {
            setScreenState(2, true); // 跳转到暂停菜单
        }
    }

    /**
     * 检查是否正在游戏中
     */
    public final boolean isPlaying() {
        // Counts every play substate, including the tutorial and the level intro, as playing.
        if (screenState == 1) {
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------
    // 资源加载
    // ---------------------------------------------------------------

    /** 释放所有图片资源 */
    public final void releaseImages() {
        // Drops every image and gem sprite and then requests garbage collection; loadImages must
        // run again before the next paint.
        for (int i = 0; i < bgLogoImages.length; i++) {
            bgLogoImages[i] = null;
        }
        for (int i = 0; i < scheduleImages.length; i++) {
            scheduleImages[i] = null;
        }
        for (int i = 0; i < scoreImages.length; i++) {
            scoreImages[i] = null;
        }
        bgImage = null;
        cursorImage = null;
        game0Image = null;
        game1Image = null;
        game2Image = null;
        gemsImage = null;
        pauseBgImage = null;
        pauseWordImage = null;
        teacherImage = null;
        game3Image = null;
        boomsImage = null;
        for (int i = 0; i < numImages.length; i++) {
            numImages[i] = null;
        }
        layerImage = null;
        bwImage = null;
        menuBgImage = null;
        boomImage = null;
        boomTipImage = null;
        lookTipImage = null;
        for (int i = 0; i < boomWordImages.length; i++) {
            boomWordImages[i] = null;
        }
        for (int i = 0; i < coolWordImages.length; i++) {
            coolWordImages[i] = null;
        }
        for (int i = 0; i < goodWordImages.length; i++) {
            goodWordImages[i] = null;
        }
        for (int i = 0; i < haloImages.length; i++) {
            haloImages[i] = null;
        }
        for (int i = 0; i < lightImages.length; i++) {
            lightImages[i] = null;
        }
        antiqueImage = null;
        gemImage = null;
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
                cells[row][col] = null;
            }
        }
        System.gc();
    }

    /**
     * 加载所有图片资源
     */
    public final void loadImages() {
        // Only null slots are loaded, so calling this again after a partial release reloads just
        // what is missing.
        for (int i = 0; i < bgLogoImages.length; i++) {
            if (bgLogoImages[i] == null) {
                bgLogoImages[i] = Engine.imageDrawer.load(picGamePath, bgLogoNames[i]);
            }
        }
        for (int i = 0; i < scheduleImages.length; i++) {
            if (scheduleImages[i] == null) {
                scheduleImages[i] = Engine.imageDrawer.load(picGamePath, scheduleNames[i]);
            }
        }
        for (int i = 0; i < scoreImages.length; i++) {
            if (scoreImages[i] == null) {
                scoreImages[i] = Engine.imageDrawer.load(picGamePath, scoreNames[i]);
            }
        }
        if (bgImage == null) {
            bgImage = Engine.imageDrawer.load(picGamePath, "gamebg.png");
        }
        if (cursorImage == null) {
            cursorImage = Engine.imageDrawer.load(picGamePath, "cur.png");
        }
        if (game0Image == null) {
            game0Image = Engine.imageDrawer.load(picGamePath, "game_0.png");
        }
        if (game1Image == null) {
            game1Image = Engine.imageDrawer.load(picGamePath, "game_1.png");
        }
        if (game2Image == null) {
            game2Image = Engine.imageDrawer.load(picGamePath, "game_2.png");
        }
        if (gemsImage == null) {
            gemsImage = Engine.imageDrawer.load(picGamePath, "gems.png");
        }
        if (pauseBgImage == null) {
            pauseBgImage = Engine.imageDrawer.load(picGamePath, "pausebg.png");
        }
        if (pauseWordImage == null) {
            pauseWordImage = Engine.imageDrawer.load(picGamePath, "pauseword.png");
        }
        if (teacherImage == null) {
            teacherImage = Engine.imageDrawer.load(picGamePath, "teacher.png");
        }
        if (game3Image == null) {
            game3Image = Engine.imageDrawer.load(picGamePath, "game_3.png");
        }
        if (boomsImage == null) {
            boomsImage = Engine.imageDrawer.load(picGamePath, "booms.png");
        }
        for (int i = 0; i < numImages.length; i++) {
            if (numImages[i] == null) {
                numImages[i] = Engine.imageDrawer.load(picOtherPath, numNames[i]);
            }
        }
        if (layerImage == null) {
            layerImage = Engine.imageDrawer.load(picGamePath, "layer.png");
        }
        if (bwImage == null) {
            bwImage = Engine.imageDrawer.load(picOtherPath, "bw.png");
        }
        if (menuBgImage == null) {
            menuBgImage = Engine.imageDrawer.load(picMenuPath, "menubg_10.png");
        }
        if (boomImage == null) {
            boomImage = Engine.imageDrawer.load(picGamePath, "boom.png");
        }
        if (boomTipImage == null) {
            boomTipImage = Engine.imageDrawer.load(picGamePath, "boomtip.png");
        }
        if (lookTipImage == null) {
            lookTipImage = Engine.imageDrawer.load(picGamePath, "looktip.png");
        }
        for (int i = 0; i < boomWordImages.length; i++) {
            if (boomWordImages[i] == null) {
                boomWordImages[i] = Engine.imageDrawer.load(picEffectPath, boomWordNames[i]);
            }
        }
        for (int i = 0; i < coolWordImages.length; i++) {
            if (coolWordImages[i] == null) {
                coolWordImages[i] = Engine.imageDrawer.load(picEffectPath, coolWordNames[i]);
            }
        }
        for (int i = 0; i < goodWordImages.length; i++) {
            if (goodWordImages[i] == null) {
                goodWordImages[i] = Engine.imageDrawer.load(picEffectPath, goodWordNames[i]);
            }
        }
        for (int i = 0; i < haloImages.length; i++) {
            if (haloImages[i] == null) {
                haloImages[i] = Engine.imageDrawer.load(picEffectPath, haloNames[i]);
            }
        }
        for (int i = 0; i < lightImages.length; i++) {
            if (lightImages[i] == null) {
                lightImages[i] = Engine.imageDrawer.load(picEffectPath, lightNames[i]);
            }
        }
        if (antiqueImage == null) {
            antiqueImage = Engine.imageDrawer.load(picGamePath, "antique_s.png");
        }
        if (gemImage == null) {
            gemImage = Engine.imageDrawer.load(picSpxPath, "gem.png");
        }
        // gemImage is loaded just above because every cell's sprite is built from it; each cell
        // gets its own AnimSprite so frames and actions advance per cell.
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
                if (cells[row][col] == null) {
                    cells[row][col] = new AnimSprite("/spx/gem.sprite", gemImage);
                    cells[row][col].setFrameDelay(20);
                }
            }
        }
    }
}
