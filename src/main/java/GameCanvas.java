/*
 * Runs the game's splash, menu, text, car-selection and result screens on a 128x160 canvas as a
 * state machine keyed by the screen field. Key handling in keyPressed and advance mostly changes
 * screen, menuIndex, raceIndex, carIndex and pageIndex. paint then draws the current screen, and
 * for action codes such as 15, 30–33, 40, 41 and 60 it also performs the transition: it exits,
 * hands the display to the race screen or a form, and sets the timer task's phase. Race results
 * are read from fields of midlet.raceScreen, and championship progress is written back to them, so
 * advance and the result screens must agree on raceInRound, racesWon and roundIndex.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
   
    /**
     * Owning MIDlet, used to reach the display, race screen, timer task, score store and forms
     * whenever a screen change leaves this canvas.
     */
    CrashS2 midlet;
    /**
     * screen selects what paint draws and what advance does next. menuIndex is shared by the main
     * and pause menus. pageIndex (0 or 1) picks the text page on screens 10 and 11, carIndex (0–3)
     * the car, and raceIndex the mode row. progress is the splash bar width, and score is shown on
     * result screens and compared with the top five.
     */
    int screen, menuIndex, progress, pageIndex, carIndex, raceIndex, score;
    Image logoImage, introImage; // LCDUI images
    /**
     * All of these are set by loadImages and cleared by releaseImages.
     */
    Image arrowImage, championImage, wonImage, lostImage, redImage, blackImage; //Game graphics
    Image leftImage, rightImage, car1Image, car2Image, car3Image, tyreImage, car4Image; //Car selection
    /**
     * Order matters: advance maps entry i to screen 10 + i, so moving or inserting an item changes
     * which screen it opens.
     */
    String[] mainMenu = {"Start Game", "Instructions", "Top Score", "Global Scorecard", "About Pebblesoft", "Exit"};
    /**
     * Entry i maps to screen 30 + i in advance, an action handled in paint.
     */
    String[] pauseMenu = {"Continue Game", "New Game", "Main menu", "Exit"};
    /**
     * The highlighted row is stored in raceIndex; advance goes to screen 40 whichever row is
     * chosen.
     */
    String[] modeMenu = {"Single Race", "Championship"};
    String[] retrievalText = {"Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility"};
    String[] aboutText = {"Did you know that Fugu", "is a fatal delicacy?", "Now experience the", "same heart pounding", "but yet deliciously", "prepared menu of", "games @", "www.pebblesoft.example.", "What r u waiting for?", "Get Hooked!"};
    String[] scoreSubmitText = {"Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"};
    String[] introText = {"Race them, wreck", "them, smash them,", "they still come out", "standing. Push your", "racer to the limit", "and if you crash,", "just start again.", "With Crash Test", "Dummies you can be", "sure that you aren't", "breaking any safety", "regulations, so", "strap on your seat", "belt and let the", "race begin."};
    /**
     * With 19 lines, page 1 holds the last nine.
     */
    String[] controlsText = {"Select your car", "and choose between", "a single race mode", "and championship", "mode. Your racer", "accelerates", "automatically,", "however, you need", "to press 5/joystick", "to change gears on", "time (watch the", "RPM meter). Press", "5/joystick again", "after you cross the", "finishing line, to", "bring your car to a", "halt before it hits", "the wall (watch the", "Race Map)."};
    
    public GameCanvas(CrashS2 midlet) {
        this.midlet = midlet;
        // Logo and intro load in their own try block, so a failure there leaves them null but
        // still lets loadImages run.
        try {
            logoImage = Image.createImage("/fuguLogo.png");
            introImage = Image.createImage("/intro.png");
        } catch (Exception e) {
        }
        loadImages();         
    }
    
    final void loadImages() { //GLobal images  
        // One try covers every load, so the first failing createImage leaves that image and every
        // later one in the list null; the exception is discarded.
        try{
        leftImage = Image.createImage("/left.png");
        rightImage = Image.createImage("/right.png");
        car1Image = Image.createImage("/car1.png");
        car2Image = Image.createImage("/car2.png");
        car3Image = Image.createImage("/car3.png");
        tyreImage = Image.createImage("/car3Tyre1.png");
        car4Image = Image.createImage("/car4.png");
        redImage = Image.createImage("/red.png");
        blackImage = Image.createImage("/black.png");
        wonImage = Image.createImage("/youWon.png");
        lostImage = Image.createImage("/youLost.png");
        championImage = Image.createImage("/champion.png");
        arrowImage = Image.createImage("/arrow.png");
        }catch(Exception e){}
    }
