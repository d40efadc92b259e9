/*
 * Runs a small lane-based platform game on a Nokia full-screen canvas, driven by the integer
 * state. The run loop ticks every 50 ms: it replays any held key through handleHeldKey, loads
 * stages, runs play logic and tallies time. paint draws the screen for the current state and also
 * steps many of the animations. keyPressed handles one-shot actions and switches screens. In play
 * the player walks five lanes of a 46-column tile map, climbs ladders, jumps and must collect
 * eight fruits before time runs out, while levelData rows drive enemies and bonus items; map
 * positions are world pixels, turned into screen positions through the 8.8 fixed-point scroll in
 * scrollX and scrollY. Images are loaded when a screen is entered and nulled when it is left, and
 * high scores plus the stage reached are kept in a record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

        /**
         * State codes are plain ints read by run, paint, keyPressed and handleHeldKey, so a new
         * state needs a case in each of these methods that should react to it.
         */
        final class GameCanvas extends FullCanvas implements Runnable
{
/**
 * Used only to call notifyDestroyed when Exit is chosen on the title menu.
 */
private MIDlet midlet;
private Image logoM,logoMd;
/**
 * Image slots shared by all screens: dat.bin fills them from slot 0 and num.bin from slot 11, and
 * drawNumber uses sprites[11 + d] for digit d. loadSpriteSheet fills only empty slots, so the code
 * nulls any slot it wants loaded again.
 */
private Image[]sprites = new Image[21];
/**
 * Only player[0] is used; initPlayer rebuilds it for each new or continued game.
 */
private TileAnimation []player = new TileAnimation [2];
/**
 * Parallel to levelData[stage]: enemies[i] belongs to row i. initStage sizes it to the number of
 * rows that are not bonus items.
 */
private TileAnimation []enemies;
/**
 * frameBuffer holds an off-screen copy of the last game frame for the game-over wipe. fruitImage
 * is the current stage's fruit, also drawn in the HUD.
 */
private Image frameBuffer,fruitImage;
private Image titleImage,rankBackground;
private Image [] menuImages = new Image [5];
/**
 * Codes: -1 start, 0 and 1 logos, 2 title menu, 3 help, 4 ranking, 5 controls help opened from the
 * pause menu, 6 game-over wipe, 8 stage intro and loading, 9 final clear screen, 11 time tally, 12
 * lost-life screen, 14 opening transition back into play, 17 playing, 18 map view, 19 pause menu.
 * stage is the 0-based index into levelData and map.bin.
 */
private int state=-1,stage;
/**
 * Stage read from the record store; Continue starts there.
 */
private int savedStage;
private Random random = new Random();
/**
 * stateStartTime times the two 2-second logos. lastKeyTime holds back held-key repeat in play for
 * 200 ms after a press.
 */
private long stateStartTime,lastKeyTime;
/**
 * Time of the last one-second countdown step.
 */
private long lastTickTime;
/**
 * Seconds left in the stage, 280 at the start. In state 11 it is spent two per tick and turned
 * into score.
 */
private int timeLeft;
/**
 * Set by keyPressed and cleared by keyReleased or by actions that must not repeat. While it is
 * set, run passes keyCode to handleHeldKey every tick.
 */
private boolean keyHeld=false;
private int keyCode=0;
// map scroll offsets, 8.8 fixed point
private int scrollX,scrollY;
/**
 * Scroll saved on entering the map view. It is restored on leaving, and it keeps the player drawn
 * on its map spot while the view pans.
 */
private int mapViewScrollX;
/**
 * savedScrollY and savedPlayerY keep the values from a jump's first step, so its last step can put
 * both back exactly.
 */
private int savedScrollY,mapViewScrollY;
private int savedPlayerY;

/**
 * Five lanes of 46 columns, each column 5 px wide, so a lane is 230 px long. Values used: 0 hole,
 * 2 and 3 ladder columns, 4 fruit, and 5 and 6 deadly on contact (only 5 is drawn).
 */
private byte [][]tileMap = new byte[5][46];
/**
 * Lane the player stands on or last left, 0 at the top and 4 at the bottom.
 */
private int currentLane;
/**
 * World y of each lane's surface, from top to bottom. Anything standing on a lane is placed at
 * laneY minus its own height. The world is 250 px high, so the 5 px floor under lane 4 ends at its
 * bottom edge.
 */
private int [] laneY = { 85, 125, 165, 205, 245 };
private Image stageIntroBackground,stageNumberImage,stageImage;
private Image stageBackground,stageClearWord;
private Image []clearFrames;
/**
 * clearFrame flips between 0 and 1 on each paint of state 9, and clearX moves that runner image 2
 * px per paint.
 */
private short clearFrame;
private short clearX;
private Image pauseFrame,loseImage;
/**
 * Set by the back key on the ranking screen. paint then slides the entries out to the right and
 * returns to the title.
 */
private boolean rankReturning;
/**
 * Screen x of each ranking line. Entering the screen sets them to screenWidth + i * 10, so each
 * lower line arrives later.
 */
private short []rankX = new short[5];
/**
 * insertHighScore keeps these in descending order; index 4 is the lowest.
 */
private int []highScores = new int[5];
/**
 * Blink phase and its paint counter for the low-time bar. Each phase lasts 10 paints.
 */
private boolean blinkOn;
private short blinkCount;
private int screenWidth,screenHeight;
/**
 * lockX is the world x a climb is steered to. menuIndex serves both the 5-item title menu and the
 * 4-item pause menu, and it is reset to 0 when the title starts play and when the pause menu quits
 * to the title.
 */
private int lockX,menuIndex;
/**
 * Line spacing for the help screens. It is measured on the default font, although those screens
 * draw with Font.getFont(0, 0, 8), the small font.
 */
private int fontHeight = Font.getDefaultFont().getHeight();
/**
 * Last multiple of 5000 for which an extra life was given.
 */
private int scoreMilestone;
/**
 * In state 12 these are the 8.8 offset and the speed of the falling lose image. rollOffset also
 * holds the slide-in x of the pause frame in state 19.
 */
private int rollOffset,fallSpeed;
/**
 * False while run is loading the stage. The intro screen ignores keys until it becomes true.
 */
private boolean stageLoaded;
/**
 * Points for the first, second and later pickups in a stage, indexed by comboIndex. Fruits and
 * bonus items share the count. With the shown data a stage has at most 8 + 3 pickups, so index 10
 * is the highest used.
 */
private short []scorePoints = { 10, 20, 30, 50, 100, 200, 300, 500, 1000, 2000, 3000, 5000 };
/**
 * Pickups since initStage. drawScorePopup reads scorePoints[comboIndex - 1].
 */
private short comboIndex=0;
private int score;
/**
 * Counts the life in play, so the HUD shows lives - 1.
 */
private short lives = 3;


/**
 * 0 none, -1 black bands closing in from the edges, -2 black squares growing from the corners, 1
 * black corners pulling back from the centre. drawTransition sets it to 0 when it finishes.
 */
private byte transitionType;
private short transitionSize,bonus;
private boolean finished;

/**
 * World position of the rising score text, and the y at which it stops.
 */
private short popupX,popupY,popupTop;
private short penalty = 0;

/**
 * 8.8 vertical steps of a small jump. Positive entries go to scrollMapUp; negative ones are
 * negated and go to scrollMapDown.
 */
private short [] smallJumpOffsets = {
922,1128,410,-410,-1128,-922
};

private short [] bigJumpOffsets = {
1680,1200,720,240,-240,-720,-1200,-1680
};
/**
 * Index into the current jump table, set to 0 when a jump starts.
 */
private short stepIndex;


// per stage: { kind/state, x, lane, enemy type, direction, speed, animation counter }
private short [][][]levelData =  {
{ 
  {   1, 0, 0, 0, 0, 500 },
  {   1, 0, 2, 0, 0, 500 },
  { 0,0,0,2,0,250,0 },
  { 0,0,1,2,0,50,0 },
  { 4,140,0},
  { 4,148,3},
},
{ 
  {   1, 210, 0, 0, 0, 500 },

  {   1, 0, 2, 1, 1, 800 },
  {   1, 0, 4, 0, 1, 500 },
  
  { 0,0,  1,2,1,250,0 },
  { 0,205,2,2,0,250,0 },
  { 4,65,3},
  { 4,155,0},
}, 
{
  { 1, 210, 2, 0, 0, 500 }, 
  { 1, 210, 3, 1, 0, 800 }, 
  { 1, 80, 4, 0, 0, 500 }, 
  { 0, 0,3,2,1, 250, 0  }, 
  { 0, 45,2,2,1, 250, 0  },
  { 0,150,0,2,1, 250, 0  },
  { 4,150,0},
},
{ 
  { 1, 210, 2, 0, 0, 500 }, 

  { 1, 210, 3, 0, 0, 500 },
  { 1, 50, 4, 0, 1, 800 },
  
  { 0,65,  1,2,1,250,0 },
  { 4,105,4},
  { 4,140,2},
  { 4,180,0},
}, 
{
  { 1, 210, 1, 1, 0, 800 }, 
  { 1, 190, 3, 1, 0, 800 }, 

  { 1, 0, 4, 0, 1, 500 },
  
  { 0, 80,  2,2,1,250,0 },
  { 0,210,0,2,0,250,0 },

  { 4,140,3},
  { 4,65,1,1},
},
{ 
  { 1, 210, 0, 1, 0, 800 }, 
  { 1, 210, 4, 1, 0, 800 }, 

  { 1, 0, 0, 0, 1, 500 },
  
  { 0, 50,  3,2,1,250,0 },
  { 0,65, 1,2,1,250,0 },

  { 4,155,2},
  { 4,190,0},
},
{
  { 1, 180, 0, 0, 0, 500 }, 
  { 1, 210, 2, 1, 0, 800 }, 

  { 1, 95, 4, 0, 0, 500 },
  
  { 0, 40,  2,2,0,250,0 },
  { 0,205,3,2,0,250,0 },

  { 4,40,3},
  { 4,100,1},
}
};
private String []menuItems = {"控制方法","继续游戏","返回菜单","浏览地图"};
/**
 * Number of fruit tiles found by spawnFruits. The three arrays below have 8 entries, so a map may
 * hold at most 8 fruits.
 */
private short fruitCount;
/**
 * World x and y of each fruit's top-left corner.
 */
private short []fruitX = new short[8];
private short []fruitY = new short[8];
private boolean [] fruitTaken = new boolean[8];
/**
 * Fruits taken since initStage; reaching 8 ends the stage.
 */
private short eatenCount;
/**
 * Per-row distance of the game-over crack line from the screen centre.
 */
private int [] wipeSlant;
/**
 * wipeOffset is how far the two halves of wipeTo have moved apart. wipeRow is how far down the
 * crack has been drawn.
 */
private int wipeOffset;
private int wipeRow;
/**
 * wipeTo is the image that cracks and splits; wipeFrom is the image shown beneath it.
 */
private Image wipeFrom,wipeTo;
/**
 * Entries equal to "line" are drawn as horizontal rules. The controls screen shows only entries 5
 * to 13.
 */
private String [] helpText =
{
"     小狸猫大冒险",
 "狸猫要在规定的时间内",
 "取得所有水果并尽可能",
 "取得一个较高的得分!",
 "line",
 "按键说明：",
 "向左键数字4:向左",
 "向右键数字6:向右",
 "向上键数字2:向上",
 "向下键数字8:向下",
 "左软按键:游戏菜单",
 "右软按键:返回",
 "数字1、3:大跳",
 "数字7、9:小跳",
 "line",
 "示例工作室:",
 "www.studio.example",
 "客服热线：",
 "000-00000000",
  "电子邮件：",
 "service@studio.example"
                };
/**
 * Vertical offset of the help text, 0 or negative; handleHeldKey clamps it.
 */
private int helpScroll;

/**
 * Loads only the two logo images; everything else is loaded as states are entered. The screen size
 * is read once, so all layout uses the size at construction.
 */
GameCanvas(MIDlet midlet)
           {
              this.midlet = midlet;
              screenWidth = getWidth();
              screenHeight = getHeight();
              try
                  {
                     logoM = Image.createImage( "/logo/m.png" );
                     logoMd = Image.createImage( "/logo/md.png" );
                  }
              catch( Exception e )
                  {
System.out.println( "mobile logo error" + e );
                  }
           }

/**
 * Game loop for the whole canvas. Each pass sleeps 50 ms, replays a held key, then does the
 * current state's work. Most states only repaint, because their animation steps run inside paint.
 * Stage loading, the time tally and the play logic run here.
 */
public void run(){
   for(;;)
     {
      try{Thread.sleep(50);}catch(Exception e){}
       if(keyHeld) {
        handleHeldKey();
       }
           switch (state)
           {
              // The first pass starts the logo timer that paint checks.
              case -1:
                   state = 0;
                   stateStartTime = System.currentTimeMillis();
                   requestRepaint();
               break;       
              case 0 :
                   requestRepaint();
               break;
              case 1 :
                   requestRepaint();
               break;
               case 2 :
               case 12 :
                   requestRepaint();
               break;
               case 4 :
                   requestRepaint();
               break;
               case 6 :
                   requestRepaint();
               break;
               case 8 :
                
                   // Loads the stage once, on this thread, while paint shows the loading text. The
                   // repaints between steps let that screen update.
                   if(!stageLoaded)
                     {
                           System.gc();
                      
                   
                   try{
                   fruitImage = Image.createImage("/fruit/fruit"+stage+".png");
                   }catch(Exception e){
                   System.out.println("load fruit "+e);
                   }
                
                   requestRepaint();
                   // The order matters: initStage zeroes fruitCount, and spawnFruits then needs
                   // both the map and fruitImage.
                   loadMap(stage);
                   requestRepaint();
                   initStage();
                   requestRepaint();
                   spawnFruits();
                   requestRepaint();
                   
                   stageLoaded=true;
                   // Stores the stage index now, so Continue later resumes this stage.
                   saveScores("Ponpoko");
                   }
                     
                   requestRepaint();
               break;   
              case 9 :
                   requestRepaint();
               break;   
              case 11 :
                    // Turns leftover time into points at 2 seconds per 50 ms tick, each worth
                    // (stage + 1) * 20. For example, 100 s on stage 0 takes 50 ticks and gives
                    // 1000 points.
                    if(timeLeft>0)
                      { 
                       timeLeft-=2;
                       
                       // Same extra-life rule as for pickups, checked before the tick's points are
                       // added.
                       if(score-scoreMilestone>5000)
                        {
                       lives++;
                       scoreMilestone = score-score%5000;
   
                        }
                       score+=(stage+1)*20;
                      }
                    if(timeLeft<=0)
    {
                  // levelData holds 7 stages (indices 0 to 6). After the last one the game ends on
                  // the clear screen in state 9; otherwise the next stage's intro starts.
                  if(stage>=6)
                   {
                    // Emptying slots 0 to 7 makes the next game's dat.bin load fill them again.
                    for(int i=0;i<=7;i++){
                      sprites[i] = null;
                     }
                   
                    
                   state = 9;
                   System.gc();
                   // The score is ranked before saving. stage is set to 0 first, so Continue after
                   // a full clear starts from the first stage.
                   insertHighScore();
                   stage = 0;
                   saveScores("Ponpoko");
                   
                   try {
                     stageBackground = Image.createImage("/ui/stagesb.png");
                     stageClearWord = Image.createImage("/ui/stageclearword.png");
		     // Three slots are made but only 0 and 1 are loaded, and paint only ever uses those
		     // two.
		     clearFrames = new Image[3];
                     clearFrames[0] = Image.createImage("/ui/c1.png");
                     clearFrames[1] = Image.createImage("/ui/c2.png");
                     clearFrame = 0;
                     clearX = 0;
                                } catch (Exception e) {
                                                   System.out.println(e);
                                     }

                   }else{
                   // Moves to the next stage's intro. Clearing stageLoaded makes the coming ticks
                   // load it.
                   stage++;
                   state = 8;
                   stageBackground = null;
                   stageLoaded = false;
	           System.gc();
                  try{
                   stageIntroBackground = Image.createImage("/ui/stagesb.png");
                   stageNumberImage = 
                   Image.createImage("/ui/s"+(stage+1)+".png");
                   stageImage = Image.createImage("/ui/stage.png");                               
                   }catch(Exception e){System.out.println(e);}
                   
                   requestRepaint();
                   }
    }
                  requestRepaint();
               break; 
               case 14:
                   if(transitionType==0)
                      state = 17;
                   requestRepaint();
               break;
               case 17:
                     // Removes one second whenever more than 1000 ms have passed. lastTickTime is
                     // reset to now, so a tick never takes more than one second, even after a long
                     // wait on the intro screen.
                     if( System.currentTimeMillis() - lastTickTime > 1000)
                     {
                       timeLeft--;
                       lastTickTime = System.currentTimeMillis();
                     }

                  // Order per tick: move enemies and take bonus items, play one jump step, then
                  // take fruits.
                  updateEnemies();
                  performStepMoves();
                  collectFruits();
                    // All eight fruits end the stage. The continue skips the death tests for this
                    // tick, so taking the eighth fruit wins even if a hole or enemy is touched at
                    // the same time.
                    if(eatenCount==8)
                     {
                       state = 11;
                       continue;
                     }
                    // A life is lost on a hole under the feet, a deadly tile, an active enemy or
                    // time running out. Evaluation stops at the first test that is true.
                    if( isGapAhead() || touchesHazard() || hitsEnemy() || timeLeft==0)
 {
                        lives--;
                        // Game over: the scene is frozen into frameBuffer, and the score is ranked
                        // and saved before paint runs the wipe.
                        if(lives<=0)
                         {
                           state = 6;
                           lives=1;
   
             frameBuffer = Image.createImage(screenWidth,screenHeight);
             renderFrame();
                         sprites[0] = null;
                         System.gc();
                   try{
                    rankBackground = Image.createImage("/ui/rankbk.png");
                       }catch(Exception e){System.out.println(e);}
                           // The frozen game frame becomes wipeTo, the image that splits apart,
                           // and the ranking background becomes wipeFrom, revealed beneath it.
                           startWipe(rankBackground,frameBuffer);
                           System.gc();

                           insertHighScore();
                           saveScores("Ponpoko");
                           requestRepaint();

                          }else{
                           // Another life remains: the lost-life pose (tiles 15 and 16) is centred
                           // on screen, and black bands close around it in state 12.
                           player[0].setSequence(8);
                           requestRepaint();
                           state = 12;
                           rollOffset = 0;
                           fallSpeed = 0;
                           transitionType = -1;
                           player[0].setPosition( (screenWidth-player[0].getTileWidth()) /2,(screenHeight-player[0].getTileHeight()) /2);
                           transitionSize = 0;
                   System.gc();
                          }
  
     try{
       loseImage = Image.createImage("/ui/lose.png");    
        } catch (Exception e) {                 System.out.println(e);
       }
}
repaint();
  break;
  case 18 :
repaint();
  break;
  case 19 :
requestRepaint();
  break;
   }  

       }

    }

/**
 * Draws the current state. Several states also change state or animation variables here, so the
 * repaint rate sets their speed.
 */
public void paint(Graphics g)
{

 switch (state)
 {
case 0 :
g.drawImage(logoM,(screenWidth-logoM.getWidth())/2,(screenHeight-logoM.getHeight())/2,0);
  // State changes inside paint, so each logo stays up at least 2000 ms, until the first repaint
  // after that.
  if ( 2000 < System.currentTimeMillis() - stateStartTime)
    {
   state = 1;
   stateStartTime = System.currentTimeMillis();
    }
break;
case 1 :
       g.drawImage( logoMd,(screenWidth-logoMd.getWidth())/2,(screenHeight-logoMd.getHeight())/2,0);
       if ( 2000 < System.currentTimeMillis() - stateStartTime)
       {
      state = 2;
      logoM = null;
      logoMd = null;
      System.gc();
      // Digit glyphs are loaded from slot 11 before the menu, because the ranking screen and the
      // HUD draw numbers with them.
      loadSpriteSheet("Ponpoko","num.bin",11);
              try{
	       titleImage = Image.createImage( "/ui/title.png" );
               menuImages[0] = Image.createImage("/ui/newgame.png");
               menuImages[1] = Image.createImage("/ui/storegame.png");
               menuImages[2] = Image.createImage("/ui/rank.png");
               menuImages[3] = Image.createImage("/ui/help.png");
               menuImages[4] = Image.createImage("/ui/exit.png");
                 }                                   
                   catch( Exception e ){ System.out.println(e);}
            keyHeld = false;
            loadScores("Ponpoko");
             System.gc();
            requestRepaint();       
      }
 break;
    case 2 :
         g.drawImage( titleImage, 0, 0, 0 );
         g.setClip( 0, 0, screenWidth,  screenHeight );
         // Only the selected item's image is drawn, shifted 15 px right for each index.
         g.drawImage( menuImages[menuIndex], 53+menuIndex* 15, 88, 0 );
 break;
    case 3 :
	 g.setFont( Font.getFont(0,0,8 ));
	 g.setColor( 0,0,0 );
	 g.fillRect( 0, 0, screenWidth, screenHeight );
	 g.setColor(255,255,255);
         for(int i=0;i<helpText.length;i++)
	    {
	 if(helpText[i].equals("line"))
	   {
        // A "line" entry is drawn as a rule through the middle of its row instead of as text.
        g.drawLine(0,helpScroll+i*fontHeight+3+fontHeight/2,screenWidth,
        helpScroll+i*fontHeight+3+fontHeight/2);
          }else
             {
       g.drawString(helpText[i], 2, helpScroll+i*fontHeight+3, 0 );
             }
	     }
   // handleHeldKey clamps helpScroll to exactly this value, so the back label appears once the end
   // is reached even though scrolling moves in 5 px steps. With 21 lines, a 12 px font and a 208
   // px screen, the value is -56.
   if(helpScroll==screenHeight-helpText.length*fontHeight-fontHeight)
	{
   g.fillRect(screenWidth-24,screenHeight-12,24,12);
   g.setColor(0,0,0);
   g.drawString("返回",screenWidth-24,screenHeight-12,0);
       }
   break;
   case 4 :
        g.drawImage(rankBackground,0,0,0);
        g.setFont( Font.getFont(0,0,8 ));
	if(rankReturning)
	{
     // Each entry moves 5 px right per paint. As soon as one reaches the right edge, the menu
     // images are reloaded and state returns to 2.
     for(int i=0;i<5;i++)
	 {
      if(rankX[i]<screenWidth)rankX[i]+=5;
      else {
     state=2;
     rankBackground = null;
     System.gc();
     try{
           titleImage  = Image.createImage("/ui/title.png");
           menuImages[0] = Image.createImage("/ui/newgame.png");
           menuImages[1] = Image.createImage("/ui/storegame.png");
           menuImages[2] = Image.createImage("/ui/rank.png");
           menuImages[3] = Image.createImage("/ui/help.png");        
           menuImages[4] = Image.createImage("/ui/exit.png");
	        }
                   catch(Exception e)
                   {
                   System.out.println(e);
                   }
     requestRepaint();
    }
   drawNumberRight(g,6,highScores[i],rankX[i],20+i*20);
        }
            
	}else{
         for(int i=0;i<5;i++)
	{
	   // Entries slide left 5 px per paint and stop at x 40.
	   if(rankX[i]>40)rankX[i]-=5;
	else rankX[i] = 40;
  drawNumberRight(g,6,highScores[i],rankX[i],20+i*20);
     }
  }
     	g.setColor(0,0,0);
     	g.fillRect(screenWidth-24,screenHeight-12,24,12);
     	g.setColor(255,255,255);
     	g.drawString("返回",screenWidth-24,screenHeight-12,0);
	break;
    case 5 :
	 g.setFont( Font.getFont(0,0,8 ));
	 g.setColor(0,0,0);
	 g.fillRect(0,0,screenWidth,screenHeight);
	 g.setColor(255,255,255);
         for(int i=5;i<14;i++)
         {
      g.drawString(helpText[i], 2,helpScroll+(i-5)*fontHeight+3,0);
    }
    if(helpScroll==screenHeight-9*fontHeight)
	{
      g.fillRect(screenWidth-24,screenHeight-12,24,12);
      g.setColor(0,0,0);
      g.drawString("返回",screenWidth-24,screenHeight-12,0);
        }
   break;
   case 6 :
                   // 16777215 is 0xFFFFFF, so the crack is drawn in white. drawWipeIn returns
                   // false once the crack reaches the bottom, and only then does drawWipeOut split
                   // the frame. When that also returns false, the ranking screen starts with its
                   // entries off the right edge.
                   if(!drawWipeIn(g,16777215))
      {
                   if(!drawWipeOut(g))
                     {
                     state = 4;
                     rankReturning = false;
   for(int i=0;i<5;i++)
	{
    rankX[i] = (short)(screenWidth + i * 10 );
	}
   wipeSlant = null;
   wipeFrom = null;
   wipeTo = null;
   frameBuffer = null;
   System.gc();
   loadSpriteSheet("Ponpoko", "num.bin", 11);
                    }
    }
   break; 
   case 8 :
   // Stage intro: the background, then the word image and the stage-number image, both centred,
   // with a status line at the bottom.
   g.drawImage( stageIntroBackground, 0,0,0);
   g.drawImage(stageImage,(screenWidth-stageImage.getWidth())/2,(screenHeight-stageImage.getHeight())/2,0);
   g.drawImage(stageNumberImage,(screenWidth-stageNumberImage.getWidth())/2,(screenHeight-stageNumberImage.getHeight())/2,0);  

g.setFont( Font.getFont(0,0,8 ));
g.setColor(255,0,0);
   if(stageLoaded)
   g.drawString( "按任意键进入",0,screenHeight-fontHeight,0);
   else
   g.drawString( "正在载入",0,screenHeight-fontHeight,0);
   break; 
   case 9 :
     clearFrame = (short)((clearFrame+1)%2);
     clearX+=2;
     // Once the runner passes the right edge, it restarts one image width left of the screen.
     if(clearX>screenWidth)clearX=(short)-clearFrames[0].getWidth();
  g.drawImage(stageBackground,0,0,0);
  g.drawImage(stageClearWord,(screenWidth-stageClearWord.getWidth())/2,(screenHeight-stageClearWord.getHeight())/2,0);
  g.drawImage(clearFrames[clearFrame],clearX,screenHeight-clearFrames[clearFrame].getHeight(),0);
   break; 
   case 11 :
   // During the tally only the HUD is drawn, with the shrinking time bar and the growing score.
   drawStageHud(g);	
   break; 
   case 12 :
   drawTransition(g);
   // Once the closing bands meet, the screen is filled and the lose image drops onto the player.
   if(transitionSize>=(screenWidth/2))
   {
 g.setClip( 0, 0, screenWidth, screenHeight );
 g.fillRect( 0, 0, screenWidth, screenHeight );
 

 // The fall is in 8.8 units: fallSpeed grows by 100 each paint and rollOffset by fallSpeed, so
 // after n paints rollOffset is 100 * n * (n + 1) / 2. Reaching y 100 (25600) takes 23 paints.
 if( (rollOffset>>8) < (player[0].getY()- loseImage.getHeight() ))
  {
    fallSpeed+=100;
    rollOffset+=fallSpeed;
	     
   g.drawImage( loseImage, player[0].getX() + (player[0].getTileWidth() - loseImage.getWidth()) / 2, (rollOffset>>8),0);

    }else{
           // After landing, the lose image sits directly on the player while tile 15 is shown and
           // 3 px lower otherwise, following the two-tile loop.
           player[0].nextFrame();
      
           if( player[0].getFrame()==15)
	   {
    g.drawImage( loseImage, player[0].getX() + (player[0].getTileWidth() - loseImage.getWidth()) / 2,(player[0].getY()-loseImage.getHeight()),0);
		}else{
		 g.drawImage( loseImage, player[0].getX() + (player[0].getTileWidth() - loseImage.getWidth()) / 2,player[0]. getY()+3-loseImage.getHeight(),0);
		}
 
	 }
     player[0].paint( g );
   }
  break;   
  case 14 :  
   // The background is drawn twice, side by side, at (scrollX >> 8) modulo its width. scrollX is
   // never positive, so that value lies between minus the width and 0; a 128 px image scrolled 50
   // px is drawn at -50 and 78. Its bottom sits at world y 250.
   g.drawImage( sprites[0], (scrollX >> 8) % sprites[0].getWidth(), (scrollY >> 8) + 250 - sprites[0].getHeight(),0);
   g.drawImage(sprites[0],(scrollX >> 8) % sprites[0].getWidth() + sprites[0].getWidth(), (scrollY >> 8) + 250 - sprites[0].getHeight(), 0 );
   drawMap(g);
   player[0].paint( g );
   g.setClip( 0, 0, screenWidth, screenHeight );
   drawFruits(g);
   drawEnemies(g);
   g.setClip( 0, 0, screenWidth, screenHeight );
   drawTransition(g);
  break; 
  case 17 :
  // Play: sky fill, background, lanes, player, score popup, fruits, enemies, and the HUD last so
  // it stays on top.
  g.setColor(132,198,243);
  g.fillRect(0,0,screenWidth,screenHeight);
 g.drawImage( sprites[0], (scrollX >> 8) % sprites[0].getWidth(), (scrollY >> 8 ) + 250 - sprites[0].getHeight(),0);
 g.drawImage( sprites[0], (scrollX >> 8) % sprites[0].getWidth() + sprites[0].getWidth(), (scrollY>>8) + 250 - sprites[0].getHeight(),0  );
  drawMap(g);
                   player[0].paint(g);
 g.setClip( 0, 0, screenWidth, screenHeight );
 drawScorePopup(g);
 drawFruits(g);
 drawEnemies(g);
   g.setClip( 0, 0, screenWidth, screenHeight );
  drawGameHud(g);
  
  break; 
  case 18 : 
  g.setColor(132,198,243);
  g.fillRect(0,0,screenWidth,screenHeight);
  // In the map view the background is anchored to the bottom of the screen, not to scrollY.
  g.drawImage( sprites[0], (scrollX >> 8) % sprites[0].getWidth(), screenHeight - sprites[0].getHeight(),0);
  g.drawImage( sprites[0], (scrollX >> 8) % sprites[0].getWidth() + sprites[0].getWidth(), screenHeight - sprites[0].getHeight(),0 );

  drawMap(g);

  // The player keeps its screen position from play time. It is shifted by how far the view has
  // moved since the scroll was saved, so it stays on its map spot.
  player[0].paintAt(g,player[0].getX() - ((mapViewScrollX - scrollX) >> 8) ,player[0].getY() - ((mapViewScrollY - scrollY) >> 8));


  g.setClip( 0, 0, screenWidth, screenHeight );
  drawFruits(g);
  drawEnemies(g);
  g.fillRect(screenWidth-24,screenHeight-12,24,12);
  g.setColor(0,0,0);
  g.drawString("返回",screenWidth-24,screenHeight-12,0);
  break; 
  case 19 : 
  

  // Slides the pause frame in from the left, 5 px per paint, until its x reaches 0.
  rollOffset+=5;
  
  if (rollOffset > 0) 
  rollOffset=0;

  g.setClip( 0, 0, screenWidth, screenHeight );
  
  
  g.setColor(63,1,81);
  // The red bar marks the selected pause item: 16 px per row, starting at y 47.
  g.fillRect( rollOffset+4, 40, pauseFrame.getWidth()-4,pauseFrame.getHeight() - 4);
  g.setColor(255,0,0);
  g.fillRect( rollOffset+4, 47+menuIndex*16, pauseFrame.getWidth()-4, 16);
  
  
  g.drawImage( pauseFrame, rollOffset,40, 0);
  

  break; 
   }

   }

/**
 * Called by run on every tick while a key is down, so its actions repeat up to 20 times per
 * second. keyPressed already handles the first press; in play, the 200 ms check on lastKeyTime
 * keeps a short press from also acting here.
 */
public void handleHeldKey()
        {
                switch(state)
                {
                    case 3 :
                    switch(keyCode)
                    {
                         case -1:
                         case 50: 
                         // Up moves the text down 5 px, never past 0.
                         helpScroll+=5;
if(helpScroll>0)helpScroll=0;
                         requestRepaint();
                         break;
                         case -2:
                         case 56:
                        helpScroll-=5;
// At the lowest value the last line sits one font height above the bottom edge.
if(helpScroll<screenHeight-helpText.length*fontHeight-fontHeight)helpScroll=screenHeight-helpText.length*fontHeight-fontHeight;
requestRepaint();
                        break;
                      case -7:
 state=2;
 helpScroll=0;
                 logoM=null;
                 logoMd=null;
                 System.gc();
 try{
 titleImage = Image.createImage("/ui/title.png");
                 menuImages[0] = Image.createImage("/ui/newgame.png");
                 menuImages[1] = Image.createImage("/ui/storegame.png");
                 menuImages[2] = Image.createImage("/ui/rank.png");
                 menuImages[3] = Image.createImage("/ui/help.png");
                 menuImages[4] = Image.createImage("/ui/exit.png");
                            }catch(Exception e){
                            System.out.println(e);
                            }
       requestRepaint();
    break;
     }
    break;
    case 5:
                    switch(keyCode)
                    {
                         case -1:
                         case 50: 
                         helpScroll+=5;
if(helpScroll>0)helpScroll=0;
                         requestRepaint();
                         break;
                         case -2:
                         case 56: 
                         helpScroll-=5;
// The controls screen shows 9 lines, so its lowest offset puts the last of them at the bottom
// edge.
if(helpScroll<screenHeight-9*fontHeight)helpScroll=screenHeight-9*fontHeight;
requestRepaint();
                        break;
                        case -7:
                        // Back from the controls screen returns straight to play, not to the pause
                        // menu.
                        state = 17;
                        helpScroll = 0;
                        requestRepaint();
                        break;
                     }
   break;
    case 17:
                    switch(keyCode)
                    {
 case -1:
case 50:
if(200>(System.currentTimeMillis()-lastKeyTime))break;
 // Repeated climbing works only in sequence 2, which a first up or down press starts.
 if( player[0].getSequenceIndex() == 2 )
                        { 
                         player[0].nextFrame();
                         if(player[0].getX()-(scrollX >> 8)<lockX)
                          scrollMapLeft((1<<8));
                          if(player[0].getX()-(scrollX >> 8)>lockX)
                          scrollMapRight((1<<8));
                          // Held climbing moves 1<<10, which is 4 px, per tick: twice the
                          // single-press step.
                          scrollMapUp((1<<10));
                         int laneResult = -1;
                         // findLane accepts a lane only if it is less than 4 px away, so a lane
                         // exactly one step back is not picked up again.
                         if( (laneResult = findLane((1<<10))) != -1)
                                        {
                                        currentLane = laneResult;
                                        player[0].setSequence(7);
                                } }
                                 break;
case -2:
case 56:
if(200>(System.currentTimeMillis()-lastKeyTime))break;
if( player[0].getSequenceIndex() == 2 )
 {
player[0].nextFrame();
if(player[0].getX()-(scrollX >> 8) < lockX)
scrollMapLeft((1<<8));
if( player[0].getX()-(scrollX >> 8) > lockX)
scrollMapRight((1<<8));
 scrollMapDown((1<<10));
int laneResult = -1;
 if( (laneResult = findLane((1<<10))) != -1)
{
   currentLane = laneResult;
   player[0].setSequence(7);
    }     }
                                 break;
case -3:
case 52:
// Held left walks only while facing left (sequence 0), at 4 px per tick.
if(200>(System.currentTimeMillis()-lastKeyTime) || player[0].getSequenceIndex() != 0)break;
player[0].nextFrame();
scrollMapRight((4<<8));
break;
case -4:
case 54:
if(200>(System.currentTimeMillis()-lastKeyTime) || player[0].getSequenceIndex() != 1)break;
player[0].nextFrame();
// Away from the bottom lane, walking right stops where the player's right edge would reach x 230,
// the end of the upper lanes. The bottom lane is limited only by the screen clamp in
// scrollMapLeft.
if( currentLane != 4 )
 {
 if( player[0].getX()-(scrollX >> 8) + player[0].getTileWidth() < 230 )
  scrollMapLeft((4<<8));
 break;
 }
scrollMapLeft((4<<8));
break;
                    }
        break;  
       case 18:
       switch(keyCode)
        {
            case -7:
            state = 17;
            scrollX = mapViewScrollX;
            scrollY = mapViewScrollY;
                        break;
                         case -1:
                         case 50: 
                         // The map view pans 2024 per tick, about 7.9 px in 8.8, and stays within
                         // the world. Up moves the view toward world y 0.
                         scrollY+=2024;
if(scrollY>0)scrollY=0;
requestRepaint();
 break;
                         case -2:
                         case 56:
                         scrollY-=2024;
// Shift binds more loosely than minus, so this is (screenHeight - 250) << 8, the same lower limit
// that play uses.
if(scrollY<screenHeight-250<<8)scrollY=screenHeight-250<<8;
requestRepaint();
    break;
                         case -3:
                         case 52:
                         scrollX+=2024;
if(scrollX>0)scrollX=0;
requestRepaint();
    break;
                         case -4:
                         case 54:
                         scrollX-=2024;
if(scrollX<screenWidth-270<<8)scrollX=screenWidth-270<<8;
requestRepaint();                       
        }
        break;
        }
        }

