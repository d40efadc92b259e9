/**
 * Draws single frames from a sheet image cut into equal tiles, numbered row by row from the top
 * left. Up to nine frame sequences can be stored; the three-argument constructor and setImage fill
 * sequence 0 with every tile in order. setSequence, nextFrame and setFrame read a tile number from
 * the active sequence and turn it into that tile's pixel offset in the sheet. Position is kept in
 * 8.8 fixed point. paint and paintAt clip to one tile and draw the whole sheet shifted, so only
 * the chosen tile shows.
 */
class TileAnimation
{
  private short tileWidth, tileHeight;
  private javax.microedition.lcdui.Image image;
  private short frameX, frameY;
  private short columns, rows;
  private int posX, posY;
  private short frameIndex;
  private short sequenceIndex;
  /**
   * Nine slots, indexed 0 to 8. A slot stays null until it is defined, and each slot holds tile
   * numbers.
   */
  private short[][] sequences;
  
  public TileAnimation()
  {
    sequences = new short[9][];
  }
  
  public TileAnimation(javax.microedition.lcdui.Image image, int tileWidth, int tileHeight)
  {
    this();
    this.image      = image;
    this.tileWidth  = (short)tileWidth;
    this.tileHeight = (short)tileHeight;
    // Integer division drops partial tiles at the right or bottom edge of the image.
    columns = (short)(this.image.getWidth()  / this.tileWidth);
    rows    = (short)(this.image.getHeight() / this.tileHeight);
    sequenceIndex = 0;
    sequences[sequenceIndex] = new short[columns * rows];
    for (short i = 0; i < sequences[sequenceIndex].length; i ++)
    {
      sequences[sequenceIndex][i] = i;
    }
  }
  
  public void setImage(javax.microedition.lcdui.Image image, int tileWidth, int tileHeight)
  {
    this.image      = image;
    this.tileWidth  = (short)tileWidth;
    this.tileHeight = (short)tileHeight;
    columns = (short)(this.image.getWidth()  / this.tileWidth);
    rows    = (short)(this.image.getHeight() / this.tileHeight);
    sequenceIndex = 0;
    sequences[sequenceIndex] = new short[columns * rows];
    for (short i = 0; i < sequences[sequenceIndex].length; i ++)
    {
      sequences[sequenceIndex][i] = i;
    }
  }
  
  public void setSequence(int sequence)
  {
    // An undefined slot keeps the current sequence but still rewinds it to its first frame.
    if (sequences[sequence] != null)
    {
      sequenceIndex = (short)sequence;
    }
    frameIndex  = 0;
    // With 4 columns and 16x16 tiles, tile 6 gives frameX 16*(6%4)=32 and frameY 16*(6/4)=16.
    frameX      = (short)(tileWidth  * (sequences[sequenceIndex][frameIndex] % columns));
    frameY      = (short)(tileHeight * (sequences[sequenceIndex][frameIndex] / columns));
  }
  
  public void defineSequence(int sequence, short[] frames)
  {
    sequences[sequence] = frames;
    setSequence(sequence);
  }
  
  public int getLastFrame()
  {
    return sequences[sequenceIndex].length - 1;
  }
  
  public void nextFrame()
  {
    // Wraps back to frame 0 after the last frame, so repeated calls loop the sequence.
    frameIndex = (short)((frameIndex + 1) % sequences[sequenceIndex].length);
    frameX     = (short)(tileWidth  * (sequences[sequenceIndex][frameIndex] % columns));
    frameY     = (short)(tileHeight * (sequences[sequenceIndex][frameIndex] / columns));
  }
  
  public void setFrame(int frame)
  {
    // The modulo folds large values into range, so frame 5 of a 3-frame sequence shows frame 2.
    frameIndex = (short)(frame % sequences[sequenceIndex].length);
    frameX     = (short)(tileWidth  * (sequences[sequenceIndex][frameIndex] % columns));
    frameY     = (short)(tileHeight * (sequences[sequenceIndex][frameIndex] / columns));
  }
  
  // Positions are kept in 8.8 fixed point
  public void setPosition(int x, int y)
  {
    posX = (x<<8);
    posY = (y<<8);
  }
  
  public void setY(int y)
  {
    posY = (y<<8);
  }
  
  public void setX(int x)
  {
    posX = (x<<8);
  }
  
  public void paint(javax.microedition.lcdui.Graphics graphics)
  {
    graphics.setClip((posX>>8),(posY>>8), tileWidth, tileHeight);
    // Subtracting the tile offset places the chosen tile exactly inside the clip rectangle at the
    // position.
    graphics.drawImage(image,(posX>>8) - frameX,(posY>>8) - frameY,0);
  }
  
  public void paintAt(javax.microedition.lcdui.Graphics graphics, int x, int y)
  {
    graphics.setClip(x, y, tileWidth, tileHeight);
    graphics.drawImage(image, x - frameX, y - frameY, 0);
  }

  public void paintOverlay(javax.microedition.lcdui.Graphics graphics,int clipX,int clipY,int centerY)
  {
  }
  
  // Deltas are in fixed point units
  public void move(int dx, int dy)
  {
    posX += dx;
    // A delta of 256 moves one pixel, and 128 moves half a pixel.
    posY += dy;
  }
  
  public short getTileHeight()      { return tileHeight;         }
  public short getTileWidth()       { return tileWidth;          }
  public short getSequenceIndex()   { return sequenceIndex;      }
  public int   getFrameIndex()      { return frameIndex;         }
  public int   getFrame()           { return sequences[sequenceIndex][frameIndex]; }
  public int   getX()               { return (posX>>8);          }
  public int   getY()               { return (posY>>8);          }
}