//--------------------------------
    private void releaseImages() {  //Releasing Global Images
      // Clears every image field, including logo and intro, before the display passes to the race
      // screen. Graphics.drawImage throws NullPointerException on a null image, so any screen
      // drawn afterwards needs these fields loaded again first.
      logoImage = null;
      introImage = null;
      leftImage = null;
      rightImage = null;
      car1Image = null;
      car2Image = null;
      car3Image = null;
      tyreImage = null;
      car4Image = null;
      redImage = null;
      blackImage = null;
      wonImage = null;
      lostImage = null;
      championImage = null;
      arrowImage = null;
    }
//-------------------------------- 
    private void drawMenuItems(Graphics g, String[] items, int sel, int y) {
        // Rows are 15 pixels apart, starting 3 below y, and the row whose index equals sel uses
        // the selected font. Example: with y 20, row 2 is drawn at 20 + 30 + 3 = 53.
        for (int i = 0; i < items.length; i++) {
            if (i == sel) {
                BitmapFont.drawText(g, items[i], 64, y + i * 15 + 3, 20, BitmapFont.selectedFont);
            } else {
                BitmapFont.drawText(g, items[i], 64, y + i * 15 + 3, 20, BitmapFont.normalFont);
            }
        }
    }
//--------------------------------
    private void drawLines(Graphics g, String[] items, int x, int y, int spacing) {
        for (int i = 0; i < items.length; i++) {
            // Line i is drawn at y + i * spacing; every line is drawn, with no paging.
            BitmapFont.drawText(g, items[i], x, y + i * spacing, 20, BitmapFont.normalFont);
        }
    }
//-------------------------------- 
    private void drawPagedLines(Graphics g, String[] items, int x, int y, int spacing) {
        // spacing doubles as the number of lines per page, while the vertical step between drawn
        // lines is fixed at 10, so page p starts at line p * spacing.
        int offset = pageIndex * spacing;
        int rem = items.length - offset;
        int per = rem > spacing ? spacing : rem;
        for (int i = 0; i < per; i++) {
            BitmapFont.drawText(g, items[offset], x, y + i * 10, 20, BitmapFont.normalFont);
            offset++;
        }    
        // The arrow appears only on the first page, matching keyPressed, which only allows moving
        // down from page 0.
        if (pageIndex == 0) g.drawImage(arrowImage,64,118,Graphics.HCENTER|Graphics.VCENTER);
    }
