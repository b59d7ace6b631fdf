import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the in-game promotion (ad) service that the IGP launcher calls; the real service is
 * not rebuilt. It keeps the text the menu hands it, draws it, and opens the page named by the
 * setting igp.url (a system property) when the user selects; without it, or empty, nothing opens.
 */
public final class Engine {

    static String url;
    static boolean igpAvailable;
    static String text;

    static void init() {
        igpAvailable = true;
    }

    static void loadGame(String loadingText, int language) {
        text = loadingText;
    }

    /** Actions: 0 none, 1 up, 2 down, 3 left, 4 right, 5 select, 6 back; true returns to the menu. */
    static boolean startLoad(int action) {
        String page = System.getProperty("igp.url");
        if (action == 5 && page != null && page.length() > 0) {
            url = page;
        }
        return action == 6;
    }

    static void drawGame(Graphics g) {
        g.setClip(0, 0, 176, 204);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 204);
        g.setColor(0x000000);
        g.drawString(text, 88, 90, Graphics.HCENTER | Graphics.TOP);
        g.drawString("BACK", 1, 203, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("SELECT", 175, 203, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
