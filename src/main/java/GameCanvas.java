import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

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
        // The career in play is kept when the MIDlet ends.
        saveSettings();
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
        int mask = keyMask(keyCode);
        keyPresses |= mask;
        heldKeys |= mask;
        currentKey = mask;
    }

    /** A key held down repeats: each repeat counts as a press. */
    protected final void keyRepeated(int keyCode) {
        keyPresses |= keyMask(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        int mask = keyMask(keyCode);
        releasedKeys |= mask;
        heldKeys &= ~mask;
        if (currentKey == mask) {
            currentKey = 0;
        }
    }

    /** True when a key of the mask went down, or repeated, since the last frame. */
    static boolean isKeyDown(int mask) {
        return (keyStates & mask) != 0;
    }

    static void resetInput() {
        keyPresses = 0;
        keyStates = 0;
        heldKeys = 0;
        releasedKeys = 0;
        pressedActions = 0;
        currentKey = 0;
        repeatCount = 0;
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
     * GameStateRouter.updateDialog draws it. It also marks the dialog requested, so the code that
     * opened it waits, and runFrame repeats the call once a frame later; that repeat, seen as
     * dialogReady, leaves the state alone, as the dialog may have been answered already.
     */
    static void openDialog(String[] lines, int x, int y, int width, int height, int[] params, int type) {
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

    /** The first screen's entries, text ids of table 0: new career, continue, quick play, help, credits, scores, exit. */
    static final int[] TITLE_ENTRIES = { 3, 4, 5, 6, 7, 8, 9 };
    static int titleSelection;
    /** The scores, the settings and the saved career's state are read once, on the first screen. */
    static boolean settingsLoaded;
    /** The resume state of the career kept in the record store; 0 when none is (Continue is then not offered). */
    static int savedResume;

    /**
     * State 1, the first screen: up and down choose an entry, 5 takes it. A new career starts on
     * the map of the first casino (state 4 loads it); Continue, offered while a career is saved,
     * goes on with it; quick play loads its tables (state 8) and runs its hub (state 9); help,
     * credits and scores come back here; exit ends the MIDlet.
     */
    static void updateIntro() {
        if (!settingsLoaded) {
            loadSettings();
        }
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        titleFont.setPalette(0);
        titleFont.drawString(graphics, BlackjackTable.getTableString(0, 1), 88, 30, 17);
        for (int i = 0, y = 72; i < TITLE_ENTRIES.length; i++) {
            if (i == 1 && savedResume == 0) {
                continue;
            }
            if (i == titleSelection) {
                BlackjackTable.drawHighlightBar(y);
            }
            titleFont.setPalette(i == titleSelection ? 1 : 0);
            titleFont.drawString(graphics, BlackjackTable.getTableString(0, TITLE_ENTRIES[i]), 88, y, 3);
            y += 18;
        }
        titleFont.setPalette(0);
        if (BlackjackTable.consumeKey(1028)) {
            do {
                titleSelection = (titleSelection + TITLE_ENTRIES.length - 1) % TITLE_ENTRIES.length;
            } while (titleSelection == 1 && savedResume == 0);
        } else if (BlackjackTable.consumeKey(2304)) {
            do {
                titleSelection = (titleSelection + 1) % TITLE_ENTRIES.length;
            } while (titleSelection == 1 && savedResume == 0);
        } else if (BlackjackTable.consumeKey(81952)) {
            int entry = titleSelection;
            titleSelection = 0;
            stateDepth = 0;
            phase = 0;
            // No game is in play yet (3 is the level's finish, which BlackjackTable.releaseCurrentGame has nothing to release for).
            currentGame = 3;
            switch (entry) {
                case 0:
                    // A new career: the first casino with $200, its notices and first question to come.
                    quickMode = false;
                    BlackjackTable.resetGame();
                    level = 0;
                    unlockedLevel = 0;
                    opponentsLeft = 0;
                    usedOptions = 0;
                    tutorialEnabled = false;
                    tutorialFlags = 0;
                    pendingNotices = 0x1E;
                    bestRank = 4;
                    resumeState = 19;
                    saveSettings();
                    state = 4;
                    needsReload = true;
                    loadStep = 0;
                    break;
                case 1:
                    quickMode = false;
                    BlackjackTable.resetGame();
                    restoreSavedGame();
                    state = 4;
                    needsReload = true;
                    loadStep = 0;
                    break;
                case 2:
                    // Quick play: the quick tables (state 8 loads them as level 4) with $200, no map.
                    quickMode = true;
                    BlackjackTable.resetGame();
                    hubStart = 0;
                    state = 8;
                    needsReload = true;
                    loadStep = 0;
                    break;
                case 3:
                    pushState(1);
                    state = 5;
                    break;
                case 4:
                    pushState(1);
                    state = 16;
                    break;
                case 5:
                    pushState(1);
                    state = 17;
                    break;
                default:
                    // destroy keeps what is to be saved.
                    GloftMNCA.instance.destroyApp(true);
                    break;
            }
        }
    }

    /** States 4 and 8: (re)loads the shared resources and the level's map, one step a frame, then runs it in state 19. */
    static void loadMap() {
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
            venues = new AnimatedSprite[BlackjackTable.readShort(records, 0)];
            for (int i = 0; i < venues.length; i++) {
                // Bounds stay null until the map first measures a venue.
                venues[i] = new AnimatedSprite();
                venues[i].image = mapSheet;
                venues[i].load(records, 2 + i * LEVEL_RECORD_SIZE);
                venues[i].setAnimation(venues[i].data[0]);
            }
            maxScrollX = mapWidths[level] - 176;
            maxScrollY = 0;
            if (needsReload) {
                selectedIndex = venueStartIndex[level];
                previousIndex = selectedIndex;
                needsReload = false;
            }
            state = 19;
            // A game entered from the map (a pushed 200 or 300) loads from its step 0.
            loadStep = 0;
            return;
        }
        loadStep++;
    }

    /** The venue that handles a game type: the selected one when it is of that type, else the first. */
    static int indexForType(int type) {
        if (venues[selectedIndex].data[1] == type) {
            return selectedIndex;
        }
        for (int i = 0; i < venues.length; i++) {
            if (venues[i].data[1] == type) {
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
    static void enableTutorial() {
        tutorialEnabled = true;
        state = 19;
    }

    /** Releases the map's sheets; state 19 reloads them through state 4. */
    static void unloadScene() {
        if (venues != null && venues[0].image != null) {
            for (int i = 0; i < venues.length; i++) {
                venues[i].image = null;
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
    static int[] buttonFrames;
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
    /** Money bands of chooseNextNode, pairs of lowest and highest money: one band for any money. */
    static int[] bandLimits = { 0, 0x7fffffff };
    static boolean bankruptNoticeShown;
    /** The user's best place in the ranking of updateBestRank: 4 is below the four champions. */
    static int bestRank = 4;
    static boolean betChanged;
    static TextRenderer betButtons;
    static int coveredCount;
    static int betLabelCount;
    static int betLabelWidth;
    static String[] betLabels;
    static String betText;
    static int betType;
    static int betUnits;
    static boolean[][] blackCells;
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
    static long[] coveredPockets;
    static boolean canScrollDown;
    static boolean canScrollUp;
    static int[][] boardNumbers;
    static AnimatedSprite cardSprite;
    /** Blackjack points by rank 1-13: an ace counts 11 until the total passes 21. */
    static int[] cardValues = { 0, 11, 2, 3, 4, 5, 6, 7, 8, 9, 10, 10, 10, 10 };
    static int[] cellHeight;
    static int[] cellWidth;
    static AnimatedSprite centerCopy;
    static AnimatedSprite ballSprite;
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
    static String resultRemark;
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
    static String seat0Message;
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
    static int[] firstPageFrames = { 0 };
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
    static AnimatedSprite[] venues;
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
    static boolean cheatsEnabled;
    static int[] cheatKeys = { 128, 8, 128, 8 };
    static boolean cheatReset;
    static int cheatStep;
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
    static int moneyLeft;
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
    static int messageSeat;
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
    /** The champions' money in the ranking, Ann to Dave. */
    static int[] opponentScores = { 400, 1200, 3500, 12000 };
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
    static int unlockedLevel;
    static int pendingEvents;
    static boolean pendingBlackjack;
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
    static String amountLabel;
    static int[] rankIds;
    static int rankReturnState;
    static int[] rankScores;
    static String rankText;
    static boolean rankingDisabled;
    static int reactionReturnState;
    static AnimatedSprite reactionSprite;
    static int reactionAnimation;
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
    static int resultSound;
    static AnimatedSprite resultSprite;
    static int resultStep;
    static int resumeState;
    static boolean resumed;
    static String resultTitle;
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
    static String seat2Message;
    static int[] seatX = { 152, 126, 14 };
    static int[] seatY = { 138, 150, 138 };
    static int[][] seats = new int[4][4];
    static int[] secondColorNumbers;
    static TextRenderer secondaryFont;
    static int seed;
    static int selIndex;
    static int labelScroll;
    static long labelScrollTime;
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
    static TextRenderer betFont;
    static int[] thirdPageFrames = { 1 };
    static int tickCount;
    static TextRenderer titleFont;
    static int[] tokenFrames;
    static TextRenderer tokenResource;
    static int[] tokenY;
    static int topIndex;
    /** Lines of each help topic in table 2 (from id 7): the tour, blackjack, video poker, roulette, challenges, controls. */
    static int[] topicLineCounts = { 4, 6, 6, 5, 4, 4 };
    static int[] topicOffsets;
    static int totalRounds;
    static int tournamentRounds;
    static AnimatedSprite transitionSprite;
    static int transitionStep;
    static boolean transitioning;
    static AnimatedSprite trophyAnim;
    static boolean turnOver;
    static int turnSeat;
    static boolean tutorialEnabled;
    static int tutorialFlags;
    static AnimatedSprite tutorialSprite;
    static int tutorialX;
    static int tutorialY;
    static Vector typeList;
    static int[] rivalMoney;
    static String[] rivalNames;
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
    static int prizeAmount;
    static int winningPocket;
    static int winnings;
    static int[] wins;
    static boolean wonRound;
    static Vector xList;
    static Vector yList;

    // ---- screens and steps of the game areas

    static void applyShake() {}

    static void beginGame() {}

    /**
     * Roulette, leaving the table: the stakes of a round not yet spun go back to the player, the
     * rivals and the board picture go, and the map gets its own scroll range back.
     */
    static void cleanup() {
        player.money += player.unsettledStake;
        player.reset();
        rules.removeAllElements();
        BlackjackTable.releaseResource(wheelSheet);
        wheelSheet = null;
        background = null;
        backBuffer = null;
        maxScrollX = mapWidths[level] - 176;
        maxScrollY = 0;
        scrollY = 0;
    }

    static void clearSlots() {}

    static void commitSelection() {}

    /** Poker debug key 1 while holding: the card under the cursor takes the next rank. */
    static void debugAction(int cursor) {
        int card = PokerScreen.hand[cursor];
        PokerScreen.hand[cursor] = PokerScreen.encodeCard(PokerScreen.cardSuit(card) & 3, (PokerScreen.cardRank(card) + 1) % 13);
    }

    /** Poker debug key 3 while holding: the card under the cursor takes the next suit. */
    static void debugAltAction(int cursor) {
        int card = PokerScreen.hand[cursor];
        PokerScreen.hand[cursor] = PokerScreen.encodeCard((PokerScreen.cardSuit(card) + 1) & 3, PokerScreen.cardRank(card) % 13);
    }




    static void drawChips() {}

    /** Roulette layer 2: the marker on the bet under the cursor (board coordinates, scrolled). */
    static void drawCursorLayer() {
        markerX = cursorScreenX - scrollX;
        markerY = cursorScreenY - scrollY;
        graphics.setClip(0, 18, 176, 168);
        markerSprite.x = cursorScreenX;
        markerSprite.y = cursorScreenY;
        drawingScene = true;
        markerSprite.draw(graphics);
        drawingScene = false;
    }

    /** Roulette layer 256: the numbers the bet under the cursor covers, and the winning pocket. */
    static void drawPocketMarks() {
        graphics.setClip(0, 18, 176, 168);
        graphics.setColor(0xFFE000);
        for (int k = 0; k < coveredCount; k++) {
            outlineNumber((int) coveredPockets[k]);
        }
        if (winningPocket >= 0) {
            graphics.setColor(0xFFFFFF);
            outlineNumber(winningPocket);
        }
    }

    /** A frame around pocket n (0-36, 37 = 00) of the board that GameStateRouter.prepareImage draws. */
    static void outlineNumber(int n) {
        int x = 49;
        int y = 10;
        int w = singleZero ? 69 : 34;
        if (n == 37) {
            x = 83;
        } else if (n > 0) {
            x = 3 + 23 * ((n - 1) % 3 + 2);
            y = 10 + 16 * ((n - 1) / 3 + 1);
            w = 23;
        }
        x += tableOffsetX - scrollX;
        y += tableOffsetY - scrollY;
        graphics.drawRect(x, y, w, 16);
        graphics.drawRect(x + 1, y + 1, w - 2, 14);
    }

    /** The name of pocket n: 37 is 00. */
    static String pocketName(int n) {
        return n == 37 ? "00" : String.valueOf(n);
    }

    /** Roulette layer 8192: the wheel, the ball running round it during the spin (303), then the winning pocket. */
    static void drawWheel() {
        graphics.setClip(0, 18, 176, 168);
        int spinStep = state == 303 ? tickCount & 7 : 0;
        AnimatedSprite wheel = state == 303 ? centerSprite : centerCopy;
        wheel.setAnimation(spinStep);
        wheel.draw(graphics);
        cornerSprite.draw(graphics);
        ballSprite.x = 88 + (int) (40 * Math.sin(-spinStep * Math.PI / 4));
        ballSprite.y = 102 - (int) (40 * Math.cos(spinStep * Math.PI / 4));
        ballSprite.draw(graphics);
        if (winningPocket >= 0) {
            graphics.setColor(winningPocket == 0 || winningPocket == 37 ? 0x008000 : blackCells[(winningPocket - 1) % 3][(winningPocket - 1) / 3] ? 0 : 0xD01010);
            graphics.fillRect(70, 92, 36, 20);
            titleFont.drawString(graphics, pocketName(winningPocket), 88, 98, 17);
        }
    }

    static void drawHeader(Graphics g, boolean a1, int a2) {}


    /** Roulette layer 0x4000: the table's limits above the footer while the bets are open. */
    static void drawTableLimits(Graphics g) {
        g.setClip(0, 0, 176, 204);
        drawBox(g, 100, 172, 74, 14, false);
        mainFont.currentPalette = 0;
        mainFont.drawString(g, "$" + minimumBet + (maxBet > 0 ? "-$" + maxBet : "+"), 137, 175, 17);
    }

    /** Roulette layer 0x1000000: the table's menu (state 308): continue, bets and odds, leave. */
    static void drawTableMenu() {
        if (state != 308) {
            return;
        }
        graphics.setClip(0, 0, 176, 204);
        drawBox(graphics, 33, 62, 110, 70);
        for (int i = 0; i < 3; i++) {
            titleFont.setPalette(i == selIndex ? 1 : 0);
            titleFont.drawString(graphics, BlackjackTable.getTableString(3, new int[] {63, 146, 145}[i]), 88, 72 + 20 * i, 17);
        }
        titleFont.setPalette(0);
    }

    static void drawOverlay(Graphics g) {}

    /** The roulette footer's and result screen's panel: a dark fill with a grey border. */
    static void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x1313);
        g.fillRect(x, y, width, height);
        g.setColor(0x637D84);
        g.drawRect(x, y, width - 1, height - 1);
    }

    /** Roulette layer 16: every bettor's chips on the board, at the places Rule.addEntry keeps. */
    static void drawBoardChips() {
        graphics.setClip(0, 18, 176, 168);
        for (int i = 0; i < xList.size(); i++) {
            iconResource.drawFrame(graphics, ((Byte) typeList.elementAt(i)).byteValue(), ((Integer) xList.elementAt(i)).intValue() - scrollX, ((Integer) yList.elementAt(i)).intValue() - scrollY, 0, 0, 0);
        }
    }

    /** Roulette layer 0x10000000: the round's result for the player (state 306). */
    static void drawPopup() {
        graphics.setClip(0, 0, 176, 204);
        drawBox(graphics, 18, 154, 140, 30);
        mainFont.currentPalette = 0;
        mainFont.drawString(graphics, player.delta < 0 ? BlackjackTable.getTableString(3, 73) + " -$" + -player.delta : BlackjackTable.getTableString(3, 87) + ": $" + player.delta, 88, 157, 17);
        if (frameCounter % 6 < 3) {
            smallFont.drawString(graphics, BlackjackTable.getTableString(3, 53), 88, 171, 17);
        }
    }

    /**
     * Roulette layer 4096: the rivals' names and money under their tokens in the rail, the last
     * winning pockets below them, and the strip under the 204-high table cleared.
     */
    static void drawSideInfo() {
        graphics.setClip(0, 204, 176, 16);
        graphics.setColor(0);
        graphics.fillRect(0, 204, 176, 16);
        graphics.setClip(135, 18, 41, 168);
        for (int i = 0; i < rules.size(); i++) {
            if (tokenFrames[i] >= 0) {
                Rule r = (Rule) rules.elementAt(i);
                smallFont.drawString(graphics, r.name + "\n$" + r.money, 156, tokenY[i] - scrollY, 17);
            }
        }
        for (int k = 0; k < logCount; k++) {
            smallFont.drawString(graphics, pocketName(roundLog[(logIndex + 9 - k) % 10]), 156, 145 + 10 * k - scrollY, 17);
        }
    }


    /**
     * A venue confirmed on the map: a game table is entered; the level's finish venue (type 3)
     * starts the series against the champion, which the map then offers with dialog 8.
     */
    static void enterGame(int type) {
        if (type == 3) {
            opponentsLeft = Math.min(level + 1, 3);
        } else {
            BlackjackTable.enterState(type);
        }
    }

    /**
     * Poker load step 11: the venue's rounds and opponent. A tournament plays data[8] rounds; a
     * match (the level's finish venue, mode 2) plays the poker nibble of data[9] against the
     * level's champion, whose rules PokerScreen.loadPaytable picks by opponent.
     */
    static void setupPokerRounds() {
        int[] data = venues[selectedIndex].data;
        tournamentRounds = data[8];
        roundCount = gameMode == 2 ? data[9] & 15 : data[8];
        opponent = level;
    }

    /** Roulette: the cursor leaves a bet: its numbers are no longer marked. */
    static void eraseCursor(int area, int x, int y) {
        coveredCount = 0;
    }

    static boolean exitRequested() { return false; }

    /**
     * A poker match or tournament is over: the result dialog (type 15) shows its messages (a
     * match's by its opponent) and "$" prizeAmount on a win (the prize it credits) or moneyLeft, the
     * money, on a loss.
     */
    static void finishMatch() {
        wonRound = matchWon;
        variant = opponent;
        prizeAmount = gameMode == 2 ? 2 * venues[selectedIndex].data[2] : venues[selectedIndex].data[6] + venues[selectedIndex].data[7];
        moneyLeft = player.money;
        BlackjackTable.buildMessages();
    }


    /** The career is over, its money gone (BlackjackTable.checkGameOver): its save is dropped. */
    static void gameOver() {
        setProgress(0);
    }

    /** Quick play's hop from the hub to a game: the game choice (dialog 19) of the quick tables, their limits set by the money. */
    static void goToPlay() {
        hubStart = 0;
        BlackjackTable.showSummaryMenu();
    }

    /** Roulette, loading step 16: a seat (0-8) of the table; the first three hold the rivals, whose tokens stand in the rail. */
    static void initSeat(int seat) {
        if (seat < tokenFrames.length) {
            rules.addElement(new Rule(seat));
            tokenFrames[seat] = seat;
            tokenY[seat] = 40 + 40 * seat;
        }
    }

    /** When quick play's hub started showing (updateHub); 0 until the hub shows again. */
    static long hubStart;

    /** Quick play's hub timer: done a second and a half after the hub showed, or at once on 5. */
    static boolean isTimerDone() {
        return quickMode && hubStart != 0 && !dialogRequested && (System.currentTimeMillis() - hubStart >= 1500 || BlackjackTable.consumeKey(16416));
    }

    /** Roulette: the board picture, built once per table by GameStateRouter.buildImages. */
    static void loadBackground() {
        wheelSheet = BlackjackTable.findCachedResource(168);
        GameStateRouter.buildImages();
        background = backBuffer;
    }

    /** GameStateRouter.markPockets: pocket n (0-36, 37 = 00) is covered by the bet it decodes. */
    static void markNumber(int n) {
        coveredPockets[coveredCount++] = n;
    }


    /** A poker match of a series was won: the next one starts (state 229 sets it up). */
    static void nextMatch() {
        state = 229;
    }

    static void onTableLoaded() {}



    static void recalculateBets() {}

    /**
     * A hand's net result: a win counts in winCount, streak runs up while winning and down while
     * losing, roundLog keeps the last ten results (1 won, -1 lost, 0 even) and lastMoney the money.
     */
    static void recordResult(int net) {
        if (net > 0) {
            winCount++;
            streak = streak > 0 ? streak + 1 : 1;
        } else if (net < 0) {
            streak = streak < 0 ? streak - 1 : -1;
        }
        roundLog[logIndex] = (byte) (net > 0 ? 1 : net < 0 ? -1 : 0);
        logIndex = (logIndex + 1) % roundLog.length;
        if (logCount < roundLog.length) {
            logCount++;
        }
        lastMoney = player.money;
    }

    /** Roulette: after a cursor move the bet popup starts again from its first line. */
    static void refreshBetInfo() {
        popupLine = 0;
        BlackjackTable.updateMoneyText();
    }

    /** After updateDifficulty sets a tier's limits, the video poker table in play takes its coin. */
    static void refreshLimits() {
        if (currentGame == 2 && gameMode == 0) {
            coinValue = venues[selectedIndex].data[4];
        }
    }

    /** Roulette, freeing the table: the chips leave the board. */
    static void clearChips() {
        xList.removeAllElements();
        yList.removeAllElements();
        typeList.removeAllElements();
    }

    static void reset(int a0) {}

    /** Blackjack, a new shoe or round: no seat has busted and no card or bust notice is pending. */
    static void resetDealFlags() {
        playerBusted = false;
        bustPending = false;
        dealCard = false;
        revealDealer = false;
    }


    /** Roulette, a new round: nobody has a bet and no pocket has won. */
    static void resetRoulette() {
        player.reset();
        player.prepare();
        for (int i = 0; i < rules.size(); i++) {
            ((Rule) rules.elementAt(i)).reset();
        }
        winningPocket = -1;
        coveredCount = 0;
    }

    /** Roulette, the end of the loading: no round played yet, the table's layers, the cursor on the zero. */
    static void resetRound() {
        roundNumber = 0;
        winningPocket = -1;
        redrawMask = TABLE_LAYERS;
        BlackjackTable.updateMoneyText();
        cursorScreenX = BlackjackTable.computeX(cursorArea, cursorX);
        cursorScreenY = BlackjackTable.computeY(cursorArea, cursorY);
        drawCursor(cursorArea, cursorX, cursorY);
        BlackjackTable.updateStatusText();
    }

    /** The roulette layers of BlackjackTable.drawLayers drawn while bets are open: table, chips, marks, limits, footer, rail, header, cursor. */
    static final int TABLE_LAYERS = 1 | 16 | 256 | 0x4000 | 2048 | 4096 | 1024 | 2;

    /** A new game's statistics (BlackjackTable.resetGame): the results log is emptied. */
    static void resetStats() {
        roundLog = new byte[10];
        logCount = 0;
        logIndex = 0;
    }

    static void resetTable(int a0) {}


    static void resetUI() {}

    // ---- saving: record 1 of the record store holds the scores and settings, record 2 the career

    static String storeName = "career";
    /** The user's best money in a career, the user's entry on the scores screen. */
    static int bestMoney;

    static void writeRecord(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            while (store.getNumRecords() < 2) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /** Record id of the store, or null when it holds nothing yet. */
    static DataInputStream readRecord(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            byte[] data = store.getNumRecords() >= id ? store.getRecord(id) : null;
            store.closeRecordStore();
            if (data != null && data.length > 0) {
                return new DataInputStream(new ByteArrayInputStream(data));
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /** On the first screen once: the scores and settings, and whether a career is saved. */
    static void loadSettings() {
        settingsLoaded = true;
        versionText = GloftMNCA.instance.getAppProperty("MIDlet-Version");
        if (versionText == null) {
            versionText = "1.0";
        }
        trophyAnim = new AnimatedSprite(BlackjackTable.findCachedResource(198), 88, 50, null);
        try {
            DataInputStream in = readRecord(1);
            if (in != null) {
                bestMoney = in.readInt();
                gameCompleted = in.readBoolean();
            }
            in = readRecord(2);
            savedResume = in != null ? in.readInt() : 0;
        } catch (IOException ex) {
        }
    }

    /** Continue: the saved career becomes the one in play (BlackjackTable.runStateStart also calls it for a resumed game). */
    static void restoreSavedGame() {
        try {
            DataInputStream in = readRecord(2);
            resumeState = in.readInt();
            level = in.readByte();
            unlockedLevel = in.readByte();
            player.money = in.readInt();
            for (int i = 0; i < 4; i++) {
                wins[i] = in.readShort();
                losses[i] = in.readShort();
            }
            tutorialEnabled = in.readBoolean();
            tutorialFlags = in.readInt();
            pendingNotices = in.readInt();
            shownHints = in.readInt();
            opponentsLeft = in.readByte();
            usedOptions = in.readByte();
            bestRank = in.readByte();
        } catch (Exception ex) {
        }
    }

    /**
     * Keeps the scores and settings and, while a career is in play, the career: its casino, the
     * casinos open, the money, the wins and losses, the tutorial pages and hints already shown,
     * a champion's series and its place in the ranking. Quick play leaves the saved career as it is.
     */
    static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            boolean career = !quickMode && resumeState != 0;
            if (career && player.money > bestMoney) {
                bestMoney = player.money;
            }
            out.writeInt(bestMoney);
            out.writeBoolean(gameCompleted);
            writeRecord(1, bytes.toByteArray());
            if (career) {
                bytes.reset();
                out.writeInt(resumeState);
                out.writeByte(level);
                out.writeByte(unlockedLevel);
                out.writeInt(player.money);
                for (int i = 0; i < 4; i++) {
                    out.writeShort(wins[i]);
                    out.writeShort(losses[i]);
                }
                out.writeBoolean(tutorialEnabled);
                out.writeInt(tutorialFlags);
                out.writeInt(pendingNotices);
                out.writeInt(shownHints);
                out.writeByte(opponentsLeft);
                out.writeByte(usedOptions);
                out.writeByte(bestRank);
                writeRecord(2, bytes.toByteArray());
                savedResume = resumeState;
            }
        } catch (IOException ex) {
        }
    }

    /** The question state 3 asks (1: back to the title screen?) and the answer it opens on (1: no). */
    static int promptKind;
    static int promptAnswer;
    /** The state the question came from; no goes back to it. */
    static int promptReturn;

    static void setPrompt(int kind, int answer) {
        promptKind = kind;
        promptAnswer = answer;
    }

    static void setMenu(int a0) {}

    /** Sets the state the saved career resumes in; 0 ends the saved career, and Continue is no longer offered. */
    static void setProgress(int resume) {
        resumeState = resume;
        if (resume == 0) {
            writeRecord(2, new byte[4]);
            savedResume = 0;
        } else {
            saveSettings();
        }
    }

    static void setSoftkeyMode(int a0) {}

    /**
     * Roulette, loading step 15: the venue's rules (a fee for all but open tables), the board's
     * numbers, colours and six bet areas (0 zeros, 1 the zero line, 2 the numbers in half cells,
     * 3 dozens, 4 columns, 5 even-money bets, laid over the board picture drawn at tableOffsetX),
     * and the rivals' tables.
     */
    static void setupTable() {
        levelInfo = new int[12];
        System.arraycopy(venues[selectedIndex].data, 0, levelInfo, 0, 12);
        unitValues = levelInfo;
        if (gameMode == 2) {
            // The champion's match (dialog 7 set mode 2 and took the stake): minimum bet data[4],
            // rounds the high nibble of data[9], no fee or prize of its own.
            levelInfo[5] = levelInfo[4] * 10;
            levelInfo[6] = 0;
            levelInfo[7] = 0;
            levelInfo[8] = levelInfo[9] >> 8 & 15;
        } else {
            gameMode = levelInfo[3];
        }
        minimumBet = levelInfo[4];
        maxBet = levelInfo[5];
        if (gameMode != 0) {
            player.money -= levelInfo[6];
        }
        singleZero = levelInfo[2] == 0;
        compactLayout = singleZero;
        boardNumbers = new int[3][12];
        blackCells = new boolean[3][12];
        firstColorNumbers = new int[18];
        secondColorNumbers = new int[18];
        int red = 0;
        for (int n = 1; n < 37; n++) {
            // Red: the odd numbers of 1-10 and 19-28, the even ones of 11-18 and 29-36.
            boolean isRed = (n <= 10 || n > 18 && n <= 28) == (n % 2 == 1);
            boardNumbers[(n - 1) % 3][(n - 1) / 3] = n;
            blackCells[(n - 1) % 3][(n - 1) / 3] = !isRed;
            if (isRed) {
                firstColorNumbers[red++] = n;
            } else {
                secondColorNumbers[n - 1 - red] = n;
            }
        }
        areaLeft = new int[] {49, 48, 48, 26, 49, 3};
        areaTop = new int[] {2, 10, 26, 26, 218, 26};
        cellWidth = new int[] {17, 12, 12, 23, 23, 23};
        cellHeight = new int[] {16, 16, 8, 64, 16, 32};
        areaMaxX = new int[] {2, 5, 5, 0, 2, 0};
        areaMaxY = new int[] {0, 0, 22, 2, 0, 5};
        prevAreaX = new int[] {-1, -1, 3, 5, -1, 2};
        nextAreaX = new int[] {-1, -1, 5, 2, -1, 3};
        prevAreaY = new int[] {-1, 0, 1, -1, 2, -1};
        nextAreaY = new int[] {1, 2, 4, -1, -1, -1};
        tableOffsetX = 47;
        tableOffsetY = 0;
        minScrollX = 47;
        maxScrollX = 47;
        minScrollY = -8;
        maxScrollY = 48;
        rules = new Vector();
        xList = new Vector();
        yList = new Vector();
        typeList = new Vector();
        rivalMoney = new int[4];
        rivalNames = new String[4];
        for (int k = 0; k < 4; k++) {
            rivalMoney[k] = gameMode == 0 ? minimumBet * (20 + 20 * k) : player.money;
            rivalNames[k] = BlackjackTable.getTableString(4, k);
        }
        multipliers = new int[] {1, 2, 5, 10};
        multIndex = new int[4];
        coveredPockets = new long[38];
        tokenFrames = new int[3];
        tokenY = new int[3];
    }


    /** What each kind of bet (betType 0-17) pays for one: straight, split, street, corner, top line, six line, dozens, columns, even-money bets. */
    static final int[] payoutOdds = {35, 17, 11, 8, 6, 5, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1};

    /** Roulette: r's stake on the bet just decoded, with its odds, is what each pocket it covers pays r back. */
    static void stakeNumbers(Rule r, int stake) {
        for (int k = 0; k < coveredCount; k++) {
            r.payouts[(int) coveredPockets[k]] += stake * (payoutOdds[betType] + 1);
        }
    }

    /** Roulette, each round from state 312: the bets are cleared and the rivals bet first (302). */
    static void startRound() {
        resetRoulette();
        roundNumber++;
        for (int i = 1; i < multIndex.length; i++) {
            multIndex[i] = Math.abs(random.nextInt() % multipliers.length);
        }
        pendingActions = rules.size();
        hintIndex = 18;
        BlackjackTable.updateStatusText();
        BlackjackTable.updateMoneyText();
        redrawMask = TABLE_LAYERS;
        tickCount = 0;
        state = 302;
    }

    /** processState's menu key during the bets: mode 2 opens the table's menu (308), which returns to this state. */
    static void openTableMenu(int mode) {
        resumeState = state;
        state = 308;
    }


    /**
     * State 3, the left soft key's question (BlackjackTable.returnToTitle): back to the title
     * screen? The yes/no dialog opens on the answer setPrompt chose. No goes back to the state
     * the question came from; yes comes back here, which releases the game in play and goes to
     * the first screen.
     */
    static void updatePrompt() {
        if (dialogRequested || dialogReady) {
            return;
        }
        if (promptKind == 1) {
            promptKind = 0;
            promptReturn = nextState();
            pushState(3);
            pushState(promptReturn);
            openDialog(new String[] { BlackjackTable.getTableString(0, 10) }, 34, 65, 108, 90, new int[] { 0, 10, promptAnswer }, 2);
            return;
        }
        if (promptReturn >= 100 && promptReturn < 400) {
            BlackjackTable.releaseCurrentGame();
        }
        stopSound();
        BlackjackTable.startGame(1);
    }

    /**
     * Roulette state 301: the player moves over the board; 5 stakes one chip (the table's minimum
     * times the player's multiplier) on the bet under the cursor while the money and the table's
     * maximum allow, and 0 closes the bets (303).
     */
    static void updateBetting() {
        BlackjackTable.moveCursor();
        BlackjackTable.scrollTo(minScrollX, cursorScreenY - 100, true);
        currentPlayer = 0;
        int chip = Rule.getChipValue();
        if (BlackjackTable.consumeKey(16416) && chip <= player.money && (maxBet == 0 || player.totalBet + chip <= maxBet)) {
            player.placeBet(chip);
            GameStateRouter.markPockets(cursorArea, cursorX, cursorY);
            stakeNumbers(player, chip);
            player.addEntry(cursorArea, cursorX, cursorY);
            BlackjackTable.updateMoneyText();
            BlackjackTable.updateStatusText();
        } else if (BlackjackTable.consumeKey(1)) {
            coveredCount = 0;
            tickCount = 0;
            redrawMask = redrawMask & ~(2 | 0x4000) | 8192;
            state = 303;
        }
    }

    /** State 16, the credits from the first screen: they scroll up, the right soft key ends them. */
    static void updateCredit() {
        BlackjackTable.scrollCredits();
    }


    /** Roulette state 304: the ball rests; the pocket shows on the wheel and the board and goes to the log. */
    static void updateBallRest() {
        if (tickCount++ == 0) {
            roundLog[logIndex] = (byte) winningPocket;
            logIndex = (logIndex + 1) % roundLog.length;
            if (logCount < roundLog.length) {
                logCount++;
            }
        }
        if (tickCount > 20) {
            state = 305;
        }
    }

    /** Roulette state 302: the rivals with money bet one after another (Rule.planTurn), then the player (301). */
    static void updateRivalBets() {
        if (++tickCount % 8 == 0 && pendingActions > 0) {
            currentPlayer = pendingActions--;
            Rule r = (Rule) rules.elementAt(pendingActions);
            if (r.money > 0) {
                int staked = r.totalBet;
                r.planTurn();
                stakeNumbers(r, r.totalBet - staked);
                statusText = r.name + ": " + hintTitles[betType];
            }
        } else if (pendingActions == 0 && tickCount % 8 == 7) {
            drawCursor(cursorArea, cursorX, cursorY);
            BlackjackTable.updateStatusText();
            state = 301;
        }
    }

    static void updateDouble() {}


    /** State 9, quick play's hub between games: the money shows until the timer is done (isTimerDone). */
    static void updateHub() {
        if (hubStart == 0) {
            hubStart = System.currentTimeMillis();
        }
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        titleFont.setPalette(1);
        titleFont.drawString(graphics, BlackjackTable.getTableString(0, 5), 88, 60, 17);
        titleFont.setPalette(0);
        moneyFont.drawString(graphics, new StringBuffer().append("$").append(player.money).toString(), 88, 100, 17);
        smallFont.drawString(graphics, BlackjackTable.getTableString(3, 53), 88, 199, 33);
    }


    /** Roulette state 308, the table's menu: back to the bets, the bets and odds (309), or leave the table for the map. */
    static void updateMenu() {
        if (BlackjackTable.consumeKey(1028)) {
            selIndex = (selIndex + 2) % 3;
        } else if (BlackjackTable.consumeKey(2304)) {
            selIndex = (selIndex + 1) % 3;
        } else if (selIndex == 1 && BlackjackTable.consumeKey(16416)) {
            state = 309;
        } else if (selIndex == 2 && BlackjackTable.consumeKey(16416)) {
            BlackjackTable.leaveGame();
        } else if (BlackjackTable.consumeKey(16416 | 32768)) {
            redrawMask = redrawMask & ~0x1000000 | 0x4000;
            menuDismissed = true;
            state = resumeState;
        }
    }

    static void updateNotice() {}

    /** Roulette state 309, from the menu: every kind of bet with its odds; 5 or the soft key goes back to the menu. */
    static void updateOddsList() {
        graphics.setClip(0, 0, 176, 204);
        drawPanel(graphics, 0, 18, 176, 168);
        for (int i = 0; i < 18; i++) {
            smallFont.drawString(graphics, hintTitles[i] + hintTexts[i], 4, 22 + 9 * i, 20);
        }
        if (BlackjackTable.consumeKey(16416 | 32768)) {
            state = 308;
        }
    }

    static void updatePayTable() {}

    /** Roulette state 306: the round's result stays up until 5 is pressed. */
    static void updatePayout() {
        if (BlackjackTable.consumeKey(16416)) {
            redrawMask &= ~(8192 | 0x10000000);
            state = 307;
        }
    }

    /** Roulette state 303: no more bets; the wheel spins, then the ball falls into a random pocket (0-36, 37 = 00). */
    static void updateRouletteTurn() {
        if (++tickCount > 45) {
            winningPocket = Math.abs(random.nextInt() % (singleZero ? 37 : 38));
            tickCount = 0;
            state = 304;
        }
    }

    /**
     * Roulette state 307: rivals without money leave the rail; then game over (310) when the
     * player has none, the end of a table with rounds (its count reached, or a streak broken),
     * or the next round (312).
     */
    static void updateRoundEnd() {
        boolean richest = true;
        for (int i = 0; i < rules.size(); i++) {
            Rule r = (Rule) rules.elementAt(i);
            if (r.money <= 0) {
                tokenFrames[i] = -1;
            }
            if (r.money > player.money) {
                richest = false;
            }
        }
        if (BlackjackTable.checkGameOver()) {
            BlackjackTable.showResult();
        } else if (gameMode != 0 && (roundNumber >= levelInfo[8] || gameMode == 3 && player.delta < 0)) {
            boolean won = gameMode == 1 ? richest : gameMode == 3 ? player.delta >= 0 : gameMode == 2 ? player.money > savedMoney : player.money >= minimumBet;
            if (won) {
                player.money += levelInfo[7];
            }
            String result = BlackjackTable.getTableString(3, won ? 85 : 86) + BlackjackTable.getTableString(3, 77 + gameMode);
            BlackjackTable.leaveGame();
            prepareDialog();
            if (gameMode == 2) {
                // The match ends in the result dialog that counts the series, as poker's does.
                matchWon = won;
                finishMatch();
                openDialog(new String[] {resultRemark, resultTitle, amountLabel}, 70, 65, 98, 56, new int[] {100, 20, 30, 0, won ? prizeAmount : moneyLeft}, 15);
            } else {
                openDialog(new String[] {result}, 38, 52, 100, 100, new int[] {1}, 1);
            }
        } else {
            state = 312;
        }
    }

    /** State 17, the scores from the first screen: the champions and the user's best money, ranked; 5 or the right soft key go back. */
    static void updateScore() {
        BlackjackTable.drawHeader(119);
        int[] scores = { bestMoney, opponentScores[0], opponentScores[1], opponentScores[2], opponentScores[3] };
        int[] ids = { 4, 0, 1, 2, 3 };
        BlackjackTable.sortDescending(scores, ids);
        BlackjackTable.drawStandings(ids, scores, 60);
        if (BlackjackTable.consumeKey(49184)) {
            state = nextState();
        }
    }

    /** State 5, the help pages from the first screen: topics left and right, pages up and down, the right soft key goes back. */
    static void updateHelp() {
        chipFont = numberFont;
        BlackjackTable.showHelp();
    }

    /** Roulette state 305: every bet is settled on the winning pocket (Rule.endTurn), and the result shows (306). */
    static void updateSettle() {
        player.endTurn();
        for (int i = 0; i < rules.size(); i++) {
            ((Rule) rules.elementAt(i)).endTurn();
        }
        lastWinnings = player.delta;
        BlackjackTable.updateMoneyText();
        redrawMask |= 0x10000000;
        state = 306;
    }

    /** State 14, after quick play's notice of a fresh $200 (the money ran out): back to the hub. */
    static void returnToHub() {
        state = 9;
    }

    static void updateSummary() {}





    static void scheduleUpdate(int delay) {}

    /** The ranking updateBestRank made, five rows of 12 px from top + 36 (the result screen clips it to y 100-150). */
    static void drawRankBoard(int top) {
        BlackjackTable.drawStandings(rankIds, rankScores, top + 36);
    }

    /** Roulette: the cursor is now on the bet at (area, x, y): its pockets are marked and its kind names the hint. */
    static void drawCursor(int area, int x, int y) {
        GameStateRouter.markPockets(area, x, y);
        hintIndex = betType;
    }

    /** One easing step from from towards to: the distance over divisor, at least 1 and at most max pixels. */
    static int scrollStep(int from, int to, int divisor, int max) {
        int step = (to - from) / divisor;
        if (step == 0) {
            step = to > from ? 1 : to < from ? -1 : 0;
        }
        return step > max ? max : step < -max ? -max : step;
    }

    /** A framed box of lines ('\n') at x, y; a negative height fits the text; the box stays on the screen. */
    static void drawTextBox(Graphics g, String text, TextRenderer font, int x, int y, int width, int height, int anchor) {
        font.measureText(text);
        if (height < 0) {
            height = TextRenderer.textHeight + 4;
        }
        if (x + width > 176) {
            x = 176 - width;
        }
        g.setClip(0, 18, 176, 168);
        drawBox(g, x, y - 3, width - 1, height);
        font.drawString(g, text, x + 3, y, 20);
    }


    static void revealCell(int area, int x, int y) {}

    static int getSlotSuit(int slot) { return 0; }

    static int getSlotValue(int slot) { return 0; }

    static int packSlot(int suit, int value) { return 0; }
}