       /**
        * Handles the first press of a key in every state. keyHeld and keyCode are set first, so
        * run can repeat the key through handleHeldKey.
        */
       public void keyPressed( int keyCode )
        {
                keyHeld = true;
                this.keyCode = keyCode;

                 switch ( state )
                {
                case  0:
                 state = 1;
                 stateStartTime = System.currentTimeMillis();
                 repaint();
                // Clearing keyHeld stops run from passing this press on.
                keyHeld = false;
                 break;
                 case 1 :
                     state = 2;
                 logoM = null;
                 logoMd = null;
                 System.gc();
   loadSpriteSheet("Ponpoko","num.bin",11);
                 try{
                 titleImage = Image.createImage("/ui/title.png");
                 menuImages[0] = Image.createImage("/ui/newgame.png");
                 menuImages[1] = Image.createImage("/ui/storegame.png");
                 menuImages[2] = Image.createImage("/ui/rank.png");
                 menuImages[3] = Image.createImage("/ui/help.png");
                 menuImages[4] = Image.createImage("/ui/exit.png");
                    }  catch(Exception e){
                      System.out.println(e);
                     }  
                 keyHeld = false;
                loadScores("Ponpoko");
                 System.gc();                        
                 requestRepaint();
                 break;


            case  2 :
            switch( this.keyCode )
 {
// -6 is the left soft key, which the help text names as the game-menu key, and KEY_NUM5 is the 5
// key; both select.
case -6:
case Canvas.KEY_NUM5:
         // Title images are released before the game images are loaded.
         titleImage = null;
         for( int i = 0; i < menuImages.length; i++ )
          {
          menuImages[i]=null;
           }
           System.gc();
          switch(menuIndex)
         {
          case 0 :
          menuIndex = 0;
          lives = 3;
          score = 0;
         // initPlayer builds on sprites[3], so the dat.bin sheet has to be loaded first.
         loadSpriteSheet("Ponpoko","dat.bin",0);
         initPlayer();
          stage = 0;
          state = 8;
          try{
            stageIntroBackground = Image.createImage("/ui/stagesb.png");
            stageNumberImage = Image.createImage("/ui/s"+(stage+1)+".png");
            stageImage = Image.createImage("/ui/stage.png");
               }catch(Exception e){System.out.println("ss"+e);}
               stageLoaded = false;
	 System.gc();
               requestRepaint();
   break;
   case 1 :
               // Reads savedStage again, so the stage stored by the last saveScores is used.
               loadScores("Ponpoko");
                menuIndex = 0;
               lives = 3;
               score = 0;
                 System.gc();
      loadSpriteSheet("Ponpoko","dat.bin",0);
                               initPlayer();
                                    stage = savedStage;
                          state = 8;

                               try{
     stageIntroBackground = Image.createImage("/ui/stagesb.png");
     stageNumberImage = Image.createImage("/ui/s"+(stage+1)+".png");
     stageImage = Image.createImage("/ui/stage.png");
                                  }
                                      catch(Exception e){System.out.println(e);}
                                stageLoaded = false;
                                requestRepaint();
  break;        
  case 2 :
  state = 4;
  rankReturning = false;
  for(int i=0;i<5;i++)
 {
                                rankX[i] = (short)(screenWidth + i * 10);
  }
  try{
                             rankBackground = Image.createImage("/ui/rankbk.png");
    }catch(Exception e){System.out.println(e);}
  menuIndex = 0;
  break;        
  case 3 :
    state = 3;
   menuIndex = 0;
   requestRepaint();
   break;        

  case 4 :
    midlet.notifyDestroyed();
    break;        
   }         
 break;           
  case -4:
  case -2:
  case 54:
                                // Down or right moves to the next item, wrapping from 4 to 0.
                                // Adding 4 modulo 5 below steps back one, wrapping from 0 to 4.
                                menuIndex = (menuIndex + 1) % 5;
                                requestRepaint();
                                break;
                                 case -3:
                                 case -1:
                                 case 52:
                                menuIndex = (menuIndex + 4) % 5;
                                requestRepaint();
                                break;
                            }
                            break;
  
case 4:
 if(this.keyCode == -7)
 {
 rankReturning = true;
 }
                   break;
case 8:
 // A key starts play only after run has finished loading the stage; the intro images are then
 // released.
 if(stageLoaded)
 {
 state = 17;
 stageIntroBackground = null;
 stageNumberImage = null;
 stageImage = null;
}
                   break;
case 9 :
   stageBackground = null;
   stageClearWord = null;
   clearFrames = null;   
   state = 4;
   System.gc();
   rankReturning = false;
   for(int i=0;i<5;i++){
    rankX[i] = (short)(screenWidth + i * 10 );
   }
   try{
   rankBackground = Image.createImage("/ui/rankbk.png");
   }catch(Exception e){System.out.println(e);}
      break;   
                case 12:
                // A key is accepted only after the closing bands have met. initStage then resets
                // the player, scroll, timer, pickups and enemies, and state 14 plays the opening
                // transition.
                if( transitionSize >= (screenWidth/2) )
{
   initStage();
   state = 14;
   transitionType = 1;
   transitionSize = 0;  
   loseImage = null;
   System.gc();
       }
   // Clearing keyHeld and keyCode keeps this press from reaching handleHeldKey once play resumes.
   keyHeld = false;
   this.keyCode = 0;
                  break;
          case 17:
          switch( this.keyCode )
{
case -6:
 // The left soft key opens the pause menu. Its frame starts one frame width left of the screen and
 // slides in.
 state = 19;
   try{
                       pauseFrame = Image.createImage("/ui/kuang.png");
         }catch(Exception e){System.out.println(e);}

    rollOffset = -pauseFrame.getWidth();
       requestRepaint();
        break;
  case -4:
  case 54:
// -4 and 54 (key 6) mean right. Turning from sequence 0 or 7 first shifts with
// scrollMapRight(5<<8). Because the sequence is then 1, the block below also runs on the same
// press.
if( player[0].getSequenceIndex() == 0 || player[0].getSequenceIndex() == 7 )
     {
player[0].setSequence(1);
scrollMapRight((5<<8));
lastKeyTime = System.currentTimeMillis();
                        }
                        if( player[0].getSequenceIndex() == 1 )
                        {
    player[0].nextFrame();
     if( currentLane != 4 )
     {
     // (scrollX + (4<<8)) >> 8 is the scroll in pixels plus exactly 4. The test therefore checks
     // the right edge 4 px left of the player's world x against 230.
     if( player[0].getX() - ((scrollX+(4<<8)) >> 8)
     + player[0].getTileWidth() < 230 )
           {
   lastKeyTime = System.currentTimeMillis();
 // A step within bounds advances two animation frames and moves 2 px.
 player[0].nextFrame();
scrollMapLeft((2<<8));
}
     }
    else
    { scrollMapLeft((4<<8));}
                        }
                        break;
 case -3:
 case 52:

                    // -3 and 52 (key 4) mean left. This mirrors the right key with the shifts
                    // reversed and has no 230 limit.
                    if( player[0].getSequenceIndex() == 1
                            || player[0].getSequenceIndex() == 7 )
                        {
                            player[0].setSequence(0);
scrollMapLeft((5<<8));
lastKeyTime = System.currentTimeMillis();
 }
                        if( player[0].getSequenceIndex() == 0 )
                        {
 lastKeyTime = System.currentTimeMillis();
player[0].nextFrame();
 scrollMapRight((2<<8));
                        }
                        break;

 case -2: 
 case 56:
                        // Up and down always restart the repeat delay, even when there is nothing
                        // to climb.
                        lastKeyTime = System.currentTimeMillis();
if( player[0].getSequenceIndex() == 0 || player[0].getSequenceIndex()
                            == 1 || player[0].getSequenceIndex() == 7 )
                        {
// The climb columns are the map columns under the feet: world x + 4 to + 12 when facing left, + 7
// to the right edge when facing right. Facing left at world x 100 gives columns 20 to 22.
int climbColumnLeft = 0;
int climbColumnRight = 0;

                            if( player[0].getSequenceIndex() == 0 )
                            {
           climbColumnLeft = (player[0].getX() + 4 - (scrollX >> 8))
                                        / 5;
      climbColumnRight = (player[0].getX() + 12 - (scrollX >> 8))
            / 5;
                                        }
                            else
                            {
              climbColumnLeft = (player[0].getX() + 7 - (scrollX >> 8)) / 5;
                climbColumnRight = (player[0].getX() + player[0].
                            getTileWidth() - (scrollX >> 8)) / 5;
                            }
                            // There is no lane below lane 4, so there down does nothing unless a
                            // climb is already under way.
                            if( currentLane + 1 > 4 )
                            {
                                break;
                            }
            for( int c = climbColumnLeft; c <= climbColumnRight; c++ )
                            {
      // A 2 or 3 in the lane below marks a ladder rising from it to this lane. c < 46 keeps the
      // scan inside the row.
      if( c < 46 && tileMap[currentLane + 1][c]
                                    == 2 )
                                {
            // A 2 at column c centres the climb on x (c + 1) * 5, and a 3 on x c * 5, so a 2 at c
            // and a 3 at c + 1 give the same lockX.
            lockX = (c + 1) * 5 - player[0].getTileWidth() / 2;
                                    // When lockX lies behind the facing direction, the player is
                                    // first nudged 4 px toward it.
                                    if( player[0].getSequenceIndex()
                                            == 0
                                            && lockX < player[0].getX() )
      scrollMapRight((4<<8));
      if( player[0].getSequenceIndex() == 1 && lockX
     > player[0].getX() + player[0].getTileWidth() )
                                    scrollMapLeft((4<<8));
      // Sequence 2 is the climbing loop. The block below then takes the first climbing step on
      // this same press.
      player[0].setSequence(2);
                                    break;
                   }
      if( c < 46 && tileMap[currentLane + 1][c] == 3 )
         {
           lockX = c * 5 - player[0].getTileWidth() / 2;
                                    if( player[0].getSequenceIndex()
                                            == 0
                                            && lockX < player[0].getX() )
                                        scrollMapRight((4<<8));
   if( player[0].getSequenceIndex() == 1 && lockX
    > player[0].getX() + player[0].getTileWidth() )
                                    scrollMapLeft((4<<8));
   player[0].setSequence(2);
            break;
                                }
                            }					}
                        // Each climbing step steers 1 px toward lockX and moves 2 px down.
                        // findLane then lands on a lane less than 2 px away, updating currentLane
                        // and switching to sequence 7.
                        if( player[0].getSequenceIndex() == 2 )
                        {
player[0].nextFrame();
                                if( player[0].getX() - (scrollX >> 8) < lockX )
                                    scrollMapLeft((1<<8));
   if( player[0].getX() - (scrollX >> 8) > lockX )
                                    scrollMapRight((1<<8));
 scrollMapDown((2<<8));
            int laneResult = -1;
   if( (laneResult = findLane((2<<8))) != -1)
                            {
                                currentLane = laneResult;
player[0].setSequence(7);
                            }
                        }
                        break;
                case -1:
                        case 50:
                        lastKeyTime = System.currentTimeMillis();

                        if( player[0].getSequenceIndex() == 0
                                || player[0].getSequenceIndex() == 1
                                || player[0].getSequenceIndex() == 7 )
                        {
int climbColumnLeft = 0;
                            int climbColumnRight = 0;
                            if( player[0].getSequenceIndex() == 0 )
                            {
              climbColumnLeft = (player[0].getX() + 4 - (scrollX >> 8)) / 5;
        climbColumnRight = (player[0].getX() +
 12 - (scrollX >> 8)) / 5;
                            }
                            else
                            {
     climbColumnLeft = (player[0].getX() + 7 - (scrollX >> 8)) / 5;
     climbColumnRight = (player[0].getX() + player[0].
                            getTileWidth() - (scrollX >> 8)) / 5;
                            }
                            for( int c = climbColumnLeft; c <= climbColumnRight
                                         ; c++ )
                            {
      // Up looks for a ladder standing on the current lane.
      if( c < 46 && tileMap[currentLane][c] == 2 )
  {
  lockX = (c + 1) * 5 - player[0].getTileWidth() / 2;
                                    if( player[0].getSequenceIndex() == 0
                                            && lockX < player[0].getX() )
      scrollMapRight((4<<8));
     if( player[0].getSequenceIndex() == 1 && lockX > player[0].
                                    getX() + player[0].getTileWidth() )
                                    scrollMapLeft((4<<8));
     player[0].setSequence(2);
                                    break;
                                }
                                if( c < 46 && tileMap[currentLane][c] == 3 )
                                {
        lockX = c * 5 - player[0].getTileWidth() / 2;
                                    if( player[0].getSequenceIndex() == 0
                                            && lockX < player[0].getX() )
                                        scrollMapRight((4<<8));
       if( player[0].getSequenceIndex() == 1 && lockX > player[0].getX()
                                     + player[0].getTileWidth() )
                                        scrollMapLeft((4<<8));
       player[0].setSequence(2);
               break;
                                }
                            }
                        }
           if( player[0].getSequenceIndex() == 2 )
                        {
player[0].nextFrame();
                                if( player[0].getX() - (scrollX >> 8) < lockX )
                                    scrollMapLeft((1<<8));
  if( player[0].getX() - (scrollX >> 8) > lockX )
              scrollMapRight((1<<8));
                        scrollMapUp((2<<8));
  int laneResult = -1;
  if( (laneResult = findLane((2<<8))) != -1)
                            {
                                currentLane = laneResult;
 player[0].setSequence(7);
                            }
                        }
 break;
                                // Keys 7 and 9 start a small jump and keys 1 and 3 a big one,
                                // always toward the facing side: facing left gives sequence 4 or
                                // 6, facing right 3 or 5. Nothing happens while climbing or in
                                // sequence 7. performStepMoves plays the jump, one step per tick.
                                case '9':
                                case '7':
                                {
                                    // keyHeld is cleared, so holding the key does not repeat the
                                    // jump.
                                    keyHeld = false;
                               if( player[0].getSequenceIndex() == 0 )
                                    {
                                   player[0].setSequence(4);
                                   stepIndex = 0;
                                    }
  // The test above can only set sequence 4 or 6, never 1, so at most one jump starts.
  if( player[0].getSequenceIndex() == 1 )
                                    {
    player[0].setSequence(3);
    stepIndex = 0;
                                    }
                                    break;
                                }

                            case '1':
                            case '3':
                                {
                                    keyHeld = false;
  if( player[0].getSequenceIndex() == 0 )
                                    {
     player[0].setSequence(6);
     stepIndex = 0;
                                    }

  if( player[0].getSequenceIndex() == 1 )
                                    {
    player[0].setSequence(5);
    stepIndex = 0;
                                    }
                                    break;
                                }
                    }
                    break;
                case 19 :
 switch( this.keyCode )
 {
                 // -7, the right soft key, resumes play and leaves the selection as it is.
                 case -7:
   state = 17;
   pauseFrame = null;
   System.gc();
   break;
    
                 case -6:
case Canvas.KEY_NUM5:
 // Items: 0 controls help, 1 resume, 2 quit to title, 3 map view.
 if(menuIndex == 0)
  {
state=5;menuIndex = 0;pauseFrame = null;requestRepaint();
    break;
    }
    if(menuIndex == 1)
     {
state = 17;
 requestRepaint();
 menuIndex = 0;
 pauseFrame = null;
break;
}if(menuIndex == 2){
  // Emptying slots 0 to 7 makes the next game's dat.bin load fill them again.
  for(int i=0;i<=7;i++)
         sprites[i] = null;
  pauseFrame = null;
     System.gc();
  try{
   titleImage = Image.createImage("/ui/title.png");
   menuImages[0] = Image.createImage("/ui/newgame.png");
   menuImages[1] = Image.createImage("/ui/storegame.png");
   menuImages[2] = Image.createImage("/ui/rank.png");
   menuImages[3] = Image.createImage("/ui/help.png");
   menuImages[4] = Image.createImage("/ui/exit.png");
                    
      }
catch(Exception e){
        System.out.println(e);
           }         
   state=2; 
   menuIndex = 0;
   requestRepaint();
   break;    
   }if(menuIndex == 3){
menuIndex = 0;
pauseFrame = null;
    state=18;      
    // The scroll is saved so that leaving the map view restores the play view.
    mapViewScrollX = scrollX;
    mapViewScrollY = scrollY; 
    requestRepaint();
   }
   break;          
case -2:
                                    // Only the arrow codes move the pause selection, wrapping over
                                    // 4 items.
                                    menuIndex = (menuIndex + 1) % 4;
                                    repaint();
                                    break;
                                case -1:
                                    menuIndex = (menuIndex + 3) % 4;
                                    repaint();
                                    break;  
                            }
                        break;
                        }
                                }
                        
