import org.microemu.app.Headless;

/** Starts the game in MicroEmulator once per test run and presses its keys, as a user would. */
final class Phone {

    interface Check {
        boolean holds();
    }

    private static boolean started;

    static synchronized void start() throws Exception {
        if (!started) {
            Headless.main(new String[] { "--appclassloader", "system", "GloftMNCA" });
            started = true;
        }
        waitFor(new Check() {
            public boolean holds() {
                return GameCanvas.state != 0;
            }
        });
    }

    /** From the opening screen to the map, answering its first question with no tutorials. */
    static void toMap() throws Exception {
        start();
        if (GameCanvas.state == 1) {
            press(GameCanvas.KEY_NUM5);
            closeNotice();
            press(GameCanvas.KEY_NUM6);
            press(GameCanvas.KEY_NUM5);
        }
        waitFor(new Check() {
            public boolean holds() {
                return GameCanvas.state == 19;
            }
        });
    }

    /** On the first visit the casino's notice opens: it is closed once its portrait shows. */
    static void closeNotice() throws Exception {
        waitForState(11);
        if (GameCanvas.dialogType == 13) {
            waitFor(new Check() {
                public boolean holds() {
                    return GameCanvas.portraitSprite != null;
                }
            });
            press(GameCanvas.KEY_NUM5);
            waitFor(new Check() {
                public boolean holds() {
                    return GameCanvas.state == 11 && GameCanvas.dialogType != 13;
                }
            });
        }
    }

    static void waitForState(final int state) throws Exception {
        waitFor(new Check() {
            public boolean holds() {
                return GameCanvas.state == state;
            }
        });
    }

    /** Waits up to 10 s for the game to reach the condition. */
    static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 1000 && !check.holds(); i++) {
            Thread.sleep(10);
        }
        if (!check.holds()) {
            throw new AssertionError("the game did not get there; state " + GameCanvas.state);
        }
    }

    /** Presses and releases a key (a MIDP key code) and waits until the game saw the press. */
    static void press(int keyCode) throws Exception {
        // Two frames, counted by changes of frameCounter: roulette sets it back during a round.
        final int[] seen = { GameCanvas.frameCounter, 0 };
        GameCanvas.instance.keyPressed(keyCode);
        waitFor(new Check() {
            public boolean holds() {
                if (GameCanvas.frameCounter != seen[0]) {
                    seen[0] = GameCanvas.frameCounter;
                    seen[1]++;
                }
                return seen[1] > 1;
            }
        });
        GameCanvas.instance.keyReleased(keyCode);
    }
}
