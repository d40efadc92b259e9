////////////////////////////////////////////////////////////////////////////////
public final class Ponpoko extends javax.microedition.midlet.MIDlet
{
  /**
   * Created in the constructor and read by startApp, so the constructor must run before startApp.
   */
  private static GameCanvas gameCanvas;
  private static boolean firstStart;
  private static Thread gameThread;
  private static int count;
  ////////////////////////////////////////////////////////////////////////////////
  static
  {
    // Runs once at class load, so firstStart is true before the first startApp call.
    System.gc();
    // Requests a garbage collection, then prints free and total heap bytes with a marker prefix.
    System.out.println("bb" + Runtime.getRuntime().freeMemory() + "," + Runtime.getRuntime().totalMemory());
    firstStart = true;
  }
  ////////////////////////////////////////////////////////////////////////////////
  public Ponpoko()
  {
    gameCanvas = new GameCanvas(this);
  }
  ////////////////////////////////////////////////////////////////////////////////
  public void startApp()
  {
    // startApp can be called again after a pause, so the flag makes sure the game thread is
    // created, the canvas shown and the thread started only on the first call.
    if (firstStart)
    {
      gameThread = new Thread(gameCanvas);
      javax.microedition.lcdui.Display.getDisplay(this).setCurrent(gameCanvas);
      gameThread.start();
      firstStart = false;
    }
  }
  public void pauseApp()                             {                                                                     }
  public void destroyApp(boolean unconditional)      {                                                                     }
}