                         /**
                          * Any release ends repetition, whichever key was released.
                          */
                         public void keyReleased( int keyCode )
                         {
                          keyHeld  = false;
                          this.keyCode = 0;
                          }

 public void requestRepaint()
    {
        repaint();
    }

    /**
     * Reads an image bundle from a resource found through the class named name. The format is an
     * unsigned byte count, then for each image a 16-bit length and that many bytes of encoded
     * image data, stored from slot offset on. Filled slots are left as they are, but their bytes
     * are still read so the next entry lines up. A failing image is printed and skipped; any other
     * failure ends the load.
     */
    public void loadSpriteSheet( String name, String src, int offset )
    {
      DataInputStream inputStream = null;
      try
         {
inputStream = new DataInputStream( (Class.forName(name)).getResourceAsStream( src ) );
int numSprites = inputStream.readUnsignedByte();

short dataLength = 0;
byte[] data = null;
System.gc();

for( int i = 0; i < numSprites; i++ ) {
dataLength = inputStream.readShort();
data = new byte[dataLength];
inputStream.read( data );
try{
if( sprites[i + offset] == null ){
sprites[i + offset] = Image.createImage( data, 0, dataLength );
                }
       }catch( Exception e ){
         System.out.println("load img error:"+e);
                }
       data = null;
      System.gc();
            }    
              }catch( Exception e ){
          System.out.println("excepiton ??"+e);
            }finally{
          try{ inputStream.close(); }catch( Exception e ){}
            }
        }

