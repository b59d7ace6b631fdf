import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's central class: the full-screen 176x220 canvas, its one loop thread, the keys, the
 * state stack, the dialog opener, sound, and the static state every screen shares. Each frame
 * runs GameStateRouter.runFrame on a back buffer that keeps what was drawn, so screens that
 * redraw only what changed stay whole, and the buffer is then shown.
 */
public final class GameCanvas extends Canvas implements Runnable {

    // ---- lifecycle and frame loop

    static GameCanvas instance;
    static Thread loopThread;
    static boolean running;
    static boolean paused;
    static final int FRAME_MILLIS = 66;
    static Image screenBuffer;
    static Graphics graphics;
    static int frameCounter;
    static Random random = new Random();

    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
    }

    /** Runs on every startApp, first launch and resume alike: shows the canvas, starts the loop once. */
    public final void start() {
        Display.getDisplay(GloftMNCA.instance).setCurrent(this);
        paused = false;
        if (loopThread == null || !loopThread.isAlive()) {
            running = true;
            loopThread = new Thread(this);
            loopThread.start();
        }
    }

    static void pause() {
        paused = true;
        stopSound();
    }

    static void destroy() {
        running = false;
        stopSound();
        unloadSounds();
    }

    public final void run() {
        while (running) {
            long frameStart = System.currentTimeMillis();
            if (!paused) {
                repaint();
                serviceRepaints();
            }
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException ex) {
            }
        }
    }

    protected final void paint(Graphics g) {
        if (screenBuffer == null) {
            screenBuffer = Image.createImage(176, 220);
        }
        if (state == 0) {
            // The start: the common resources load one step a frame behind the loading bar.
            graphics = screenBuffer.getGraphics();
            loadCommon(loadStep);
            drawLoading(loadStep, 11);
            if (++loadStep > 10) {
                loadStep = 0;
                state = 1;
            }
        } else {
            GameStateRouter.runFrame(screenBuffer.getGraphics());
        }
        frameCounter++;
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Starts each frame with the whole screen as the clip and this frame's key presses latched. */
    static void resetFrame() {
        keyStates = keyPresses;
        keyPresses = 0;
        // Blackjack reads its actions as arrows: the keypad's 2, 4, 6 and 8 are the same arrows.
        pressedActions = keyStates | (keyStates & 4) << 8 | (keyStates & 256) << 3 | (keyStates & 16) << 8 | (keyStates & 64) << 7;
    }

    /** Sets the drawing area of the frame to the rectangle; what lies outside stays as drawn. */
    static void clearArea(int x, int y, int width, int height) {
        setClip(x, y, width, height);
    }

    static void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    // ---- keys

    /** Presses since the last frame, this frame's presses, keys held down, keys released this frame. */
    static int keyPresses;
    static int keyStates;
    static int heldKeys;
    static int releasedKeys;
    static int pressedActions;
    static int currentKey;
    static int lastRepeatedKey;
    static int repeatCount;
    static boolean inputBlocked;

    /** Digits 0-9 are bits 1..512, then UP 1024, DOWN 2048, LEFT 4096, RIGHT 8192, FIRE 16384, right soft key 32768, left soft key 65536. */
    static int keyMask(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        if (keyCode == -7) {
            return 32768;
        }
        if (keyCode == -6) {
            return 65536;
        }
        switch (instance.getGameAction(keyCode)) {
            case UP:
                return 1024;
            case DOWN:
                return 2048;
            case LEFT:
                return 4096;
            case RIGHT:
                return 8192;
            case FIRE:
                return 16384;
        }
        return 0;
    }

    protected final void keyPressed(int keyCode) {
        if (inputBlocked) {
            return;
        }
        int mask = keyMask(keyCode);
        keyPresses |= mask;
        heldKeys |= mask;
        currentKey = mask;
    }

    protected final void keyReleased(int keyCode) {
        int mask = keyMask(keyCode);
        releasedKeys |= mask;
        heldKeys &= ~mask;
        if (currentKey == mask) {
            currentKey = 0;
        }
    }

    /** True while a key of the mask is held down. */
    static boolean isKeyDown(int mask) {
        return (heldKeys & mask) != 0;
    }

    static void resetInput() {
        keyPresses = 0;
        keyStates = 0;
        heldKeys = 0;
        releasedKeys = 0;
        pressedActions = 0;
        currentKey = 0;
        repeatCount = 0;
        inputBlocked = false;
    }

    /** Clears the keys and ignores new presses until resetInput. */
    static void stopInput() {
        resetInput();
        inputBlocked = true;
    }

    // ---- state stack and dialogs

    static int state;
    static int[] stateStack = new int[16];
    static int stateDepth;

    static void pushState(int next) {
        stateStack[stateDepth++] = next;
    }

    /** Pops the state pushed last. */
    static int nextState() {
        return stateStack[--stateDepth];
    }

    /** The screen the menu opened next returns to. */
    static void changeScreen(int next) {
        pushState(next);
    }

    /** Before a dialog opens: the current state is where it returns to. */
    static void prepareDialog() {
        pushState(state);
    }

    static String[] dialogLines;
    static int dialogX;
    static int dialogY;
    static int dialogWidth;
    static int dialogHeight;
    static int[] dialogParams;
    static int dialogType;
    static int dialogSelection;
    static boolean dialogRequested;
    static boolean dialogReady;

    /**
     * The dialog opener: records the dialog and opens it in state 11, where
     * GameStateRouter.renderState draws it. It also marks the dialog requested, so the code that
     * opened it waits, and runFrame repeats the call once a frame later; that repeat, seen as
     * dialogReady, leaves the state alone, as the dialog may have been answered already.
     */
    static void drawTable(String[] lines, int x, int y, int width, int height, int[] params, int type) {
        dialogLines = lines;
        dialogX = x;
        dialogY = y;
        dialogWidth = width;
        dialogHeight = height;
        dialogParams = params;
        dialogType = type;
        if (!dialogReady) {
            dialogSelection = 0;
            state = 11;
        }
        dialogRequested = true;
    }

    // ---- data: the archive "/0" holds the text tables, the resource table and the levels

    static byte[][] levelRecords;
    static int levelCount;

    /**
     * One step of the common loading, 0 to 10, run at the start and again by each game's loader:
     * what is already loaded stays. 0 opens the text, resources and levels, 1-6 the fonts, 7-10
     * the shared sheets and sprites.
     */
    static void loadCommon(int step) {
        switch (step) {
            case 0:
                if (resTable != null) {
                    break;
                }
                BlackjackTable.loadDataFile("/0", true);
                for (int t = 0; t < 5; t++) {
                    BlackjackTable.loadTextTable(t, BlackjackTable.readChunk(t), null);
                }
                byte[] table = BlackjackTable.readChunk(5);
                resTable = new int[table.length / 4];
                for (int i = 0; i < resTable.length; i++) {
                    resTable[i] = BlackjackTable.readInt(table, i * 4);
                }
                cacheIds = new int[resTable.length / 4];
                for (int i = 0; i < cacheIds.length; i++) {
                    cacheIds[i] = -1;
                }
                resCache = new TextRenderer[cacheIds.length];
                TextRenderer.initCache(new int[] { 256, 256 });
                loadLevels(BlackjackTable.readChunk(6));
                BlackjackTable.closeDataFile();
                break;
            case 1:
                titleFont = loadFont(1);
                break;
            case 2:
                smallFont = loadFont(2);
                break;
            case 3:
                mainFont = loadFont(3);
                break;
            case 4:
                numberFont = loadFont(4);
                break;
            case 5:
                moneyFont = loadFont(5);
                break;
            case 6:
                alertFont = loadFont(6);
                break;
            case 7:
                iconSheet = BlackjackTable.findCachedResource(SHEET_ICONS);
                softKeyIcons = BlackjackTable.findCachedResource(SHEET_SOFTKEYS);
                menuIcons = BlackjackTable.findCachedResource(SHEET_MENU_ICONS);
                headerSheet = BlackjackTable.findCachedResource(SHEET_HEADER);
                break;
            case 8:
                cursorSheet = BlackjackTable.findCachedResource(SHEET_CURSOR);
                if (cursorSprite == null) {
                    cursorSprite = new AnimatedSprite(cursorSheet, 0, 0, null);
                }
                break;
            case 9:
                if (outcomeSprite == null) {
                    outcomeSprite = new AnimatedSprite(BlackjackTable.findCachedResource(SHEET_OUTCOME), 88, 110, null);
                }
                if (backgroundSprite == null) {
                    backgroundSprite = new AnimatedSprite(BlackjackTable.findCachedResource(SHEET_BACKGROUND), 0, 0, null);
                }
                break;
            case 10:
                if (player == null) {
                    player = new Rule(200, true);
                    BlackjackTable.resetGame();
                    // Each casino's notice shows on the first visit: bit level + 1.
                    pendingNotices = 0x1E;
                }
                break;
        }
    }

    static TextRenderer loadFont(int id) {
        TextRenderer font = BlackjackTable.findCachedResource(id);
        if (font.charMap == null) {
            font.charMap = new byte[256];
            for (int c = 32; c < 127; c++) {
                font.charMap[c] = (byte) (c - 32);
            }
            font.computeLineSpacing();
        }
        return font;
    }

    /**
     * The levels chunk: a count, then per level its map width, venue info, portrait sheet, notice
     * text, start venue, venue count and the venues' records as AnimatedSprite.load reads them.
     */
    static void loadLevels(byte[] data) {
        levelCount = data[0];
        mapWidths = new int[levelCount];
        venueInfo = new int[levelCount];
        venuePortraits = new int[levelCount];
        noticeTextIds = new int[levelCount];
        venueStartIndex = new int[levelCount];
        levelRecords = new byte[levelCount][];
        int pos = 1;
        for (int i = 0; i < levelCount; i++) {
            mapWidths[i] = BlackjackTable.readShort(data, pos);
            venueInfo[i] = BlackjackTable.readShort(data, pos + 2);
            venuePortraits[i] = BlackjackTable.readShort(data, pos + 4);
            noticeTextIds[i] = BlackjackTable.readShort(data, pos + 6);
            venueStartIndex[i] = BlackjackTable.readShort(data, pos + 8);
            int size = BlackjackTable.readShort(data, pos + 10) * LEVEL_RECORD_SIZE + 2;
            levelRecords[i] = new byte[size];
            System.arraycopy(data, pos + 10, levelRecords[i], 0, size);
            pos += 10 + size;
        }
    }

    static void drawLoading(int step, int total) {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(0xA1B1E1);
        graphics.drawRect(27, 104, 121, 11);
        graphics.fillRect(29, 106, 118 * (step + 1) / total, 8);
    }

    // ---- the opening screen and the map

    /** State 1: the opening screen; the select key starts on the map. */
    static void updateIntro() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        titleFont.setPalette(0);
        titleFont.drawString(graphics, BlackjackTable.getTableString(0, 1), 88, 80, 17);
        smallFont.drawString(graphics, BlackjackTable.getTableString(0, 2), 88, 120, 17);
        if (BlackjackTable.consumeFlag(81952)) {
            level = 0;
            state = 4;
            needsReload = true;
            loadStep = 0;
        }
    }

    /** States 4 and 8: (re)loads the shared resources and the level's map, one step a frame, then runs it in state 19. */
    static void updateDeal() {
        drawLoading(loadStep, 13);
        if (loadStep == 0) {
            unloadScene();
        }
        // A game may have released shared sprites: the common loading puts back what is missing.
        if (loadStep <= 10) {
            loadCommon(loadStep);
        } else if (loadStep == 11) {
            bgImage = BlackjackTable.findCachedResource(SHEET_MAP_BACKGROUND + level);
            mapSheet = BlackjackTable.findCachedResource(SHEET_MAP_OBJECTS + level);
        } else {
            byte[] records = levelRecords[level];
            hands = new AnimatedSprite[BlackjackTable.readShort(records, 0)];
            for (int i = 0; i < hands.length; i++) {
                // Bounds stay null until the map first measures a venue.
                hands[i] = new AnimatedSprite();
                hands[i].image = mapSheet;
                hands[i].load(records, 2 + i * LEVEL_RECORD_SIZE);
                hands[i].setAnimation(hands[i].data[0]);
            }
            maxScrollX = mapWidths[level] - 176;
            maxScrollY = 0;
            if (needsReload) {
                selectedIndex = venueStartIndex[level];
                previousIndex = selectedIndex;
                needsReload = false;
            }
            state = 19;
        }
        loadStep++;
    }

    /** The venue that handles game type t: the selected one when it is of that type, else the first. */
    static int indexForType(int t) {
        if (hands[selectedIndex].data[1] == t) {
            return selectedIndex;
        }
        for (int i = 0; i < hands.length; i++) {
            if (hands[i].data[1] == t) {
                return i;
            }
        }
        return selectedIndex;
    }

    // ---- dialog drawing

    /** Puts args[i] where the template says %i. */
    static String formatText(String template, String[] args) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            if (c == '%' && i + 1 < template.length() && template.charAt(i + 1) - '0' >= 0 && template.charAt(i + 1) - '0' < args.length) {
                out.append(args[template.charAt(++i) - '0']);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** The backdrop behind the portrait dialogs. */
    static void drawBackground(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        g.setColor(0x102040);
        g.fillRect(x, y, width, height);
    }

    /** A dialog frame: a black box with a light border. */
    static void drawBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(0);
        g.fillRect(x, y, width, height);
        g.setColor(0xF7FFFF);
        g.drawRect(x, y, width, height);
    }

    /** The small framed box of the roulette footer, filled when highlighted. */
    static void drawBox(Graphics g, int x, int y, int width, int height, boolean highlighted) {
        drawBox(g, x, y, width, height);
        if (highlighted) {
            g.setColor(0x5555);
            g.fillRect(x + 1, y + 1, width - 1, height - 1);
        }
    }

    /** A text panel: style 0 dark, other styles a lighter fill; the text wraps from the top. */
    static void drawPanel(Graphics g, String text, TextRenderer font, int x, int y, int width, int height, int style) {
        drawPaddedPanel(g, text, font, x, y, width, height, 4, style);
    }

    static void drawPaddedPanel(Graphics g, String text, TextRenderer font, int x, int y, int width, int height, int padding, int style) {
        g.setColor(style == 0 ? 0 : 0x1313);
        g.fillRect(x, y, width, height);
        g.setColor(style == 0 ? 0xF7FFFF : 0x637D84);
        g.drawRect(x, y, width, height);
        if (text.length() > 0) {
            font.drawWrapped(g, text, x + width / 2, y + padding, width, 17);
        }
    }

    /** The key to press, in a small box left of the centred label at y. */
    static void drawKeyIcon(int keyCode, int y, int size) {
        graphics.setColor(0xA1B1E1);
        graphics.drawRect(88 - 14 - 2 * size, y - 2, size, size);
        smallFont.drawString(graphics, String.valueOf((char) keyCode), 88 - 14 - 2 * size + size / 2, y, 17);
    }

    /** The tutorial illustration of dialog type 5. */
    static void drawTutorial() {
        tutorialSprite.x = tutorialX;
        tutorialSprite.y = tutorialY;
        tutorialSprite.draw(graphics);
    }

    /** State 602: the opening page was answered yes: tutorial pages on, back to the map. */
    static void updateFinal() {
        tutorialEnabled = true;
        state = 19;
    }

    /** Releases the map's sheets; state 19 reloads them through state 4. */
    static void unloadScene() {
        if (hands != null && hands[0].image != null) {
            for (int i = 0; i < hands.length; i++) {
                hands[i].image = null;
            }
        }
        BlackjackTable.releaseResource(bgImage);
        BlackjackTable.releaseResource(mapSheet);
        bgImage = null;
        mapSheet = null;
    }

    // ---- text

    static TextRenderer alertFont;
    static TextRenderer mapSheet;
    static final int LEVEL_RECORD_SIZE = 31;
    static final int SHEET_ICONS = 160, SHEET_SOFTKEYS = 161, SHEET_MENU_ICONS = 162, SHEET_CURSOR = 163, SHEET_OUTCOME = 164, SHEET_BACKGROUND = 165, SHEET_HEADER = 169;
    static final int SHEET_MAP_BACKGROUND = 170, SHEET_MAP_OBJECTS = 180;
    static byte[][] textData = new byte[5][];
    static short[][] textOffsets = new short[5][];

    // ---- sound

    static Player soundPlayer;
    static int soundId = -1;

    /** A key click. */
    static void playSound(int id) {
        playSound(id, 1);
    }

    /** Plays sound id, loops times (map music asks every frame: a sound already playing goes on). */
    static void playSound(int id, int loops) {
        if (id == soundId && soundPlayer != null && soundPlayer.getState() == Player.STARTED) {
            return;
        }
        stopSound();
        try {
            InputStream in = "".getClass().getResourceAsStream("/sound" + id + ".wav");
            soundPlayer = Manager.createPlayer(in, "audio/x-wav");
            soundPlayer.realize();
            soundPlayer.setLoopCount(loops);
            soundPlayer.start();
            soundId = id;
        } catch (Exception ex) {
            soundPlayer = null;
        }
    }

    static void stopSound() {
        if (soundPlayer != null) {
            try {
                soundPlayer.stop();
            } catch (Exception ex) {
            }
        }
        soundId = -1;
    }

    static void unloadSounds() {
        stopSound();
        if (soundPlayer != null) {
            soundPlayer.close();
            soundPlayer = null;
        }
    }

    // ---- state the screens share
    static int[] actionAnimations;
    static int actionCount;
    static TextRenderer actionSheet;
    static boolean actionsChanged;
    static Vector activeChips;
    static Vector activeEffects;
    static Vector activeSprites;
    static int[] altRankIds;
    static int[] altRankScores;
    static int animDelay1;
    static int animDelay2;
    static int animDelay3;
    static int animStep;
    static int animating;
    static AnimatedSprite announceAnim;
    static int[] areaLeft;
    static int[] areaMaxX;
    static int[] areaMaxY;
    static int[] areaTop;
    static boolean autoAdvance;
    static Image backBuffer;
    static TextRenderer backdrop;
    static Image background;
    static AnimatedSprite backgroundSprite;
    static int bandIdx;
    static int[] bandLimits;
    static boolean bankruptNoticeShown;
    static int bestRank;
    static boolean betChanged;
    static TextRenderer betChips;
    static int betHighlight;
    static int betLabelCount;
    static int betLabelWidth;
    static String[] betLabels;
    static String betText;
    static int betType;
    static int betUnits;
    static boolean[][] bettingTable;
    static TextRenderer bgImage;
    static TextRenderer blackjackSheet;
    static int blinkTicks;
    static int bonus;
    static boolean bustPending;
    static boolean[] busted;
    static boolean busy;
    /** The caption boxes of BlackjackTable.drawButton. */
    static int buttonHeight = 14;
    static TextRenderer buttonIcons;
    static int buttonWidth = 76;
    static int[] cacheIds;
    static Object cachedGrid;
    static long[] cachedValues;
    static boolean canScrollDown;
    static boolean canScrollUp;
    static int[][] cardNumbers;
    static AnimatedSprite cardSprite;
    /** Blackjack points by rank 1-13: an ace counts 11 until the total passes 21. */
    static int[] cardValues = { 0, 11, 2, 3, 4, 5, 6, 7, 8, 9, 10, 10, 10, 10 };
    static int[] cellHeight;
    static int[] cellWidth;
    static AnimatedSprite centerCopy;
    static AnimatedSprite centerMarker;
    static AnimatedSprite centerSprite;
    static int chances;
    static int chartPage;
    static int chartScroll;
    static int[] cheatCards;
    static int cheatFlags;
    static AnimatedSprite chipAnim;
    static TextRenderer chipFont;
    static int chipStyle = 1;
    static int chunkCount;
    static int[] chunkOffsets;
    static byte[][] chunks;
    static int[] clipExtraHeight = { 18, 7, 19, 7 };
    static int[] clipOffsetY = { 0, 0, -12, 0 };
    static int coinValue;
    static boolean compactLayout;
    static boolean confirmPending;
    static String continueLabel;
    static boolean continued;
    static boolean controlsVisible;
    static AnimatedSprite cornerSprite;
    static String[] creditLines;
    static int creditTopLine;
    static int currentBet;
    static int currentDialogState;
    static int currentGame;
    static int currentHand;
    static int currentLimit;
    static int currentPlayer;
    static int cursorArea;
    static int cursorScreenX;
    static int cursorScreenY;
    static TextRenderer cursorSheet;
    static AnimatedSprite cursorSprite;
    static int cursorStep;
    static int cursorX;
    static int cursorY;
    static InputStream dataStream;
    static boolean dealCard;
    static boolean dealPending;
    static AnimatedSprite dealerAnim;
    static String dealerMsg;
    static int dealerShownTotal;
    static TextRenderer dealerSprite;
    static int dealerStyle;
    static boolean dealing;
    static boolean debugMode;
    static byte[] deck;
    static int deckPosition;
    static TextRenderer deckSheet;
    static TextRenderer deckSprite;
    static int defaultBet;
    static long delayMillis;
    static int delayTimer;
    static int difficulty;
    static int disabledOptions;
    static boolean doubleAccepted;
    static int doubleCount;
    static boolean doubleNotice;
    static int doubleStake;
    static boolean dragging;
    static boolean drawingScene;
    static TextRenderer effectSprite;
    static int entryFee;
    static int[] firstColorNumbers;
    static boolean firstGame;
    static int[] firstPageFrames;
    static int flags;
    static boolean flashShown;
    static int focusSeat;
    static boolean forced;
    static boolean[] forcedHits;
    static int frame;
    static boolean fullVision;
    static boolean gameCompleted;
    static int gameMode;
    static TextRenderer gameOverResource;
    static int[][] handCards;
    static int[] handSpread = { -20, -20, 30, 30, 20, 20, 30 };
    /** The blackjack table: hands 0-5 two per seat (seat 0 right, 1 the user, 2 left), 6 the dealer; rows and clips per seat. */
    static int[] handX = { 112, 112, 70, 94, 42, 42, 72 };
    static AnimatedSprite[] hands;
    /**
     * The strategy charts, one row of ten dealer cards (2-9, T, A) per total: codes 0 no split, 1
     * split, 2 stand, 3 hit, 4 double or hit, 5 double or stand, 6 surrender. Hard rows 17+ to 8-,
     * soft rows A,9 to A,2 (then A,A and one spare row), pair rows A,A and 10,10 to 2,2.
     */
    static byte[] hardChart = {
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
        2, 2, 2, 2, 2, 3, 3, 6, 6, 6,
        2, 2, 2, 2, 2, 3, 3, 3, 6, 3,
        2, 2, 2, 2, 2, 3, 3, 3, 3, 3,
        2, 2, 2, 2, 2, 3, 3, 3, 3, 3,
        3, 3, 2, 2, 2, 3, 3, 3, 3, 3,
        4, 4, 4, 4, 4, 4, 4, 4, 4, 3,
        4, 4, 4, 4, 4, 4, 4, 4, 3, 3,
        3, 4, 4, 4, 4, 3, 3, 3, 3, 3,
        3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
    static boolean hasSavedDialog;
    static TextRenderer headerSheet;
    static int helpPage;
    static TextRenderer helpSprite;
    static String helpText;
    static int helpTopic;
    static int highlightHand;
    static int hintIndex;
    static String[] hintTexts;
    static String[] hintTitles;
    static boolean hintsEnabled;
    static boolean hitWarning;
    static boolean holdTurn;
    static TextRenderer iconResource;
    static TextRenderer iconSheet;
    static int idleDelay;
    static boolean inMenu;
    static String infoLine1;
    static String infoLine2;
    static boolean initialized;
    static boolean inputEnabled;
    static boolean inputLocked;
    static boolean insuranceOffered;
    static boolean insuranceTaken;
    static boolean introDone;
    static int[] introKeys = { 128, 8, 128, 8 };
    static boolean introReset;
    static int introStep;
    static int lastCard;
    static int lastDialogState;
    static int lastMoney;
    static boolean lastRound;
    static int lastScroll;
    static int lastType;
    static int lastWinnings;
    static int level;
    static int[] levelInfo;
    static int[] links;
    static int loadStep;
    static boolean[] lockedKeys = new boolean[4];
    static int logCount;
    static int logIndex;
    static int loseImage;
    static int[] losses;
    static boolean lostFlag;
    static TextRenderer mainFont;
    static int[] mapWidths;
    static TextRenderer markerResource;
    static AnimatedSprite markerSprite;
    static int markerX;
    static int markerY;
    static boolean matchWon;
    static int maxBet;
    static int maxScrollX;
    static int maxScrollY;
    static String measuredText;
    static int memoryMode;
    static boolean menuBlocked;
    static boolean menuDismissed;
    static TextRenderer menuIcons;
    static int menuId;
    static boolean menuOpen;
    static int menuSelection;
    static TextRenderer menuSprites;
    static int messageDuration;
    static int messageNextState;
    static String messageText;
    static int minScrollX;
    static int minScrollY;
    static int minimumBet;
    static TextRenderer moneyFont;
    static String moneyText;
    static int[] multIndex;
    static int[] multipliers;
    static boolean needsRedraw;
    static boolean needsReload;
    static boolean needsShuffle;
    static AnimatedSprite neutralSprite;
    static int[] nextAreaX;
    static int[] nextAreaY;
    static int nextChunk;
    static int[] noticeTextIds;
    static TextRenderer numberFont;
    static int offerCooldown;
    static String openDataFile;
    static int opponent;
    static int opponentIndex;
    static int[] opponentScores;
    static int opponentsLeft;
    static AnimatedSprite outcomeSprite;
    static int page;
    static int pageCount;
    static byte[] pairChart = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        1, 1, 1, 1, 1, 0, 1, 1, 0, 0,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 0, 0, 0, 0,
        1, 1, 1, 1, 1, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 1, 1, 0, 0, 0, 0, 0,
        1, 1, 1, 1, 1, 1, 0, 0, 0, 0,
        1, 1, 1, 1, 1, 1, 0, 0, 0, 0 };
    static TextRenderer panelResource;
    static boolean panning;
    static int pendingActions;
    static int pendingChoice;
    static int pendingEvents;
    static boolean pendingInsurance;
    static int pendingMatches;
    static String pendingMessage;
    static int pendingNotices;
    static int pendingSound;
    static int phase;
    static Rule player;
    static AnimatedSprite playerAnim;
    static boolean playerBusted;
    static int playerCount;
    static int popupHeight;
    static int popupLine;
    static int popupX;
    static int popupY;
    static AnimatedSprite portraitSprite;
    static int[] prevAreaX;
    static int[] prevAreaY;
    static int prevState;
    static int previousIndex;
    static int previousLevel;
    static int prize;
    static boolean promptActive;
    static boolean quickMode;
    static boolean quickPlay;
    static String quitLabel;
    static int[] rankIds;
    static int rankReturnState;
    static int[] rankScores;
    static String rankText;
    static boolean rankingDisabled;
    static int reactionReturnState;
    static AnimatedSprite reactionSprite;
    static int reactionStep;
    static boolean redraw;
    static boolean redrawAll;
    static int redrawBase;
    static int redrawMask;
    static boolean redrawRequested;
    static TextRenderer[] resCache;
    static int[] resTable;
    static boolean resetPending;
    static boolean restartPending;
    static AnimatedSprite resultAnim;
    static String resultMessage;
    static int resultMood;
    static AnimatedSprite resultSprite;
    static int resultStep;
    static int resumeState;
    static boolean resumed;
    static String retryLabel;
    static boolean revealDealer;
    static int round;
    static boolean roundActive;
    static int roundCount;
    static boolean roundDone;
    static boolean roundInProgress;
    static byte[] roundLog;
    static int roundNumber;
    static boolean roundOver;
    static int roundScore;
    static int roundsPlayed;
    static int[] rowStepY = { 3, 0, 3, 0 };
    static int[] rowY = { 100, 140, 100, 70 };
    static Vector rules;
    static int savedDialogHeight;
    static String[] savedDialogLines;
    static int[] savedDialogParams;
    static int savedDialogWidth;
    static int savedDialogX;
    static int savedDialogY;
    static int savedMoney;
    static int savedViewX;
    static int savedViewY;
    static int scrollDirection;
    static int scrollLine;
    static int scrollLineCount;
    static int scrollOffset;
    static int scrollTarget;
    static String scrollText;
    static int scrollX;
    static int scrollY;
    static boolean seat0Present;
    static boolean seat2Present;
    static String seatMsg;
    static int[] seatX = { 152, 126, 14 };
    static int[] seatY = { 138, 150, 138 };
    static int[][] seats = new int[4][4];
    static int[] secondColorNumbers;
    static TextRenderer secondaryFont;
    static int seed;
    static int selIndex;
    static int selectTicks;
    static long selectTime;
    static int selectedIndex;
    static int selectedItem;
    static int shakeTicks;
    static boolean shaking;
    static boolean showIntro;
    static int shownHints;
    static AnimatedSprite shuffleAnim;
    static int sideBet;
    static boolean singleZero;
    static int slideX;
    static int[] slotBits;
    static TextRenderer smallFont;
    static TextRenderer smallText;
    static byte[] softChart = {
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
        2, 5, 5, 5, 5, 2, 2, 3, 3, 3,
        3, 4, 4, 4, 4, 3, 3, 3, 3, 3,
        3, 3, 4, 4, 4, 3, 3, 3, 3, 3,
        3, 3, 4, 4, 4, 3, 3, 3, 3, 3,
        3, 3, 3, 4, 4, 3, 3, 3, 3, 3,
        3, 3, 3, 4, 4, 3, 3, 3, 3, 3,
        3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
        3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
    static TextRenderer softKeyIcons;
    static int softkeyState;
    static AnimatedSprite spareSprite;
    static int[] splitBets;
    static boolean splitDrawn;
    static int splitHand;
    static boolean[] splitSeats;
    static int[] splitValues;
    static int stageCount;
    static int startChips;
    static boolean stateEntered;
    static String statusText;
    static int streak;
    static boolean[] surrendered;
    static boolean swappingCards;
    static TextRenderer tableBackground;
    static Image tableImage;
    static int tableOffsetX;
    static int tableOffsetY;
    static TextRenderer tableResource;
    static TextRenderer tableSheet;
    static TextRenderer tableSprite;
    static int targetIndex;
    static int targetScrollX;
    static int targetScrollY;
    static TextRenderer text;
    static int[] thirdPageFrames;
    static int tickCount;
    static TextRenderer titleFont;
    static int[] tokenFrames;
    static TextRenderer tokenResource;
    static int[] tokenY;
    static int topIndex;
    static int[] topicLineCounts;
    static int[] topicOffsets;
    static int totalRounds;
    static int tournamentRounds;
    static AnimatedSprite transitionSprite;
    static int transitionStep;
    static boolean transitioning;
    static AnimatedSprite trophyAnim;
    static boolean turnOver;
    static int turnType;
    static boolean tutorialEnabled;
    static int tutorialFlags;
    static AnimatedSprite tutorialSprite;
    static int tutorialX;
    static int tutorialY;
    static Vector typeList;
    static int[] unitHp;
    static String[] unitNames;
    static int[] unitValues;
    static int updateDelay;
    static int usedOptions;
    static int variant;
    static int[] venueInfo;
    static int[] venuePortraits;
    static int[] venueStartIndex;
    static String versionText;
    static int viewX;
    static int viewY;
    static boolean waiting;
    static TextRenderer wheelSheet;
    static int winCount;
    static int winImage;
    static int winningPocket;
    static int winnings;
    static int[] wins;
    static boolean wonRound;
    static Vector xList;
    static Vector yList;

    // ---- screens and steps of the game areas whose behaviour their own issues bring

    static void applyShake() {}

    static void beginGame() {}

    static void cleanup() {}

    static void clearSlots() {}

    static void commitSelection() {}

    /** Poker debug key 1 while holding: the card under the cursor takes the next rank. */
    static void debugAction(int a0) {
        int card = PokerScreen.hand[a0];
        PokerScreen.hand[a0] = PokerScreen.encodeCard(PokerScreen.cardSuit(card) & 3, (PokerScreen.cardRank(card) + 1) % 13);
    }

    /** Poker debug key 3 while holding: the card under the cursor takes the next suit. */
    static void debugAltAction(int a0) {
        int card = PokerScreen.hand[a0];
        PokerScreen.hand[a0] = PokerScreen.encodeCard((PokerScreen.cardSuit(card) + 1) & 3, PokerScreen.cardRank(card) % 13);
    }




    static void drawChips() {}

    static void drawCursorLayer() {}

    static void drawDealerCards() {}

    static void drawEffects() {}

    static void drawHeader(Graphics g, boolean a1, int a2) {}


    static void drawMenuBar(Graphics g) {}

    static void drawMessages() {}

    static void drawOverlay(Graphics g) {}

    static void drawPanel(Graphics g, int a1, int a2, int a3, int a4) {}

    static void drawPlayerCards() {}

    static void drawPopup() {}

    static void drawSideInfo() {}


    /**
     * Poker load step 11: the venue's rounds and opponent. A tournament plays data[8] rounds; a
     * match (the level's finish venue, mode 2) plays the poker nibble of data[9] against the
     * level's champion, whose rules PokerScreen.loadPaytable picks by opponent.
     */
    static void enterGame() {
        int[] data = hands[selectedIndex].data;
        tournamentRounds = data[8];
        roundCount = gameMode == 2 ? data[9] & 15 : data[8];
        opponent = level;
    }

    static void eraseCursor(int a0, int a1, int a2) {}

    static boolean exitRequested() { return false; }

    /**
     * A poker match or tournament is over: the result dialog (type 15) shows its messages and
     * "$" winImage on a win (the prize it credits) or loseImage, the money, on a loss.
     */
    static void finishMatch() {
        wonRound = matchWon;
        winImage = gameMode == 2 ? 2 * hands[selectedIndex].data[2] : hands[selectedIndex].data[6] + hands[selectedIndex].data[7];
        loseImage = player.money;
        BlackjackTable.buildMessages();
    }


    static void gameOver() {}

    static void goToPlay() {}

    static void initSeat(int a0) {}

    static boolean isTimerDone() { return false; }

    static void loadBackground() {}

    static void markNumber(int a0) {}

    static void newGame() {}

    /** A poker match of a series was won: the next one starts (state 229 sets it up). */
    static void nextMatch() {
        state = 229;
    }

    static void onTableLoaded() {}

    static void playEffect(int a0) {}

    /** Leaving video poker (currentGame 2): its sheets and sprites are released. */
    static void quitGame() {
        PokerScreen.releaseResources();
    }

    static void recalculateBets() {}

    static void recordResult(int a0) {}

    static void refreshBetInfo() {}

    static void refreshLimits() {}

    static void releaseCards() {}

    static void reset(int a0) {}

    /** Blackjack, a new shoe or round: no seat has busted and no card or bust notice is pending. */
    static void resetDeck() {
        playerBusted = false;
        bustPending = false;
        dealCard = false;
        revealDealer = false;
    }


    static void resetRoulette() {}

    static void resetRound() {}

    static void resetStats() {}

    static void resetTable(int a0) {}

    /** The end of the poker loading, like roulette's: keys pressed while it loaded are dropped. */
    static void resetTimer() {
        resetInput();
    }

    static void resetUI() {}

    static void restoreSavedGame() {}

    static void saveSettings() {}

    static void setDisplay(int a0, int a1) {}

    static void setMenu(int a0) {}

    static void setProgress(int a0) {}

    static void setSoftkeyMode(int a0) {}

    static void setupTable() {}

    static void simulate(int a0, int a1, int a2) {}

    static void startRound() {}

    static void switchMode(int a0) {}


    static void updateBet() {}

    static void updateBetting() {}

    static void updateCredit() {}


    static void updateDealerTurn() {}

    static void updateDealing() {}

    static void updateDouble() {}


    static void updateHold() {}


    static void updateMenu() {}

    static void updateNotice() {}

    static void updatePause() {}

    static void updatePayTable() {}

    static void updatePayout() {}

    static void updateRouletteTurn() {}

    static void updateRoundEnd() {}

    static void updateScore() {}

    static void updateSelect() {}

    static void updateSettle() {}

    static void updateSplit() {}

    static void updateSummary() {}





    static void scheduleUpdate(int a0) {}

    static void drawRankBoard(int a0) {}

    static void drawCursor(int a0, int a1, int a2) {}

    static int scrollStep(int a0, int a1, int a2, int a3) { return 0; }

    static void drawTextBox(Graphics g, String a1, TextRenderer a2, int a3, int a4, int a5, int a6, int a7) {}


    static void revealCell(int a0, int a1, int a2) {}

    static int getSlotSuit(int a0) { return 0; }

    static int getSlotValue(int a0) { return 0; }

    static int packSlot(int a0, int a1) { return 0; }
}
