/*
 * MIDlet entry point that creates one GameCanvas and passes start, pause and destroy lifecycle
 * calls on to it.
 */
import javax.microedition.midlet.MIDlet;

public class GloftMNCA extends MIDlet {
   static GloftMNCA instance;
   static GameCanvas controller;
   
   public GloftMNCA(){
      instance = this;
	  controller = new GameCanvas();
   }
  
   public final void startApp() {
      controller.start();
   }

   public final void pauseApp() {
      GameCanvas.pause();
      // GameCanvas.pause runs first, then notifyPaused reports the paused state to the platform.
      notifyPaused();
   }

   public final void destroyApp(boolean unconditional) {
	  GameCanvas.destroy();
	  notifyDestroyed();
   }
}