    /**
     * Puts the player's feet on currentLane's surface, turning world y into screen y with the
     * scroll.
     */
    public void snapPlayerToLane()
  {
 player[0].setY(laneY[currentLane] + (scrollY >> 8)
  -player[0].getTileHeight());
    }

    /**
     * Resets a stage for a first try or after a lost life. Scroll goes to its lowest values, which
     * shows the bottom-right corner of the world, and the player starts at the right screen edge
     * on lane 4. With a 208 px screen, lane 4 is at screen y 203 and the player's y is 203 - 18 =
     * 185.
     */
    public void initStage()
      {
        currentLane = 4;
        eatenCount = 0;
        comboIndex = 0;
        popupTop = 0;
        popupY = 0;
        scrollX = (screenWidth - 270) << 8;
        scrollY = (screenHeight - 250) << 8;
        player[0].setPosition( (screenWidth - player[0].getTileWidth()),(screenHeight- player[0]. getTileHeight() - 5));
        player[0].setSequence(0);
        
        lastTickTime = System.currentTimeMillis();
        // 280 seconds per try, counted down once per second in state 17.
        timeLeft = 280;

        int enemyCount = 0;

        for( int i = 0; i < levelData[stage].length; i++ ) {
               // Taken bonus items (kind 5) go back to 4, so they return after a lost life.
               if(levelData[stage][i][0] == 5 )
               { 
        levelData[stage][i][0] = 4;
               }
            // Kind 4 rows are bonus items, not enemies.
            if(levelData[stage][i][0] != 4)
          enemyCount++;
                }
     enemies = new TileAnimation[enemyCount];
        // enemies[i] is built from row i for i below the count. This relies on every stage listing
        // its bonus rows last, as all stages in levelData do; bonus rows are too short to hold
        // fields 3 to 6.
        for(int i=0;i<enemyCount;i++)
             {
  
                           
                if( levelData[stage][i][3] == 0 ){
enemies[i] = new TileAnimation( sprites[4], 19, 24 );
enemies[i].defineSequence( 0, new short[]  { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1 } );
enemies[i].defineSequence( 1, new short[]  { 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 
5, 4, 4, 4, 4 } );
                }
		
                if( levelData[stage][i][3] == 1 ){
                enemies[i] = new TileAnimation( sprites[5], 17, 18 );
     enemies[i].defineSequence( 0, new short[]  { 3, 3, 4, 4, 5, 5, 4, 4 } );
enemies[i].defineSequence( 1, new short[]  { 0, 0, 1, 1, 2, 2, 1, 1 } );
                }
                 	
                // Type 2 always restarts hidden (kind 0) and is drawn as the bonus image until
                // touched.
                if( levelData[stage][i][3] == 2 )
          {
   levelData[stage][i][0] = 0;
                
   enemies[i] = new TileAnimation( sprites[6], 30, 17 );
   enemies[i].defineSequence( 0, new short[]  { 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 } );
   enemies[i].defineSequence( 1, new short[]  { 3, 3, 3, 4, 4, 4, 5, 5, 5, 4, 4, 4 } );
                }


  // Enemy positions are world coordinates, standing on their lane.
  enemies[i].setPosition( levelData[stage][i][1],laneY[levelData[stage][i][2]] - enemies[i].getTileHeight());
                       
          // Field 4 is the direction, which updateEnemies rewrites at each bounce. 0 uses sequence
          // 0 and moves toward +x.
          if( levelData[stage][i][4] == 0 )
enemies[i].setSequence(0);
                       else
         enemies[i].setSequence(1);
            }
// fruitCount restarts at 0 for spawnFruits. Fruit positions from the last spawnFruits are kept,
// and clearing fruitTaken brings every fruit back.
fruitCount = 0;
        for( int i = 0; i < fruitTaken.length; i++ )
                        {
fruitTaken[i] = false;
                        }
    }

/**
 * Builds the player from sprites[3] in 20 × 18 tiles. Sequences: 0 walk facing left, 1 walk facing
 * right, 2 climb, 3 and 4 small jump right and left, 5 and 6 big jump right and left, 7 the single
 * pose after landing from a climb, 8 the lost-life pose.
 */
public void initPlayer()
        {
player[0] = new TileAnimation( sprites[3], 20, 18 );
player[0].defineSequence( 0, new short[]  { 3, 4, 5 } );
player[0].defineSequence( 1, new short[]  { 0, 1, 2 } );
player[0].defineSequence( 3, new short[]  { 9, 10, 11, 11, 10, 9 } );
player[0].defineSequence( 4, new short[]  { 12, 13, 14, 14, 13, 12 } );
player[0].defineSequence( 5, new short[]  { 9, 10, 11, 10, 10, 11, 10, 9 } );
player[0].defineSequence( 6, new short[]  { 12, 13, 14, 13, 13, 14, 13, 12 } );
player[0].defineSequence( 2, new short[]  { 6, 7, 8 } );
player[0].defineSequence( 7, new short[]  { 15 } );
player[0].defineSequence( 8, new short[]  { 15, 16 } );
player[0].setSequence(7);          
                      
        }

