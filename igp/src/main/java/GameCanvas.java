/*
 * Runs a small launcher: a canvas with a menu for choosing a language and opening the loading
 * screen that Engine provides, plus a reader for an indexed resource file. The constructor makes
 * the canvas current and starts the thread whose run calls Engine.init once, then loops update,
 * repaint and serviceRepaints. Key callbacks write keyState as one bit per action, and update
 * consumes and clears it each pass. The loop stops on the exit key or when Engine.url is set, and
 * then the MIDlet is destroyed.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * 0 is boot, 1 the menu and 2 the loading screen driven by Engine.startLoad; paint draws only
     * states 1 and 2.
     */
    static int state = 0;
    static int menuSelection = 0;
    static Graphics graphics;
    static GameCanvas instance;
    /**
     * Nonzero keeps the loop going; the exit key or a url set by Engine clears it.
     */
    static int running = 1;
    /**
     * One bit from keyToCode (1, 0x10, 0x100, 0x1000, 0x10000 or 0x100000), or 0 when no key is
     * pending.
     */
    public static int keyState = 0;

    static String[] languageCodes = { "EN", "DE", "FR", "IT", "SP", "PT" };
    static int languageIndex = 0;
    static Image buffer;
    static boolean initialized = false;

    static String resourcePath;
    static int resourceCount;
    /**
     * Entry offsets, counted from the end of the header that loadResources reads.
     */
    static int[] resourceOffsets;
    /**
     * Filled only when loadResources preloads; otherwise null, and getResource reads the file
     * again.
     */
    static byte[][] resourceData;

    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
        new Thread(this).start();
        buffer = Image.createImage(176, 204);
        buffer.getGraphics();
    }

    public final void show() {
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ex) {}
    }

    public final void run() {
        try {
            if (!initialized) {
                Engine.init();
                initialized = true;
            }

            // The loop has no sleep: each pass waits only for serviceRepaints to finish painting.
            while (running != 0) {
                update();
                instance.repaint();
                instance.serviceRepaints();

                // A set url ends the loop; GameMidlet.destroyApp then hands it to platformRequest.
                if (Engine.url != null) {
                    running = 0;
                }
            }

            // An exception anywhere in the loop ends the thread before this call, so the MIDlet is
            // not destroyed then.
            GameMidlet.getInstance().destroyApp(true);
            System.gc();
            sleep(6);
        } catch (Exception ex) {}
    }

    private static void update() {
        switch (state) {
            case 0:
                // Boot state, go to the main menu
                state = 1;
                break;
            case 1:
                // Main menu
                switch (keyState) {
                    case 1:
                        if (Engine.igpAvailable) {
                            menuSelection++;
                            // Keeps the selection at 0 or 1: going down from 0 gives -1, -1 % 2 is
                            // -1, and abs gives 1. Without igpAvailable the selection stays 0.
                            menuSelection = Math.abs(menuSelection % 2);
                        }
                        break;
                    case 16:
                        if (Engine.igpAvailable) {
                            menuSelection--;
                            menuSelection = Math.abs(menuSelection % 2);
                        }
                        break;
                    case 256:
                        if (menuSelection == 0) {
                            languageIndex++;
                        }
                        // This runs on every press of the key, so languageIndex stays in 0..5 even
                        // when the language row is not selected.
                        languageIndex %= languageCodes.length;
                        break;
                    case 4096:
                        if (menuSelection == 0) {
                            languageIndex++;
                        }
                        languageIndex %= languageCodes.length;
                        break;
                    case 65536:
                        if (Engine.igpAvailable && menuSelection == 1) {
                            // enter igp load state
                            state = 2;

                            // The chosen language goes to Engine both as text and as an index; for
                            // example, index 2 gives "Loading FR".
                            Engine.loadGame("Loading " + languageCodes[languageIndex], languageIndex);
                        }
                        break;
                    case 1048576:
                        running = 0;
                        break;
                }
                break;
            case 2:
                // Turns the key bit into an action number from 1 to 6; with no key this frame it
                // stays 0, and startLoad is still called.
                int keyAction = 0;
                switch (keyState) {
                    case 1:
                        keyAction = 1;
                        break;
                    case 16:
                        keyAction = 2;
                        break;
                    case 256:
                        keyAction = 3;
                        break;
                    case 4096:
                        keyAction = 4;
                        break;
                    case 65536:
                        keyAction = 5;
                        break;
                    case 1048576:
                        keyAction = 6;
                        break;
                }
                // A true return ends the loading screen and goes back to the menu.
                if (Engine.startLoad(keyAction)) {
                    state = 1;
                }
                break;
        }

        // Clearing here makes each press act on one pass only, even while the key is held, because
        // keyPressed sets keyState only when the key goes down.
        keyState = 0;
    }

    public final void paint(Graphics gfx) {
        graphics = gfx;
        switch (state) {
            case 1:
                drawMenu();
                return;
            case 2:
                Engine.drawGame(gfx);
                break;
        }
    }

    private static void drawMenu() {
        // The menu fills a 176x204 area, and the selected row is drawn in red.
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(0x000000);
        graphics.drawString("MAIN MENU", 0, 0, 17);
        graphics.setColor(menuSelection == 0 ? 0xFF0000 : 0x000000);
        graphics.drawString("LANG : ", 20, 51, 0);
        graphics.drawString(languageCodes[languageIndex], 60, 51, 0);

        if (Engine.igpAvailable) {
            graphics.setColor(menuSelection == 1 ? 0xFF0000 : 0x000000);
            graphics.drawString("LAUNCH IGP", 20, 102, 0);
        }

        drawSoftKeys("EXIT", "SELECT");
    }

    private static void drawSoftKeys(String left, String right) {
        graphics.setColor(0x000000);
        // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, so both labels sit on the bottom
        // edge at y 203.
        graphics.drawString(left, 1, 203, 36);
        graphics.drawString(right, 175, 203, 40);
    }

    protected final void keyPressed(int keyCode) {
        // Replaces keyState rather than adding to it, so only the last key pressed before the next
        // update counts.
        keyState = keyToCode(Math.abs(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        // Negative key codes are taken by their absolute value, so -1 and 1 map alike.
        int mask = keyToCode(Math.abs(keyCode));
        // Clears only this key's bit; if update has already cleared keyState, this changes
        // nothing.
        keyState &= ~mask;
    }

    /**
     * Codes 48 to 57 are the keypad digits (Canvas.KEY_NUM0 to KEY_NUM9): 2, 4, 5, 6 and 8 act as
     * the arrows and fire, and the other digits, like unlisted keys, return 0, which no case in
     * update matches.
     */
    private static int keyToCode(int key) {
        switch (key) {
            case 1: // UP
                return 1;
            case 6: // DOWN
                return 0x10;
            case 2: // LEFT
                return 0x100;
            case 5: // RIGHT
                return 0x1000;
            case 20: // FIRE 1
                return 0x10000;
            case 35: // FIRE 2
                return 0x10000;
            case 42:
                return 0x100000;
            case 21: // BACK
                return 0x100000;
            case 22:
                return 0x10000;
            case 48:
                return 0x00000;
            case 49:
                return 0x00000;
            case 50:
                return 0x00001;
            case 51:
                return 0x00000;
            case 52:
                return 0x00100;
            case 53:
                return 0x10000;
            case 54:
                return 0x01000;
            case 55:
                return 0x00000;
            case 56:
                return 0x00010;
            case 57:
                return 0x00000;
        }

        return 0;
    }

    /**
     * Reads the header at path: a little-endian 16-bit count, then that many little-endian 32-bit
     * offsets. The last offset marks the end, so there are count - 1 entries. With preload each
     * entry's bytes are read into memory. Returns false on any exception, for example when
     * getResourceAsStream finds no file and returns null.
     */
    static boolean loadResources(String path, boolean preload) {
        // Starts from an empty table each time.
        clearResources();
        resourcePath = path;

        try {
            System.gc();
            InputStream stream = "a".getClass().getResourceAsStream(path);
            System.gc();
            // For example, the bytes 0x03 0x00 give a count of 3.
            resourceCount = stream.read() & 0xFF;
            resourceCount += (stream.read() & 0xFF) << 8;
            resourceOffsets = new int[resourceCount];

            for (int i = 0; i < resourceCount; ++i) {
                int offset = stream.read() & 0xFF;
                offset += (stream.read() & 0xFF) << 8;
                offset += (stream.read() & 0xFF) << 16;
                offset += (stream.read() & 0xFF) << 24;
                resourceOffsets[i] = offset;
            }

            if (preload) {
                resourceData = new byte[resourceCount][];

                // Entries are read one after another in index order, so their data must follow the
                // header in that order; a size of 0 leaves the slot null.
                for (int i = 0; i < resourceCount - 1; ++i) {
                    int size = resourceOffsets[i + 1] - resourceOffsets[i];
                    if (size > 0) {
                        resourceData[i] = new byte[size];
                        stream.read(resourceData[i]);
                    }
                }
            }

            stream.close();
            System.gc();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    static void clearResources() {
        resourcePath = null;
        resourceOffsets = null;
        resourceData = null;
        resourceCount = 0;
        System.gc();
    }

    /**
     * Returns entry index, or null for an index outside 0..count-2 or an empty entry. Preloaded
     * data is returned as the shared array unless copy asks for a new one. Otherwise the file is
     * opened again and the entry is read from it.
     */
    static byte[] getResource(int index, boolean copy) {
        if (index < 0 || index >= resourceCount - 1) {
            return null;
        }

        int size = resourceOffsets[index + 1] - resourceOffsets[index];
        if (size == 0) {
            return null;
        }
        
        if (resourceData != null) {
            if (copy) {
                byte[] data = new byte[size];
                System.arraycopy(resourceData[index], 0, data, 0, size);
                return data;
            } else {
                return resourceData[index];
            }
        } else {
            byte[] data = null;
            try {
                InputStream stream = "a".getClass().getResourceAsStream(resourcePath);
                // Skips the header (2 bytes plus 4 per offset) and then the entry's offset; with 3
                // entries and an offset of 100, that is 114 bytes.
                stream.skip(2 + 4 * resourceCount + resourceOffsets[index]);
                data = new byte[size];
                stream.read(data);
                stream.close();
            } catch (Exception ex) {}

            System.gc();
            return data;
        }
    }

}
