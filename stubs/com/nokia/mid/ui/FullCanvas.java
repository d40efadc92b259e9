// Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, which no registry serves: a Canvas
// that takes the whole screen, so the game draws on all of it and gets the soft keys in keyPressed.
package com.nokia.mid.ui;

public abstract class FullCanvas extends javax.microedition.lcdui.Canvas
{
  protected FullCanvas()
  {
    setFullScreenMode(true);
  }
}