    /**
     * map.bin stores the stages one after another, 46 × 5 = 230 bytes each, as five rows of 46;
     * stage 2 starts at byte 460.
     */
    public void loadMap( int stage )
            {
      DataInputStream inputStream = null;
                try
                {
inputStream = new DataInputStream( (Class.forName("Ponpoko")).getResourceAsStream("map.bin") );
    inputStream.skip( stage * (46*5) );
       inputStream.read(tileMap[0]);
   inputStream.read(tileMap[1]);
   inputStream.read(tileMap[2]);
   inputStream.read(tileMap[3]);
   inputStream.read(tileMap[4]);
           inputStream.close();
                 } catch( Exception e )
                {
                System.out.println("load map"+e);
                 }
                        }


  /**
   * Draws lane platforms and tile images for the visible part of the map. Rows 0 to 3 are drawn as
   * runs of solid columns: a run's left edge is set where a hole is followed by a solid column,
   * and the run is drawn when it ends at a hole or at the last column, by clipping sprites[1] to
   * that 5 px strip.
   */
  public void drawMap(Graphics g)
   {
 int top = 0;
 int bottom = 0;
 // First column on screen. scrollX is never positive, so a scroll of -52 px gives column 10.
 int tx = -(scrollX >> 8) / 5;
 for( int r = 0; r < 5; r++ ) {
 int left = 0;
 int right = 0;
// Lane 4 is a solid floor drawn across the whole screen width.
if(r==4)
{
 g.setClip( 0, laneY[r] + (scrollY >> 8), screenWidth, 5 );
                g.drawImage( sprites[1], 0, laneY[r] +(scrollY >> 8), 0 );
            }
                for( int c = tx; c < 46; c++ ) { 
                  if( r != 4 && c + 1 < 46 && tileMap[r][c] == 0
                                   && tileMap[r][c + 1] != 0 )
{
                   left = (c + 1) * 5;

         }
      if( r != 4 && c + 1 < 46 && tileMap[r][c] != 0 && tileMap[r][c + 1]
                                    == 0 )
      {
                   right = (c + 1) * 5;
                // A run that lies entirely off screen is not drawn.
                if( (left + (scrollX >> 8)) > screenWidth || (right + (scrollX >>
                                          8)) < 0 )
                                continue;
g.setClip(left + (scrollX >> 8),laneY[r] + (scrollY >> 8),right - left, 5 );
                g.drawImage( sprites[1], 0, laneY[r] +(scrollY >> 8), 0 );
            }
                        // A run still open at the last column ends at x 230, the end of the lane.
                        // left stays 0 when the row starts with a solid column.
                        if( r != 4 && c == 45 ) {
    right = 230;
 if( (left + (scrollX >> 8)) > screenWidth || (right + (scrollX >>8)) < 0 )
                                continue;
    g.setClip(left + (scrollX >>8),laneY[r] + (scrollY >> 8),right - left, 5 );
           g.drawImage( sprites[1], 0, laneY[r] +(scrollY >> 8), 0 );
                        }
  // The clip is reset before the tile images so they are not cut to the strip.
  g.setClip( 0, 0, screenWidth, screenHeight );
  // A 2 draws the ladder image standing on this lane; a 5 draws the image for a deadly tile.
  if( tileMap[r][c] == 2 )
   g.drawImage( sprites[2], (c * 5 + (scrollX >> 8)), laneY[r] + (scrollY >> 8) - sprites[2].getHeight(), 0 );
 if( tileMap[r][c] == 5 )
   g.drawImage(sprites[8],(c * 5 + (scrollX >> 8)),laneY[r]+(scrollY >> 8) - sprites[8].getHeight(),0);
}       }
        }
/**
 * Must run after fruitImage is loaded and after initStage has zeroed fruitCount. Each 4 tile
 * becomes a fruit standing on its lane.
 */
public void spawnFruits(){
    for( int r = 0; r < 5; r++ ) {
     for( int c = 0; c < 46; c++ ) {
     if( tileMap[r][c] == 4 ){
                        
      fruitX[fruitCount] = (short)(c*5);
      fruitY[fruitCount] = (short)(laneY[r]-fruitImage.getHeight()); 
                         fruitTaken[fruitCount] = false;
                        fruitCount++;
                    }
               }
        }
                }

/**
 * Tests each untaken fruit against the player's box in world coordinates. Each pickup scores
 * scorePoints[comboIndex], starts the score popup above the fruit and may give an extra life.
 */
public void collectFruits() {
int fruitWidth = fruitImage.getWidth();

int fruitHeight = fruitImage.getHeight();
for( int i = 0; i < 8; i++ ){
if( fruitTaken[i] == false && collides(fruitX[i], fruitY[i],fruitWidth, fruitHeight, player[0].getX() - (scrollX >> 8),player[0].getY() - (scrollY >> 8),player[0].getTileWidth(),player[0].getTileHeight() ) ) {
fruitTaken[i] = true;
eatenCount++;
popupX = (short) (fruitX[i] + fruitWidth/2);
popupY = (short) (fruitY[i] - fruitHeight);
popupTop = (short) (popupY - 25);

score+=scorePoints[comboIndex];
// An extra life is given once score passes the last milestone by more than 5000, and the milestone
// is then rounded down to a multiple of 5000. A score of 5010 gives a life and sets the milestone
// to 5000, so the next life needs more than 10000.
if(score-scoreMilestone>5000)
{
 lives++;
 scoreMilestone = score-score%5000;
}
comboIndex++;
                    }
                }
        }