//-------------------------------
    public final void paint(Graphics g) {
        // Clears to black on every frame before the screen is drawn; screen 0 then covers the
        // whole area in white.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 128, 160);
        switch (screen) {
            case 0: //Startup screen
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 128, 160);
                // progress grows by 5 per paint, so the black bar fills the 70-pixel red bar after
                // 14 paints. The test is for exact equality, so the step must divide 70.
                progress += 5;
                g.drawImage(logoImage, 64, 54, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(255, 0, 0);
                g.fillRect(28, 110, 70, 8);
                g.setColor(0, 0, 0);
                g.fillRect(28, 110, progress, 8);
                if (progress == 70) {
                    // The splash ends on the intro image screen, and progress returns to 0.
                    screen = 1;
                    progress = 0;
                }
                break;

            case 1: //Game description
                // Anchor 20 is TOP|LEFT in MIDP, so the image is placed by its top-left corner.
                g.drawImage(introImage, 0, 0, 20);
                break;

            case 2: //Main Menu
                drawMenuItems(g, mainMenu, menuIndex, 20);
                break;

            case 3: //Pause menu
                drawMenuItems(g, pauseMenu, menuIndex, 20);
                break;

            case 10: //Game instructions 1
                // Continue (screen 30) comes here with raceScreen.menuOpened still set, so the
                // race screen takes the display again without choosing a new rival. New Game (31)
                // clears the flag first and so reaches the intro text instead.
                if (midlet.raceScreen.menuOpened) {
                    // Menu images are dropped before the race screen loads its car images.
                    releaseImages();
                    midlet.raceScreen.loadCarImages();
                    midlet.raceScreen.paused = false;
                    // Phase 1 is set whenever the race screen takes the display here, and also on
                    // screens 40 and 41.
                    midlet.timerTask.phase = 1;
                    midlet.raceScreen.menuOpened = false;
                    midlet.display.setCurrent(midlet.raceScreen);
                } else {
                    drawPagedLines(g, introText, 64, 10, 10);
                }
                break;

            case 11: //Game instructions 2
                drawPagedLines(g, controlsText, 64, 10, 10);
                break;

            case 12: //Top Score screen
                String[] ranks = {"Top5", "1", "2", "3", "4", "5"};
                // Row 0 is a header, and rows 1–5 come from scoreStore entries 0–4. Anchor 17 is
                // TOP|HCENTER, so the columns are centred on x 30, 60 and 96.
                String[] names = {"Name", midlet.scoreStore.names[0], midlet.scoreStore.names[1], midlet.scoreStore.names[2], midlet.scoreStore.names[3], midlet.scoreStore.names[4]};
                String[] scores = {"Score", midlet.scoreStore.scoreValues[0] + "", midlet.scoreStore.scoreValues[1] + "", midlet.scoreStore.scoreValues[2] + "", midlet.scoreStore.scoreValues[3] + "", midlet.scoreStore.scoreValues[4] + ""};
                for (int j = 0; j < 6; j++) {
                    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    g.setFont(font);
                    g.setColor(255, 255, 255);
                    g.drawString(ranks[j], 30, 30 + j * 14, 17);
                    g.drawString(names[j], 60, 30 + j * 14, 17);
                    g.drawString(scores[j], 96, 30 + j * 14, 17);
                    g.setColor(255, 0, 0);
                    // A red rule lies 10 pixels below each row's top, and rules are 14 pixels
                    // apart.
                    g.drawLine(10, 40 + j * 14, 118, 40 + j * 14);
                }
                break;

            case 13: //Global Score screen1
                drawLines(g, retrievalText, 64, 30, 12);
                // The # and * labels match the keys keyPressed handles on this screen: * opens the
                // global score form and # returns to the main menu.
                BitmapFont.drawText(g, "#Back", 105, 105, 20, BitmapFont.normalFont);
                BitmapFont.drawText(g, "Continue*", 30, 105, 20, BitmapFont.normalFont);
                break;

            case 14: //About screen
                drawLines(g, aboutText, 64, 10, 11);
                break;
                
             case 15: //Exit
                // Exit is done from paint, so it happens on the repaint after screen is set to 15,
                // either from the main menu or through pause action 33.
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                break;
                
             case 19: //Select Car
                BitmapFont.drawText(g, "Select Car", 64, 10, 20, BitmapFont.normalFont);
                // Each car draws its body, two tyre images placed for that body, the arrows and
                // three 8-cell stat bars. Cells sit at x 66 to 115 in steps of 7; red cells count
                // as filled and black as empty.
                switch (carIndex) {
                    case 0: //Car1
                        // Car 0 has no left arrow because carIndex cannot go below 0. Its ratings
                        // are engine 7, top speed 5 and horsepower 6 out of 8.
                        g.drawImage(car1Image, 36, 30, 20);
                        g.drawImage(tyreImage, 40, 43, 20);
                        g.drawImage(tyreImage, 80, 43, 20);
                        g.drawImage(rightImage, 110, 35, 20);
                        BitmapFont.drawText(g, "Engine:", 34, 70, 20, BitmapFont.normalFont);
                        g.drawImage(redImage, 66, 70, 20);
                        g.drawImage(redImage, 73, 70, 20);
                        g.drawImage(redImage, 80, 70, 20);
                        g.drawImage(redImage, 87, 70, 20);
                        g.drawImage(redImage, 94, 70, 20);
                        g.drawImage(redImage, 101, 70, 20);
                        g.drawImage(redImage, 108, 70, 20);
                        g.drawImage(blackImage, 115, 70, 20);
                        BitmapFont.drawText(g, "Top Speed:", 34, 85, 20, BitmapFont.normalFont);
                        g.drawImage(redImage, 66, 85, 20);
                        g.drawImage(redImage, 73, 85, 20);
                        g.drawImage(redImage, 80, 85, 20);
                        g.drawImage(redImage, 87, 85, 20);
                        g.drawImage(redImage, 94, 85, 20);
                        g.drawImage(blackImage, 101, 85, 20);
                        g.drawImage(blackImage, 108, 85, 20);
                        g.drawImage(blackImage, 115, 85, 20);
                        BitmapFont.drawText(g, "Horsepower:", 34, 100, 20, BitmapFont.normalFont);
                        g.drawImage(redImage, 66, 100, 20);
                        g.drawImage(redImage, 73, 100, 20);
                        g.drawImage(redImage, 80, 100, 20);
                        g.drawImage(redImage, 87, 100, 20);
                        g.drawImage(redImage, 94, 100, 20);
                        g.drawImage(redImage, 101, 100, 20);
                        g.drawImage(blackImage, 108, 100, 20);
                        g.drawImage(blackImage, 115, 100, 20);
                        break;

                    case 1: //Car2
                        // Ratings: engine 5, top speed 5, horsepower 7.
                        g.drawImage(car2Image, 36, 30, 20);
                        g.drawImage(tyreImage, 44, 37, 20);
                        g.drawImage(tyreImage, 80, 37, 20);
                        g.drawImage(leftImage, 20, 35, 20);
                        g.drawImage(rightImage, 110, 35, 20);
                        BitmapFont.drawText(g, "Engine:", 34, 70, 20, BitmapFont.normalFont);
                        g.drawImage(redImage, 66, 70, 20);
                        g.drawImage(redImage, 73, 70, 20);
                        g.drawImage(redImage, 80, 70, 20);
                        g.drawImage(redImage, 87, 70, 20);
                        g.drawImage(redImage, 94, 70, 20);
                        g.drawImage(blackImage, 101, 70, 20);
                        g.drawImage(blackImage, 108, 70, 20);
                        g.drawImage(blackImage, 115, 70, 20);
                        BitmapFont.drawText(g, "Top Speed:", 34, 85, 20, BitmapFont.normalFont);
                        g.drawImage(redImage, 66, 85, 20);
                        g.drawImage(redImage, 73, 85, 20);
                        g.drawImage(redImage, 80, 85, 20);
                        g.drawImage(redImage, 87, 85, 20);
                        g.drawImage(redImage, 94, 85, 20);
                        g.drawImage(blackImage, 101, 85, 20);
                        g.drawImage(blackImage, 108, 85, 20);
                        g.drawImage(blackImage, 115, 85, 20);
                        BitmapFont.drawText(g, "Horsepower:", 34, 100, 20, BitmapFont.normalFont);
                        g.drawImage(redImage, 66, 100, 20);
                        g.drawImage(redImage, 73, 100, 20);
                        g.drawImage(redImage, 80, 100, 20);
                        g.drawImage(redImage, 87, 100, 20);
                        g.drawImage(redImage, 94, 100, 20);
                        g.drawImage(redImage, 101, 100, 20);
                        g.drawImage(redImage, 108, 100, 20);
                        g.drawImage(blackImage, 115, 100, 20);
                        break;

                    case 2: //Car3
                        // Ratings: engine 6, top speed 6, horsepower 6.
                        g.drawImage(car3Image, 36, 30, 20);
                        g.drawImage(tyreImage, 46, 41, 20);
                        g.drawImage(tyreImage, 78, 41, 20);
                        g.drawImage(leftImage, 20, 35, 20);
                        g.drawImage(rightImage, 110, 35, 20);
                        BitmapFont.drawText(g, "Engine:", 34, 70, 20, BitmapFont.normalFont);
                        g.drawImage(redImage, 66, 70, 20);
                        g.drawImage(redImage, 73, 70, 20);
                        g.drawImage(redImage, 80, 70, 20);
                        g.drawImage(redImage, 87, 70, 20);
                        g.drawImage(redImage, 94, 70, 20);
                        g.drawImage(redImage, 101, 70, 20);
                        g.drawImage(blackImage, 108, 70, 20);
                        g.drawImage(blackImage, 115, 70, 20);
                        BitmapFont.drawText(g, "Top Speed:", 34, 85, 20, BitmapFont.normalFont);
                        g.drawImage(redImage, 66, 85, 20);
                        g.drawImage(redImage, 73, 85, 20);
                        g.drawImage(redImage, 80, 85, 20);
                        g.drawImage(redImage, 87, 85, 20);
                        g.drawImage(redImage, 94, 85, 20);
                        g.drawImage(redImage, 101, 85, 20);
                        g.drawImage(blackImage, 108, 85, 20);
                        g.drawImage(blackImage, 115, 85, 20);
                        BitmapFont.drawText(g, "Horsepower:", 34, 100, 20, BitmapFont.normalFont);
                        g.drawImage(redImage, 66, 100, 20);
                        g.drawImage(redImage, 73, 100, 20);
                        g.drawImage(redImage, 80, 100, 20);
                        g.drawImage(redImage, 87, 100, 20);
                        g.drawImage(redImage, 94, 100, 20);
                        g.drawImage(redImage, 101, 100, 20);
                        g.drawImage(blackImage, 108, 100, 20);
                        g.drawImage(blackImage, 115, 100, 20);
                        break;

                    case 3: //Car4
                        // Ratings: engine 5, top speed 7, horsepower 6.
                        g.drawImage(car4Image, 36, 30, 20);
                        g.drawImage(tyreImage, 43, 40, 20);
                        g.drawImage(tyreImage, 80, 40, 20);
                        g.drawImage(leftImage, 20, 35, 20);
                        g.drawImage(rightImage, 110, 35, 20);
                        BitmapFont.drawText(g, "Engine:", 34, 70, 20, BitmapFont.normalFont);
                        g.drawImage(redImage, 66, 70, 20);
                        g.drawImage(redImage, 73, 70, 20);
                        g.drawImage(redImage, 80, 70, 20);
                        g.drawImage(redImage, 87, 70, 20);
                        g.drawImage(redImage, 94, 70, 20);
                        g.drawImage(blackImage, 101, 70, 20);
                        g.drawImage(blackImage, 108, 70, 20);
                        g.drawImage(blackImage, 115, 70, 20);
                        BitmapFont.drawText(g, "Top Speed:", 34, 85, 20, BitmapFont.normalFont);
                        g.drawImage(redImage, 66, 85, 20);
                        g.drawImage(redImage, 73, 85, 20);
                        g.drawImage(redImage, 80, 85, 20);
                        g.drawImage(redImage, 87, 85, 20);
                        g.drawImage(redImage, 94, 85, 20);
                        g.drawImage(redImage, 101, 85, 20);
                        g.drawImage(redImage, 108, 85, 20);
                        g.drawImage(blackImage, 115, 85, 20);
                        BitmapFont.drawText(g, "Horsepower:", 34, 100, 20, BitmapFont.normalFont);
                        g.drawImage(redImage, 66, 100, 20);
                        g.drawImage(redImage, 73, 100, 20);
                        g.drawImage(redImage, 80, 100, 20);
                        g.drawImage(redImage, 87, 100, 20);
                        g.drawImage(redImage, 94, 100, 20);
                        g.drawImage(redImage, 101, 100, 20);
                        g.drawImage(blackImage, 108, 100, 20);
                        g.drawImage(blackImage, 115, 100, 20);
                        break;
                }
                break;
                
              case 20: //Single race/Championship
                // Mode rows start lower (y 40) than the main menu, and raceIndex marks the
                // highlighted row.
                drawMenuItems(g, modeMenu, raceIndex, 40);
                break;

              case 21: //Single race - YouWon screen
                // When overLimit is set, the won image and the best time are shown. Otherwise the
                // lost image and this race's elapsed time appear, each printed as seconds.tenths.
                if (midlet.raceScreen.overLimit) {
                    g.drawImage(wonImage, 64, 20, 17);
                    BitmapFont.drawText(g, "" + midlet.raceScreen.bestSeconds + "." + midlet.raceScreen.bestTenths, 70, 60, 20, BitmapFont.normalFont);
                } else {
                    g.drawImage(lostImage, 64, 20, 17);
                    BitmapFont.drawText(g, "" + midlet.raceScreen.secondsElapsed + "." + midlet.raceScreen.tenthsElapsed, 76, 60, 20, BitmapFont.normalFont);
                }
                BitmapFont.drawText(g, "Race time:", 34, 60, 20, BitmapFont.selectedFont);
                BitmapFont.drawText(g, "secs", 110, 60, 20, BitmapFont.selectedFont);
                BitmapFont.drawText(g, "Top Speed:", 34, 75, 20, BitmapFont.selectedFont);
                BitmapFont.drawText(g, "" + midlet.raceScreen.topSpeed, 76, 75, 20, BitmapFont.normalFont);
                BitmapFont.drawText(g, "kmph", 110, 75, 20, BitmapFont.selectedFont);
                BitmapFont.drawText(g, "Score:", 34, 90, 20, BitmapFont.selectedFont);
                BitmapFont.drawText(g, "" + score, 76, 90, 20, BitmapFont.normalFont);
                BitmapFont.drawText(g, "points", 110, 90, 20, BitmapFont.selectedFont);
                break;

              case 22: //You won/lost race-Championship
                // raceInRound 2 marks the end of a round: fewer than two wins shows the lost
                // image, and winning while roundIndex is 2 adds the champion image. Earlier races
                // in the round use overLimit, as screen 21 does.
                if (midlet.raceScreen.raceInRound == 2) {
                    if (midlet.raceScreen.racesWon <= 1) {
                        g.drawImage(lostImage, 64, 20, 17);
                    } else {
                        if (midlet.raceScreen.roundIndex == 2) {
                            g.drawImage(wonImage, 64, 20, 17);
                            g.drawImage(championImage, 64, 48, 17);
                        } else {
                            g.drawImage(wonImage, 64, 20, 17);
                        }
                    }
                } else {
                    if (midlet.raceScreen.overLimit) {
                        g.drawImage(wonImage, 64, 20, 17);
                    } else {
                        g.drawImage(lostImage, 64, 20, 17);
                    }
                }
                BitmapFont.drawText(g, "Race time:", 34, 60, 20, BitmapFont.selectedFont);
                // After any win in the round, the best time is shown; otherwise this race's time
                // is shown.
                if (midlet.raceScreen.racesWon >= 1) {
                    BitmapFont.drawText(g, "" + midlet.raceScreen.bestSeconds + "." + midlet.raceScreen.bestTenths, 76, 60, 20, BitmapFont.normalFont);
                } else {
                    BitmapFont.drawText(g, "" + midlet.raceScreen.secondsElapsed + "." + midlet.raceScreen.tenthsElapsed, 76, 60, 20, BitmapFont.normalFont);
                }
                BitmapFont.drawText(g, "secs", 110, 60, 20, BitmapFont.selectedFont);
                BitmapFont.drawText(g, "Top Speed:", 34, 75, 20, BitmapFont.selectedFont);
                BitmapFont.drawText(g, "" + midlet.raceScreen.topSpeed, 76, 75, 20, BitmapFont.normalFont);
                BitmapFont.drawText(g, "kmph", 110, 75, 20, BitmapFont.selectedFont);
                BitmapFont.drawText(g, "Score:", 34, 90, 20, BitmapFont.selectedFont);
                BitmapFont.drawText(g, "" + score, 76, 90, 20, BitmapFont.normalFont);
                BitmapFont.drawText(g, "points", 110, 90, 20, BitmapFont.selectedFont);
               break;
               
             case 29: //Score submit
                // The * (Yes) key always opens the name form, while # (No) opens it only when
                // score beats a stored top-five value.
                drawLines(g, scoreSubmitText, 64, 20, 11);
                BitmapFont.drawText(g, "#No", 105, 105, 20, BitmapFont.normalFont);
                BitmapFont.drawText(g, "Yes*", 30, 105, 20, BitmapFont.normalFont);
                break;

              case 30: //Continue-Pause menu
                // Pause actions run on the next paint. Continue goes to screen 10, whose
                // menuOpened check resumes the race.
                screen = 10;
                break;
              case 31: //New Game - Pause menu
                // Clearing menuOpened makes screen 10 show the intro text, so a new game passes
                // through car and mode selection again.
                midlet.raceScreen.menuOpened = false;
                screen = 10;
                break;
              case 32: //Main menu-Pause menu
                // menuIndex is shared with the pause menu, so it is reset to highlight the first
                // main-menu entry.
                menuIndex = 0;
                screen = 2;
                break;
               case 33: //Exit-Pause menu
                // The exit itself runs on the following paint, through screen 15.
                screen = 15;         
                break;
            case 40: //Start
                releaseImages();
                // Only a fresh start picks a rival here; screen 41 keeps the rival that advance
                // set.
                midlet.raceScreen.chooseRival();
                midlet.raceScreen.loadCarImages();
                midlet.raceScreen.paused = false;
                midlet.timerTask.phase = 1;
                midlet.raceScreen.menuOpened = false;
                midlet.display.setCurrent(midlet.raceScreen);
                break;

            case 41: //Next race
                releaseImages();
                // Reached from advance between championship races, after the race fields are
                // reset. menuOpened is left unchanged here.
                midlet.raceScreen.loadCarImages();
                midlet.raceScreen.paused = false;
                midlet.timerTask.phase = 1;
                midlet.display.setCurrent(midlet.raceScreen);

                break;

            case 60: //Submit score online
                // Phase 3 goes with the points form, as phase 2 goes with the global score form.
                midlet.timerTask.phase = 3;
                midlet.display.setCurrent(midlet.pointsForm);
                break;
        }
    }
    
    //KeyPressed
     public final void keyPressed(int key) {
        // Any exception raised while handling a key, including inside advance, is caught, and the
        // key is ignored.
        try {
            switch (key) {
                case KEY_NUM5:
                // The negative values are device-specific key codes for joystick fire and
                // directions, each paired with a number key.
                case -5: //Button
                    advance();
                    break;
                case KEY_NUM8:
                case -2: //D-pad Down
                    if (screen == 2) {  //Main Menu
                        // Down wraps around: on the six-item main menu, index 5 goes back to 0.
                        menuIndex = (menuIndex >= mainMenu.length - 1) ? 0 : menuIndex + 1;
                    } else if (screen == 3) {  //Pause Menu
                         menuIndex = (menuIndex >= pauseMenu.length - 1) ? 0 : menuIndex + 1;
                    } else if (screen == 20) {  //Game mode
                         raceIndex = raceIndex >= modeMenu.length - 1 ? 0 : raceIndex + 1;
                    } else if (screen == 10 && pageIndex == 0) {  //Game description-1
                         pageIndex += 1;
                    } else if (screen == 11 && pageIndex == 0) {  //Game description-2
                         pageIndex += 1;
                    }           
                    break;
                case KEY_NUM2:
                case -1: //D-pad Up
                    if (screen == 2) {  //Main Menu
                        // Up at index 0 adds length - 1 and so moves to the last item: 0 becomes 5
                        // on the main menu and 3 on the pause menu.
                        menuIndex = (menuIndex <= 0) ? menuIndex + (mainMenu.length - 1) : menuIndex - 1;
                    } else if (screen == 3) { //Pause menu
                        menuIndex = (menuIndex <= 0) ? menuIndex + (pauseMenu.length - 1) : menuIndex - 1;
                    } else if (screen == 20) { //Game mode
                        raceIndex = (raceIndex <= 0) ? raceIndex + (modeMenu.length - 1) : raceIndex - 1;
                    } else if (screen == 10 && pageIndex == 1) { //Game description-1
                        pageIndex -= 1;
                    } else if (screen == 11 && pageIndex == 1) { //Game description-2
                        pageIndex -= 1;
                    }
                    break;
                case KEY_NUM4:
                case -3: //D-pad Left 
                    // carIndex stays within 0–3, the four cases drawn on screen 19.
                    if (screen == 19 && carIndex > 0) { //Select Car
                        carIndex -= 1;
                    } 
                    break;
                case KEY_NUM6:
                case -4: //D-pad Right
                    if (screen == 19 && carIndex < 3) { //Select Car
                        carIndex += 1;
                    }            
                    break;
                default:
                    // Star and pound act here only on the prompt screens 13 and 29; on any other
                    // screen, star falls through to advance at the end.
                    if (key == KEY_STAR && screen == 13) {  //Global Scorecard
                        try {
                            // Form state and timer phase 2 are set before the form takes the
                            // display, and the inner catch discards any failure.
                            midlet.globalScoreForm.pollCounter = 1;
                            midlet.timerTask.phase = 2;

                            midlet.display.setCurrent(midlet.globalScoreForm);

                        } catch (Exception e) {
                        }
                    } else if (key == KEY_POUND && screen == 13) {  //Global Scorecard
                       screen = 2;
                    } else if (key == KEY_STAR && screen == 29) {  //Submit Score
                       midlet.display.setCurrent(midlet.nameForm);
                    } else if (key == KEY_POUND && screen == 29) {  //Submit Score
                        // The name form opens only if score is greater than at least one of the
                        // five stored values. Example: with stored scores 500, 400, 300, 200 and
                        // 100, a score of 150 beats 100 and opens the form, while a score of 100
                        // only ties and returns to the main menu.
                        if (midlet.scoreStore.scoreValues[0] >= score && midlet.scoreStore.scoreValues[1] >= score && midlet.scoreStore.scoreValues[2] >= score && midlet.scoreStore.scoreValues[3] >= score && midlet.scoreStore.scoreValues[4] >= score) {
                            screen = 2;
                        } else {
                            midlet.display.setCurrent(midlet.nameForm);
                        }
                    }else if (key == KEY_STAR) {
                        advance();  //Star key also advances
                    } 
                    break;
            }
        } catch (Exception e) {
        }
    }
