/*
 * Creates the GameCanvas when constructed and shows it on each startApp; when the app ends, it
 * opens any url that Engine left.
 */
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

    public static GameMidlet instance;
    static GameCanvas canvas;

    public GameMidlet() {
        instance = this;
        canvas = new GameCanvas();
    }

    public final void startApp() {
        canvas.show();
    }

    public final void pauseApp() {
        notifyPaused();
    }

    public static GameMidlet getInstance() {
        return instance;
    }

    public final void destroyApp(boolean unconditional) {
        // A url set by Engine is passed to platformRequest before notifyDestroyed, and a failure
        // there is ignored.
        if (Engine.url != null) {
            try {
                instance.platformRequest(Engine.url);
            } catch (Exception ex) {
            }
        }

        notifyDestroyed();
    }
}