    /**
     * Shows the points of the last pickup, rising 2 px per paint until popupY reaches popupTop, 25
     * px up: 13 paints in all. initStage sets both values to 0, so nothing is drawn before the
     * first pickup, which keeps comboIndex - 1 from being used at -1.
     */
    public void drawScorePopup(Graphics g){
        if( popupTop < popupY )
        {
g.setColor( 255, 0, 255 );
                if(scorePoints[comboIndex-1]<100){
                    drawNumber(g,2,scorePoints[comboIndex-1],popupX + (scrollX >> 8),popupY+ (scrollY >> 8) );
                }else if(scorePoints[comboIndex-1]<1000){
                    drawNumber(g,3,scorePoints[comboIndex-1],popupX + (scrollX >> 8),popupY+ (scrollY >> 8) );
                }else {
                    drawNumber(g,4,scorePoints[comboIndex-1],popupX + (scrollX >> 8),popupY+ (scrollY >> 8) );
                }
                popupY -= 2;
        }
    }
    
    /**
     * Draws each row by kind: 4 as the bonus image, 5 not at all, and, for rows on screen, 1 as
     * the walking enemy, 0 as the bonus image, 2 as a 25-paint flash and 3 as a 30-paint
     * emergence. Kinds 2 and 3 advance on every paint, so their duration depends on the repaint
     * rate.
     */
    public void drawEnemies( Graphics g )
        {
        for( int i = 0; i < levelData[stage].length; i++ )
         {
          if( levelData[stage][i][0] == 5 )
           {
                continue;
           }else {
               if( levelData[stage][i][0] == 4 ){
        g.setClip(levelData[stage][i][1] + (scrollX >> 8),laneY[levelData[stage][i][2]] - sprites[7].getHeight() +  (scrollY >> 8),sprites[7].getWidth(),sprites[7].getHeight());
     g.drawImage( sprites[7], levelData[stage][i][1] + (scrollX >> 8),       laneY[levelData[stage][i][2]] - sprites[7].getHeight() +  (scrollY >> 8), 0 );
                } else if( collides( enemies[i].getX() + (scrollX >> 8), enemies[i].getY() + (scrollY >> 8), enemies[i].getTileWidth(),enemies[i].getTileHeight(), 0, 0, screenWidth, screenHeight )
                       ) 
                      {
                           if( levelData[stage][i][0] == 1 ){
 enemies[i].paintAt(g,enemies[i].getX() + (scrollX >> 8),enemies[i].getY() + (scrollY >> 8));
                          }else
                        if( levelData[stage][i][0] == 0 ){
        g.setClip( levelData[stage][i][1] + (scrollX >> 8), laneY[levelData[stage][i][2]] - sprites[7].getHeight() +(scrollY >> 8), sprites[7].getWidth(), sprites[7].getHeight() );
    g.drawImage( sprites[7],levelData[stage][i][1] + (scrollX >> 8),laneY[levelData[stage][i][2]] - sprites[7].getHeight() + (scrollY >> 8), 0 );
                }else if( levelData[stage][i][0] == 2 ){
                 // Even counts draw the image and odd counts a white box, so it flickers. At 25
                 // the counter restarts and the row becomes kind 3.
                 if( levelData[stage][i][6] < 25 ){
   if( levelData[stage][i][6] % 2 == 0 ){
    g.setClip( levelData[stage][i][1]+ (scrollX >> 8),laneY[levelData[stage][i][2]]
     - sprites[7].getHeight() + (scrollY >> 8),sprites[7].getWidth(), sprites[7].getHeight() );
    g.drawImage( sprites[7], levelData[stage][i][1]+ (scrollX >> 8),laneY[levelData[stage][i][2]]- sprites[7].getHeight() +  (scrollY >> 8), 0 );
                        } 
         else{
        g.setClip( levelData[stage][i][1]+ (scrollX >> 8),laneY[levelData[stage][i][2]]
        - sprites[7].getHeight() + (scrollY >> 8), sprites[7].getWidth(), sprites[7].getHeight() );
        g.setColor( 255, 255, 255 );
        g.fillRect( levelData[stage][i][1]+  (scrollX >> 8),laneY[levelData[stage][i][2]]
        - sprites[7].getHeight() + (scrollY >> 8), sprites[7].getWidth(), sprites[7].getHeight() );
                            }
                            levelData[stage][i][6]++;
                        }
                        if( levelData[stage][i][6] >= 25 )
   {
      levelData[stage][i][6] = 0;
     levelData[stage][i][0] = 3;
   }
                    }else 

                 
                if( levelData[stage][i][0] == 3 ){
     // Counts 0 to 29 pick sprites 9, 10 and 11, ten paints each. At 30 the row becomes an active
     // enemy (kind 1).
     g.setClip( levelData[stage][i][1]+ (scrollX >> 8),laneY[levelData[stage][i][2]] - sprites[9 + levelData[stage][i][6] / 10].getHeight() + (scrollY >> 8),sprites[9 + levelData[stage][i][6] / 10].getWidth(), sprites[9 + levelData[stage][i][6] / 10].getHeight() );
    g.drawImage( sprites[9 + levelData[stage][i][6] / 10 ], levelData[stage][i][1]+ (scrollX >> 8),laneY[levelData[stage][i][2]]- sprites[7].getHeight() + (scrollY >> 8), 0 );
        levelData[stage][i][6]++;
                        if( levelData[stage][i][6] == 30 ) 
          levelData[stage][i][0] = 1;
 }
}                }
        }
    }

/**
 * Draws the play scene into frameBuffer the way state 17 does, for the game-over wipe. It calls
 * drawScorePopup and drawEnemies, so the popup and flash counters advance once more.
 */
public void renderFrame()
{
      Graphics g = frameBuffer.getGraphics();
      g.setColor(132,198,243);
g.fillRect(0,0,screenWidth,screenHeight);


      g.drawImage( sprites[0], (scrollX >> 8)
      % sprites[0].getWidth(), (scrollY >> 8) + 250 - sprites[0].getHeight(),0 );
      g.drawImage( sprites[0], (scrollX >> 8) % sprites[0].getWidth() + sprites[0].getWidth(), (scrollY>>8) + 250 - sprites[0].getHeight(), 0 );
      
                 drawMap(g);
                   player[0].paint(g);
                   g.setClip( 0, 0, screenWidth, screenHeight );
                 drawScorePopup(g);
                 drawFruits(g);

                 drawEnemies(g);




   g.setClip( 0, 0, screenWidth, screenHeight );
        g.setColor(0,0,0 ); 
        g.fillRect(0,0,screenWidth,30);
                drawGameHud(g);
}
        /**
         * Draws only untaken fruits that overlap the screen; fruit positions are world
         * coordinates.
         */
        public void drawFruits(Graphics g)
        {
                for( int i = 0; i < 8; i++ )
                {
if( fruitTaken[i] == false && collides(fruitX[i]+(scrollX >> 8) , fruitY[i]+(scrollY >> 8) , fruitImage.getWidth(), fruitImage.getHeight(), 0,0,screenWidth, screenHeight) )
                        {
                 g.drawImage(fruitImage,fruitX[i]+(scrollX >> 8),fruitY[i]+(scrollY >> 8), 0 );
                        }
                }
        }

/**
 * Jump steps, one per tick. Sequences 3 and 4 are small jumps right and left. smallJumpOffsets
 * sum to zero with a peak of 922+1128+410 = 2460, about 9.6 px, and each step moves 1124 (about
 * 4.4 px) sideways, about 26 px over six steps. Sequences 5 and 6 are big jumps: bigJumpOffsets
 * peak at 3840 = 15 px and move 5 px a step, 40 px over eight steps. At the last step, y and
 * scrollY return to the values saved at step 0, so rounding or a clamped scroll never leaves the
 * player off the lane. The sideways movement is kept.
 */
public void performStepMoves()
        { 
                // Sequence 3 moves 1124 right per step plus one vertical step. Away from the
                // bottom lane the sideways move stops at x 230, as walking does.
                if( player[0].getSequenceIndex() == 3 ) {
if( stepIndex == 0 ){
                           savedPlayerY = player[0].getY();
                           savedScrollY = scrollY;
                       }
                       if( currentLane != 4 )
                       {
                   if( player[0].getX() - (scrollX >> 8) + player[0].getTileWidth() < 230 )
                                    scrollMapLeft(1124);
                        } 
                              else scrollMapLeft(1124);
                        player[0].nextFrame();
                        // Going through scrollMapUp and scrollMapDown means the camera may scroll
                        // instead of the player moving on screen.
                        if( smallJumpOffsets[stepIndex] > 0 )
 scrollMapUp(smallJumpOffsets[stepIndex]);
                        else scrollMapDown(-smallJumpOffsets[stepIndex]);
                         stepIndex++;
                        if( stepIndex == smallJumpOffsets.length ) {
 player[0].setSequence(1);
player[0].setY(savedPlayerY);
 scrollY = savedScrollY;
                        }
                    }
               if( player[0].getSequenceIndex() == 4 ) {
if( stepIndex == 0 ){
                            savedPlayerY = player[0].getY();
                            savedScrollY = scrollY;
                        }
            
                        scrollMapRight(1124);
if( smallJumpOffsets[stepIndex] > 0 )
 scrollMapUp(smallJumpOffsets[stepIndex]);
                        else scrollMapDown(-smallJumpOffsets[stepIndex]);
stepIndex++;
player[0].nextFrame();

                        if( stepIndex == smallJumpOffsets.length ){
player[0].setSequence(0);
player[0].setY(savedPlayerY);
 scrollY = savedScrollY;
                        }
                    }

               if( player[0].getSequenceIndex() == 5 ) {
if( stepIndex == 0 ){
                            savedPlayerY = player[0].getY();
                            savedScrollY = scrollY;
                        }

                        if( currentLane != 4 )
                        {
   if( player[0].getX() - (scrollX >> 8) + player[0].getTileWidth() < 230)
                                    scrollMapLeft((5<<8));
                       }
                            else scrollMapLeft((5<<8));

                        player[0].nextFrame();
                        
                        if( bigJumpOffsets[stepIndex] > 0 ){
 scrollMapUp(bigJumpOffsets[stepIndex]);
                         }
                        else scrollMapDown(-bigJumpOffsets[stepIndex]);
 stepIndex++;

                        if( stepIndex == bigJumpOffsets.length ){
 player[0].setSequence(1);
player[0].setY(savedPlayerY);
 scrollY = savedScrollY;
                        }
                    }

                if( player[0].getSequenceIndex() == 6 ) {
if( stepIndex == 0 ){
                            savedPlayerY = player[0].getY();
                            savedScrollY = scrollY;
                        }
           
                        scrollMapRight((5<<8));

if( bigJumpOffsets[stepIndex] > 0 ){
 scrollMapUp(bigJumpOffsets[stepIndex]);
                         }
                        else scrollMapDown(-bigJumpOffsets[stepIndex]);
stepIndex++;
player[0].nextFrame();

                        if( stepIndex == bigJumpOffsets.length ){
player[0].setSequence(0);
player[0].setY(savedPlayerY);
scrollY = savedScrollY;
                        }
  }
                }
 /**
  * Runs on every play tick. It wakes hidden enemies the player touches, moves active ones and
  * bounces them at the lane ends, and collects bonus items the player touches.
  */
 public void updateEnemies()
{
 for( int i = 0; i < levelData[stage].length; i++ )
                {
if( levelData[stage][i][0] == 5 )
                    {
                        continue;
                    }
  // Touching a hidden type-2 enemy, at its bonus-image box, starts its flash (kind 2). It cannot
  // hurt until it reaches kind 1.
  if( levelData[stage][i][0] == 0 && collides(player[0].getX() - (scrollX >> 8), player[0].getY() - (scrollY >> 8), player[0].getTileWidth(), player[0].getTileHeight(), levelData[stage][i][1], laneY[levelData[stage][i][2]] - sprites[7].getHeight(), sprites[7].getWidth(), sprites[7].getHeight()))
                    {
                        levelData[stage][i][0] = 2;
                    }

          if( levelData[stage][i][0] == 1 )
                    {
                        enemies[i].nextFrame();

                        // Direction 0 moves by +speed and turns at the right end, 230; direction 1
                        // moves by -speed and turns at 0. The new direction is written back into
                        // the row.
                        if( levelData[stage][i][4] == 0 ){
enemies[i].move(levelData[stage][i][5], 0);
 if( enemies[i].getX() + enemies[i].getTileWidth()>230)
                            {
 enemies[i].setX(230 - enemies[i].getTileWidth());
        levelData[stage][i][4] = 1;
        enemies[i].setSequence( 1 );
                            }
                        }else{
        enemies[i].move(-levelData[stage][i][5], 0);
     if( enemies[i].getX() < 0)
                            {
    enemies[i].setX(0);
    levelData[stage][i][4] = 0;
    enemies[i].setSequence( 0 );
                            }
                        }
                    }

          // A touched bonus item becomes kind 5 and scores like a fruit, sharing comboIndex.
          if( levelData[stage][i][0] == 4 && collides(
                    player[0].getX() - (scrollX >> 8), player[0].getY() - (scrollY >> 8), player[0].getTileWidth(), player[0].getTileHeight(),
 levelData[stage][i][1], laneY[levelData[stage][i][2]] - sprites[7].getHeight(), sprites[7].getWidth(), sprites[7].getHeight()))
                    {
                        levelData[stage][i][0] = 5;
                        popupX = (short) (levelData[stage][i][1] + sprites[7].getWidth()/2);
                        popupY = (short) (laneY[levelData[stage][i][2]] - sprites[7].getHeight());
                        popupTop = (short) (popupY - 25);
score+=scorePoints[comboIndex];
if(score-scoreMilestone>5000)
{
 lives++; 
      scoreMilestone = score-score%5000;
}
comboIndex++;
                        
                    }
                }
        }
/**
 * Moves the player toward +x. The camera scrolls instead when the player's world x is between
 * screenWidth / 2 and 270 - screenWidth / 2 and the view has not reached the world's right end.
 * Otherwise speed goes to player.move and the player is kept fully on screen.
 */
public void scrollMapLeft(int speed )
{
if( player[0].getX() - (scrollX >> 8) >= screenWidth / 2 && player[0].getX() -
(scrollX >> 8) <= 270 - screenWidth / 2 && (scrollX >> 8) > screenWidth - 270
) {
 scrollX -= speed;
if( (scrollX >> 8) < screenWidth - 270 )
     scrollX = (screenWidth - 270) << 8;
} else {
 player[0].move(speed, 0);
   if( player[0].getX() > screenWidth - player[0].getTileWidth() )
        player[0].setX(screenWidth - player[0].getTileWidth());
                    }
        }
/**
 * Mirror of scrollMapLeft toward -x. The camera scrolls while scrollX is below 0; otherwise the
 * player moves and is kept at x 0 or more.
 */
public void scrollMapRight(int speed )
{
 if( player[0].getX() - (scrollX >> 8) >= screenWidth / 2 && player[0].getX() - (scrollX >> 8) <= 270 - screenWidth / 2 && (scrollX >> 8) < 0 ) {
      scrollX += speed;
if( scrollX > 0 )
  scrollX = 0;
} else {
  player[0].move(-speed, 0);
 if( player[0].getX() < 0 )
                            player[0].setX(0);
                    }
                }

