/*
 * Runs a whole maze game on one MIDP canvas. The thread started in the constructor calls repaint
 * about ten times a second, and paint treats each call as one frame of whichever screen the static
 * screen number names: logo splash, menus, level select, shop, score list, text screens or play.
 * Key events only set action bits in keysDown and lastKey; each frame's handler reads them and
 * clearInput wipes them, so a press acts once. In play, drawGame runs input, the rope path and its
 * return, item pickup, enemy AI and collisions, and the player state machine in a fixed order over
 * shared static fields, and the shared timer drives the loading bar and the death, level-clear and
 * level-advance countdowns. Loading a level is split between a GameThread, which the loading
 * screen starts, and loadLevel, whose levelLoaded flag lets drawStartScreen call initLevel to read
 * spawn points and items from the map layers, while scores and shop purchases persist in the
 * record stores "TopList" and "state".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

// 游戏主画布类
final class GameCanvas extends Canvas implements Runnable, CommandListener {

    //////////// 游戏基本设置

    // 画布宽度
    static int screenWidth = 240;
    // 画布高度
    static int screenHeight = 320;

    //=========== 球（绳子）参数

    // 球的图像编号
    private static int ropeImage;
    // 球的动画帧
    private static int ropeFrame;
    // 球的动画方向
    private static int ropeFacing;
    // 球处于收回状态
    private static boolean ropeReturning = false;
    // 放下的球的x坐标
    private static int ropeTipX;
    // 放下的球的y坐标
    private static int ropeTipY;
    // 球已放下
    private static boolean ropeActive = false;
    // 球在玩家手中
    private static boolean ropeReady = false;
    // 放/收球按键次数
    private static int fireCount = 0;
    // 球的路径点：方向、x、y
    private static int ropePath[][] = new int[1000][4];
    // 路径点数量
    private static int pathLength = 1;
    // 收球时当前的路径点
    private static int ropeIndex = 0;
    // 球相对玩家的x偏移
    private static int ropeOffsetX = 0;
    // 球相对玩家的y偏移
    private static int ropeOffsetY = 0;
    // 两个路径点之间的插值步数
    private static int ropeSteps = 2;
    // 当前插值步
    private static int ropeStep = 0;

    // 主菜单图像
    static Image mopImage;
    /**
     * Loaded the first time drawMainMenu finds mopImage null, together with the other menu and
     * combo images. loadLevel sets the three scenery images back to null so a level does not keep
     * the menu art in memory, and the check on mopImage alone decides whether all six are loaded
     * again.
     */
    static Image titleImage;
    static Image sunImage;
    // 连击提示图像
    static Image goodImage;
    /**
     * Drawn by drawGame while comboLevel is 3, placed just right of goodImage and sized from
     * goodImage's width and height, so goodImage must be loaded as well.
     */
    static Image coolImage;
    /**
     * Drawn only in the single-item view of the main menu, at a fixed position.
     */
    static Image jdImage;

    //============ 菜单

    // 秘籍菜单项目
    private static final String cheatMenuItems[] = {
            "\u65e0\u9650\u751f\u547d",
            " \u7edd\u5bf9\u4f1a\u8d25 ",
            "\u8fd4\u56de\u83dc\u5355"
    };

    // 暂停游戏菜单项目
    private static final String pauseMenuItems[] = {
            "",
            "\u5e2e\u52a9",
            "\u8fd4\u56de\u4e3b\u83dc\u5355",
            "\u9000\u51fa\u6e38\u620f"
    };

    /*** 主菜单项目列表 ***/
    private static final String mainMenuItems[] = {
            "",
            "\u65e7\u56de\u5fc6",
            "\u6392\u884c\u699c",
            "\u5e2e\u52a9",
            "\u5173\u4e8e",
            "\u9000\u51fa\u6e38\u620f"
    };

    // 敌人攻击动画
    private static final int attackSprites[] = {
            5
    };
    // 敌人死亡动画
    private static final int deadSprites[] = {
            28, 1, 27, 6
    };
    /**
     * Indexed by enemy kind 0–3. initNpc switches to this table for movement states 1 and 2, and
     * spawnEnemy gives each replacement enemy the same id this table holds for its kind.
     */
    private static final int flyerSprites[] = {
            18, 17, 12, 29
    };
    /**
     * Indexed by enemy kind 0–3; initNpc uses it for movement state 3.
     */
    private static final int rollerSprites[] = {
            20, 24, 2, 0
    };
    /**
     * Indexed by enemy kind 0–3; initNpc uses it for movement state 0, and spawnNpcs gives each
     * enemy placed from a map spawn point the id this table holds for its kind.
     */
    private static final int walkerSprites[] = {
            10, 21, 19, 25
    };
    // 载入关卡时预先标记的动画
    private static final int preloadSprites[] = {
            26, 16, 8, 14, 23, 13, 7, 9, 22, 11,
            4, 15, 3, 30
    };

    // 大号字体
    private static final Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    // 小号字体
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // 暂停标志
    private static boolean paused = false;
    // 画布曾被隐藏
    static boolean wasHidden = false;

    // 菜单当前选择
    private static int menuSelection = 0;
    // 当前显示的菜单
    private static String currentMenu[] = null;
    // 选关界面选择的关卡
    private static int levelSelect;
    // 载入界面已初始化
    private static boolean loaderStarted;
    // 游戏正在进行
    private static boolean hasProgress;
    // 秘籍菜单
    private static boolean onCheatMenu = false;

    //=========== 画面基本设置

    // 背景图像
    private static Image background = null;
    private static Image cachedBackground = null;
    // 关卡载入器
    private static GameThread levelLoader = null;
    // 开场LOGO
    private static Image splashImage = null;

    // 输入姓名
    private TextField nameField;
    // 确认命令
    private Command confirmCommand;

    // 文本滚动屏幕
    private static ScrollableText textViewer = null;
    // 主画布参考
    private static GameCanvas self;

    ////////////// 按键

    // 最后释放的按键
    private static int lastKeyUp;
    // 最后按下的按键
    private static int lastKey;
    // 按下的按键组
    private static int keysDown;
    // 释放的按键组
    private static int keysReleased;
    private static boolean selectPressed;
    private static int holdFrames;

    // 秘籍输入进度
    private static int cheatStep = 0;
    // 秘籍输入匹配
    private static boolean keyMatched = true;

    //============ 游戏核心

    // 起始关卡
    static int startLevel = 0;
    // 本关需要消灭的敌人数
    private static int levelEnemyTarget = 0;
    // 当前关卡地图编号
    private static int levelId = 0;
    // 当前关卡序号
    private static int levelNumber = 1;
    // 需要载入关卡
    private static boolean needsInit = true;
    private static boolean pendingRestart = false;
    // 关卡已载入
    private static boolean levelLoaded = false;
    // 当前界面编号
    private static int screen;
    // 玩家可以控制
    private static boolean playerControlEnabled;

    // 音乐播放中
    private static boolean musicPlaying = false;
    /*** 游戏音效开关 ***/
    private static boolean soundEnabled;

    // 随机数
    private static Random random;
    // 绘制帧数
    protected static int frameCount = 0;
    // 通用计时器
    private static int timer = 0;
    // 关卡开始后的帧数
    private static int stateTimer = 0;
    // 魔法不足提示计时
    private static int magicWarnTimer = 100;
    /**
     * Reset to 180 by drawStartScreen whenever a level finishes loading; the hurt state only
     * compares it with 1.
     */
    private static int bossHp = 180;
    /**
     * Used as the death sprite for enemies of kind 9 or more when a level is cleared, in place of
     * an entry from deadSprites.
     */
    private static int bossImage;

    ////// 玩家参数

    // 玩家状态
    private static int playerState = 1;
    // 金币
    private static int gold = 0;
    // 排行榜：关卡
    private static int[] scoreLevels;
    // 排行榜：姓名
    private static String[] scoreNames;
    // 排行榜：金币
    private static int[] scoreValues;
    // 玩家朝向
    private static int facing;
    // 上一帧玩家动画
    private static int lastAnim;
    // 当前玩家动画
    private static int currentAnim;
    // 玩家动画帧
    private static int animTimer;

    // 可行走层
    private static byte collisionMap[];
    // 转向点层
    private static byte turnMap[];
    // 镜头向玩家移动中
    private static boolean cameraSnap = false;

    // 当前处理的敌人
    private static Settings currentNpc = null;
    // 玩家闪烁时隐藏
    private static boolean playerHidden;
    // 玩家复位坐标
    private static int playerSpawnX = 0;
    private static int playerSpawnY = 0;
    // 敌人出生坐标
    private static int enemySpawnX = 0;
    private static int enemySpawnY = 0;
    // 生命
    private static int lives = 3;
    // 存档中的生命
    private static int savedLives;
    // 生命耗尽警告
    private static boolean lowLifeWarning = false;
    // 无敌时间
    private static int invulnTimer;

    // 当前绘图
    private static Graphics currentGraphics;
    // 对齐格子后的玩家坐标
    private static int snapX = 3;
    private static int snapY = 3;
    // 玩家朝上
    private static boolean facingUp = false;

    //============= 秘籍

    // 无限生命
    private static boolean infiniteLivesOn = false;
    // 不会被敌人碰死
    private static boolean untouchableOn = false;
    private static boolean returnOptionOn = false;

    //============= 商店

    // 商店光标
    private static int shopCursor = 0;
    // 商店提示显示时间
    int shopMessageTimer;
    // 行动速度等级
    private static int speedLevel = 0;
    // 已购买球速升级
    private static boolean hasSpeedUpgrade = false;
    /**
     * Copies of the shop purchases and lives as last read from or written to the "state" record.
     * Screen 12 copies them back into hasSpeedUpgrade, speedLevel and lives before level select is
     * drawn.
     */
    private static int savedSpeedLevel;
    private static boolean savedHasUpgrade;

    // 连击提示
    static int goodFrame;
    /**
     * Frame counters for the combo images. Each counts 0–3 while its image is drawn and is reset
     * on the fifth frame without drawing, so while the combo level holds the image shows on four
     * frames out of five.
     */
    static int coolFrame;
    /**
     * 0 without a combo; 2 or 3 once drawRope has paid the matching bonus for the current throw.
     * It goes back to 0 when the ball returns to the player.
     */
    static int comboLevel;
    /**
     * Enemies killed in this level. initLevel resets it, and updateNpcs compares it with
     * levelEnemyTarget on every frame to end the level.
     */
    private static int killCount = 0;
    // 本次放球前的击杀数
    static int lastKillCount;
    // 闪烁
    private static boolean blinkToggle = false;
    /**
     * blinkToggle and blinkCounter are shared by the HUD, the menus and level select. Each screen
     * swings blinkCounter between 0 and its own upper bound, 2 or 4, which bobs the cursor arrows.
     * From 0 with the bound 2 the values run 1, 2, 1, 0 and repeat.
     */
    private static int blinkCounter = 0;

    // 玩家坐标
    private static int playerX;
    /**
     * Map pixel coordinates of the player. Collision lookups divide them by the tile size, and
     * code that draws lines itself subtracts the camera position, as drawRope does.
     */
    private static int playerY;
    // 玩家移动速度
    private static int playerSpeedX = 3;
    /**
     * Set by handlePlayerInput to plus or minus (4 + speedLevel) pixels per frame, for example 6
     * at speedLevel 2. Each axis keeps its last value, and updatePlayerMovement applies only the
     * one that matches the held direction.
     */
    private static int playerSpeedY = 3;
    // 已出场的敌人数
    private static int enemyCount = 0;
    /**
     * Distance ahead of the player at which the next tile is tested: 8 when moving right or down,
     * -12 when moving left or up.
     */
    private static int playerProbe;

    // 敌人与物品
    private static Settings npcs[];
    /**
     * Pickups placed from map codes 5 and 2, at most 18. collectItems empties a slot when its item
     * is taken, and drawItems skips empty slots.
     */
    private static Effect items[];
    /**
     * Effect created over the player when hurt or dying; drawPlayer drops it once its frame is 0.
     */
    private static Effect popup;
    /**
     * Rows of [kind, x, y] that initLevel fills from the map, at most 46; the first spawnCount
     * rows are in use.
     */
    private static int spawnPoints[][];
    private static int spawnCount;
    /**
     * Next free slot in npcs. spawnNpcs leaves it at spawnCount and spawnEnemy only advances it,
     * so slots freed by kills are not reused: the starting enemies and all replacements of a level
     * must fit in the 30 slots.
     */
    private static int spawnIndex;
    /**
     * Kind of the enemy updateNpcs is handling; it picks the death sprite.
     */
    private static int enemyType;
    /**
     * Frame counter for enemy state 5. It is a single static shared by all enemies, and initLevel
     * is the only place shown that resets it.
     */
    private static int ghostTimer = 0;
    // 敌人死亡时的弹开位移
    private static int burstX;
    /**
     * burstX and burstY come from nextInt() % 20 and nextInt() % 18, so they range from -19 to 19
     * and from -17 to 17. updateNpcs adds them to a dying enemy on its second and third death
     * frames, which scatters it.
     */
    private static int burstY;
    // 敌人检测行走时的附加偏移
    private static int probeOffsetX;
    private static int probeOffsetY;

    // 关卡开始时文字滑入
    private static int slideOffset;
    private static boolean playerDrawn;
    private static int numOffset = 0;

    /**
     * The one canvas of the game. Static code reaches it through self, the thread started here
     * drives every frame, and screen 0 makes those first frames run the logo splash.
     */
    GameCanvas()
    {
        setFullScreenMode(true);

        // 记录画布参考
        self = this;

        new Thread(this).start();

        random = new Random();
        SpriteBank.loadData();

        screen = 0;
        levelSelect = 1;

        slideOffset = -70;

        try {
            Image.createImage("/boss.png");
        } catch (Exception e) {}
    }

    // 敌人改变方向后重新对齐格子
    private static void initNpc(Settings npc) {
    // Restarting both counters makes the new sprite play from its first frame; drawNpcs also
    // restarts frame whenever the sprite id changes.
    npc.stateFrame = 0;
    npc.frame = 0;

    // state holds the movement direction (0–3), and probeOffset is the probe offset used with it.
    // A state outside 0–3 leaves the enemy untouched here apart from stateFrame and frame.
    switch (npc.state) {
        case 0:
            // State 0 moves down by stepDown and probes 8 px below the centre.
            npc.probeOffset = 8;
            // Enemy coordinates are snapped to the centre of their 16-px tile on every direction
            // change, e.g. 37 becomes 40. The probes in isWalkableX, isWalkableY and isTurnPoint
            // require exactly centred coordinates.
            npc.x = 8 + (npc.x - npc.x % 16);
            npc.y = 8 + (npc.y - npc.y % 16);
            npc.facing = 0;
            // The enemy kind must be 0–3 to index these four-entry sprite
            // tables.
            npc.sprite = walkerSprites[npc.kind];
            return;
        case 1:
            // State 1 moves left by stepLeft and probes 12 px to the left. facing 2 is the same
            // value the player uses when walking left.
            npc.probeOffset = -12;
            npc.x = 8 + (npc.x - npc.x % 16);
            npc.y = 8 + (npc.y - npc.y % 16);
            npc.facing = 2;
            npc.sprite = flyerSprites[npc.kind];
            return;
        case 2:
            // State 2 moves right by stepRight and probes 8 px ahead, like the player's right-hand
            // probe.
            npc.probeOffset = 8;
            npc.x = 8 + (npc.x - npc.x % 16);
            npc.y = 8 + (npc.y - npc.y % 16);
            npc.facing = 0;
            npc.sprite = flyerSprites[npc.kind];
            return;
        case 3:
            // State 3 moves up by stepUp and probes 12 px above. After this case control reaches
            // the default branch, which only returns.
            npc.probeOffset = -12;
            npc.x = 8 + (npc.x - npc.x % 16);
            npc.y = 8 + (npc.y - npc.y % 16);
            npc.facing = 0;
            npc.sprite = rollerSprites[npc.kind];
        default: return;
        }
    }

     /**
      * Forgets every press and release bit. Each screen handler calls it at the end of its frame
      * so a press acts on one frame only. Walking carries on past this through lastKey and
      * lastKeyUp, which it leaves alone.
      */
     private static void clearInput() {
        keysDown = 0;
        keysReleased = 0;
     }

    // 处理命令
    public final void commandAction(Command incomingCommand, Displayable incomingDisplayable)
    {
        // 保存玩家姓名
        if (incomingCommand == confirmCommand)
        {
            // Records the current gold under the typed name. insertScore also stores levelNumber,
            // and keeps the entry only if the gold beats at least one score on the list.
            insertScore(nameField.getString(), gold);
            screen = 9;
            Display.getDisplay(HMIDlet.instance).setCurrent(self);
        } else
        {
            // Any other command, which here is the form's back command, drops the name and returns
            // to the menu.
            screen = 2;
            Display.getDisplay(HMIDlet.instance).setCurrent(self);
        }
    }

    // 菜单背景及确认对话框
    private static void drawConfirmDialog(Graphics g)
    {
        // On screen 2 a backdrop is drawn only behind the pause and cheat menus, which are drawn
        // as a list over it; the plain main menu paints its own scenery.
        if (screen == 2)
        {
            if (hasProgress || onCheatMenu)
            {
                // The backdrop is loaded once and kept. loadImage leaves it null if the resource
                // is missing.
                if (background == null)
                {
                    background = loadImage("/1.png");
                }
                g.drawImage(background, 0, 0, 20);
                SpriteBank.drawImage(g, 48, (screenWidth - SpriteBank.images[48].getWidth()) - 4, screenHeight - SpriteBank.images[48].getHeight(), 0);
            }
            return;
        }
        // Screen 4 is the level loading screen, which drawStartScreen draws over this backdrop.
        if (screen == 4)
        {
            if (background == null)
            {
                background = loadImage("/1.png");
            }
            g.drawImage(background, 0, 0, 20);
            return;
        }
        // The help and about screens get only image 48 in the bottom-right corner, with no
        // backdrop.
        if (screen == 6 || screen == 5)
        {
            SpriteBank.drawImage(g, 48, screenWidth - SpriteBank.images[48].getWidth(), screenHeight - SpriteBank.images[48].getHeight(), 0);
            return;
        }
        String s = "";
        if (background == null)
        {
            background = loadImage("/1.png");
        }
        g.drawImage(background, 0, 0, 20);
        // Screens 1, 3 and 10 each get a prompt. Any other screen that reaches this point draws an
        // empty prompt with the same two corner labels.
        if (screen == 1)
        {
            s = "\u662f\u5426\u6253\u5f00\u97f3\u6548?";
        } else if (screen == 3)
        {
            s = "\u662f\u5426\u79bb\u5f00\u6e38\u620f?";
        } else if (screen == 10)
        {
            s = "\u662f\u5426\u7ed3\u675f\u5f53\u524d\u6e38\u620f?";
        }
        g.setColor(0);
        // The prompt is centred by halving its width in smallFont, the font paint sets on g before
        // dispatching to a screen.
        g.drawString(s, screenWidth / 2 - smallFont.stringWidth(s) / 2, screenHeight / 2, 0);
        // Anchor 20 is TOP|LEFT. The two labels sit in the bottom corners, matching keyToAction,
        // where key code -6 gives 4 (confirm) and -7 gives 2 (back) outside play.
        g.drawString("\u662f", 0, screenHeight - smallFont.getHeight(), 20);
        g.drawString("\u5426", screenWidth - smallFont.stringWidth("\u662f"), screenHeight - smallFont.getHeight(), 20);
    }

    // 画菜单文字，主菜单带描边
    private static void drawOutlinedText(Graphics g, String label, int x, int y)
    {
        // Anchor 17 is TOP|HCENTER, so x is the centre of the label. For the main menu, eight
        // black copies offset by one pixel in every direction form an outline and the white copy
        // drawn last is the text. Other menus get one black copy.
        g.setColor(0);
        g.setFont(bigFont);
        if (currentMenu == mainMenuItems)
        {
            g.drawString(label, x - 1, y - 1, 17);
            g.drawString(label, x - 1, y + 1, 17);
            g.drawString(label, x + 1, y - 1, 17);
            g.drawString(label, x + 1, y + 1, 17);
            g.drawString(label, x, y - 1, 17);
            g.drawString(label, x + 1, y, 17);
            g.drawString(label, x, y + 1, 17);
            g.drawString(label, x - 1, y, 17);
        }
        if (currentMenu == mainMenuItems)
        {
            g.setColor(0xffffff);
        }
        g.drawString(label, x, y, 17);
    }

    private static void drawItems(Graphics g) {
    // Items are stored in map coordinates; subtracting the camera gives screen positions, and each
    // picture is shifted 6 px to the right.
    for (int i = items.length - 1; i >= 0; i--) {
        if (items[i] == null) continue;

        // 绘制当前项
        SpriteBank.drawImage(g, items[i].imageId, items[i].x + 6 - SpriteBank.cameraX, items[i].y - SpriteBank.cameraY, 3);
        }
    }

    // 画敌人，并按深度插入玩家
    private static void drawNpcs(Graphics g) {
    // updateNpcs has sorted npcs so that y falls as the index rises. Walking from the end
    // therefore draws enemies from the top of the map downward, and lower enemies overlap higher
    // ones. Enemies not yet activated are skipped.
    for (int i = npcs.length - 1; i >= 0; i--) {
        if (npcs[i] == null || !npcs[i].active) continue;

        currentNpc = npcs[i];

        // The player is drawn just before the first enemy that stands lower on the map, so it sits
        // behind that enemy and in front of those above. If no enemy is lower, it is drawn after
        // the loop.
        if (!playerDrawn && playerY < currentNpc.y) {
            drawPlayer(g);
            playerDrawn = true;
        }

        if (!currentNpc.hidden) {
            // drawPieceSequence returns the next frame index, so a changed sprite must start again
            // at frame 0 instead of continuing from the old sprite's frame.
            if (currentNpc.lastSprite != currentNpc.sprite) {
                currentNpc.frame = 0;
            }

            if (currentNpc.state == 8) {
                currentNpc.frame = SpriteBank.drawPieceSequence(g, currentNpc.sprite, currentNpc.facing, currentNpc.frame, currentNpc.x, currentNpc.y + numOffset);
            } else {
                currentNpc.frame = SpriteBank.drawPieceSequence(g, currentNpc.sprite, currentNpc.facing, currentNpc.frame, currentNpc.x, currentNpc.y);
                System.out.println("tmpNpc.imageID="+currentNpc.sprite);
            }

            currentNpc.lastSprite = currentNpc.sprite;

            // 击杀后的奖励效果
            if (currentNpc.reward != null) {
                currentNpc.reward.frame = SpriteBank.drawPieceSequence(g, currentNpc.reward.imageId, 0, currentNpc.reward.frame, currentNpc.reward.x, currentNpc.reward.y);

                // The reward effect is dropped once its sequence comes back to frame 0.
                if (currentNpc.reward.frame == 0) {
                    currentNpc.reward = null;
                }
            }
        }
    }

     // 需要时绘制玩家
    if (!playerDrawn) {
        drawPlayer(g);
    } else {
        playerDrawn = false;
    }
    }

    // 分段绘制数值，最低位在最右一格
    private static void drawTiledImages(int value, int x, int y, int numSegments, Graphics g, int imageIndex) {
    // Digits are drawn right to left, one 8-px cell per segment, and the leading cells show 0.
    // Example: 1234 with 6 segments at x 106 starts at x 146 with 4, then 3, 2 and 1 at 138, 130
    // and 122, and 0 at 114 and 106. Digits beyond the segment count are dropped.
    int segmentWidth = 8;
    int currentX = x + (numSegments - 1) * segmentWidth;
    int segmentIndex = numSegments;

    while (--segmentIndex >= 0) {
        g.setClip(currentX, y, segmentWidth, 9);
        // Each segment is clipped to 8×9 px and shows the strip shifted left by digit*8, as in
        // drawNumber, for the lowest digit of value not drawn yet.
        SpriteBank.drawImage(g, imageIndex, currentX - (value % 10) * segmentWidth, y, 20);
        value /= 10;
        currentX -= segmentWidth;
        }

    // Restores the full-screen clip, since each cell narrowed it.
    g.setClip(0, 0, screenWidth, screenHeight);
    }

    // 用数字图片绘制数值
    private static final void drawNumber(Graphics g, int number, int fontImageIndex,
                                        int spacing, int x, int y, int charWidth, int charHeight) {
    // Takes the decimal digits from the number's string form, left to right. Each digit is drawn
    // in a charWidth by charHeight clip with the font strip shifted left by digit * charWidth, so
    // only that digit shows. Example: 12 at x 65 with width 28 and spacing 0 draws 1 at 65 and 2
    // at 93.
    int currentX = x;
    String numberStr = number + "";

    for (int i = 0; i < numberStr.length(); i++) {
        int digit = Integer.parseInt(numberStr.substring(i, i + 1));
        g.setClip(currentX, y, charWidth, charHeight);
        SpriteBank.drawImage(g, fontImageIndex, currentX - (digit * charWidth), y, 20);
        currentX = currentX + charWidth + spacing;
    }

    g.setClip(0, 0, screenWidth, screenHeight);
    }


    private static void drawPlayer(Graphics g) {
    if (playerHidden) return;

    if (lastAnim != currentAnim) {
        animTimer = 0;
    }

    // The returned frame index is kept so the animation advances on the next call.
    animTimer = SpriteBank.drawPieceSequence(g, currentAnim, facing, animTimer, playerX, playerY);

    // The popup is dropped once its frame is 0.
    if (popup != null && popup.frame == 0) {
        popup = null;
    }
    lastAnim = currentAnim;
    }

    // 绘制加载进度条
    private static void drawLoading(Graphics g) {
    // The fill width is timer * 100 / 47, capped at 120 px inside the 122 px frame. For example,
    // timer 20 gives 42 px, and the cap is reached at timer 57. timer is the shared counter that
    // the player and level-end states also use, and this call advances it.
    final int centerX = screenWidth / 2 - 61;
    final int centerY = 84;

    // Everything below is drawn relative to (20, 35).
    g.translate(20, 35);
    g.setColor(0x666666);
    g.drawRect(centerX -24, 111, 122, 4);

    int progress = timer++ * 100 / 47;
    g.setColor(0xff0000);
    g.fillRect(centerX + 1 -24, 112, progress <= 120 ? progress : 120, 3);

    g.setColor(0x000000);
    g.drawString("加载中...", centerX + 44, centerY, 17);
    }

    // 关卡开始时显示关卡序号
    private static void drawLevelIntro(Graphics g) {
    // slideOffset is 0 after initLevel, so it takes the values 4, 8 and 12 and is then clamped to
    // 10. The level number appears from the fourth intro frame, once the banner has stopped.
    // Two-digit numbers start 6 px further left.
    g.translate(40, 50);

    if (slideOffset < 10) {
        slideOffset+=4;
    } else {
        slideOffset = 10;
    }

    SpriteBank.drawImage(g, 1520, slideOffset, 25, 20);

    if (slideOffset == 10) {
        if (levelNumber > 9) {
            drawNumber(g, levelNumber, 1104, 0, 65, 105, 28, 33);
        } else {
            drawNumber(g, levelNumber, 1104, 0, 71, 105, 28, 33);
        }

    }

    // Undoes the translation and the clip so the rest of the frame draws at screen coordinates.
    g.translate(-40, -50);
    g.setClip(0, 0, screenWidth, screenHeight);
    }

    /*HUD*/
    private static void drawHud(Graphics g) {
    // 绘制顶部
    SpriteBank.drawImage(g, 600, 0, 0, 20);
    // On screens wider than 176 px the top strip is drawn a second time, 176 px to the right, to
    // fill the width.
    if (screenWidth > 176) {
        SpriteBank.drawImage(g, 600, 176, 0, 20);
    }

    SpriteBank.drawImage(g, 600, 0, 0, 20);
    SpriteBank.drawImage(g, 968, 18, 2, 20);
    SpriteBank.drawImage(g, 72, 35, 9, 20);
    // Lives are drawn by drawNumber in 8 by 8 px cells, 3 px apart, with image 256 as the digit
    // strip.
    drawNumber(g, lives, 256, 3, 45, 9, 8, 8);

    // Every assignment in this code sets ropeActive and ropeReady as opposites, so exactly one of
    // these two images is drawn.
    if (ropeActive) {
        SpriteBank.drawImage(g, 952, 0, 20, 20);
    }

    if (ropeReady) {
        SpriteBank.drawImage(g, 960, 0, 20, 20);
    }

    if (hasSpeedUpgrade) {
        SpriteBank.drawImage(g, 1592, 66, 20, 20);
    }

    // The speed readout appears only once at least one speed level is owned.
    if (speedLevel >= 1) {
        SpriteBank.drawImage(g, 1584, 114, 20, 20);
        SpriteBank.drawImage(g, 72, 146, 28, 20);
        drawNumber(g, speedLevel, 256, 3, 160, 29, 8, 8);
    }

    if ((blinkToggle && --blinkCounter <= 0) || (!blinkToggle && ++blinkCounter >= 2)) {
        blinkToggle = ! blinkToggle;
    }

    // 36 and 40 are the Graphics BOTTOM|LEFT and BOTTOM|RIGHT anchor values. Image 0 is raised by
    // blinkCounter pixels, so it bobs with the blink cycle.
    SpriteBank.drawImage(g, 0, 2, screenHeight - blinkCounter, 36);
    SpriteBank.drawImage(g, 1280, screenWidth, screenHeight, 40);
    }

    // 为敌人选择方向：多数情况下靠近玩家，偶尔随机
    private static int chooseDirection(Settings enemy) {
    // Probes 8 px from the enemy in each of the four movement directions. The two arrays pair up
    // so that dir 0 looks down, 1 left, 2 right and 3 up, matching the movement states in
    // updateNpcs. Each walkable neighbour is usually scored by its squared distance to the player
    // and the closest wins. Example: player at (100, 40) and probe at (48, 40) score 52 * 52 =
    // 2704.
    int minDistance = 999999;
    int chosenDir = -1;
    int offsets[] = {0, -8, 8, 0};
    int parity[] = {8, 0, 0, -8};

    // 遍历四个方向
    for (int dir = 0; dir < 4; dir++) {
        int checkX = enemy.x + offsets[dir];
        int checkY = enemy.y + parity[dir];
        int tileIndex = collisionMap[checkY / SpriteBank.tileHeight * SpriteBank.mapCols + checkX / SpriteBank.tileWidth];
        if (tileIndex == 3) {
            // For each walkable neighbour there is about a one-in-five chance (|nextInt() % 5|
            // equal to 4) that a random state replaces the current choice; a later neighbour
            // closer to the player can still replace that choice.
            if (Math.abs(random.nextInt() % 5) > 3) {
                // Enemies of kind 2 can roll 0–4, which includes 4, the attack state. The
                // others roll 0–3, directions only.
                chosenDir = enemy.kind == 2 ? Math.abs(random.nextInt() % 5) : Math.abs(random.nextInt() % 4);
            } else {
                int distance = (playerX - checkX) * (playerX - checkX) + (playerY - checkY) * (playerY - checkY);
                if (distance < minDistance) {
                    minDistance = distance;
                    chosenDir = dir;
                }
            }
        }

            }

    // Returns -1 when no neighbour is walkable. Neither initNpc nor the movement switch has a case
    // for it, so the enemy stays where it is.
    return chosenDir;
    }

    // 键值转换为动作位
    private static final int keyToAction(int keyCode) {
        // Folds raw key codes into the action bits tested by isKeyDown. The negative codes and the
        // 2/4/6/8 keys give the direction bits. The centre key and 5 give 132, which is
        // BUTTON_FIRE (128) plus the confirm bit 4. Star and pound give 1024, which opens the shop
        // in play, and -7 gives 2 (back). Unknown keys give 0, which sets no bit.
        switch (keyCode)
        {
        case -2:
        case KEY_NUM8:
            return BUTTON_DOWN;

        case -1:
        case KEY_NUM2:
            return BUTTON_UP;

        case -3:
        case KEY_NUM4:
            return BUTTON_LEFT;

        case -4:
        case KEY_NUM6:
            return BUTTON_RIGHT;

        case -5:
        case KEY_NUM5:
            return 132;
        case KEY_STAR:
        case KEY_POUND:
            return 1024;

        case -7:
            return 2;

        // -6 confirms (4) on every screen except 4. During play it gives 1, which paint treats as
        // a request to leave play for the menu.
        case -6:
            if (screen != 4)
            {
                return 4;
            } else
            {

                return 1;
            }
        case KEY_NUM3: return 256;
        }
        return 0;
    }

    // 载入图像，失败时返回 null
    private static Image loadImage(String fileName)
    {
        // Only IOException is caught, so a missing resource gives null.
        Image image = null;
        try
        {
            image = Image.createImage(fileName);
        } catch (IOException e)
        {
        }
        return image;
    }

    /**
     * The platform calls this when the canvas leaves the display, for example while the name form
     * is shown. wasHidden lets startGame resume the level later. A running level or the
     * level-complete screen is swapped for the menu, with its first label refreshed.
     */
    protected final void hideNotify()
    {
        wasHidden = true;
        if ((screen == 4 && levelLoaded) || screen == 8)
        {
            updateMenuLabels();
            menuSelection = 0;
        }
        if (pendingRestart)
        {
            timer = 0;
        }
    }

    // --- 关卡载入屏幕 ---

    private static void drawStartScreen(Graphics g)
    {
        // Runs on every frame of screen 4 while needsInit is set. The backdrop and progress bar
        // are redrawn, one GameThread is created per load, startThread is called on each frame,
        // and nothing more happens until levelLoaded is true.
        drawConfirmDialog(g);
        drawLoading(g);
        if (!loaderStarted)
        {
            loaderStarted = true;
            levelLoader = new GameThread();
        }
        levelLoader.startThread();
        if (!levelLoaded)
        {
            return;
        }

        // Once loading is done the player is reset to a visible, controllable, standing state and
        // needsInit is cleared. From then on paint stops calling this method, so initLevel runs
        // once per load.
        playerControlEnabled = true;
        needsInit = false;
        playerHidden = false;
        SpriteBank.cameraX = 0;
        bossHp = 180;
        lowLifeWarning = false;
        currentAnim = 26;
        playerState = 1;
        facing = 0;
        initLevel();
    }

    // 更新菜单第一项并回到菜单
    private static void updateMenuLabels()
    {
        // Both menus share a first label that depends only on hasProgress. Callers also rely on
        // the switch to screen 2, including toggleSound during the splash.
        pauseMenuItems[0] = hasProgress ? "\u7ee7\u7eed\u6e38\u620f" : "\u5f00\u59cb\u6e38\u620f";
        mainMenuItems[0] = hasProgress ? "\u7ee7\u7eed\u6e38\u620f" : "\u5f00\u59cb\u6e38\u620f";
        screen = 2;
    }

    private static final void startGame()
    {
        playerControlEnabled = true;
        playerHidden = false;
        // A hidden canvas with a level in progress resumes on screen 4. Otherwise a new game
        // starts at level 1 with 3 lives on screen 100, a level select limited to levelNumber,
        // which is now 1.
        if (wasHidden && hasProgress)
        {
            screen = 4;
        } else
        {
            levelNumber = 1;
            levelSelect = 1;
            lives = 3;
            screen = 100;
        }
        wasHidden = false;
    }

    // 玩家未受伤、未死亡、未复活中
    private static boolean isPlayerActive()
    {
        // States 2 (hurt), 6 (respawn) and 7 (dying) count as inactive. While the player is in one
        // of them, enemies neither hit it nor steer toward it.
        if (playerState == 2 || playerState == 7 || playerState == 6)
        {
            return false;
        }
        return true;
    }

    private static boolean isKeyDown(int code)
     {
        // Tests the bits gathered since the last clearInput, so a press counts on one frame.
        if ((keysDown & code) != 0)
        {
            return true;
        }
        return false;
     }

    // 横向可通行且纵向已对齐格子
    private static boolean isWalkableX(int x, int y, int offsetX)
     {
        // Looks up layer 0 at the tile reached by moving offsetX from x, using the index row *
        // mapCols + column; tile value 3 is walkable. The y test passes only when y % 16 is 8, the
        // centre of a 16-px row: y 40 passes and y 43 fails, so sideways moves only start from a
        // row centre.
        int tileIndex = collisionMap[y / SpriteBank.tileHeight * SpriteBank.mapCols + (x + offsetX) / SpriteBank.tileWidth];
        if (tileIndex == 3 && y == 8 + (y - y % 16))
        {
            return true;
        }
        return false;
    }

    // 纵向可通行且横向已对齐格子
    private static boolean isWalkableY(int x, int y, int offsetY)
    {
        // The same rule with the axes swapped: the tile offsetY above or below must be 3, and x
        // must be a column centre, with x % 16 equal to 8.
        int checkIdx = collisionMap[(y + offsetY) / SpriteBank.tileHeight * SpriteBank.mapCols + x / SpriteBank.tileWidth];
        if (checkIdx == 3 && x == 8 + (x - x % 16))
        {
            return true;
        }
        return false;
    }

    // 位于转向点的格子中心
    private static boolean isTurnPoint(int x, int y, int offset)
     {
        // Reads layer 1 at the given tile, where the value 6 marks a turn point. Both coordinates
        // must sit exactly on a tile centre, so an enemy counts as on a turn point only on the
        // frames it stands exactly there.
        int checkIdx = turnMap[(y + offset) / SpriteBank.tileHeight * SpriteBank.mapCols + (x) / SpriteBank.tileWidth];
        if (checkIdx == 6 && x == 8 + (x - x % 16) && y == 8 + (y - y % 16))
        {
            return true;
        }
        return false;
    }

    protected final void keyPressed(int keyCode)
     {
        // The action is worked out before the cheat check and added to keysDown after it, so the
        // keys typed for the code also act in the menu.
        int action = keyToAction(keyCode);
        // keyMatched is set true on every press, so only the screen test decides whether the code
        // is tracked.
        keyMatched = true;
        // 菜单中输入 *#1026 打开秘籍菜单
        if (screen == 2 && keyMatched)
        {
            // The raw key code is turned into a character and compared with the next expected key.
            // A wrong key resets cheatStep to 0 and does not count as a new first key, so after a
            // mistake the sequence must start again with star. The sixth correct key opens the
            // cheat menu at its first item.
            String keyCombo = "" + ((char) keyCode);
            if (cheatStep == 0)
             {
                if (keyCombo.equals("*"))
                {
                    cheatStep++;
                } else
                {
                    keyMatched = false;
                    cheatStep = 0;
                }
            } else if (cheatStep == 1)
            {
                if (keyCombo.equals("#"))
                {
                    cheatStep++;
                } else
                {
                    keyMatched = false;
                    cheatStep = 0;
                }
            } else if (cheatStep == 2)
            {
                if (keyCombo.equals("1"))
                {
                    cheatStep++;
                } else
                {
                    keyMatched = false;
                    cheatStep = 0;
                }
            } else if (cheatStep == 3)
            {
                if (keyCombo.equals("0"))
                {
                    cheatStep++;
                } else
                {
                    keyMatched = false;
                    cheatStep = 0;
                }
            } else if (cheatStep == 4)
            {
                if (keyCombo.equals("2"))
                {
                    cheatStep++;
                } else
                {
                    keyMatched = false;
                    cheatStep = 0;
                }
            } else if (cheatStep == 5)
            {
                if (keyCombo.equals("6"))
                {
                    onCheatMenu = true;
                    menuSelection = 0;
                    cheatStep = 0;
                } else
                    {
                    keyMatched = false;
                    cheatStep = 0;
                }
            }
        }
        lastKey = action;
        // 0x77f has many action bits set, so it never equals a single direction held in lastKey.
        // updatePlayerMovement keeps walking while lastKeyUp differs from lastKey, until
        // keyReleased stores the released action here.
        lastKeyUp = 0x77f;
        keysDown |= action;
    }

    //按键释放
    protected final void keyReleased(int keyCode)
    {
        int releasedAction;
        lastKeyUp = releasedAction = keyToAction(keyCode);
        // Collected like keysDown and wiped with it by clearInput.
        keysReleased |= releasedAction;
    }

    // 载入关卡资源
    protected static void loadLevel()
    {
        // Marks decide what stays in memory for the level. SpriteBank.clearImages first drops the
        // menu set. The frame images of every sprite id used in play are marked, then the level
        // data, the score and shop records and the HUD images follow, and preloadImages runs after
        // all marks are made. levelLoaded is set last; drawStartScreen waits for it.
        int hudImages[] =
            {
                600, 968, 1584, 144, 952, 960, 1632, 1576, 1592,
                0, 56, 64, 66, 48, 904, 1120, 936, 1576,
                1520, 1104, 1624, 1512, 80, 1640, 256, 72,
                1288, 1328, 1600, 1336, 1608, 1504, 1616, 8, 1280
        };
        SpriteBank.clearImages();
        sunImage = null;
        titleImage = null;
        mopImage = null;
        System.gc();
        // enemyCount starts at 6 and each replacement adds one, and it is compared with the kill
        // target. With target 8, only the first two kills bring a replacement (6 and 7 are below
        // 8).
        enemyCount = 6;
        // The kill target rises by 4 every five levels in play order (levMap): 8 for the first
        // five levels, then 12, 16, 20, 24 and 28. updateLevelComplete sets the same values when
        // moving on. Map id 0 also resets levelNumber to 1.
        if (levelId == 0) {
            levelNumber = 1;
            levelEnemyTarget = 8;
        } else if (levelId == 11)
        {
            levelEnemyTarget = 8;
        } else if (levelId == 22)
        {
            levelEnemyTarget = 8;
        } else if (levelId == 24)
        {
            levelEnemyTarget = 8;
        } else if (levelId == 25)
        {
            levelEnemyTarget = 8;
        } else if (levelId == 26)
        {
            levelEnemyTarget = 12;
        } else if (levelId == 27)
        {
            levelEnemyTarget = 12;
        } else if (levelId == 28)
        {
            levelEnemyTarget = 12;
        } else if (levelId == 29)
        {
            levelEnemyTarget = 12;
        } else if (levelId == 1)
        {
            levelEnemyTarget = 12;
        } else if (levelId == 2)
        {
            levelEnemyTarget = 16;
        } else if (levelId == 3)
        {
            levelEnemyTarget = 16;
        } else if (levelId == 4)
        {
            levelEnemyTarget = 16;
        } else if (levelId == 5)
        {
            levelEnemyTarget = 16;
        } else if (levelId == 6)
        {
            levelEnemyTarget = 16;
        } else if (levelId == 7)
        {
            levelEnemyTarget = 20;
        } else if (levelId == 8)
        {
            levelEnemyTarget = 20;
        } else if (levelId == 9)
        {
            levelEnemyTarget = 20;
        } else if (levelId == 10)
        {
            levelEnemyTarget = 20;
        } else if (levelId == 12)
        {
            levelEnemyTarget = 20;
        } else if (levelId == 13)
        {
            levelEnemyTarget = 24;
        } else if (levelId == 14)
        {
            levelEnemyTarget = 24;
        } else if (levelId == 15)
        {
            levelEnemyTarget = 24;
        } else if (levelId == 16)
        {
            levelEnemyTarget = 24;
        } else if (levelId == 17)
        {
            levelEnemyTarget = 24;
        } else if (levelId == 18)
        {
            levelEnemyTarget = 28;
        } else if (levelId == 19)
        {
            levelEnemyTarget = 28;
        } else if (levelId == 20)
        {
            levelEnemyTarget = 28;
        } else if (levelId == 21)
        {
            levelEnemyTarget = 28;
        } else if (levelId == 23)
        {
            levelEnemyTarget = 28;
        }
        // 标记需要的动画
        for (int i = 0; i < preloadSprites.length; i++) {
            SpriteBank.markFrameImages(preloadSprites[i]);
        }

        for (int i = 0, spriteCount = walkerSprites.length; i < spriteCount; i++)
        {
            SpriteBank.markFrameImages(walkerSprites[i]);
        }
        for (int i = 0, spriteCount = rollerSprites.length; i < spriteCount; i++)
        {
            SpriteBank.markFrameImages(rollerSprites[i]);
        }
        for (int i = 0, spriteCount = flyerSprites.length; i < spriteCount; i++)
        {
            SpriteBank.markFrameImages(flyerSprites[i]);
        }
        for (int i = 0, spriteCount = deadSprites.length; i < spriteCount; i++)
        {
            SpriteBank.markFrameImages(deadSprites[i]);
        }
        for (int i = 0, spriteCount = attackSprites.length; i < spriteCount; i++)
        {
            SpriteBank.markFrameImages(attackSprites[i]);
        }
        SpriteBank.loadLevel(levelId);

        // 读取排行榜
        loadScores();
        // 读取商店存档
        loadSaveState();
        // HUD, shop and message images are marked after the level data; preloadImages is called
        // once every mark is in place.
        for (int i = 0; i < hudImages.length; i++)
        {
            SpriteBank.markImage(hudImages[i]);
        }

        SpriteBank.preloadImages();

        readResource();

        levelLoaded = true;
    }

    // 读取商店购买状态
    private static void loadSaveState()
    {
        // Record 1 of "state" holds a boolean and two ints (9 bytes) in the layout saveState
        // writes: the rope upgrade, speedLevel and lives. An empty store gives no upgrade, speed
        // level 4 and 3 lives. A record under 5 bytes, or a read error, keeps whatever the saved
        // fields already held.
        RecordStore store = null;
        int recordCount = 0;
        try
         {
            store = RecordStore.openRecordStore("state", true);
            recordCount = store.getNumRecords();

            if (recordCount < 1)
            {
                savedHasUpgrade = false;
                savedSpeedLevel = 4;
                savedLives = 3;
                return;
            }

            byte[] data = store.getRecord(1);

            if (data == null || data.length < 5)
            {
                return;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            savedHasUpgrade = dis.readBoolean();
            savedSpeedLevel = dis.readInt();
            savedLives = dis.readInt();
        } catch (Exception ex)
        {
            System.out.println("   loadSave err   !!!!");
            ex.printStackTrace();
        } finally
        {
            // The store is closed on every way out, the early returns and errors included.
            try
            {
                if (store != null)
                {
                    store.closeRecordStore();
                }
            } catch (Exception e)
            {
            }
        }
    }

    // 读取排行榜
    private static void loadScores()
    {
        // The arrays are replaced before anything is read, so a short record or a read error
        // leaves null names and zero values rather than the previous list.
        scoreNames = new String[10];
        scoreValues = new int[10];
        scoreLevels = new int[10];

        RecordStore store = null;
        int recordCount = 0;
        try
        {
            store = RecordStore.openRecordStore("TopList", true);
            recordCount = store.getNumRecords();

            // An empty store is filled in memory only, with blank names, 0 gold and level 1;
            // nothing is written until saveScores runs.
            if (recordCount < 1)
            {
                for (int i = 0; i < 10; i++)
                 {
                    scoreNames[i] = " ";
                    scoreValues[i] = 0;
                    scoreLevels[i] = 1;
                }
                return;
            }

            byte[] data = store.getRecord(1);
            if (data == null || data.length < 90)
             {
                return;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            // Entries are read in the order saveScores writes them: name as UTF, then gold, then
            // level.
            for (int i = 0; i < 10; i++)
             {
                scoreNames[i] = dis.readUTF();
                scoreValues[i] = dis.readInt();
                scoreLevels[i] = dis.readInt();
            }
        } catch (Exception e)
        {
            System.out.println("   loadScore err   !!!!");
            e.printStackTrace();
        } finally
        {
            // Closed on every way out: this runs on every frame of the score screen.
            try
            {
                if (store != null)
                {
                    store.closeRecordStore();
                }
            } catch (Exception e)
            {
            }
        }
    }

    // 退出确认

    private static final void drawQuitConfirm(Graphics g)
    {
        // The screen is cleared to black before drawConfirmDialog paints its backdrop and prompt.
        // Confirm (4) calls HMIDlet.exitApp, and back (2) returns to the menu.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawConfirmDialog(g);


        if (isKeyDown(4))
        {
            HMIDlet.exitApp();
        } else if (isKeyDown(2))
        {
            screen = 2;
        }
        clearInput();
    }

    // 结束当前游戏确认

    private static void drawEndConfirm(Graphics g)
    {
        // Confirming abandons the run. The rope path is cleared, the level goes back to startLevel
        // with 3 lives and no rope upgrade, the enemy and item arrays are dropped, and the load
        // flags are reset so the next start loads the level again. updateMenuLabels then shows the
        // menu with the new-game label.
        drawConfirmDialog(g);
        if (isKeyDown(4))
         {
            if (screen == 10)
            {
                int j = 0;

                while (j < pathLength) {
                    ropePath[j][0] = 0;
                    ropePath[j][1] = 0;
                    ropePath[j][2] = 0;
                    j++;
                }
                pathLength = 1;
            }
            levelId = startLevel;
            levelNumber = 1;
            menuSelection = 0;
            timer = 0;
            spawnPoints = null;
            npcs = null;
            items = null;
            needsInit = true;
            levelLoaded = false;
            loaderStarted = false;
            hasProgress = false;
            pendingRestart = false;
            lives = 3;
            hasSpeedUpgrade = false;
            updateMenuLabels();
        } else if (isKeyDown(2))
         {
            screen = 2;
        }
        clearInput();
    }

    // 开场LOGO，结束后载入菜单资源
    private void drawLogoSplash(Graphics g)
    {
        // Each logo gets 10 frames. paint has already incremented frameCount, so frame 1 loads the
        // first logo and frame 11 the second. At frame 14 (10 * 2 - 6) the splash ends, which
        // leaves the second logo three frames.
        final String filenames[] = {
            "/logo.png",
            "/logo2.png"
        };
        int numBrands = (filenames).length;

        if (frameCount >= 10 * numBrands - 6)
        {
            // The menu images are marked and preloaded, the backdrop is loaded, and toggleSound
            // turns sound on from its initial false. updateMenuLabels sets screen 2, but screen
            // 101 overrides it for one frame, after which paint switches to 2.
            SpriteBank.markImage(56);
            SpriteBank.markImage(48);
            SpriteBank.markImage(64);
            SpriteBank.markImage(66);
            SpriteBank.markImage(1632);
            SpriteBank.markImage(904);
            SpriteBank.markImage(968);
            SpriteBank.markImage(1640);
            SpriteBank.markImage(80);
            SpriteBank.markImage(256);
            SpriteBank.preloadImages();
            background = loadImage("/1.png");
            toggleSound();
            updateMenuLabels();
            screen = 101;
        } else
        {
            if (frameCount % 10 == 1)
            {
                // The image loaded on frame 1 or 11 stays in splashImage for the frames that
                // follow.
                splashImage = loadImage(filenames[frameCount / 10]);
            }
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(splashImage, (screenWidth / 2) - splashImage.getWidth() / 2, (screenHeight / 2) - splashImage.getHeight() / 2, 0);
        }
        clearInput();
    }

    // 菜单
    private static void drawMainMenu(Graphics g)
    {
        int centerX;
        int menuY = 0;
        // The six images are loaded together on the first pass, and again after loadLevel has set
        // mopImage back to null. An exception stops the list at that image.
        if (mopImage == null)
         {
            try
            {
                mopImage = Image.createImage("/mop.png");
                titleImage = Image.createImage("/title.png");
                sunImage = Image.createImage("/sun.png");
                goodImage = Image.createImage("/good.png");
                coolImage = Image.createImage("/cool.png");
                jdImage = Image.createImage("/jd.png");
            } catch (Exception e)
            {
            }
        }
        // A negative life count rebuilds the menu image set and restores 3 lives.
        if (lives < 0)
        {
            SpriteBank.clearImages();
            SpriteBank.markImage(56);
            SpriteBank.markImage(48);
            SpriteBank.markImage(64);
            SpriteBank.markImage(66);
            SpriteBank.markImage(1632);
            SpriteBank.markImage(968);
            SpriteBank.markImage(80);
            SpriteBank.markImage(1640);
            SpriteBank.markImage(256);
            SpriteBank.preloadImages();
            lives = 3;
            System.out.println("Menu load IMG");
        }
        // The cheat menu takes priority over the pause menu, which replaces the main menu while a
        // level is in progress.
        if (onCheatMenu)
        {
            currentMenu = cheatMenuItems;
        } else if (hasProgress)
        {
            currentMenu = pauseMenuItems;
        } else
        {
            currentMenu = mainMenuItems;
        }
        // Measured from the selected label, this width places the cursor arrows beside it in both
        // layouts.
        int textWidth = (bigFont.stringWidth(currentMenu[menuSelection])) + 2;
        int textHeight = (bigFont.getHeight()) + 2;
        if ((blinkToggle && --blinkCounter <= 0) || (!blinkToggle && ++blinkCounter >= 4))
          {
            blinkToggle = !blinkToggle;
        }
        // The pause and cheat menus list every item from y 89 at x 123, one text height apart, and
        // respond only to up and down; the selection wraps at both ends.
        if (hasProgress || onCheatMenu)
         {
            centerX = 123;
            menuY = 89;
            drawConfirmDialog(g);
            if (isKeyDown(BUTTON_UP))
            {
                menuSelection--;
            } else if (isKeyDown(BUTTON_DOWN))
             {
                menuSelection++;
            }
            if (menuSelection < 0)

            {
                menuSelection = currentMenu.length - 1;
            } else if (menuSelection >= currentMenu.length)
            {
                menuSelection = 0;
            }
            for (int i = 0; i < currentMenu.length; i++)
            {
                drawOutlinedText(g, currentMenu[i], centerX, menuY + textHeight * i);
            }
            // In the cheat menu, each cheat that is switched on gets a box drawn around its label.
            if (onCheatMenu)
             {
                g.setColor(0x1945f8);
                if (infiniteLivesOn)
                {
                    g.drawRect((centerX - bigFont.stringWidth(currentMenu[0]) / 2), (menuY + 0 * textHeight - 1), bigFont.stringWidth(currentMenu[0]), textHeight - 2);
                }
                if (untouchableOn)
                {
                    g.drawRect((centerX - bigFont.stringWidth(currentMenu[1]) / 2), (menuY + 1 * textHeight - 1), bigFont.stringWidth(currentMenu[1]), textHeight - 2);
                }
            }
            // menuY now points at the selected row, where the arrow is drawn.
            menuY += menuSelection * textHeight;
            g.drawImage(SpriteBank.images[56], 1, screenHeight - SpriteBank.images[56].getHeight() - 1, 0);
        } else

        {
            // The main menu shows one item at a time near the bottom of the screen, and all four
            // directions step through the items with wrap-around.
            if (isKeyDown(BUTTON_UP) || isKeyDown(BUTTON_LEFT))
             {
                menuSelection--;
            } else if (isKeyDown(BUTTON_DOWN) || isKeyDown(BUTTON_RIGHT))
            {
                menuSelection++;
            }

            if (menuSelection < 0)
            {
                menuSelection = mainMenuItems.length - 1;
            } else if (menuSelection >= mainMenuItems.length)
            {
                menuSelection = 0;
            }
            centerX = screenWidth / 2;
            menuY = screenHeight - 40;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(background, 0, 0, 0);
            g.drawImage(sunImage, 142, 57, 0);
            g.drawImage(mopImage, 76, 172, 0);
            g.drawImage(titleImage, 11, 66, 0);
            g.drawImage(jdImage, 3, 233, 0);

            drawOutlinedText(g, currentMenu[menuSelection], centerX, menuY);
            if (onCheatMenu && ((infiniteLivesOn && menuSelection == 0) || (untouchableOn && menuSelection == 1) || (returnOptionOn && menuSelection == 2)))
            {
                g.drawRect(centerX - textWidth / 2, menuY - 1, textWidth, 20);
            }
            drawConfirmDialog(g);
        }
        int leftX = centerX - (textWidth / 2) - 5;
        int rightX = centerX + (textWidth / 2) + 5;
        // The main menu gets arrows on both sides that move in and out with blinkCounter; list
        // menus get one arrow on the left.
        if (currentMenu == mainMenuItems)
        {
            SpriteBank.drawImage(g, 64, leftX + blinkCounter, menuY + (textHeight - 2) / 2, 10);
            SpriteBank.drawImage(g, 66, rightX - blinkCounter, menuY + (textHeight - 2) / 2, 6);
        } else
        {
            SpriteBank.drawImage(g, 968, leftX + blinkCounter, menuY + (textHeight - 2) / 2, 10);
        }
        if (selectPressed && holdFrames == 4)
         {
            selectPressed = false;
            holdFrames = 0;
            menuSelection = 0;
            onCheatMenu = true;
            clearInput();
            return;
        }
        // Confirm (4) acts on the selected item. Cheat items 0 and 1 toggle infiniteLivesOn and
        // untouchableOn, and item 2 leaves the cheat menu.
        if (isKeyDown(4))
        {
            if (onCheatMenu)
            {
                switch (menuSelection)
                 {
                    case 0:
                        infiniteLivesOn = !infiniteLivesOn;
                        break;

                    case 1:
                        untouchableOn = !untouchableOn;
                        break;

                    case 2:
                        menuSelection = 0;
                        screen = 2;
                        onCheatMenu = false;
                        break;
                }
            } else
            {
                // Pause menu: item 0 resumes, 1 opens help (screen 6), 2 asks to end the game
                // (screen 10) and 3 asks to quit (screen 3).
                if (hasProgress)
                 {
                    switch (menuSelection)
                     {
                        case 0:
                            startGame();
                            break;

                        case 1:
                            screen = 6;
                            break;

                        case 2:
                            screen = 10;
                            break;

                        case 3:
                            screen = 3;
                            break;
                    }
                } else
                 {
                    switch (menuSelection)
                     {
                        case 0: // 开始游戏
                            if (cachedBackground != null)
                             {
                                cachedBackground = null;
                            }
                            if (pendingRestart)
                            {
                                timer = 0;
                            }
                            startGame();
                            break;

                        case 1: // 选关
                            // Both records are read here so level select can limit the choice to
                            // the level stored with the top score and show the saved purchases.
                            loadScores();
                            loadSaveState();
                            levelSelect = scoreLevels[0];
                            screen = 12;
                            break;

                        case 2: // 排行榜
                            screen = 9;
                            break;

                        case 3: // 帮助
                            screen = 6;
                            break;

                        case 4: // 关于
                            screen = 5;
                            break;

                        case 5: // 退出
                            screen = 3;
                            break;
                    }
                }
                holdFrames = 0;
                selectPressed = false;
            }
        } else if (isKeyDown(2))
         {
            // Back closes the cheat menu or resumes a level in progress; on the plain main menu it
            // does nothing.
            if (onCheatMenu)
             {
                screen = 2;
                onCheatMenu = false;
                menuSelection = 0;
            } else if (hasProgress)
            {
                startGame();
                menuSelection = 0;
            }
        }
        clearInput();
    }

    // 选关地图上各关卡的坐标
    private static final int map[][] = {
        {
            6, 36, 63, 81, 106, 144, 167, 200, 207, 173, 135, 101, 104, 142, 185, 219, 211, 187, 211, 180, 136, 97, 63, 28, 2, 30, 71, 86, 51, 8
        },

        {
            101, 87, 99, 75, 49, 46, 22, 35, 72, 90, 110, 129, 162, 162, 139, 166, 203, 233, 266, 283, 267, 258, 284, 291, 264, 237, 234, 207, 195, 203
        }
    };

    // 关卡序号对应的地图编号
    private static final int levMap[] = {
        0, 11, 22, 24, 25, 26, 27, 28, 29, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 23
    };

    /**
     * Draws levelCount markers from the map table and keeps the cursor within 1..levelCount. Any
     * direction moves it, without wrap-around. Confirm turns the 1-based choice into a map id
     * through levMap, starts with zero gold and opens screen 4; back returns to the menu.
     */
    private static void drawLevelSelect(Graphics g, int levelCount) {
    System.out.println("=dddddddddd" + levelCount);

    SpriteBank.drawImage(g, 1640, 0, 0, 20);

    if ((blinkToggle && --blinkCounter <= 0) || (!blinkToggle && ++blinkCounter >= 2)) {
        blinkToggle = !blinkToggle;
    }

    for (int i = 0; i < levelCount; i++) {
        SpriteBank.drawImage(g, 80, map[0][i], map[1][i], 20);
    }

    // levelSelect is 1-based, so its marker is at index levelSelect - 1. The arrow floats 18 px
    // above the marker and bobs with blinkCounter.
    SpriteBank.drawImage(g, 968, map[0][levelSelect - 1] - 2, map[1][levelSelect - 1] - 18 - blinkCounter, 20);

    if (isKeyDown(BUTTON_UP) || isKeyDown(BUTTON_LEFT)) {
        if (levelSelect > 1) {
            levelSelect--;
        }
    } else if ((isKeyDown(BUTTON_DOWN) || isKeyDown(BUTTON_RIGHT)) && levelSelect < levelCount) {
        levelSelect++;
    }

    SpriteBank.drawImage(g, 56, 0, screenHeight, 36);
    SpriteBank.drawImage(g, 48, screenWidth, screenHeight, 40);

    drawNumber(g, levelSelect, 256, 0, 15, 6, 8, 8);

    if (isKeyDown(4)) {
        // levMap turns the position in play order into a map id; choice 10, for example, gives id
        // 1.
        levelId = levMap[levelSelect - 1];
        levelNumber = levelSelect;
        gold = 0;
        screen = 4;
    } else if (isKeyDown(2)) {
        screen = 2;
    }

    clearInput();
    }

    // 重新载入关卡
    private static void reloadLevel()
     {
        // Resets the three load flags so that screen 4 loads the current levelId again.
        needsInit = true;
        levelLoaded = false;
        loaderStarted = false;
        screen = 4;
    }

    // 游戏运行界面
    private static final void drawGame(Graphics g)
{
    // One frame of play in a fixed order. Input sets the player state and speeds, the rope and
    // items are handled, and then updatePlayerMovement applies what handlePlayerInput set this
    // frame. Enemies are updated and drawn with the player inserted by depth, and the HUD, camera
    // catch-up, front layer and counters are drawn on top.
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    currentGraphics = g;
    // initLevel set stateTimer to 0, so the level banner shows on frames 1 to 24, and nothing
    // moves or can be hit until frame 25.
    stateTimer++;
    SpriteBank.drawBack(g);

    if (stateTimer < 25) {
        drawLevelIntro(g);
    } else {
        handlePlayerInput();

        if (ropeActive) {
            drawRope(g);
        }

        if (items != null) {
            collectItems();
            drawItems(g);
        }

        updatePlayerMovement();

        // The ball in the player's hand is drawn before the enemies, or after them when facing up,
        // so its layering follows the player's direction.
        if (!facingUp) {
            drawRopeHead(g);
        }

        // Without an enemy array the player must still be drawn here; otherwise drawNpcs draws the
        // player.
        if (npcs != null) {
            updateNpcs();
            drawNpcs(g);
        } else {
            drawPlayer(g);
        }

        if (facingUp) {
            drawRopeHead(g);
        }
    }

    drawHud(g);

    // 复活后镜头移回玩家
    if (cameraSnap) {
        // The camera moves 9 px per frame on each axis toward playerX - 80 and playerY - 120. A
        // position at or below 8 (x) or -16 (y) that takes no step is set to that value, the same
        // values initLevel starts from.
        if (SpriteBank.cameraX > playerX - 88 + 8) {
            SpriteBank.cameraX -= 9;
        } else if (SpriteBank.cameraX <= 8) {
            SpriteBank.cameraX = 8;
        }

        if (SpriteBank.cameraX < playerX - 88 + 8) {
            SpriteBank.cameraX += 9;
        } else if (SpriteBank.cameraX <= 8) {
            SpriteBank.cameraX = 8;
        }

        if (SpriteBank.cameraY > playerY - 104 - 16) {
            SpriteBank.cameraY -= 9;
        } else if (SpriteBank.cameraY <= -16) {
            SpriteBank.cameraY = -16;
        }

        if (SpriteBank.cameraY < playerY - 104 - 16) {
            SpriteBank.cameraY += 9;
        } else if (SpriteBank.cameraY <= -16) {
            SpriteBank.cameraY = -16;
        }
    }

    // 检查相机是否接近玩家
    if ((SpriteBank.cameraX - 16) >= (playerX - 88 - 20) && (SpriteBank.cameraX - 16) <= (playerX - 88 + 20)
            && (SpriteBank.cameraY + 8) <= (playerY - 104 + 30) && (SpriteBank.cameraY + 8) >= (playerY - 104 - 30)) {
        // Snapping stops once cameraX - 16 is within 20 px of playerX - 88 and cameraY + 8 is
        // within 30 px of playerY - 104, which are the offsets clampCamera uses.
        cameraSnap = false;
    }

    if (magicWarnTimer < 30) {
        // The warning's y is 10 times the timer capped at 3, so the message slides down to y 30
        // over its first frames and stays there until the timer reaches 30.
        drawMessage("\u9b54\u6cd5\u4e0d\u8db3", 70, 10 * (magicWarnTimer <= 3 ? magicWarnTimer : 3));
        magicWarnTimer++;
    }

    SpriteBank.drawFront(g);

    if (lowLifeWarning && !infiniteLivesOn) {
        SpriteBank.drawImage(currentGraphics, 1512, 88, 80, 3);
    }

    // Gold is shown as six digits with leading zeros; only the lowest six digits of a larger value
    // appear.
    drawTiledImages(gold, 106, 6, 6, g, 904);

    // 连击提示
    if (comboLevel == 2) {
        if (goodFrame < 4) {
            g.drawImage(goodImage, 5, screenHeight - goodImage.getHeight() - 5, 0);
            goodFrame++;
        } else {
            goodFrame = 0;
        }
    }

    if (comboLevel == 3) {
        if (coolFrame < 4) {
            g.drawImage(coolImage, 5 + goodImage.getWidth() + 3, screenHeight - goodImage.getHeight() - 8, 0);
            coolFrame++;
        } else {
            coolFrame = 0;
        }
    }

    clearInput();
    }

    // 商店
    private void drawShop(Graphics g) {
    // The three items sit at y 35, 80 and 120, and the red frame marks the one under shopCursor.
    // Up/left and down/right move the cursor without wrap-around and clear the message, and back
    // returns to the game on screen 4.
    int[] shopItemPositions = {35, 80, 120};
    g.drawImage(background, 0, 0, 0);

    int shopCenterX = screenWidth / 2 - SpriteBank.images[1328].getWidth() / 2;

    SpriteBank.drawImage(g, 1328, shopCenterX, 35, 20);// 行动速度
    SpriteBank.drawImage(g, 1336, shopCenterX, 80, 20);// 球速
    SpriteBank.drawImage(g, 1504, shopCenterX, 120, 20);// 生命

    // 选中项目的红框
    g.setColor(0xff0000);
    g.drawRect(shopCenterX, shopItemPositions[shopCursor], 107, 25);
    // Until the matching translate(0, -95), every coordinate is shifted down 95 px. The panel
    // therefore spans y 250 to 306 on screen, and its text lines sit at 258, 273 and 288.
    g.translate(0, 95);
    g.setColor(0x2367ca);
    g.fillRect(1, 155, screenWidth - 2, 56);
    g.setColor(0xFFFFFF);
    g.drawRect(0, 156, screenWidth - 1, 54);

    if (isKeyDown(BUTTON_DOWN) || isKeyDown(BUTTON_RIGHT)) {
        shopMessageTimer = 0;
        if (shopCursor < shopItemPositions.length - 1) {
            shopCursor++;
        }
    } else if (isKeyDown(BUTTON_UP) || isKeyDown(BUTTON_LEFT)) {
        shopMessageTimer = 0;
        if (shopCursor > 0) {
            shopCursor--;
        }
    } else if (isKeyDown(4) || shopMessageTimer > 0) {
        // A confirm press buys the item and shows the result. On later frames a shopMessageTimer
        // above 0 runs the same branch without the key, so the message stays up but nothing more
        // is bought. Prices: 1000 per speed level while speedLevel is 3 or less (so at most 4),
        // 1200 once for the rope upgrade, and 1500 per extra life with no limit.
        switch (shopCursor) {
            case 0: // 行动速度
                if (gold >= 1000 && speedLevel <= 3) {
                    g.setColor(0xff0000);
                    shopMessageTimer++;
                    g.drawString("\u8d2d\u4e70\u6210\u529f\uff01", 40, 178, 20);
                    if (isKeyDown(4)) {
                        speedLevel++;
                        gold -= 1000;
                    }
                } else {
                    shopMessageTimer++;
                    g.setColor(0xff0000);
                    if (gold < 1000) {
                        g.drawString("\u91d1\u5e01\u4e0d\u8db3\uff01", 40, 178, 20);
                    } else {
                        g.drawString("\u5df2\u5230\u6700\u5927\u901f\u5ea6\uff01", 40, 178, 20);
                    }
                }
                break;

            case 1: // 球速
                if (!hasSpeedUpgrade) {
                    if (gold >= 1200) {
                        g.setColor(0xff0000);
                        shopMessageTimer++;
                        g.drawString("\u8d2d\u4e70\u6210\u529f\uff01", 40, 178, 20);
                        if (isKeyDown(4)) {
                            hasSpeedUpgrade = true;
                            gold -= 1200;
                        }
                    } else {
                        shopMessageTimer++;
                        g.setColor(0xff0000);
                        g.drawString("\u91d1\u5e01\u4e0d\u8db3\uff01", 40, 178, 20);
                    }
                } else {
                    g.setColor(0xff0000);
                    shopMessageTimer++;
                    g.drawString("\u4f60\u5df2\u7ecf\u8d2d\u4e70\u8fc7\u4e86\uff01", 40, 178, 20);
                }
                break;
            case 2: // 生命
                if (gold >= 1500) {
                    g.setColor(0xff0000);
                    shopMessageTimer++;
                    g.drawString("\u8d2d\u4e70\u6210\u529f\uff01", 40, 178, 20);
                    if (isKeyDown(4)) {
                        lives++;
                        gold -= 1500;
                    }
                    // Buying a life clears the warning that drawGame shows once lives reach 0.
                    if (lives > 0) {
                        lowLifeWarning = false;
                    }
                } else {
                    shopMessageTimer++;
                    g.setColor(0xff0000);
                    g.drawString("\u91d1\u5e01\u4e0d\u8db3\uff01", 40, 178, 20);
                }
                break;
        }
        // saveState runs on every frame this branch runs, so purchases are written to the "state"
        // record at once.
        saveState();
    }
    if (isKeyDown(2)) {
        screen = 4;
        shopMessageTimer = 0;
    }

    // With no message showing, the panel shows the description and price of the item under the
    // cursor.
    if (shopMessageTimer == 0) {
        if (shopCursor == 0) {
            g.setColor(0x000000);
            g.drawString("\u8bf4\u660e:\u63d0\u5347\u4eba\u7269\u884c\u52a8\u901f\u5ea6.", 16, 163, 20);
            g.setColor(0x000000);
            g.drawString("\u8d2d\u4e70\u9700\u89811000\u91d1\u5e01", 16, 178, 20);
        } else if (shopCursor == 1) {
            g.setColor(0x000000);
            g.drawString("\u8bf4\u660e:\u63d0\u5347\u7403\u7684\u79fb\u52a8\u901f\u5ea6.", 16, 163, 20);
            g.setColor(0x000000);
            g.drawString("\u8d2d\u4e70\u9700\u89811200\u91d1\u5e01", 16, 178, 20);
            g.drawString("( \u6b64\u7269\u54c1\u53ea\u80fd\u591f\u4e70\u4e00\u6b21 . )", 21, 193, 20);
        } else if (shopCursor == 2) {
            g.setColor(0x000000);
            g.drawString("\u8bf4\u660e:\u63d0\u5347\u4eba\u7269\u751f\u547d\u603b\u6570.", 16, 163, 20);
            g.setColor(0x000000);
            g.drawString("\u8d2d\u4e70\u9700\u89811500\u91d1\u5e01", 16, 178, 20);
        }
    }

    g.translate(0, -95);
    SpriteBank.drawImage(g, 56, 0, screenHeight, 36);
    SpriteBank.drawImage(g, 48, screenWidth, screenHeight, 40);

    clearInput();
    }

    // 排行榜

    private static void drawScores(Graphics g)
    {
        // Lists only the top eight of the ten stored entries, 33 px apart from y 81. Each name is
        // centred on x 92 at its baseline (0x41 is BASELINE|HCENTER), and the gold follows as six
        // digit cells from x 129. paint reloads the record store before every call.
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        SpriteBank.drawImage(g, 1632, 0, 0, 20);
        g.drawImage(SpriteBank.images[48], screenWidth - SpriteBank.images[48].getWidth(), screenHeight - SpriteBank.images[48].getHeight() - 1, 0);
        if (isKeyDown(2))
        {
            screen = 2;
        }
        g.setColor(0xff00ff);
        for (int i = 0; i < 8; i++)
         {
            if (scoreValues != null)
             {
                g.setColor(0x2121ef);
                g.drawString(scoreNames[i], 92, 56 + 33 * i + 25, 0x41);
                drawTiledImages(scoreValues[i], 129, 46 + 33 * i + 25, 6, g, 904);
            }
        }
        clearInput();
    }

    /**
     * paint holds all the game logic, not just the drawing. Each call is one frame of the screen
     * that screen names, and the handlers change screen to move between them. While paused nothing
     * is drawn and frameCount does not advance.
     */
    protected final void paint(Graphics g) {
    g.setFont(smallFont);

    if (paused) {
        return;
    }

    frameCount++;

    switch (screen) {
        case 0:
            drawLogoSplash(g);
            break;

        case 2:
            drawMainMenu(g);
            break;

        case 3:
            drawQuitConfirm(g);
            break;

        case 4:
            // While needsInit is set, screen 4 is the loading screen. hasProgress becomes true
            // here, so from now on the menu offers to continue.
            if (needsInit) {
                clearInput();
                drawStartScreen(g);
                hasProgress = true;
                return;
            }

            drawGame(g);

            // Action bit 1 comes only from key -6 during play. The next frame shows the pause
            // menu, and wasHidden lets startGame resume this level.
            if ((lastKey & 1) != 0) {
                clearInput();
                updateMenuLabels();
                wasHidden = true;
            }
            clearInput();
            break;

        case 5:
            // The text is rebuilt on every frame, but drawTextScreen keeps the ScrollableText from
            // its first call until back is pressed.
            String t1 = " \n";
            t1 += "\u793a\u4f8b\u8f6f\u4ef6\u5de5\u4f5c\u5ba4\n";
            t1 += "\u4e2d\u56fd\u5730\u533a\u72ec\u5bb6\u53d1\u884c\nwww.publisher.example\n";
            t1 += "\u5ba2\u670d\u7535\u8bdd\uff1a\n";
            t1 += "000-00000000\nsupport@publisher.example\n";
            t1 += "\n ";
            drawTextScreen(g, t1, " ");
            g.drawImage(SpriteBank.images[48], screenWidth - SpriteBank.images[48].getWidth(), screenHeight - SpriteBank.images[48].getHeight() - 1, 0);
            break;

        case 6:
            t1 = "[\u6e38\u620f\u89c4\u5219]:\n";
            t1 += "\u6e38\u620f\u517130\u5173\uff0c\u73a9\u5bb6\u5171\u67093\u6b21\u91cd\u751f\u7684\u673a\u4f1a\u3002\n";
            t1 += "\u63095\u952e,\u653e\u4e0b\u7403,\u518d\u63095\u952e,\u628a\u7403\u6536\u56de\u6765,\u5728\u6536\u7403\u8fc7\u7a0b\u4e2d,\u7403\u6240\u78b0\u5230\u7684\u602a\u7269,\u90fd\u4f1a\u88ab\u6d88\u706d\u3002\n";
            t1 += "\u80dc\u5229\u6761\u4ef6\u662f\u6d88\u706d\u6240\u6709\u654c\u4eba\u3002\n";
            t1 += "\u8fde\u51fb\u654c\u4eba\u4f1a\u51fa\u73b0\u201c\u597d\u201d\u753b\u9762\u4e5f\u4f1a\u83b7\u5f97\u66f4\u591a\u7684\u91d1\u5e01\uff0c\u83b7\u5f97\u4e00\u5b9a\u7684\u91d1\u5e01\u53ef\u4ee5\u5728\u5546\u5e97\u4e70\u4e1c\u897f\u3002\n\n";
            t1 += "[\u64cd\u4f5c\u8bf4\u660e]:\n";
            t1 += "2/ \u5411\u4e0a\u8d70\n";
            t1 += "4/ \u5411\u5de6\u8d70\n";
            t1 += "6/ \u5411\u53f3\u8d70\n";
            t1 += "8/ \u5411\u4e0b\u8d70\n";
            t1 += "5/\u653e\u6536\u7403\n";
            t1 += "\u5de6\u8f6f\u952e\u5f39\u51fa\u83dc\u5355\n";
            t1 += "\u4e2d\u95f4\u952e\u786e\u5b9a\n";
            t1 += "\u53f3\u8f6f\u952e\u8fd4\u56de\u3002\n ";
            drawTextScreen(g, t1, " ");
            g.drawImage(SpriteBank.images[48], screenWidth - SpriteBank.images[48].getWidth(), screenHeight - SpriteBank.images[48].getHeight() - 1, 0);
            break;

        case 7:
            // Screen 7 only resets the load flags and switches to screen 4, so the level loads
            // again on the next frame.
            reloadLevel();
            break;

        case 8:
            // updateLevelComplete draws through currentGraphics, so it must point at this frame's
            // Graphics.
            currentGraphics = g;
            updateLevelComplete();
            break;

        case 9:
            loadScores();
            drawScores(g);
            break;

        case 10:
            drawEndConfirm(g);
            break;

        case 11:
            // showNameForm replaces the canvas with a form, so the canvas is not painted while the
            // form is up. commandAction brings the canvas back on screen 9 or 2.
            showNameForm();
            break;

        case 12:
            // The saved purchases and lives are restored on every frame of the menu's level
            // select, before the screen is drawn.
            hasSpeedUpgrade = savedHasUpgrade;
            speedLevel = savedSpeedLevel;
            lives = savedLives;
            // scoreLevels[0] is the level stored with the top score. Level select uses it as the
            // number of playable levels.
            drawLevelSelect(g, scoreLevels[0]);
            break;

        case 13:
            drawShop(g);
            break;

        case 100:
            // A new game starts from level select with levelCount equal to levelNumber, which
            // startGame has set to 1, so only the first level can be picked.
            drawLevelSelect(g, levelNumber);
            break;

        case 101:
            // Screen 101 lasts one frame and then hands over to the menu; drawLogoSplash sets it
            // after loading the menu images.
            screen = 2;
            break;
    }
    }

    /**
     * Draws with currentGraphics, so it only works after drawGame or the screen 8 branch of paint
     * has stored this frame's Graphics. It leaves bigFont and the colour set.
     */
    private static void drawMessage(String msg, int x, int y)
 {
    currentGraphics.setColor(0xff55ff);
    currentGraphics.setFont(bigFont);
    currentGraphics.drawString(msg, x, y, 20);
    }

    /**
     * Besides setting the flag, it shows the canvas again. While paused, paint draws nothing and
     * updateLevelComplete returns at once.
     */
    static final void setPaused(boolean isPaused)
    {
        paused = isPaused;
        Display.getDisplay(HMIDlet.instance).setCurrent(self);
    }

    // 初始化关卡：读取地图中的出生点、敌人和物品

    private static void initLevel()
    {
        // Prepares a freshly loaded level. The camera is reset, the enemy, spawn-point and item
        // arrays are reallocated, the rope is put in the player's hand with its counters cleared,
        // the kill counters are zeroed, and layers 0 and 1 become the collision and turn maps.
        SpriteBank.cameraY = -16;
        SpriteBank.cameraX = 8;
        spawnCount = 0;
        int startGoldCount = 0;
        npcs = null;
        npcs = new Settings[30];

        spawnPoints = null;
        spawnPoints = new int[46][3];

        items = null;
        items = new Effect[18];

        playerState = 3;
        ropeReady = true;
        ropeActive = false;
        ropeImage = 3;
        ropeFacing = 0;
        ropeFrame = 6;
        // Until a direction key sets them, the held ball is drawn 1 px left of and 17 px above the
        // player.
        ropeOffsetX = -1;
        ropeOffsetY = -17;
        facingUp = false;
        ghostTimer = 0;
        killCount = 0;
        lastKillCount = 0;
        stateTimer = 0;
        slideOffset = 0;
        fireCount = 0;
        collisionMap = SpriteBank.layers [0];
        turnMap = SpriteBank.layers [1];

        // Every layer is scanned, not only the first two, and each tile value acts as a marker. 9,
        // 7, 11 and 12 are spawn points for enemy kinds 0 to 3, 4 is where replacement enemies
        // appear, 1 is the player start, 5 is a coin and 2 is a star. Spawn points and items keep
        // the tile's top-left corner; the player start and the replacement point get the tile
        // centre (+8).
        for (int layer = 0; layer < SpriteBank.layers.length; layer++)
        {
            for (int id = 0, end = SpriteBank.layers[layer].length; id < end; id++)
            {
                // Example with 16 by 16 px tiles and a map 20 columns wide: index 45 is column 5,
                // row 2, so x is 80 and y is 32.
                int x = (id % SpriteBank.mapCols) * SpriteBank.tileWidth;
                int y = (id / SpriteBank.mapCols) * SpriteBank.tileHeight;

                // A map may hold at most 46 spawn tiles and 18 item tiles, the sizes allocated
                // above.
                if (SpriteBank.layers [layer][id] == 9)

                {
                    spawnPoints[spawnCount][0] = 0;
                    spawnPoints[spawnCount][1] = x;
                    spawnPoints[spawnCount++][2] = y;

                } else if (SpriteBank.layers [layer][id] == 7)

                {
                    spawnPoints[spawnCount][0] = 1;
                    spawnPoints[spawnCount][1] = x;
                    spawnPoints[spawnCount++][2] = y;
                } else if (SpriteBank.layers [layer][id] == 11)

                {
                    spawnPoints[spawnCount][0] = 2;
                    spawnPoints[spawnCount][1] = x;
                    spawnPoints[spawnCount++][2] = y;

                } else if (SpriteBank.layers [layer][id] == 12)
                {
                    spawnPoints[spawnCount][0] = 3;
                    spawnPoints[spawnCount][1] = x;
                    spawnPoints[spawnCount++][2] = y;
                } else if (SpriteBank.layers [layer][id] == 4)

                {
                    enemySpawnX = x + 8;
                    enemySpawnY = y + 8;
                } else if (SpriteBank.layers [layer][id] == 1)

                {
                    playerSpawnX = x + 8;
                    playerSpawnY = y + 8;
                } else if (SpriteBank.layers [layer][id] == 5)

                {
                    items[startGoldCount++] = new Effect(x, y, 1120);// 金币
                } else if (SpriteBank.layers [layer][id] == 2)

                {
                    items[startGoldCount++] = new Effect(x, y, 936); // 星星
                }
            }
        }
        playerX = playerSpawnX;
        // The player starts 4 px below the centre of its start tile. Enemies are placed last, once
        // every spawn point is known.
        playerY = playerSpawnY + 4;
        spawnNpcs();

    }

    /**
     * Action bits that keyToAction returns and isKeyDown tests. The other bits in use are 1 (leave
     * play), 2 (back), 4 (confirm), 256 (key 3) and 0x400 (shop).
     */
    private static final int BUTTON_LEFT = 32;
    private static final int BUTTON_RIGHT = 64;
    private static final int BUTTON_UP = 8;
    private static final int BUTTON_DOWN = 16;
    private static final int BUTTON_FIRE = 128;

    /**
     * Only one key acts per frame, in the order left, right, up, down, fire, shop. A direction
     * sets walking state 0, the animation, the probe distance and a speed of 4 + speedLevel, and
     * stores the direction in lastKey for updatePlayerMovement. The rope offsets place the held
     * ball beside the player for that direction. Keys are ignored while playerControlEnabled is
     * false, but input is cleared either way.
     */
    private static void handlePlayerInput() {
    if (playerControlEnabled) {
        if (isKeyDown(BUTTON_LEFT)) {
            facingUp = false;
            ropeOffsetX = 6;
            ropeOffsetY = -8;
            // Only left and right change facing; up and down keep the last sideways facing.
            facing = 2;
            playerProbe = -12;
            lastKey = BUTTON_LEFT;
            playerState = 0;
            currentAnim = 7;
            playerSpeedX = -(4 + speedLevel);
            facingUp = false;
        } else if (isKeyDown(BUTTON_RIGHT)) {
            facingUp = false;
            ropeOffsetX = -8;
            ropeOffsetY = -8;
            facing = 0;
            playerProbe = 8;
            lastKey = BUTTON_RIGHT;
            playerState = 0;
            currentAnim = 7;
            playerSpeedX = 4 + speedLevel;
        } else if (isKeyDown(BUTTON_UP)) {
            facingUp = true;
            ropeOffsetX = -1;
            ropeOffsetY = 0;
            playerProbe = -12;
            lastKey = BUTTON_UP;
            playerState = 0;
            currentAnim = 23;
            playerSpeedY = -(4 + speedLevel);
        } else if (isKeyDown(BUTTON_DOWN)) {
            facingUp = false;
            ropeOffsetX = -1;
            ropeOffsetY = -12;
            playerProbe = 8;
            lastKey = BUTTON_DOWN;
            playerState = 0;
            currentAnim = 16;
            playerSpeedY = 4 + speedLevel;
        } else if (isKeyDown(BUTTON_FIRE)) {
            // The first fire press drops the ball: its spot becomes path row 0 and the rope is
            // out. The second press starts the return along the path. Further presses only raise
            // the count until the return resets fireCount. Each press also puts the player in
            // state 3, which stops walking.
            fireCount++;

            // 第一次按下放球，第二次收球
            if (fireCount == 1) {
                ropePath[0][1] = ropeTipX = playerX + ropeOffsetX;
                ropePath[0][2] = ropeTipY = playerY + ropeOffsetY;
                ropeReady = false;
                ropeActive = true;
            }

            if (fireCount == 2) {
                ropeReturning = true;
            }

            playerState = 3;
        } else if (isKeyDown(0x400)) {
            // Star or pound (0x400) opens the shop during play.
            screen = 13;
        }
    }

    clearInput();
    }

    private static void readResource() {
        InputStream resourceStream = "".getClass().getResourceAsStream("/read.txt");
        byte[] buffer = new byte[32];

        try {
            int bytesRead = resourceStream.read(buffer);
            new String(buffer, 0, bytesRead);
        } catch (IOException e) {
        } finally {
            try {
                if (resourceStream != null) {
                    resourceStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    // 在出生点补充一个同类敌人
    private static void spawnEnemy()
    {
        // Reads the kind of currentNpc, the enemy updateNpcs is handling as it dies, and puts a
        // new enemy of that kind at the replacement point in slot spawnIndex. It starts with the
        // sprite id that flyerSprites holds for its kind; a kind outside 0–3 adds nothing.
        switch (currentNpc.kind)
         {
            case 0:
                npcs[spawnIndex++] = new Settings(0, enemySpawnX, enemySpawnY, 18);
                enemyCount++;
                break;

            case 1:
                npcs[spawnIndex++] = new Settings(1, enemySpawnX, enemySpawnY, 17);
                enemyCount++;
                break;

            case 2:
                npcs[spawnIndex++] = new Settings(2, enemySpawnX, enemySpawnY, 12);
                enemyCount++;
                break;

            case 3:
                npcs[spawnIndex++] = new Settings(3, enemySpawnX, enemySpawnY, 29);
                enemyCount++;
                break;
        }
    }

    // 玩家手中的球
    private static void drawRopeHead(Graphics g)
    {
        // Draws only while the ball is in hand. ropeFrame keeps the value set by initLevel or by
        // the return, because this call does not store the frame it returns.
        if (ropeReady)
        {
            SpriteBank.drawPieceSequence(g, ropeImage, ropeFacing, ropeFrame, playerX + ropeOffsetX, playerY + ropeOffsetY);
        }
    }
    /**** 名字提交模块 *****/

    private void showNameForm()
    {
        // Builds a new form for the score name, limited to 4 characters, with a confirm and a back
        // command, and shows it in place of the canvas. confirmCommand is kept so commandAction
        // can tell the two commands apart.
        Form form = new Form("\u5f00\u59cb\u8bb0\u5f55");

        nameField = new TextField("\u8f93\u5165\u59d3\u540d", "", 4, TextField.ANY);
        form.append(nameField);

        confirmCommand = new Command("\u786e\u8ba4", Command.OK, 1);
        form.addCommand(confirmCommand);

        form.addCommand(new Command("\u4e0d\u4fdd\u5b58", Command.BACK, 2));
        form.setCommandListener(this);

        Display.getDisplay(HMIDlet.instance).setCurrent(form);
    }

    // 绘制球的路径；收球时球沿路径返回并计算连击奖励
    private static void drawRope(Graphics g)
    {
        // While the rope is out, the path is drawn as yellow lines between recorded points and the
        // ball stays at the drop point. The last stretch, from the newest corner to the player, is
        // two lines meeting at a right angle: horizontal then vertical when that corner's
        // direction code is 1 or 2 (left or right), vertical then horizontal for 3 or 4 (up or
        // down).
        if (!ropeReturning)
         {
            g.setColor(255, 255, 0);
            // Segments run up to row pathLength - 2, and the right-angle pair from that row to the
            // player covers the rest. The pair is drawn inside the loop, so it appears only once
            // the path has at least three rows.
            for (int i = 0; i <= pathLength - 3; i++)
             {
                g.drawLine(ropePath[i][1] - SpriteBank.cameraX, ropePath[i][2] - SpriteBank.cameraY, ropePath[i + 1][1] - SpriteBank.cameraX, ropePath[i + 1][2] - SpriteBank.cameraY);

                if (ropePath[pathLength - 2][0] == 1 || ropePath[pathLength - 2][0] == 2)
                 {
                    g.drawLine(ropePath[pathLength - 2][1] - SpriteBank.cameraX, ropePath[pathLength - 2][2] - SpriteBank.cameraY, playerX - SpriteBank.cameraX, ropePath[pathLength - 2][2] - SpriteBank.cameraY);
                    g.drawLine(playerX - SpriteBank.cameraX, ropePath[pathLength - 2][2] - SpriteBank.cameraY, playerX - SpriteBank.cameraX, playerY - SpriteBank.cameraY);
                }
                if (ropePath[pathLength - 2][0] == 3 || ropePath[pathLength - 2][0] == 4)
                 {
                    g.drawLine(ropePath[pathLength - 2][1] - SpriteBank.cameraX, ropePath[pathLength - 2][2] - SpriteBank.cameraY, ropePath[pathLength - 2][1] - SpriteBank.cameraX, playerY - SpriteBank.cameraY);
                    g.drawLine(ropePath[pathLength - 2][1] - SpriteBank.cameraX, playerY - SpriteBank.cameraY, playerX - SpriteBank.cameraX, playerY - SpriteBank.cameraY);
                }
            }
            SpriteBank.drawPieceSequence(g, ropeImage, ropeFacing, ropeFrame, ropeTipX, ropeTipY);
        }
        // During the return the ball moves from row ropeIndex + 1 toward row ropeIndex + 2, and
        // only the part of the path still ahead of it is drawn.
        if (ropeReturning) {
            g.setColor(255, 255, 0);

            for (int i = ropeIndex + 1; i <= pathLength - 3; i++) {
                g.drawLine(ropePath[i][1] - SpriteBank.cameraX, ropePath[i][2] - SpriteBank.cameraY, ropePath[i + 1][1] - SpriteBank.cameraX, ropePath[i + 1][2] - SpriteBank.cameraY);

                if (ropePath[pathLength - 2][0] == 1 || ropePath[pathLength - 2][0] == 2) {
                    g.drawLine(ropePath[pathLength - 2][1] - SpriteBank.cameraX, ropePath[pathLength - 2][2] - SpriteBank.cameraY, playerX - SpriteBank.cameraX, ropePath[pathLength - 2][2] - SpriteBank.cameraY);
                    g.drawLine(playerX - SpriteBank.cameraX, ropePath[pathLength - 2][2] - SpriteBank.cameraY, playerX - SpriteBank.cameraX, playerY - SpriteBank.cameraY);
                }

                if (ropePath[pathLength - 2][0] == 3 || ropePath[pathLength - 2][0] == 4) {
                    g.drawLine(ropePath[pathLength - 2][1] - SpriteBank.cameraX, ropePath[pathLength - 2][2] - SpriteBank.cameraY, ropePath[pathLength - 2][1] - SpriteBank.cameraX, playerY - SpriteBank.cameraY);
                    g.drawLine(ropePath[pathLength - 2][1] - SpriteBank.cameraX, playerY - SpriteBank.cameraY, playerX - SpriteBank.cameraX, playerY - SpriteBank.cameraY);
                }
            }
            // ropeFrame cycles from 0 to 5: 5 becomes 6 and is reset to 0 in the same call, and
            // the 6 left by initLevel becomes 7 and then 0.
            if (ropeFrame <= 6) {
                ropeFrame++;
            }
            if (ropeFrame >= 6) {
                ropeFrame = 0;
            }

            // ropeImage follows the direction code of the segment being travelled.
            if (ropePath[ropeIndex + 2][0] == 1) {
                ropeImage = 30;
            } else if (ropePath[ropeIndex + 2][0] == 2) {
                ropeImage = 3;
            } else if (ropePath[ropeIndex + 2][0] == 3) {
                ropeImage = 4;
            } else if (ropePath[ropeIndex + 2][0] == 4) {
                ropeImage = 15;
            }
            // Without the upgrade, each segment takes ropeSteps frames and the ball moves a
            // fraction of it each frame. Example with ropeSteps 2 from x 40 to x 72: (72 - 40) / 2
            // = 16, so the ball is drawn at 40, then at 56, and then ropeIndex moves on. With the
            // upgrade the ball jumps one recorded point per frame.
            if (!hasSpeedUpgrade) {
                SpriteBank.drawPieceSequence(g, 15, ropeFacing, ropeFrame, ropePath[ropeIndex + 1][1] + (((ropePath[ropeIndex + 2][1] - ropePath[ropeIndex + 1][1]) / ropeSteps) * ropeStep), ropePath[ropeIndex + 1][2] + (((ropePath[ropeIndex + 2][2] - ropePath[ropeIndex + 1][2]) / ropeSteps) * ropeStep++));
                if (ropeStep == ropeSteps) {
                    ropeStep = 0;
                }
                if (ropeStep == 0) {
                    ropeIndex++;
                }
            } else {
                SpriteBank.drawPieceSequence(g, 15, ropeFacing, ropeFrame, ropePath[ropeIndex + 1][1], ropePath[ropeIndex + 1][2]);
                ropeIndex++;
            }
            // The ball is back once ropeIndex reaches pathLength - 2. The path is cleared, the
            // rope goes back in hand, and lastKillCount becomes the new baseline for combos.
            if (ropeIndex >= pathLength - 2)

            {
                ropeReady = true;
                ropeActive = false;
                for (int i = 0; i < pathLength; i++) {
                    ropePath[i][0] = 0;
                    ropePath[i][1] = 0;
                    ropePath[i][2] = 0;
                }
                pathLength = 1;
                ropeIndex = 0;
                fireCount = 0;
                ropeImage = 3;
                ropeFrame = 6;
                lastKillCount = killCount;
                comboLevel = 0;
                ropeReturning = false;
            }

            // This runs on every frame while the ball returns; each combo level pays once, when
            // it is reached. More than 2 kills since lastKillCount gives combo level 3 and +200
            // gold; exactly 2 gives level 2 and +100 gold.
            if (killCount - lastKillCount > 2 && comboLevel < 3)
             {
                comboLevel = 3;
                gold = gold + 200;
            } else if (killCount - lastKillCount > 1 && comboLevel < 2)
            {
                comboLevel = 2;
                gold = gold + 100;
            }
        }
    }

    // 镜头跟随玩家

    private static void clampCamera()
     {
        // The camera follows only while the player is within x 96..225 and y 88..169, keeping the
        // player 88 px from the view's left edge and 104 px from its top; for example, playerX 150
        // gives cameraX 62. Each axis moves only while the view's far edge, judged before the
        // move, is still within mapCols or mapRows tiles; the vertical test adds 12 px.
        int x2;
        int y2;
        if ((playerX >= 96) && (playerX <= 225))
         {
            x2 = (SpriteBank.cameraX + screenWidth - 1) / SpriteBank.tileWidth + 1;
            if (x2 <= SpriteBank.mapCols)
            {
                SpriteBank.cameraX = playerX - 88;
            }
        }
        if ((playerY >= 88) && (playerY <= 169))
         {
            y2 = (SpriteBank.cameraY + screenHeight + 12 - 1) / SpriteBank.tileHeight + 1;
            if (y2 <= SpriteBank.mapRows)
            {
                SpriteBank.cameraY = playerY - 104;
            }
        }
    }

    // 主循环，每帧至少100毫秒

    public final void run()

    {
        // Runs for as long as the app runs. repaint plus serviceRepaints draws one frame and waits
        // for paint to finish, then the loop yields until 100 ms have passed since the frame
        // began, which caps play at ten frames a second; a slower frame is followed at once by the
        // next. Any Throwable is swallowed, so one failed frame does not end the loop.
        setFullScreenMode(true);

        while (true)
        {
            try
            {
                long t1 = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                for (; ; )
                {
                    if ((System.currentTimeMillis() - t1) >= 100L)
                        break;
                    Thread.yield();
                }
            } catch (Throwable e)
            {
            }
        }
    }

    // 把成绩放入最后一名并重新排序
    private void insertScore(String name, int gold)
    {
        // The score arrays must already be loaded, as loadScores does. A new score is kept only if
        // some entry is lower than it, so ties keep the older entry. It then replaces the last
        // entry, a bubble sort moves it up to its place in descending gold order, and the list is
        // saved. Example: with 100 as the lowest score, 300 lands in slot 9 and bubbles up past
        // every lower entry. The gold parameter hides the field of the same name.
        if (gold <= 0)
        {
            return;
        }
        int i = 0;
        for (i = 0; (i < 10) && (scoreValues[i] >= gold); i++)
         {

        }
        if (i >= 10)

        {
            return;
        }
        // Only slot 9 is written, which holds the lowest score after the previous sort.
        for (i = 0; i < 10; i++)

        {
            if (i == 9)
            {
                scoreNames[i] = name;
                scoreValues[i] = gold;
                scoreLevels[i] = levelNumber;
            }
        }
        // Swaps happen only on strict less-than, so entries with equal gold keep their order.
        for (int pass = 0; pass < scoreValues.length - 1; pass++)
        {
            for (i = 0; i < scoreValues.length - 1; i++)
            {
                if (scoreValues[i] < scoreValues[i + 1])
                {
                    int tmpGold = scoreValues[i];
                    String tmpName = scoreNames[i];
                    int tmpLevel = scoreLevels[i];
                    scoreValues[i] = scoreValues[i + 1];
                    scoreNames[i] = scoreNames[i + 1];
                    scoreLevels[i] = scoreLevels[i + 1];
                    scoreValues[i + 1] = tmpGold;
                    scoreNames[i + 1] = tmpName;
                    scoreLevels[i + 1] = tmpLevel;
                }
            }
        }
        saveScores();
    }

    // 保存商店购买状态
    private static void saveState()
    {
        // First copies the live purchases and lives into the saved fields, then writes them as
        // boolean, int, int to record 1 of "state", adding the record when the store is empty.
        // loadSaveState reads the same layout.
        savedHasUpgrade = hasSpeedUpgrade;
        savedSpeedLevel = speedLevel;
        savedLives = lives;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        RecordStore store = null;
        int recordCount = 0;

        try
        {
            dos.writeBoolean(savedHasUpgrade);
            dos.writeInt(savedSpeedLevel);
            dos.writeInt(savedLives);

            byte[] recData = baos.toByteArray();
            int recLen = recData.length;

            store = RecordStore.openRecordStore("state", true);
            recordCount = store.getNumRecords();

            if (recordCount < 1)
            {
                store.addRecord(recData, 0, recLen);
            } else
            {
                store.setRecord(1, recData, 0, recLen);
            }
            store.closeRecordStore();
        } catch (Exception e)
        {
            System.out.println("saveState  err  !!");
            e.printStackTrace();
        }
        System.out.println("Savestate!");
    }

    /**
     * Flips soundEnabled and passes it to setMusic; through updateMenuLabels it also leaves screen
     * set to 2. The logo splash calls it once, so sound starts switched on.
     */
    private final void toggleSound()
    {
        soundEnabled = !soundEnabled;
        setMusic(soundEnabled);
        updateMenuLabels();
    }

    /**
     * musicPlaying mirrors the last value passed in, and a call with the same value returns at
     * once.
     */
    private static void setMusic(boolean enabled)
     {

        if (enabled == musicPlaying)
        {
            return;
        }
        musicPlaying = enabled;

        if (enabled)
        {
            "".getClass();
        }
    }

    // 绘制可滚动的文本屏幕

    private static final void drawTextScreen(Graphics g, String text, String title)
    {
        // The ScrollableText is built on the first call, with the text and an area that starts at
        // y 20, and reused while the screen stays up; up and down scroll it. Back returns to the
        // menu and drops it, so the next visit to help or about builds it again with its own text.
        g.setColor(0x14dbf9);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (textViewer == null)

        {
            textViewer = new ScrollableText(smallFont, text, 0, 20, screenWidth, screenHeight);
        }
        if (isKeyDown(BUTTON_UP))
        {
            textViewer.scrollUp();

        }
        if (isKeyDown(BUTTON_DOWN))
        {
            textViewer.scrollDown();
        }
        g.setColor(0);
        g.drawString(title, (screenWidth / 2), 18, 17);
        textViewer.paint(g, 0 /* color */);
        if (isKeyDown(2))
        {
            screen = 2;
            textViewer = null;
        }
        clearInput();
    }

    // 按出生点生成敌人

    private static void spawnNpcs()
     {

        // Empties all 30 slots, then places one enemy per spawn point in map order with the walker
        // sprite for its kind and 3-px steps, and gives each a random first direction. spawnIndex
        // ends equal to spawnCount, where the replacements from spawnEnemy continue.
        spawnIndex = 0;
        for (int i = npcs.length - 1; i >= 0; i--)
         {
            npcs[i] = null;
        }

        for (int i = 0; i < spawnCount; i++)
        {

            int x = spawnPoints[i][1];
            int type = spawnPoints[i][0];
            int y = spawnPoints[i][2];

            switch (type)
             {
                case 0:
                    npcs[spawnIndex] = new Settings(0, x, y, 10);
                    // setSteps(-3,3,3,-3) sets the per-frame steps read by movement:
                    // stepLeft/stepRight for x and stepDown/stepUp for y.
                    npcs[spawnIndex++].setSteps(-3, 3, 3, -3);
                    break;

                case 1:
                    npcs[spawnIndex] = new Settings(1, x, y, 21);
                    npcs[spawnIndex++].setSteps(-3, 3, 3, -3);
                    break;

                case 2:
                    npcs[spawnIndex] = new Settings(2, x, y, 19);
                    npcs[spawnIndex++].setSteps(-3, 3, 3, -3);
                    break;

                case 3:
                    npcs[spawnIndex] = new Settings(3, x, y, 25);
                    npcs[spawnIndex++].setSteps(-3, 3, 3, -3);
                    break;
            }
            // |nextInt() % 4| is 0–3, the four movement states. initNpc is not called here, so the
            // enemy keeps the corner coordinates of its spawn tile until initNpc next snaps it to
            // a centre.
            npcs[spawnIndex - 1].state = Math.abs(random.nextInt() % 4);
        }
    }

    // ------------ 过关 ------------

    private static void updateLevelComplete()
    {

        // Runs as screen 8 after a cleared level. The block below runs only on a call that finds
        // timer at 0, and it puts every remaining enemy into the death state. timer then rises by
        // two per frame, and by three once past 20, so a key moves on from the frame where it
        // passes 20, and otherwise reaching 100 moves on after about 37 frames. The last level,
        // map id 23, instead shows a closing message and waits for a key.
        if (paused)
        {
            return;
        }

        // 第一帧：剩余敌人全部进入死亡状态
        if (timer++ == 0)
        {
            playerControlEnabled = false;
            if (npcs != null)
            {
                for (int i = 0; i < npcs.length; i++)
                {
                    if (npcs[i] != null)
                    {
                        // All remaining enemies are put into the death state. Kinds of 9 and up
                        // use the boss image instead of the dead-sprite table.
                        npcs[i].state = 6;
                        npcs[i].stateFrame = 1;
                         if (npcs[i].kind < 9)
                         {
                            npcs[i].sprite = deadSprites[npcs[i].kind];
                        } else
                        {
                            npcs[i].sprite = bossImage;
                        }
                    }
                }
            }
        }

        // The level-clear image is drawn on every frame except after the last level.
        if (levelId != 23)
        {
            SpriteBank.drawImage(currentGraphics, 1624, 50, 60, 20);
        }
        if (timer++ > 20)
        {
            if (levelId != 23)
            {

                if (keysDown != 0 || timer++ >= 100)
                {
                    // Each branch moves to the next map id in play order, the same order as
                    // levMap, with its levelNumber and kill target, and resets enemyCount to 6.
                    if (levelId == 0)
                     {
                        levelId = 11;
                        enemyCount = 6;
                        levelEnemyTarget = 8;
                        levelNumber = 2;
                    } else if (levelId == 11)
                    {
                        levelId = 22;
                        enemyCount = 6;
                        levelEnemyTarget = 8;
                        levelNumber = 3;
                    } else if (levelId == 22)
                    {
                        levelId = 24;
                        enemyCount = 6;
                        levelEnemyTarget = 8;
                        levelNumber = 4;
                    } else if (levelId == 24)
                    {
                        levelId = 25;
                        enemyCount = 6;
                        levelEnemyTarget = 8;
                        levelNumber = 5;
                    } else if (levelId == 25)
                    {
                        levelId = 26;
                        enemyCount = 6;
                        levelEnemyTarget = 12;
                        levelNumber = 6;
                    } else if (levelId == 26)
                    {
                        levelId = 27;
                        enemyCount = 6;
                        levelEnemyTarget = 12;
                        levelNumber = 7;
                    } else if (levelId == 27)
                    {
                        levelId = 28;
                        enemyCount = 6;
                        levelEnemyTarget = 12;
                        levelNumber = 8;
                    } else if (levelId == 28)
                    {
                        levelId = 29;
                        enemyCount = 6;
                        levelEnemyTarget = 12;
                        levelNumber = 9;
                    } else if (levelId == 29) {
                        levelId = 1;
                        enemyCount = 6;
                        levelEnemyTarget = 12;
                        levelNumber = 10;
                    } else if (levelId == 1) {
                        levelId = 2;
                        enemyCount = 6;
                        levelEnemyTarget = 16;
                        levelNumber = 11;
                    } else if (levelId == 2) {
                        levelId = 3;
                        enemyCount = 6;
                        levelEnemyTarget = 16;
                        levelNumber = 12;
                    } else if (levelId == 3) {
                        levelId = 4;
                        enemyCount = 6;
                        levelEnemyTarget = 16;
                        levelNumber = 13;
                    } else if (levelId == 4) {
                        levelId = 5;
                        enemyCount = 6;
                        levelEnemyTarget = 16;
                        levelNumber = 14;
                    } else if (levelId == 5) {
                        levelId = 6;
                        enemyCount = 6;
                        levelEnemyTarget = 16;
                        levelNumber = 15;
                    } else if (levelId == 6)
                    {
                        levelId = 7;
                        enemyCount = 6;
                        levelEnemyTarget = 20;
                        levelNumber = 16;
                    } else if (levelId == 7)
                    {
                        levelId = 8;
                        enemyCount = 6;
                        levelEnemyTarget = 20;
                        levelNumber = 17;
                    } else if (levelId == 8)
                    {
                        levelId = 9;
                        enemyCount = 6;
                        levelEnemyTarget = 20;
                        levelNumber = 18;
                    } else if (levelId == 9)
                    {
                        levelId = 10;
                        enemyCount = 6;
                        levelEnemyTarget = 20;
                        levelNumber = 19;
                    } else if (levelId == 10)
                     {
                        levelId = 12;
                        enemyCount = 6;
                        levelEnemyTarget = 20;
                        levelNumber = 20;
                    } else if (levelId == 12) {
                        levelId = 13;
                        enemyCount = 6;
                        levelEnemyTarget = 24;
                        levelNumber = 21;
                    } else if (levelId == 13) {
                        levelId = 14;
                        enemyCount = 6;
                        levelEnemyTarget = 24;
                        levelNumber = 22;
                    } else if (levelId == 14) {
                        levelId = 15;
                        enemyCount = 6;
                        levelEnemyTarget = 24;
                        levelNumber = 23;
                    } else if (levelId == 15) {
                        levelId = 16;
                        enemyCount = 6;
                        levelEnemyTarget = 24;
                        levelNumber = 24;
                    } else if (levelId == 16) {
                        levelId = 17;
                        enemyCount = 6;
                        levelEnemyTarget = 24;
                        levelNumber = 25;
                    } else if (levelId == 17) {
                        levelId = 18;
                        enemyCount = 6;
                        levelEnemyTarget = 28;
                        levelNumber = 26;
                    } else if (levelId == 18) {
                        levelId = 19;
                        enemyCount = 6;
                        levelEnemyTarget = 28;
                        levelNumber = 27;
                    } else if (levelId == 19) {
                        levelId = 20;
                        enemyCount = 6;
                        levelEnemyTarget = 28;
                        levelNumber = 28;
                    } else if (levelId == 20) {
                        levelId = 21;
                        enemyCount = 6;
                        levelEnemyTarget = 28;
                        levelNumber = 29;
                    } else if (levelId == 21) {
                        levelId = 23;
                        enemyCount = 6;
                        levelEnemyTarget = 28;
                        levelNumber = 30;
                    }

                    // Resetting the load flags and switching to screen 4 makes paint load the new
                    // level on the next frame, with the camera at its starting position.
                    timer = 0;
                    System.gc();
                    needsInit = true;
                    levelLoaded = false;
                    loaderStarted = false;
                    SpriteBank.cameraX = 8;
                    SpriteBank.cameraY = -16;
                    screen = 4;
                }

            } else
            {
                // 最后一关通关
                drawMessage("\u60a8\u901a\u5173\u4e86!!", 0, 40);
                drawMessage("\u606d\u559c...", 0, 60);
                // After the last level any key ends the run: progress is dropped, lives go back to
                // 3, and screen 11 asks for a name for the score list.
                if (keysDown != 0)
                {
                    levelId = startLevel;
                    lives = 3;
                    npcs = null;
                    items = null;
                    hasProgress = false;
                    needsInit = true;
                    levelLoaded = false;
                    loaderStarted = false;
                    pendingRestart = false;
                    playerControlEnabled = true;
                    timer = 0;
                    SpriteBank.cameraX = 8;
                    SpriteBank.cameraY = -16;
                    updateMenuLabels();
                    screen = 11;
                }
            }

        }
        clearInput();
    }

    /**
     * Scratch values shared within a frame by collectItems and updateNpcs: the right edge of the
     * view, the absolute distances from the player (dx, dy), and those from the ball's path point
     * (pdx, pdy).
     */
    private static int cameraRightEdge;
    private static int dx;
    private static int dy;
    private static int pdx;
    private static int pdy;

    // 拾取金币和星星
    private static void collectItems() {
    // An item can be taken once its x is no further right than the view's right edge, while the
    // player is within 24 px across and 12 px up or down and is not hurt, dying or respawning.
    // Coins (1120) give 100 gold and stars (936) give 200, and the slot is emptied.
    cameraRightEdge = SpriteBank.cameraX + screenWidth;
    int itemIndex = items.length - 1;

    while (itemIndex >= 0) {
        if (items[itemIndex] != null && items[itemIndex].x <= cameraRightEdge) {
            dx = Math.abs(playerX - items[itemIndex].x);
            dy = Math.abs(playerY - items[itemIndex].y);

            if (dx < 24 && dy < 12 && (playerState != 2 && playerState != 7 && playerState != 6)) {
                if (items[itemIndex].imageId == 1120) {
                    gold += 100;
                    items[itemIndex] = null;
                    if (soundEnabled) {
                    }
                } else if (items[itemIndex].imageId == 936) {
                    gold += 200;
                    items[itemIndex] = null;
                }
            }
        }
        itemIndex--;
    }
    }

    /**
     * Runs once per play frame. It checks the kill target, sorts the enemies by y for drawNpcs,
     * and then, for each enemy on screen, applies rope hits, contact with the player, turn points,
     * blinking and the movement or timed action of its state.
     */
    private static void updateNpcs() {
    cameraRightEdge = SpriteBank.cameraX + screenWidth;

    // 消灭足够敌人后过关
    if (killCount == levelEnemyTarget) {
        // The check runs on every frame, so state 8 is set again each frame; state 8 counts timer
        // up to leave the level.
        currentAnim = 9;
        playerState = 8;
    }

    // 按y坐标排序
    for (int i = npcs.length - 1; i > 0; i--) {
        // A selection sort over the non-null slots: each pass leaves the smallest y of the
        // unsorted part at its highest index, so y falls as the index rises. currentNpc serves as
        // the swap variable.
        if (npcs[i] == null) continue;

        for (int j = i - 1; j >= 0; j--) {
            if (npcs[j] != null && npcs[j].y < npcs[i].y) {
                currentNpc = npcs[j];
                npcs[j] = npcs[i];
                npcs[i] = currentNpc;
            }
        }
    }

    for (int i = npcs.length - 1; i >= 0; i--) {
        if (npcs[i] == null) continue;

        currentNpc = npcs[i];

        // 进入画面后才开始活动
        if (!currentNpc.active) {
            // An enemy stays frozen until its x is left of the view's right edge; after that it
            // stays active even off screen.
            if (currentNpc.x >= cameraRightEdge) {
                continue;
            }
            currentNpc.active = true;
        }

        dx = Math.abs(playerX - currentNpc.x);
        dy = Math.abs(playerY - currentNpc.y);
        // Distances to the path point at ropeIndex, just behind the returning ball, decide rope
        // hits.
        pdx = Math.abs(ropePath[ropeIndex][1] - currentNpc.x);
        pdy = Math.abs(ropePath[ropeIndex][2] - currentNpc.y);

        enemyType = currentNpc.kind;

        // Kinds outside 0–9 are skipped entirely: no collision and no movement.
        if (enemyType >= 10 || enemyType <= -1) {
            continue;
        }

        // 被收回的球击中
        if (ropeReturning && pdx < 21 && pdy < 21 && currentNpc.state != 6) {
            // A hit by the returning ball needs both distances under 21 px. The enemy starts dying
            // with a fresh random push for its scatter.
            burstX = random.nextInt() % 20;
            burstY = random.nextInt() % 18;
            currentNpc.stateFrame = 0;
            currentNpc.state = 6;
        }

        // 玩家与敌人碰撞
        if (!untouchableOn && dx < 15 && dy < 15 && invulnTimer == 0 && isPlayerActive() && currentNpc.state != 6 && currentNpc.blinkTimer == 0) {
            // Contact within 15 px on both axes kills the player outright: state 7 with timer 30
            // starts the death countdown in updatePlayerMovement. Untouchable mode, invulnerable
            // frames after a respawn, an inactive player, a dying enemy or a blinking enemy each
            // prevent it.
            timer = 30;
            currentAnim = 8;
            playerState = 7;
            playerControlEnabled = false;
        }

        // 在转向点选择新方向
        if (isTurnPoint(currentNpc.x, currentNpc.y, 0) && currentNpc.state != 4) {
            // While the player is hurt, dying or respawning, enemies stop steering toward it but
            // are still snapped to the tile centre. State 4 is left out of the turn test so an
            // attack can finish.
            if (isPlayerActive()) {
                currentNpc.state = chooseDirection(currentNpc);
            }
            initNpc(currentNpc);
        }

        // 敌人闪烁
        if (currentNpc.blinkTimer > 0) {
            // Post-decrement makes hidden alternate each frame until blinkTimer reaches 0.
            if (currentNpc.blinkTimer-- % 2 == 0) {
                currentNpc.hidden = true;
            } else {
                currentNpc.hidden = false;
            }
        }

        switch (currentNpc.state) {
            case 0:
                // In each movement state a blocked step picks a random new state and re-centres
                // the enemy; only kind 2 can draw 4 and start an attack.
                if (isWalkableY(currentNpc.x + probeOffsetX, currentNpc.y + probeOffsetY, currentNpc.probeOffset)) {
                    currentNpc.y += currentNpc.stepDown;
                } else {
                    currentNpc.state = currentNpc.kind == 2 ? Math.abs(random.nextInt() % 5) : Math.abs(random.nextInt() % 4);
                    initNpc(currentNpc);
                }
                break;

            case 1:
                if (isWalkableX(currentNpc.x + probeOffsetX, currentNpc.y + probeOffsetY, currentNpc.probeOffset)) {
                    currentNpc.x += currentNpc.stepLeft;
                } else {
                    currentNpc.state = currentNpc.kind == 2 ? Math.abs(random.nextInt() % 5) : Math.abs(random.nextInt() % 4);
                    initNpc(currentNpc);
                }
                break;

            case 2:
                if (isWalkableX(currentNpc.x + probeOffsetX, currentNpc.y + probeOffsetY, currentNpc.probeOffset)) {
                    currentNpc.x += currentNpc.stepRight;
                } else {
                    currentNpc.state = currentNpc.kind == 2 ? Math.abs(random.nextInt() % 5) : Math.abs(random.nextInt() % 4);
                    initNpc(currentNpc);
                }
                break;

            case 3:
                if (isWalkableY(currentNpc.x + probeOffsetX, currentNpc.y + probeOffsetY, currentNpc.probeOffset)) {
                    currentNpc.y += currentNpc.stepUp;
                } else {
                    currentNpc.state = currentNpc.kind == 2 ? Math.abs(random.nextInt() % 5) : Math.abs(random.nextInt() % 4);
                    initNpc(currentNpc);
                }
                break;

            case 4: // 攻击
                // The attack runs on the post-incremented stateFrame. The first call switches to
                // the attack sprite and stops the enemy, the second call finds stateFrame at 2 and
                // checks for a hit, and the twelfth picks a random direction and restores the 3-px
                // steps.
                if (currentNpc.stateFrame++ == 0) {
                    currentNpc.sprite = attackSprites[0];
                    currentNpc.setSteps(0, 0, 0, 0);
                    currentNpc.frame = 0;
                } else if (currentNpc.stateFrame == 2) {
                    // facing 2 means the enemy faces left, so the hit zone is shifted 20 px toward
                    // smaller x; otherwise it is shifted right.
                    int distX = currentNpc.facing == 2 ? Math.abs(playerX - currentNpc.x + 20) : Math.abs(playerX - currentNpc.x - 20);

                    // A hit needs the player within 26 px across of a point 20 px in front of the
                    // enemy and within 10 px up or down. It starts the same death countdown as
                    // contact.
                    if (distX < 26 && dy < 10 && invulnTimer == 0 && isPlayerActive()) {
                        timer = 30;
                        currentAnim = 11;
                        playerState = 7;
                    }
                } else if (currentNpc.stateFrame == 12) {
                    currentNpc.state = Math.abs(random.nextInt() % 4);
                    currentNpc.setSteps(-3, 3, 3, -3);
                    initNpc(currentNpc);
                    currentNpc.stateFrame = 0;
                }
                break;

            case 5:
                if (ghostTimer++ == 0) {
                    currentNpc.setSteps(0, 0, 0, 0);
                    currentNpc.blinkTimer = 25;
                } else if (ghostTimer > 150) {
                    currentNpc.state = Math.abs(random.nextInt() % 4);
                    initNpc(currentNpc);
                    currentNpc.setSteps(-3, 3, 3, -3);
                }
                break;

            case 6: // 敌人死亡效果
                // Death takes four calls. The first sets the death sprite, adds a reward effect 40
                // px above the enemy and pays 100 gold. The second and third push the enemy by
                // burstX and burstY. The fourth frees the slot, counts the kill and may call
                // spawnEnemy, which reads currentNpc for the kind.
                if (currentNpc.stateFrame++ == 0) {
                    currentNpc.sprite = deadSprites[enemyType];
                    currentNpc.reward = new Effect(currentNpc.x, currentNpc.y - 40);
                    gold += 100;

                    if (soundEnabled) {
                    }
                } else if (currentNpc.stateFrame > 0 && currentNpc.stateFrame < 4) {
                    currentNpc.x += burstX;
                    currentNpc.y += burstY;
                } else if (currentNpc.stateFrame == 4) {
                    npcs[i] = null;
                    killCount++;
                    if (enemyCount < levelEnemyTarget) {
                        spawnEnemy();
                    }
                    System.out.println("killNumber = " + killCount);
                }
                break;
        }
    }
    }

    // 玩家状态更新 ---------------------------------------------------------------
    private static void updatePlayerMovement()
    {
        // The player state machine, run once per play frame after handlePlayerInput. State 0 walks
        // and records the rope path, 1 stands, 2 is hurt, 3 is a rope action, 7 is dying, 6
        // respawns in one frame, and 8 counts down the level clear. The invulnerability blink runs
        // after every state.
        switch (playerState)
        {
            // 行走
            case 0:
                // Walking carries on across frames without new key events because it compares
                // lastKey with lastKeyUp. While the key is held, the 0x77f set by keyPressed keeps
                // them different; its release makes them equal, and the player goes back to
                // standing.
                if (lastKeyUp != lastKey && (lastKey == BUTTON_LEFT || lastKey == BUTTON_RIGHT))
                {
                    if (isWalkableX(playerX, playerY, playerProbe))
                    {
                        playerX += playerSpeedX;
                        clampCamera();
                    } else
                     {
                        // When blocked, the player is pulled back to the centre of the current
                        // 16-px tile. isWalkableX and isWalkableY only allow turning from a tile
                        // centre.
                        playerX = (8 + (playerX - playerX % 16));
                        playerY = (8 + (playerY - playerY % 16));
                    }
                    // 球放下时记录路径
                    if (ropeActive)
                     {
                        // While the rope is out, the tile centre under the player is compared with
                        // the path. Stepping back onto the second-to-last point drops the last
                        // one, so retracing shortens the rope, and reaching a new column appends
                        // [direction, x, y]; the direction codes are 1 left, 2 right, 3 up and 4
                        // down. Example: with row 0 at x 40, walking right to playerX 48 gives
                        // snapX = 8 + 48 - 0 = 56, appended as [2, 56, y].
                        snapX = 8 + (playerX - playerX % 16);
                        snapY = 8 + (playerY - playerY % 16);
                        if (((pathLength - 2) > 0) && (snapX == ropePath[pathLength - 2][1]) && (snapY == ropePath[pathLength - 2][2]))
                        {
                            pathLength--;
                        }
                        if (lastKey == BUTTON_RIGHT)
                        {
                            ropePath[pathLength][0] = 2;
                        }
                        if (lastKey == BUTTON_LEFT)
                        {
                            ropePath[pathLength][0] = 1;
                        }
                        if (ropePath[pathLength - 1][1] != snapX)
                        {
                            ropePath[pathLength][1] = snapX;
                            ropePath[pathLength++][2] = snapY;

                            // At 834 points (1000 - 166) the return starts by itself, as if fire
                            // had been pressed a second time.
                            if (pathLength >= ropePath.length - 166)
                             {
                                ropeReturning = true;
                                fireCount = 2;
                            }
                        }
                    }
                    break;
                }
                if (lastKeyUp != lastKey && (lastKey == BUTTON_UP || lastKey == BUTTON_DOWN))
                {
                    if (isWalkableY(playerX, playerY, playerProbe))
                    {
                        playerY += playerSpeedY;
                        clampCamera();
                    }
                    else
                    {
                        playerX = (8 + (playerX - playerX % 16));
                        playerY = (8 + (playerY - playerY % 16));

                    }
                    if (ropeActive)
                    {
                        // The same recording for vertical moves; a point is appended when the
                        // centre's y changes.
                        snapX = 8 + (playerX - playerX % 16);
                        snapY = 8 + (playerY - playerY % 16);
                        if (((pathLength - 2) > 0) && (snapX == ropePath[pathLength - 2][1]) && (snapY == ropePath[pathLength - 2][2]))
                        {
                            pathLength--;
                        }
                        if (lastKey == BUTTON_DOWN)
                        {
                            ropePath[pathLength][0] = 4;
                        }
                        if (lastKey == BUTTON_UP)
                        {
                            ropePath[pathLength][0] = 3;
                        }
                        if (ropePath[pathLength - 1][2] != snapY)
                        {
                            ropePath[pathLength][1] = snapX;
                            ropePath[pathLength++][2] = snapY;

                            if (pathLength >= ropePath.length - 166)
                            {
                                ropeReturning = true;
                                fireCount = 2;
                            }
                        }
                    }
                    break;
                }
                // No direction is held, so the player stands.
                playerState = 1;
                break;

            // 站立
            case 1:
                // Standing and the rope action (state 3) hold the animation at frame 0.
                animTimer = 0;
                break;

            // 受伤
            case 2:
                // The hurt state counts the shared timer down from 30. At 30, input is dropped and
                // a popup appears; at 0, control returns and the player stands again.
                if (timer == 30)
                {
                    clearInput();
                    playerControlEnabled = false;

                    if (bossHp < 1)
                     {
                        playerState = 7;
                        break;
                    }
                    popup = new Effect(playerX, playerY - 45);

                } else if (timer == 0)
                {
                    currentAnim = 26;
                    animTimer = 0;
                    playerControlEnabled = true;
                    playerState = 1;
                }
                timer--;
                break;

            // 放/收球
            case 3:
                animTimer = 0;
                break;

            // 玩家死亡
            case 7:
                // While dying, any rope path is cleared on every frame.
                playerControlEnabled = false;
                for (int i = 0; i < pathLength; i++)
                {
                    ropePath[i][0] = 0;
                    ropePath[i][1] = 0;
                    ropePath[i][2] = 0;
                }
                pathLength = 1;
                ropeIndex = 0;
                // Death runs on the shared timer, which the hit set to 30. At 30 a popup is shown
                // and the state is saved; from 26 down to 1 the death animation holds frame 5; at
                // 0 the player respawns or the run ends. Values 27 to 29 do nothing.
                if (timer == 30)
                {
                    popup = new Effect(playerX, playerY - 25);
                    saveState();
                    // Out of lives, the shop opens with the cursor on the life item.
                    if (lives <= 0)
                     {
                        shopCursor = 2;
                        screen = 13;
                    }
                    if (lives == 0)
                    {
                        lowLifeWarning = true;
                    } else {
                        lowLifeWarning = false;
                    }

                    animTimer = 0;
                    clearInput();

                } else if (timer > 0 && timer < 27)
                {
                    playerControlEnabled = false;
                    currentAnim = 8;
                    animTimer = 5;
                } else if (timer == 0)

                {
                    // Infinite lives respawn without spending a life. Otherwise the test uses the
                    // old count: with 1 life left the player respawns and lives becomes 0; with 0
                    // the decrement gives -1, and the run ends with lives back at 3 and screen 11
                    // asking for a name.
                    if (infiniteLivesOn)

                    {
                        playerState = 6;
                    } else if (lives-- > 0)
                    {
                        playerState = 6;
                        animTimer = 3;
                    } else
                    {

                        levelId = startLevel;
                        lives = 3;
                        playerState = 1;
                        npcs = null;
                        items = null;
                        hasProgress = false;
                        needsInit = true;
                        levelLoaded = false;
                        loaderStarted = false;
                        playerControlEnabled = true;
                        updateMenuLabels();
                        screen = 11;
                    }
                }
                timer--;
                break;

            // 重新生成玩家
            case 6:
                // A respawn takes one frame: the player goes back to the spawn point with 60
                // invulnerable frames, the camera is set to catch up, the rope is back in hand
                // with its return step reset, and the player then stands.
                clearInput();
                fireCount = 0;
                invulnTimer = 60;
                playerControlEnabled = true;
                playerX = playerSpawnX;
                playerY = playerSpawnY;
                cameraSnap = true;
                ropeReady = true;
                ropeTipX = playerX + ropeOffsetX;
                ropeTipY = playerY + ropeOffsetY - 4;
                ropeActive = false;
                ropeSteps = 2;
                ropeStep = 0;
                currentAnim = 26;
                animTimer = 0;
                playerState = 1;
                break;

            // 过关
            case 8:
                // The level-clear countdown counts timer up. The state is saved at 36 when sound
                // is on, the animation holds frame 11 after 36, and after 42 the rope path and
                // load flags are reset and screen 8 takes over.
                if (soundEnabled && timer == 36)
                {
                    saveState();
                }
                playerControlEnabled = false;
                if (timer > 36)
                {
                    animTimer = 11;
                }
                if (timer > 42)
                {
                    timer = 0;
                    System.gc();
                    needsInit = true;
                    levelLoaded = false;
                    loaderStarted = false;
                    pendingRestart = false;
                    for (int i = 0; i < pathLength; i++)
                    {
                        ropePath[i][0] = 0;
                        ropePath[i][1] = 0;
                        ropePath[i][2] = 0;
                    }
                    pathLength = 1;
                    ropeIndex = 0;
                    fireCount = 0;
                    ropeSteps = 2;
                    ropeStep = 0;
                    screen = 8;
                }
                timer++;
                break;
        }

        // 无敌时闪烁
        if (invulnTimer > 0)
         {
            // While invulnerable, the player is hidden on even counts, so 60 frames give 30 hidden
            // frames and the player blinks.
            if (invulnTimer % 2 == 0)
            {
                playerHidden = true;
            } else
            {
                playerHidden = false;
            }
            invulnTimer--;
        }
    }

    // 保存排行榜
    private static void saveScores() {
    // Writes all ten entries as name (UTF), gold and level, the layout loadScores reads, replacing
    // record 1 of "TopList" or adding it when the store is empty.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutput = new DataOutputStream(outputStream);

    try {
        // writeUTF needs every name to be non-null, which holds after loadScores has read or
        // filled the list.
        for (int i = 0; i < 10; i++) {
            dataOutput.writeUTF(scoreNames[i]);
            dataOutput.writeInt(scoreValues[i]);
            dataOutput.writeInt(scoreLevels[i]);
        }

        byte[] recordData = outputStream.toByteArray();
        int recordLength = recordData.length;

        // 打开或创建记录存储
        RecordStore recordStore = RecordStore.openRecordStore("TopList", true);
        int recordCount = recordStore.getNumRecords();

        if (recordCount < 1) {
            recordStore.addRecord(recordData, 0, recordLength);
        } else {
            recordStore.setRecord(1, recordData, 0, recordLength);
        }
        recordStore.closeRecordStore();

    } catch (Exception e) {
        System.out.println("writeRecord  err  !!");
        e.printStackTrace();
    }
    }
}