//--------------------------------     
    private void advance() {
        // Maps the current screen to the next one for fire, 5 and star. Screens not listed, such
        // as 0, 13 and 29, ignore it.
        switch (screen) {
            case 1: //Game description-1
                screen = 2;
                break;
            case 2: //MainMenu
                // Main menu entry i opens screen 10 + i: Start Game 10, Instructions 11, Top Score
                // 12, Global Scorecard 13, About 14 and Exit 15.
                screen = 10 + menuIndex;
                break;
            case 3: //PauseMenu
                screen = 30 + menuIndex;
                break;
            case 10: //Game description-1
                // Leaving the intro text starts a new game. The page, mode and race top speed are
                // reset, and the best time starts at 4.59 (bestSeconds 4, bestTenths 59).
                pageIndex = 0;
                raceIndex = 0;
                midlet.raceScreen.topSpeed = 0;
                midlet.raceScreen.bestTenths = 59;
                midlet.raceScreen.bestSeconds = 4;
                screen = 19;
                break;
            case 11:  //Game description-2
                pageIndex = 0;
                screen = 2;
                break;
            case 12:  //Top Score
                screen = 2;
                break;
            case 14:  //About screen
                screen = 2;
                break;
            case 19:  //Select Car
                screen = 20;
                break;
            case 20: //Game Mode
                // Both modes start the race through screen 40.
                screen = 40;
                break;
            case 21: //Single Race
                // A single race always ends at the score submit prompt.
                screen = 29;  //Score Submit
                break;
            case 22: //Championship
                // At round end (raceInRound 2), fewer than two wins goes to score submit. A round
                // won at roundIndex 2 or above resets the round and rival, then goes to score
                // submit; otherwise the next round begins.
                if (midlet.raceScreen.raceInRound == 2) {
                    if (midlet.raceScreen.racesWon <= 1) {
                        screen = 29;
                    } else {
                        if (midlet.raceScreen.roundIndex >= 2) {
                            midlet.raceScreen.roundIndex = 0;
                            midlet.raceScreen.rivalCar = 0;
                            screen = 29;
                        } else {
                            // For the next round, the round counters reset and the rival moves on
                            // to the next car.
                            midlet.raceScreen.roundIndex += 1;
                            midlet.raceScreen.topSpeed = 0;
                            midlet.raceScreen.raceInRound = 0;
                            midlet.raceScreen.racesWon = 0;
                            midlet.raceScreen.rivalCar += 1;
                            // the rival never uses the player's car
                            if (midlet.raceScreen.rivalCar == carIndex) {
                                midlet.raceScreen.rivalCar += 1;
                                if (midlet.raceScreen.rivalCar > 3) {
                                    midlet.raceScreen.rivalCar = 0;
                                }
                            } 
                            // resetRace runs before screen 41 hands the display back to the race
                            // screen.
                            midlet.raceScreen.resetRace();
                            screen = 41;
                        }
                    }
                } else {
                    // Mid-round, both branches count the race and reset the same race fields, but
                    // racesWon goes up only in the branch where finished is false.
                    if (midlet.raceScreen.finished) {
                        midlet.raceScreen.raceInRound += 1;
                        // Start values: the road offset is -200, player and rival speed are 5, and
                        // all gauges, timers and positions are 0.
                        midlet.raceScreen.rivalSpeed = 5;
                        midlet.raceScreen.roadOffset = -200;
                        midlet.raceScreen.gearPosition = 0;
                        midlet.raceScreen.gearStepTimer = 0;
                        midlet.raceScreen.smokeStep = 0;
                        midlet.raceScreen.speed = 5;
                        midlet.raceScreen.scrollOffset = 0;
                        midlet.raceScreen.rpmGaugeAngle = 0;
                        midlet.raceScreen.tempGaugeAngle = 0;
                        midlet.raceScreen.crowdScene = false;
                        midlet.raceScreen.blinkTimer = 0;
                        midlet.raceScreen.manFrame = 0;
                        midlet.raceScreen.shiftTimer = 0;
                        midlet.raceScreen.gearStepTimer = 0;
                        midlet.raceScreen.gearTimer = 0;
                        midlet.raceScreen.finished = false;
                        midlet.raceScreen.aiTick = 0;
                        midlet.raceScreen.overheatTimer = 0;
                        midlet.raceScreen.rivalX = 0;
                        midlet.raceScreen.speedFraction = 0;
                        midlet.raceScreen.playerX = 0;
                        midlet.raceScreen.countdownFrame = 0;
                        midlet.raceScreen.tickTwo = 0;
                        midlet.raceScreen.wallCrashFrame = 0;
                        midlet.raceScreen.wallCrash = false;
                        midlet.raceScreen.stoppedSlow = false;
                        midlet.raceScreen.overLimit = false;
                        midlet.raceScreen.shiftFromGear = 0;
                    } else {
                        midlet.raceScreen.raceInRound += 1;
                        midlet.raceScreen.racesWon += 1;
                        midlet.raceScreen.rivalSpeed = 5;
                        midlet.raceScreen.roadOffset = -200;
                        midlet.raceScreen.gearPosition = 0;
                        midlet.raceScreen.gearStepTimer = 0;
                        midlet.raceScreen.smokeStep = 0;
                        midlet.raceScreen.speed = 5;
                        midlet.raceScreen.speedFraction = 0;
                        midlet.raceScreen.scrollOffset = 0;
                        midlet.raceScreen.rpmGaugeAngle = 0;
                        midlet.raceScreen.tempGaugeAngle = 0;
                        midlet.raceScreen.blinkTimer = 0;
                        midlet.raceScreen.crowdScene = false;
                        midlet.raceScreen.manFrame = 0;
                        midlet.raceScreen.shiftTimer = 0;
                        midlet.raceScreen.gearStepTimer = 0;
                        midlet.raceScreen.gearTimer = 0;
                        midlet.raceScreen.finished = false;
                        midlet.raceScreen.shiftFromGear = 0;
                        midlet.raceScreen.aiTick = 0;
                        midlet.raceScreen.overheatTimer = 0;
                        midlet.raceScreen.rivalX = 0;
                        midlet.raceScreen.playerX = 0;
                        midlet.raceScreen.countdownFrame = 0;
                        midlet.raceScreen.tickTwo = 0;
                        midlet.raceScreen.wallCrashFrame = 0;
                        midlet.raceScreen.wallCrash = false;
                        midlet.raceScreen.stoppedSlow = false;
                        midlet.raceScreen.overLimit = false;
                    }
                    // These fields are reset after either branch; screen 41 then starts the next
                    // race in the round.
                    midlet.raceScreen.flashTimer = 0;
                    midlet.raceScreen.boosting = false;
                    midlet.raceScreen.decelerating = false;
                    midlet.raceScreen.raceRunning = false;
                    midlet.raceScreen.tenthsElapsed = 0;
                    midlet.raceScreen.brakeWarnTimer = 0;
                    midlet.raceScreen.secondsElapsed = 0;
                    midlet.raceScreen.mode = 0;
                    screen = 41;
                }
                break;          
        }
    }

    
    public final void refresh(){
        // Only requests a repaint; the system calls paint later, and only then do the action
        // screens take effect.
        repaint();
    }
}