      /**
       * Vertical counterpart toward the top. The camera follows in the middle band of the 250 px
       * world while scrollY is below 0; otherwise the player moves up and stops at y 0.
       */
      public void scrollMapUp(int speed )
                {
if( player[0].getY() - (scrollY >> 8) >= screenHeight / 2
&& player[0].getY() - (scrollY >> 8) <= 250 - screenHeight / 2 && (scrollY
 >> 8) < 0 ) {
                        scrollY += speed;
if( scrollY > 0 )
                            scrollY = 0;
} else {
                        player[0].move(0, -speed);
                        if( player[0].getY() < 0 )
    player[0].setY(0);
                    }
                }

/**
 * Toward the bottom. When the camera cannot follow, the player stops with its feet at screenHeight
 * - 5, which is where lane 4 lies when the view is scrolled fully down.
 */
public void scrollMapDown(int speed ) {
if( player[0].getY() - (scrollY >> 8) >= screenHeight / 2 && player[0].getY() - (scrollY >> 8) <= 250 - screenHeight / 2 && (scrollY >> 8) > screenHeight - 250 ) {
scrollY -= speed;
                        if( (scrollY >> 8) < screenHeight - 250 )
                            scrollY = (screenHeight - 250) << 8;
                    }else{
                        player[0].move(0, speed);
   if( player[0].getY() > screenHeight - player[0].getTileHeight() - 5 )
                            player[0].setY(screenHeight - player[0].getTileHeight() - 5);
        }
 }

/**
 * While walking, checks one column under the player: world x + 8 when facing left, + 12 when
 * facing right. A 0 tile there is a hole and costs a life. Climbing, jumping and sequence 7 skip
 * the test, so jumps pass over holes. Facing right at world x 100, the check is on column 22.
 */
public boolean isGapAhead(){
if( player[0].getSequenceIndex() == 0 || player[0].getSequenceIndex() == 1 )
 {
int left = 0;
if( player[0].getSequenceIndex() == 0 ){
left = (player[0].getX() - (scrollX >> 8) + 8) / 5;
                    }else{
left = (player[0].getX() + 12 - ((scrollX >> 8)) ) / 5;
                    }

if( left < 46 && tileMap[currentLane][left] == 0 )
 return true;
              }
            return false;
        }
/**
 * While walking, any 5 or 6 tile in the columns covered by world x + 3 to + 14 (facing left) or +
 * 8 to + 17 (facing right) costs a life.
 */
public boolean touchesHazard()
{
if( player[0].getSequenceIndex() == 0 || player[0].getSequenceIndex() == 1
                       ) {
int left = 0;
int right = 0;

if( player[0].getSequenceIndex() == 0 ){
 left = (player[0].getX() - (scrollX >> 8) + 3) / 5;
 right = (player[0].getX() + 14 - (scrollX >> 8)) / 5;
                    }
  if( player[0].getSequenceIndex() == 1 ){
          left = (player[0].getX() - (scrollX >> 8) + 8) / 5;
          right = (player[0].getX() + 17 -(scrollX >> 8)) / 5;
               }

for( int c = left; c <= right; c++ ){
if( c < tileMap[currentLane].length && (tileMap[currentLane][c] == 5 || tileMap[currentLane][c] == 6 ) )
    return true;
                }
            }
            return false;
        }

/**
 * Returns the first lane, from the top, whose standing y is less than speed >> 8 px from the
 * player's world y, and snaps the player onto it; returns -1 if none is that close. The limit is
 * strict, so with 2 px steps a lane exactly 2 px away is not taken.
 */
public int findLane(int speed ){
int y = player[0].getY() - (scrollY >> 8);
            for( int i = 0; i < 5; i++ ){
  if( Math.abs((laneY[i] - player[0].getTileHeight()) - y) < (speed>>8)){
   player[0].setY(laneY[i] - player[0].getTileHeight() + (scrollY >> 8));
   return i;
                }
            }
           return -1;
        }

/**
 * HUD for the time tally: the same bar as drawGameHud, without blinking.
 */
public void drawStageHud(Graphics g){
g.setColor(73,80,61);
g.fillRect(0,0,screenWidth,30);
g.setColor(121,101,6);
// The bar is 3 px wide per full 7 seconds, since (timeLeft * 40 / 280) * 120 / 40 is three times
// timeLeft / 7; 100 s gives 42 px. It ends at x 125 and grows leftward, and each nested rounded
// rectangle sits 1 px inside the one before.
g.drawRoundRect((125-(((timeLeft*40/280)*120)/40)),2,(((timeLeft*40/280)*120)/40),9,5,5);
g.setColor(76,58,0);
g.drawRoundRect((125-(((timeLeft*40/280)*120)/40))+1,3,(((timeLeft*40/280)*120)/40)-2,7,5,5);
g.setColor(116,145,2);
g.drawRoundRect((125-(((timeLeft*40/280)*120)/40))+2,4,(((timeLeft*40/280)*120)/40)-4,5,5,5);
g.setColor(156,193,7);
g.drawRoundRect((125-(((timeLeft*40/280)*120)/40))+3,5,(((timeLeft*40/280)*120)/40)-6,3,5,5);
g.setColor(187,233,5);
g.drawRoundRect((125-(((timeLeft*40/280)*120)/40))+4,6,(((timeLeft*40/280)*120)/40)-8,1,5,5);
// The icon at the bar's left end changes every second, cycling through sprites 12 to 18 by
// timeLeft % 7.
g.drawImage(sprites[12+(timeLeft%7)],(125-(((timeLeft*40/280)*120)/40) - sprites[12+(timeLeft%7)].getWidth()),2, 0);
g.setFont( Font.getFont(0,0,8 ));
g.setColor(255,0,0 );
g.drawString("分数:",0, 15, 0 );
drawNumber(g,6,score,25,15);
g.drawImage(fruitImage,63,15,0);
drawNumber(g,1,eatenCount,63+fruitImage.getWidth(),15);
                    
 // The clip shows a 20 × 10 window of sprites[3], covering image columns 300 to 319, as the lives
 // icon.
 g.setClip( 90, 15, 20, 10 );
 g.drawImage(sprites[3],-210,15 ,0);
g.setClip( 0, 0, screenWidth, 30 );
drawNumber(g,1,(lives-1),110,15);
                    
        }

// time bar blinks once less than a quarter of the time is left
public void drawGameHud(Graphics g){
g.setColor(73,80,61);
g.fillRect(0,0,screenWidth,30);
g.setColor(121,101,6);
g.drawRoundRect((125-(((timeLeft*40/280)*120)/40)),2,(((timeLeft*40/280)*120)/40),9,5,5);
g.setColor(76,58,0);
g.drawRoundRect((125-(((timeLeft*40/280)*120)/40))+1,3,(((timeLeft*40/280)*120)/40)-2,7,5,5);
// Above 70 s the full gradient is drawn. From 41 to 70 s the bar blinks yellow and white, and at
// 40 s or less red and white, switching every 10 paints.
if(timeLeft>70)
 {
g.setColor(116,145,2);
g.drawRoundRect((125-(((timeLeft*40/280)*120)/40))+2,4,(((timeLeft*40/280)*120)/40)-4,5,5,5);
g.setColor(156,193,7);
g.drawRoundRect((125-(((timeLeft*40/280)*120)/40))+3,5,(((timeLeft*40/280)*120)/40)-6,3,5,5);
g.setColor(187,233,5);
g.drawRoundRect((125-(((timeLeft*40/280)*120)/40))+4,6,(((timeLeft*40/280)*120)/40)-8,1,5,5);
}else if(timeLeft>40)
{  
 if(blinkOn)
 {
g.setColor(255,255,0);
g.fillRect((125-(((timeLeft*40/280)*120)/40))+2,4,(((timeLeft*40/280)*120)/40)-2,6);
blinkCount++;
if(blinkCount>=10)
{
blinkOn=!blinkOn;
blinkCount = 0;
 }
  }else{
   g.setColor(255,255,255);
   g.fillRect((125-(((timeLeft*40/280)*120)/40))+2,4,(((timeLeft*40/280)*120)/40)-2,6);
   blinkCount++;
   if(blinkCount>=10)
   {
blinkOn=!blinkOn;
blinkCount = 0;
                    }
                }
          }else if(timeLeft<=40){
                    if(blinkOn){
g.setColor(255,0,0 );
g.fillRect((125-(((timeLeft*40/280)*120)/40))+2,4,(((timeLeft*40/280)*120)/40)-2,6);
blinkCount++;
                        if(blinkCount>=10){
     blinkOn=!blinkOn;
     blinkCount = 0;
                        }
                    }else{
      g.setColor(255,255,255);
      g.fillRect((125-(((timeLeft*40/280)*120)/40))+2,4,(((timeLeft*40/280)*120)/40)-2,6);
      blinkCount++;
                        if(blinkCount>=10){
        blinkOn=!blinkOn;
        blinkCount = 0;
       }
                    }
                }

       g.drawImage(sprites[12+(timeLeft%7)],(125-(((timeLeft*40/280)*120)/40) - sprites[12+(timeLeft%7)].getWidth()),2, 0);
g.setFont( Font.getFont(0,0,8 ));
g.setColor(255,0,0 );
g.drawString("分数:",0, 15, 0 );
drawNumber(g,6,score,25,15);
g.drawImage(fruitImage,63,15,0);
drawNumber(g,1,eatenCount,63+fruitImage.getWidth(),15);

 g.setClip( 90, 15, 20, 10 );
g.drawImage(sprites[3],-210,15 ,0);
g.setClip( 0, 0, screenWidth, 30 );
   drawNumber(g,1,(lives-1),110,15);

        
        }

/**
 * Only active enemies (kind 1) can hurt. For type 0 the box depends on the shown tile: tiles 0/3
 * and 2/5 drop the top 8 rows, and 1/4 use 15 × 18 starting at x + 3. Other types use the whole
 * tile. All tests use world coordinates.
 */
public boolean hitsEnemy()
   {
  int enemyX =0, enemyY = 0, enemyWidth = 0,  enemyHeight = 0;
   for( int i = 0; i < levelData[stage].length; i++ )
          {
   if( levelData[stage][i][0] == 1 )
              {
   if( levelData[stage][i][3] == 0 ){
   if( enemies[i].getFrame() == 0 || enemies[i].getFrame() == 3 ){
        enemyX = enemies[i].getX() + 1;
        enemyY = enemies[i].getY() + 8;
              enemyWidth = 16;
              enemyHeight = enemies[i].getTileHeight() - 8;
                 }

  if( enemies[i].getFrame() == 1 || enemies[i].getFrame() == 4 ){
   enemyX = enemies[i].getX() + 3;
   enemyY = enemies[i].getY() + 8;
   enemyWidth = 15;
   enemyHeight = 18;
      }

   if( enemies[i].getFrame() == 2 || enemies[i].getFrame() == 5 ){
   enemyX = enemies[i].getX();
   enemyY = enemies[i].getY() + 8;
   enemyWidth = enemies[i].getTileWidth();
   enemyHeight = enemies[i].getTileHeight() - 8;
                            }
                        }else if( levelData[stage][i][3] == 1 ){
                 enemyX = enemies[i].getX();
     enemyY = enemies[i].getY();
                            enemyWidth = enemies[i].getTileWidth();
     enemyHeight = enemies[i].getTileHeight();
  }else{
     enemyX = enemies[i].getX();
enemyY = enemies[i].getY();
 enemyWidth = enemies[i].getTileWidth();
 enemyHeight = enemies[i].getTileHeight();
                        }

  if( collides(player[0].getX() - (scrollX >> 8), player[0].getY() - (scrollY >> 8), player[0].getTileWidth(), player[0].getTileHeight(),enemyX, enemyY, enemyWidth, enemyHeight) )
                         {
                     return true;
                        }
                    }
                }
                return false;
       }

            /**
             * Strict point-in-rectangle test: a point on any edge counts as outside.
             */
            public boolean overlaps( int left, int top, int width, int height, int x, int y )
    {
      if( x > left && x < left + width && y > top && y < top + height )
                    return true;
return false;
                }

                /**
                 * Shifts the number right by |digits - length| glyph widths; digits 6 with 1500
                 * shifts two widths. A number longer than digits is shifted by the excess too.
                 */
                public void drawNumberRight( Graphics graphics, int digits,int number, int x, int y )
                {
                        String str = Integer.toString(number);
      int x2 = x + Math.abs(digits - str.length()) * sprites[11].getWidth();
       for( int i = 0; i < str.length(); i++ ) {
      String s = str.substring(i, i + 1);
    graphics.drawImage( sprites[11 + Integer.parseInt( s )],x2 + i * sprites[11].getWidth(), y, 0 );
                        }
                    }

/**
 * Each digit is drawn with sprites[11 + digit], so the value must not be negative: the '-' of a
 * negative number makes parseInt throw. digits is not read here.
 */
public void drawNumber( Graphics graphics, int digits, int number, int x, int y )
              {
    String str = Integer.toString(number);
      for( int i = 0; i < str.length(); i++ ) {
String s = str.substring(i, i + 1);
graphics.drawImage( sprites[11 + Integer.parseInt( s )], x + i * sprites[11].getWidth(), y, 0 );
                        }
                }

/**
 * Overlap test on centre distances. Boxes that only touch count as overlapping: x 0 width 10 and x
 * 10 width 10 have centres 10 apart, which is not more than (10 + 10) / 2.
 */
public boolean collides( int  x1, int  y1, int  w1, int  h1, int  x2, int  y2, int  w2, int h2)
            {
   if( Math.abs((x1 + (w1/2)) - (x2 + (w2/2))) <= (w1 + w2)/2 && Math.abs((y1 + (h1/2)) - (y2 + (h2/2))) <= (h1 + h2)/2)
                return true;
            return false;
        }


/**
 * Draws one frame of the current transition over the scene and grows transitionSize. Once the size
 * covers half the screen width, transitionType becomes 0 and later calls draw nothing. Callers set
 * transitionSize to 0 before starting a transition.
 */
public void drawTransition( Graphics g )
        {

    if( transitionType == 0 ) return;
            // Type -1: black bands from all four edges, 3 px thicker per paint, closing on the
            // centre.
            if( transitionType == -1 )
           {
                g.setColor( 0, 0, 0 );
                g.fillRect(0, 0, screenWidth, transitionSize);
                g.fillRect(0, 0, transitionSize, screenHeight);
            g.fillRect(0, screenHeight - transitionSize, screenWidth, transitionSize);
            g.fillRect(screenWidth - transitionSize, 0, transitionSize, screenHeight);

                transitionSize += 3;
 if( transitionSize >= screenWidth / 2 )
                    transitionType = 0;
            }

            // Type -2: black squares in the four corners, growing 4 px per paint.
            if( transitionType == -2 ){
                    g.setColor( 0, 0, 0 );

    g.fillRect(0, 0, transitionSize, transitionSize);
    g.fillRect(screenWidth - transitionSize, 0, transitionSize, transitionSize);
    g.fillRect(0, screenHeight - transitionSize, transitionSize, transitionSize);
    g.fillRect(screenWidth - transitionSize, screenHeight - transitionSize, transitionSize, transitionSize);
                
                transitionSize += 4;
 if( transitionSize > screenWidth / 2 )
                    transitionType = 0;
            }

 // Type 1: four black corner blocks pull away from the centre, opening a cross that widens 6 px
 // per paint.
 if( transitionType == 1)
                {
 g.setColor( 0, 0, 0 );
g.fillRect(0,0,screenWidth/2-transitionSize,screenHeight/2-transitionSize);
                    g.fillRect(screenWidth/2+transitionSize,0,screenWidth/2-transitionSize,screenHeight/2-transitionSize);
g.fillRect(0,screenHeight/2+transitionSize,screenWidth/2-transitionSize,screenHeight/2-transitionSize);
           g.fillRect(screenWidth/2+transitionSize,screenHeight/2+transitionSize,screenWidth/2-transitionSize,screenHeight/2-transitionSize);
                    transitionSize += 3;
 if( transitionSize >= screenWidth/ 2 )
                        transitionType = 0;
                    }
  }
        
  /**
   * Loads record 1 of the named store: five int high scores, then the saved stage as a byte,
   * matching saveScores. An empty store leaves zeros and stage 0; that return still passes through
   * finally, which closes the store.
   */
  public void loadScores( String name )
            {
                RecordStore rs = null;
                try
                {
                    rs = RecordStore.openRecordStore( name, true );
                    if( rs.getNumRecords() == 0 )
                    {
                        for( int i = 0; i < 5; i++ ) 
           highScores[i] = 0;
                        
                        savedStage = 0;
      return;
                    }

      byte[] bytes = rs.getRecord(1);
                    DataInputStream dis = new DataInputStream( new ByteArrayInputStream(bytes));
                    for( int i = 0; i < 5; i++ )                         
highScores[i] = dis.readInt();

                        savedStage = dis.readByte();
                        
                    } catch( Exception e ) {
            System.out.println("read record"+e);
                    }finally {
           try
                    {
                      rs.closeRecordStore();
                     }catch( Exception e ){
          System.out.println("colse Record Store"+e);
                   }
                }
            }

       /**
        * Writes the five scores and the current stage, 21 bytes, to record 1. The record is added
        * when the store is empty, since record ids start at 1, and replaced after that. It is
        * called after each stage load and at the end of a game.
        */
       public void saveScores( String name )
              {
 try
      {
                    ByteArrayOutputStream bas = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream( bas );
     for( int i = 0; i < 5; i++ )
                        dos.writeInt( highScores[i] );

                        dos.writeByte( stage );
    RecordStore rs = RecordStore.openRecordStore( name, true );
          if( rs.getNumRecords() == 0 )
   rs.addRecord( bas.toByteArray(), 0, bas.size() );
    else
    rs.setRecord( 1, bas.toByteArray(), 0, bas.size() );
    rs.closeRecordStore();
               } catch( Exception e ) {
      System.out.println("save record"+e);
                    
   }
            }

            /**
             * Adds score to the descending table if it is at least the lowest entry: it replaces
             * index 4 and moves up while it is not below the entry above, so a tie goes above
             * older equal scores. [900, 700, 500, 300, 100] with 600 becomes [900, 700, 600, 500,
             * 300].
             */
            private void insertHighScore()
            {
                if( score >= highScores[4] )
                {
                    highScores[4] = score;

    for( int i = 4; highScores[i] >= highScores[i - 1]; i-- ) {
                        int temp = highScores[i];
 highScores[i] = highScores[i - 1];
 highScores[i - 1] = temp;
     
                        // Stops after swapping with index 0, so i - 1 never goes below 0.
                        if( i <= 1 )
                            break;
            }
                    
                }
            }
            /**
             * Prepares the game-over wipe. wipeSlant is a random walk that starts at 1 and changes
             * by -3 to 3 per row, because the remainder of a negative nextInt is negative, giving
             * a jagged crack near the centre.
             */
            public void startWipe( Image from, Image to ){
   wipeFrom = from;
        wipeTo = to;
 wipeSlant = new int[screenHeight];
        wipeSlant[0] = 1;
     for( int i = 1; i < screenHeight; i++ )
     wipeSlant[i] = wipeSlant[i-1] + random.nextInt() % 4;
                wipeRow = 0;
       wipeOffset = 0;    
            }
            /**
             * Draws wipeTo and then, in the given colour, the crack down to wipeRow, which grows 8
             * rows per call. Returns false on the call after the crack reaches the bottom.
             */
            public boolean drawWipeIn( Graphics g, int colour  ){
   g.drawImage( wipeTo, 0, 0, 0);
   g.setColor( colour );
 for( int i = 1; i < wipeRow && i < screenHeight; i++ )
g.drawLine( screenWidth/2 - wipeSlant[i-1], i, screenWidth/2 - wipeSlant[i], i);
                              
  if( wipeRow < screenHeight )
   wipeRow += 8;
                else
      return false;

             return true;
            }

/**
 * Draws wipeFrom, then wipeTo row by row in two clipped halves split at the crack and shifted
 * wipeOffset px left and right. The offset grows 10 px per call, and false is returned once it is
 * at least the screen width. setClip replaces the clip, so each row's clips are independent.
 */
public boolean drawWipeOut( Graphics g )
            {
   
    g.setClip( 0,0,screenWidth,screenHeight );
   g.drawImage( wipeFrom, 0, 0, 0);    
     
 for( int r = 0; r < screenHeight; r++ )
                {
g.setClip( 0, r, screenWidth/2 - wipeSlant[r] - wipeOffset, 1 );
            g.drawImage( wipeTo, -wipeOffset, 0, 0 );
 g.setClip( screenWidth/2 - wipeSlant[r] + wipeOffset, r, screenWidth, 1 );
g.drawImage( wipeTo, wipeOffset, 0, 0 );
                }
 
               if( wipeOffset < screenWidth )
        wipeOffset += 10;
               else
            return false;
                
             return true;
            }
}
