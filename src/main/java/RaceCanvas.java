/*
 * Plays a single drag race between the player's car and a computer rival on a 128 by 160 canvas,
 * with all game state held in fields that update, paint and keyPressed share. chooseRival picks
 * the rival and calls resetRace, and loadCarImages loads the sprites. Each update call advances
 * one tick and then requests a repaint that draws the new state. A race moves through the start
 * countdown, the race itself, and sometimes a crowd or wall-crash scene whose images are swapped
 * in mid-race. When finished or overLimit is set, update waits 40 ticks, writes a score, frees the
 * images and hands the display back to gameScreen.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends the MIDP Canvas, so the platform calls paint and keyPressed; nothing inside the class
 * calls update, so the tick has to be driven by its caller.
 */
public final class RaceCanvas extends Canvas {
    /**
     * Source of the shared gameScreen, timerTask and display that this canvas reads car and race
     * choices from and hands control back to.
     */
    CrashS2 owner;
    /**
     * Drives the rival choice, rival acceleration and the random tenths added to the player's
     * speed; nextInt() can be negative, so most uses wrap the remainder in Math.abs.
     */
    Random random = new Random();

    /**
     * Large side view of the player's car, assigned only when update switches to the crowd scene
     * or the wall-crash scene, never by loadCarImages.
     */
    Image carBigImage;
    Image lightImage;
    Image rivalCarImage;
    Image tyre1;
    Image tyre2;
    Image tyre3;
    Image tyre4;
    Image backgroundImage;
    Image playerCarImage;
    /**
     * Wrecked-car picture drawn from the third wall-crash frame on; it is loaded only in the mode
     * 2 swap.
     */
    Image carEndImage;
    Image brakeButtonImage;
    Image wallImage;
    Image startLineImage;
    /**
     * tail1 to tail9 are the gear stick drawings chosen by gearPosition 0 to 8, each drawn at its
     * own spot on the gate.
     */
    Image tail1;
    Image tail2;
    Image tail3;
    Image tail4;
    Image tail5;
    Image tail6;
    Image tail7;
    Image tail8;
    Image tail9;
    Image shadowImage;
    /**
     * man1 to man4 are the four crowd-scene frames, each shown for a block of six manFrame values.
     */
    Image man1;
    Image man2;
    Image man3;
    Image man4;
    Image num1;
    Image num2;
    Image num3;
    Image roundImage;
    Image raceImage;
    /**
     * bigWallImage and bigBackgroundImage belong to the close-up scenes and are loaded by update,
     * not by loadCarImages.
     */
    Image bigWallImage;
    Image bigBackgroundImage;
    Image blackBlock;
    Image blueBlock;
    Image redBlock;
    Image whiteBlock;
    Image distanceUnit;
    Image speedUnit;
    Image timeUnit;
    Image start1Image;
    Image start2Image;
    Image start3Image;
    Image goImage;

    /**
     * Values 0, 1 and 2 select the num1, num2 or num3 digit on the pre-race label; the value also
     * enters the score rule when a finished race ends.
     */
    int roundIndex;
    /**
     * Race number within the round, shown with the same digit images and reset to 0 by
     * chooseRival; the score rule pays nothing below 2.
     */
    int raceInRound;
    /**
     * Set together with paused when the star key opens the menu.
     */
    boolean menuOpened;
    /**
     * Counts up to 9 while boosting; each time it hits 9 it restarts at 0 and bumps flashTimer.
     */
    int smokeStep;
    /**
     * Cycles 1, 2, 0 while boosting; any nonzero value shows the overheating banner and light, so
     * the warning blinks on two ticks out of three.
     */
    int overheatTimer;
    /**
     * Counts ticks once tempGaugeAngle has reached 90; every fourth tick the temperature needle
     * advances one degree.
     */
    int blinkTimer;
    /**
     * Starts once smokeStep first wraps, then keeps cycling; an upshift that drops the revs below
     * 100 and every engine blow-up clear it.
     */
    int flashTimer;
    /**
     * Cycles 1, 2, 0 once the player passes 5600, so the brake banner blinks on two ticks out of
     * three.
     */
    int brakeWarnTimer;

    /**
     * Counts wall-crash ticks; 0 and 1 draw the intact big car, later values the wreck, and 10
     * ends the race.
     */
    int wallCrashFrame;
    /**
     * Tenths digit shown after speed on the speedometer, kept in 0 to 9 by subtracting 10 after
     * each random 0 to 2 step; for example 9 plus 2 gives 11, which becomes 1.
     */
    int speedFraction;
    /**
     * Ticks before the start: 0 to 23 show the round labels, then four 8-tick blocks show start1,
     * start2, start3 and go, and 56 starts the race.
     */
    int countdownFrame;
    /**
     * Seconds term of the score topSpeed * (5 - bestSeconds); it is changed only in the overLimit
     * ending when raceIndex is 1.
     */
    int bestSeconds;
    /**
     * Highest speedometer reading seen, stored as speed * 10 + speedFraction; resetRace leaves it
     * untouched, so it carries from race to race.
     */
    int topSpeed;
    int bestTenths;

    /**
     * playerX and rivalX are track positions in pixels from the start; startLineImage is drawn at
     * 6000, wallImage at 6200, and playerX is clamped at 6124.
     */
    int playerX;
    int rivalX;
    /**
     * Screen rows of the two cars, set per car model by loadCarImages; each rival row is 20 to 22
     * pixels above the matching player row.
     */
    int playerY;
    int rivalY;
    /**
     * Rival car model 0 to 3, which chooseRival keeps different from the player's carIndex.
     */
    int rivalCar;

    /**
     * Camera position subtracted from every track x when drawing; it follows playerX once the
     * player passes 30 and stops advancing once it reaches 6100.
     */
    int scrollOffset;
    /**
     * Whole part of the player's speed, added to playerX on each racing tick; resetRace starts it
     * at 5.
     */
    int speed;
    /**
     * Rival's pixels per tick, adjusted every 10 ticks by the rival rules and run down by 5 per
     * tick once the race is over.
     */
    int rivalSpeed;
    /**
     * Moves with the camera and wraps from 200 back to -200; resetRace starts it at -200.
     */
    int roadOffset;
    /**
     * 0 to 5 are driving gears with their own rev and acceleration rates; 6 to 8 are in-between
     * stick positions set only while a shift animates.
     */
    int gearPosition;

    /**
     * Crowd-scene tick count; paint groups it in blocks of six and update ends the race when it
     * reaches 23.
     */
    int manFrame;
    /**
     * Ticks since finished or overLimit was set; at 40 it goes back to 0 and the result screen is
     * shown.
     */
    int endDelay;
    /**
     * Counts to 10 between rival speed adjustments.
     */
    int aiTick;
    /**
     * Flips between 0 and 1 every second racing tick to alternate the tyre frames.
     */
    int animToggle;

    /**
     * Ticks toward the next speed increase; the threshold grows with the gear, from 6 in gear 0 to
     * 20 in gear 5.
     */
    int shiftTimer;
    /**
     * Slows the rev rise in gears 3 to 5, so the revs climb once every 1, 2 or 3 ticks.
     */
    int gearTimer;
    int tickTwo;
    /**
     * Takes one step each time tenthsElapsed rolls over from 99 to 0, that is once per 100 racing
     * ticks.
     */
    int secondsElapsed;
    /**
     * Counts ticks 0 to 99 and is drawn as two digits after the colon.
     */
    int tenthsElapsed;

    /**
     * Reset by chooseRival and read by the score rule, where at least one win lets the third race
     * of round 0 score.
     */
    int racesWon;
    /**
     * Ticks into the current shift animation; each step of the stick path lasts one tick.
     */
    int gearStepTimer;
    /**
     * Gear the stick is leaving, which picks the path of in-between positions the animation
     * follows.
     */
    int shiftFromGear;
    /**
     * Rev needle angle in degrees; an upshift lowers it by 60, and above 100 it heats the engine
     * each tick.
     */
    int rpmGaugeAngle;
    /**
     * Temperature needle angle; it climbs on every racing tick, and at 250 the engine blows and
     * update moves to the crowd scene.
     */
    int tempGaugeAngle;

    /**
     * Set when the rival wins at the line or when the crowd or wall-crash scene runs out; update
     * then runs the 40-tick ending.
     */
    boolean finished;
    /**
     * True from the shift key press until the stick animation reaches the new gear.
     */
    boolean gearShifting;
    /**
     * While set, paint draws only the crowd scene and update only advances manFrame.
     */
    boolean crowdScene;
    /**
     * False during the countdown; set when countdownFrame reaches 56, and the shift key needs it.
     */
    boolean raceRunning;
    /**
     * Set when braking brings the car to rest past 5950; update then runs the ending that can
     * record the time and always writes a score.
     */
    boolean overLimit;

    /**
     * Wall-crash scene is showing after playerX reached 6124.
     */
    boolean wallCrash;
    /**
     * Set when braking stops the car at or before 5950; movement, revs and gear logic then stop
     * for the rest of the race.
     */
    boolean stoppedSlow;
    /**
     * Set by the gear logic while the revs are above 100; it drives the overheating banner and the
     * smoke counters.
     */
    boolean boosting;
    /**
     * Set by the brake key past 5600; each racing tick then lowers speed by 2 until it reaches 0.
     */
    boolean decelerating;
    /**
     * Stops update from changing any state; paint shows only the PAUSE box while it is set.
     */
    boolean paused;

    /**
     * 0 during normal play; 1 and 2 ask the next update to swap in the crowd-scene or wall-crash
     * images, and while it is nonzero paint draws only the black clear.
     */
    int mode;

    /**
     * Keeps the owner; every image field stays null until loadCarImages or an update scene swap
     * assigns it.
     */
    public RaceCanvas(CrashS2 owner) {
        this.owner = owner;
    }

    /**
     * Starts a new series: clears the round progress, picks a rival model that differs from the
     * player's carIndex, and resets the race fields.
     */
    public final void chooseRival() {
        rivalCar = 0;
        raceInRound = 0;
        racesWon = 0;
        // raceIndex 0 draws the rival at random; any other value keeps model 0 unless the player
        // drives it.
        if (owner.gameScreen.raceIndex == 0) {
            // The remainder lies in -3 to 3, so Math.abs on the next line maps it to 0 to 3; for
            // example -2 becomes 2.
            rivalCar = random.nextInt() % 4;
            rivalCar = Math.abs(rivalCar);
            // On a clash the next model is taken, wrapping 3 to 0; for example a player on model 3
            // and a draw of 3 give rival 0.
            if (rivalCar == owner.gameScreen.carIndex) {
                rivalCar++;
                if (rivalCar > 3) {
                    rivalCar = 0;
                }
            }
        } else if (rivalCar == owner.gameScreen.carIndex) {
            // rivalCar is still 0 here, so only a player on model 0 moves the rival to model 1.
            rivalCar++;
            if (rivalCar > 3) {
                rivalCar = 0;
            }
        }
        // Only fields are reset here; no images are loaded, so loadCarImages is still needed
        // before paint can draw the race.
        resetRace();
    }

    /**
     * Returns the per-race counters and flags to their start values without touching images,
     * paused, endDelay, topSpeed, bestSeconds or the round counters.
     */
    final void resetRace() {
        rivalSpeed = 5;
        roadOffset = -200;
        gearPosition = 0;
        gearStepTimer = 0;
        // Both cars start rolling at 5, so the first running speedometer frame reads 050.
        speed = 5;
        scrollOffset = 0;
        rpmGaugeAngle = 0;
        tempGaugeAngle = 0;
        crowdScene = false;
        manFrame = 0;
        shiftTimer = 0;
        gearStepTimer = 0;
        gearTimer = 0;
        finished = false;
        aiTick = 0;
        overheatTimer = 0;
        smokeStep = 0;
        rivalX = 0;
        speedFraction = 0;
        blinkTimer = 0;
        playerX = 0;
        countdownFrame = 0;
        tickTwo = 0;
        wallCrashFrame = 0;
        wallCrash = false;
        stoppedSlow = false;
        overLimit = false;
        brakeWarnTimer = 0;
        flashTimer = 0;
        boosting = false;
        decelerating = false;
        raceRunning = false;
        shiftFromGear = 0;
        tenthsElapsed = 0;
        secondsElapsed = 0;
        // mode 0 means no scene swap is pending.
        mode = 0;
    }

    /**
     * Loads the player's and rival's sprites by model and every race-screen image; it reads
     * rivalCar, so it runs after chooseRival. A failed load leaves the try block, and the images
     * after it keep their old values.
     */
    final void loadCarImages() {
        try {
            switch (owner.gameScreen.carIndex) {
                case 0:
                    playerCarImage = Image.createImage("/car1.png");
                    // Row for the player's lane, set per model so the sprite sits where drawCar's
                    // shadow and tyre offsets expect it.
                    playerY = 42;
                    break;
                case 1:
                    playerCarImage = Image.createImage("/car2.png");
                    playerY = 47;
                    break;
                case 2:
                    playerCarImage = Image.createImage("/car3.png");
                    playerY = 42;
                    break;
                case 3:
                    playerCarImage = Image.createImage("/car4.png");
                    playerY = 44;
                    break;
            }
            // The rival loads from the same files as the player's models, which lets drawCar apply
            // one set of per-model offsets to either car.
            switch (rivalCar) {
                case 0:
                    rivalCarImage = Image.createImage("/car1.png");
                    rivalY = 20;
                    break;
                case 1:
                    rivalCarImage = Image.createImage("/car2.png");
                    rivalY = 27;
                    break;
                case 2:
                    rivalCarImage = Image.createImage("/car3.png");
                    rivalY = 22;
                    break;
                case 3:
                    rivalCarImage = Image.createImage("/car4.png");
                    rivalY = 24;
                    break;
            }
            // One set of four tyre frames serves both cars and all four models; drawCar picks
            // among them by animToggle and speed.
            tyre1 = Image.createImage("/car3Tyre1.png");
            tyre2 = Image.createImage("/car3Tyre2.png");
            tyre3 = Image.createImage("/car3Tyre3.png");
            tyre4 = Image.createImage("/car3Tyre4.png");
            brakeButtonImage = Image.createImage("/bnt.png");
            start1Image = Image.createImage("/start/start1.png");
            start2Image = Image.createImage("/start/start2.png");
            start3Image = Image.createImage("/start/start3.png");
            goImage = Image.createImage("/start/go.png");
            distanceUnit = Image.createImage("/unit/distance.png");
            speedUnit = Image.createImage("/unit/speed.png");
            timeUnit = Image.createImage("/unit/time.png");
            roundImage = Image.createImage("/round.png");
            raceImage = Image.createImage("/race.png");
            num1 = Image.createImage("/num1.png");
            num2 = Image.createImage("/num2.png");
            num3 = Image.createImage("/num3.png");
            backgroundImage = Image.createImage("/bg1.png");
            wallImage = Image.createImage("/wall.png");
            startLineImage = Image.createImage("/start.png");
            tail1 = Image.createImage("/tail1.png");
            tail2 = Image.createImage("/tail2.png");
            tail3 = Image.createImage("/tail3.png");
            tail4 = Image.createImage("/tail4.png");
            tail5 = Image.createImage("/tail5.png");
            tail6 = Image.createImage("/tail6.png");
            tail7 = Image.createImage("/tail7.png");
            tail8 = Image.createImage("/tail8.png");
            tail9 = Image.createImage("/tail9.png");
            shadowImage = Image.createImage("/shadow2.png");
            lightImage = Image.createImage("/light.png");
            blackBlock = Image.createImage("/unit/black.png");
            blueBlock = Image.createImage("/unit/blue.png");
            redBlock = Image.createImage("/unit/red.png");
            whiteBlock = Image.createImage("/unit/white.png");
        } catch (Exception e) {}
    }

    /**
     * Drops every image reference so their memory can be reclaimed before gameScreen loads its own
     * images; the end-of-race callers surround it with System.gc().
     */
    private void releaseImages() {
        try {
            roundImage = null;
            raceImage = null;
            num1 = null;
            num2 = null;
            num3 = null;
            bigWallImage = null;
            bigBackgroundImage = null;
            backgroundImage = null;
            brakeButtonImage = null;
            wallImage = null;
            startLineImage = null;
            tail1 = null;
            tail2 = null;
            tail3 = null;
            tail4 = null;
            tail5 = null;
            tail6 = null;
            tail7 = null;
            tail8 = null;
            tail9 = null;
            shadowImage = null;
            man1 = null;
            man2 = null;
            man3 = null;
            man4 = null;
            lightImage = null;
            blackBlock = null;
            blueBlock = null;
            redBlock = null;
            whiteBlock = null;
            distanceUnit = null;
            speedUnit = null;
            timeUnit = null;
            start1Image = null;
            start2Image = null;
            start3Image = null;
            goImage = null;
            rivalCarImage = null;
            tyre1 = null;
            tyre2 = null;
            tyre3 = null;
            tyre4 = null;
            playerCarImage = null;
            carEndImage = null;
            carBigImage = null;
        } catch (Exception e) {}
    }

    /**
     * Draws a car at track position x on row y, shifted onto the screen by subtracting
     * scrollOffset, with its shadow underneath and two tyres; variant picks the model's offsets.
     * The fast-or-slow tyre choice reads the shared speed field for either car.
     */
    private void drawCar(Graphics graphics, int x, int y, int variant, Image carImage,
                         Image tyre1, Image tyre2, Image tyre3, Image tyre4) {
        switch (variant) {
            case 0:
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so every offset here is measured from
                // the image's top-left corner; the shadow goes first so the car covers it.
                graphics.drawImage(shadowImage, x - scrollOffset, y + 21, 20);
                graphics.drawImage(carImage, x - scrollOffset, y, 20);
                // animToggle alternates tyre1 and tyre2 below speed 20, and tyre3 and tyre4 from
                // 20 up; for example speed 25 with animToggle 1 draws tyre4.
                if (animToggle == 0) {
                    if (speed < 20) {
                        graphics.drawImage(tyre1, x + 4 - scrollOffset, y + 13, 20);
                        graphics.drawImage(tyre1, x + 44 - scrollOffset, y + 13, 20);
                    } else {
                        graphics.drawImage(tyre3, x + 4 - scrollOffset, y + 13, 20);
                        graphics.drawImage(tyre3, x + 44 - scrollOffset, y + 13, 20);
                    }
                } else if (speed < 20) {
                    graphics.drawImage(tyre2, x + 4 - scrollOffset, y + 13, 20);
                    graphics.drawImage(tyre2, x + 44 - scrollOffset, y + 13, 20);
                } else {
                    graphics.drawImage(tyre4, x + 4 - scrollOffset, y + 13, 20);
                    graphics.drawImage(tyre4, x + 44 - scrollOffset, y + 13, 20);
                }
                break;
            case 1:
                graphics.drawImage(shadowImage, x - scrollOffset, y + 15, 20);
                graphics.drawImage(carImage, x - scrollOffset, y, 20);
                if (animToggle == 0) {
                    if (speed < 20) {
                        graphics.drawImage(tyre1, x + 8 - scrollOffset, y + 7, 20);
                        graphics.drawImage(tyre1, x + 44 - scrollOffset, y + 7, 20);
                    } else {
                        graphics.drawImage(tyre3, x + 8 - scrollOffset, y + 7, 20);
                        graphics.drawImage(tyre3, x + 44 - scrollOffset, y + 7, 20);
                    }
                } else if (speed < 20) {
                    graphics.drawImage(tyre2, x + 8 - scrollOffset, y + 7, 20);
                    graphics.drawImage(tyre2, x + 44 - scrollOffset, y + 7, 20);
                } else {
                    graphics.drawImage(tyre4, x + 8 - scrollOffset, y + 7, 20);
                    graphics.drawImage(tyre4, x + 44 - scrollOffset, y + 7, 20);
                }
                break;
            case 2:
                graphics.drawImage(shadowImage, x - scrollOffset, y + 19, 20);
                graphics.drawImage(carImage, x - scrollOffset, y, 20);
                if (animToggle == 0) {
                    if (speed < 20) {
                        graphics.drawImage(tyre1, x + 10 - scrollOffset, y + 11, 20);
                        graphics.drawImage(tyre1, x + 42 - scrollOffset, y + 11, 20);
                    } else {
                        graphics.drawImage(tyre3, x + 10 - scrollOffset, y + 11, 20);
                        graphics.drawImage(tyre3, x + 42 - scrollOffset, y + 11, 20);
                    }
                } else if (speed < 20) {
                    graphics.drawImage(tyre2, x + 10 - scrollOffset, y + 11, 20);
                    graphics.drawImage(tyre2, x + 42 - scrollOffset, y + 11, 20);
                } else {
                    graphics.drawImage(tyre4, x + 10 - scrollOffset, y + 11, 20);
                    graphics.drawImage(tyre4, x + 42 - scrollOffset, y + 11, 20);
                }
                break;
            case 3:
                graphics.drawImage(shadowImage, x - scrollOffset, y + 18, 20);
                graphics.drawImage(carImage, x - scrollOffset, y, 20);
                if (animToggle == 0) {
                    if (speed < 20) {
                        graphics.drawImage(tyre1, x + 7 - scrollOffset, y + 10, 20);
                        graphics.drawImage(tyre1, x + 44 - scrollOffset, y + 10, 20);
                    } else {
                        graphics.drawImage(tyre3, x + 7 - scrollOffset, y + 10, 20);
                        graphics.drawImage(tyre3, x + 44 - scrollOffset, y + 10, 20);
                    }
                } else if (speed < 20) {
                    graphics.drawImage(tyre2, x + 7 - scrollOffset, y + 10, 20);
                    graphics.drawImage(tyre2, x + 44 - scrollOffset, y + 10, 20);
                } else {
                    graphics.drawImage(tyre4, x + 7 - scrollOffset, y + 10, 20);
                    graphics.drawImage(tyre4, x + 44 - scrollOffset, y + 10, 20);
                }
                break;
        }
    }

    /**
     * Draws the progress marker for a car model using redBlock, whiteBlock, blueBlock or
     * blackBlock for 0 to 3; any other value draws nothing.
     */
    private void drawIndicator(Graphics graphics, int index, int x, int y) {
        switch (index) {
            case 0:
                graphics.drawImage(redBlock, x, y, 20);
                break;
            case 1:
                graphics.drawImage(whiteBlock, x, y, 20);
                break;
            case 2:
                graphics.drawImage(blueBlock, x, y, 20);
                break;
            case 3:
                graphics.drawImage(blackBlock, x, y, 20);
                break;
        }
    }

    /**
     * Redraws the whole 128 by 160 screen from the shared fields; the pause box, a pending mode
     * swap, the crowd scene and the wall-crash scene each take precedence, in that order, over the
     * race view.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        // Clearing to black first means the early returns below leave a blank screen behind the
        // pause box or the pending swap.
        graphics.fillRect(0, 0, 128, 160);

        if (paused) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(5, 30, 118, 20);
            BitmapFont.drawText(graphics, "PAUSE", 64, 36, 20, BitmapFont.normalFont);
            return;
        }

        // update nulls the race images and loads the scene images while mode is 1 or 2, and sets
        // mode back to 0 only after that, so returning here keeps paint away from images that are
        // half swapped.
        if (mode != 0) return;

        if (crowdScene) {
            // Fills the top 50 rows with light blue behind bigBackgroundImage, which is drawn from
            // row 11.
            graphics.setColor(91, 205, 254);
            graphics.fillRect(0, 0, 128, 50);
            graphics.drawImage(bigBackgroundImage, 0, 11, 20);
            // For each model, manFrame 0-5, 6-11, 12-17 and 18-23 pick man1 to man4 while the big
            // car slides left toward x -90; where the man is drawn before the car, the car covers
            // him.
            switch (owner.gameScreen.carIndex) {
                case 0:
                    if (manFrame < 6) {
                        graphics.drawImage(carBigImage, 0, 56, 20);
                        graphics.drawImage(man1, 24, 60, 20);
                    } else if (manFrame >= 6 && manFrame < 12) {
                        graphics.drawImage(carBigImage, -20, 56, 20);
                        graphics.drawImage(man2, 33, 56, 20);
                    } else if (manFrame >= 12 && manFrame < 18) {
                        graphics.drawImage(carBigImage, -50, 56, 20);
                        graphics.drawImage(man3, 33, 61, 20);
                    } else if (manFrame >= 18 && manFrame < 24) {
                        graphics.drawImage(carBigImage, -90, 56, 20);
                        graphics.drawImage(man4, 38, 104, 20);
                    }
                    return;
                case 1:
                    if (manFrame < 6) {
                        graphics.drawImage(man1, 2, 59, 20);
                        graphics.drawImage(carBigImage, 0, 55, 20);
                    } else if (manFrame >= 6 && manFrame < 12) {
                        graphics.drawImage(man2, 19, 53, 20);
                        graphics.drawImage(carBigImage, 0, 55, 20);
                    } else if (manFrame >= 12 && manFrame < 18) {
                        graphics.drawImage(carBigImage, -40, 55, 20);
                        graphics.drawImage(man3, 30, 59, 20);
                    } else if (manFrame >= 18 && manFrame < 24) {
                        graphics.drawImage(carBigImage, -90, 55, 20);
                        graphics.drawImage(man4, 38, 104, 20);
                    }
                    return;
                case 2:
                    if (manFrame < 6) {
                        graphics.drawImage(carBigImage, 0, 48, 20);
                        graphics.drawImage(man1, 10, 56, 20);
                    } else if (manFrame >= 6 && manFrame < 12) {
                        graphics.drawImage(carBigImage, 0, 48, 20);
                        graphics.drawImage(man2, 29, 52, 20);
                    } else if (manFrame >= 12 && manFrame < 18) {
                        graphics.drawImage(carBigImage, -40, 48, 20);
                        graphics.drawImage(man3, 31, 63, 20);
                    } else if (manFrame >= 18 && manFrame < 24) {
                        graphics.drawImage(carBigImage, -90, 48, 20);
                        graphics.drawImage(man4, 38, 104, 20);
                    }
                    return;
                case 3:
                    if (manFrame < 6) {
                        graphics.drawImage(man1, 10, 56, 20);
                        graphics.drawImage(carBigImage, 0, 50, 20);
                    } else if (manFrame >= 6 && manFrame < 12) {
                        graphics.drawImage(carBigImage, 0, 50, 20);
                        graphics.drawImage(man2, 29, 52, 20);
                    } else if (manFrame >= 12 && manFrame < 18) {
                        graphics.drawImage(carBigImage, -40, 50, 20);
                        graphics.drawImage(man3, 31, 63, 20);
                    } else if (manFrame >= 18 && manFrame < 24) {
                        graphics.drawImage(carBigImage, -90, 50, 20);
                        graphics.drawImage(man4, 38, 104, 20);
                    }
                    return;
            }
            return;
        }

        // Wall-crash close-up: the intact big car for wallCrashFrame 0 and 1, then the wreck at
        // per-model offsets, with bigWallImage drawn last at x 111 so it lies over any car pixels
        // it overlaps.
        if (wallCrash) {
            graphics.setColor(91, 205, 254);
            graphics.fillRect(0, 0, 128, 50);
            graphics.drawImage(bigBackgroundImage, 0, 11, 20);
            if (wallCrashFrame < 2) {
                switch (owner.gameScreen.carIndex) {
                    case 0:
                        graphics.drawImage(carBigImage, -78, 56, 20);
                        break;
                    case 1:
                        graphics.drawImage(carBigImage, -110, 59, 20);
                        break;
                    case 2:
                        graphics.drawImage(carBigImage, -106, 48, 20);
                        break;
                    case 3:
                        graphics.drawImage(carBigImage, -97, 50, 20);
                        break;
                }
            } else {
                switch (owner.gameScreen.carIndex) {
                    case 0:
                        graphics.drawImage(carEndImage, -13, 53, 20);
                        break;
                    case 1:
                        graphics.drawImage(carEndImage, -26, 64, 20);
                        break;
                    case 2:
                        graphics.drawImage(carEndImage, -19, 46, 20);
                        break;
                    case 3:
                        graphics.drawImage(carEndImage, -14, 52, 20);
                        break;
                }
            }
            graphics.drawImage(bigWallImage, 111, 0, 20);
        } else {
            graphics.drawImage(backgroundImage, 0, 0, 20);
            // startLineImage and wallImage are drawn only past 5500; their screen x is 6000 or
            // 6200 minus scrollOffset.
            if (playerX > 5500) {
                graphics.drawImage(startLineImage, 6000 - scrollOffset, 30, 20);
            }
            // The rival is drawn first so the player's car overlaps it where they meet, and
            // wallImage comes after both so it covers the cars.
            drawCar(graphics, rivalX, rivalY, rivalCar, rivalCarImage, tyre1, tyre2, tyre3, tyre4);
            drawCar(graphics, playerX, playerY, owner.gameScreen.carIndex, playerCarImage,
                    tyre1, tyre2, tyre3, tyre4);
            if (playerX > 5500) {
                graphics.drawImage(wallImage, 6200 - scrollOffset, 0, 20);
            }
            graphics.drawImage(distanceUnit, 0, 68, 20);
            // Progress markers: 5 + x / 50 maps the player's 0 to 6124 onto screen 5 to 127, with
            // the player on row 77 and the rival on row 70; for example playerX 3000 gives x 65.
            drawIndicator(graphics, owner.gameScreen.carIndex, 5 + playerX / 50, 77);
            drawIndicator(graphics, rivalCar, 5 + rivalX / 50, 70);
            graphics.drawImage(brakeButtonImage, 0, 83, 20);
            graphics.setColor(255, 0, 0);
            // Needles are 2-degree filled arcs starting at 220 minus the gauge angle, so a larger
            // angle turns them clockwise; rpmGaugeAngle 100 starts the arc at 120 degrees.
            graphics.fillArc(32, 90, 35, 35, 220 - rpmGaugeAngle, -2);
            graphics.setColor(255, 0, 0);
            // Temperature needle on the smaller dial; at the blow-up value 250 it starts at -30
            // degrees.
            graphics.fillArc(3, 100, 23, 23, 220 - tempGaugeAngle, 2);
            // Stick image for the current gearPosition; 6 to 8 appear only mid-shift.
            switch (gearPosition) {
                case 0:
                    graphics.drawImage(tail1, 69, 83, 20);
                    break;
                case 1:
                    graphics.drawImage(tail2, 68, 109, 20);
                    break;
                case 2:
                    graphics.drawImage(tail3, 89, 83, 20);
                    break;
                case 3:
                    graphics.drawImage(tail4, 90, 109, 20);
                    break;
                case 4:
                    graphics.drawImage(tail5, 110, 83, 20);
                    break;
                case 5:
                    graphics.drawImage(tail6, 111, 109, 20);
                    break;
                case 6:
                    graphics.drawImage(tail7, 111, 99, 20);
                    break;
                case 7:
                    graphics.drawImage(tail8, 90, 99, 20);
                    break;
                case 8:
                    graphics.drawImage(tail9, 68, 99, 20);
                    break;
            }
            graphics.drawImage(timeUnit, 0, 0, 20);
            graphics.drawImage(speedUnit, 70, 0, 20);

            String speedText;
            // The speedometer reads 000 before the start and once any scene or ending flag is set.
            if (!raceRunning || crowdScene || wallCrash || finished || overLimit || stoppedSlow) {
                speedText = "000";
            } else {
                // Speed and the tenths digit make three characters: speed 7 with fraction 3 gives
                // 073, and speed 12 with fraction 4 gives 124; speed 0 gives only two characters,
                // such as 03.
                if (speed > 0 && speed < 10) {
                    speedText = "0" + speed + "" + speedFraction;
                } else {
                    speedText = "" + speed + "" + speedFraction;
                }
            }
            BitmapFont.drawText(graphics, speedText, 90, 4, 20, BitmapFont.normalFont);

            String tenthsText;
            // Padded to two digits; values of 100 or more match no branch and draw nothing, though
            // update rolls tenthsElapsed over at 100.
            if (tenthsElapsed == 0) {
                tenthsText = "00";
                BitmapFont.drawText(graphics, tenthsText, 36, 5, 20, BitmapFont.normalFont);
            } else if (tenthsElapsed > 0 && tenthsElapsed < 10) {
                tenthsText = "0" + tenthsElapsed;
                BitmapFont.drawText(graphics, tenthsText, 36, 5, 20, BitmapFont.normalFont);
            } else if (tenthsElapsed >= 10 && tenthsElapsed < 100) {
                tenthsText = "" + tenthsElapsed;
                BitmapFont.drawText(graphics, tenthsText, 36, 5, 20, BitmapFont.normalFont);
            }

            String secondsText;
            // Seconds are padded the same way, and from 100 seconds on nothing is drawn.
            if (secondsElapsed == 0) {
                secondsText = "00";
                BitmapFont.drawText(graphics, secondsText, 18, 5, 20, BitmapFont.normalFont);
            } else if (secondsElapsed > 0 && secondsElapsed < 10) {
                secondsText = "0" + secondsElapsed;
                BitmapFont.drawText(graphics, secondsText, 18, 5, 20, BitmapFont.normalFont);
            } else if (secondsElapsed >= 10 && secondsElapsed < 100) {
                secondsText = "" + secondsElapsed;
                BitmapFont.drawText(graphics, secondsText, 18, 5, 20, BitmapFont.normalFont);
            }
            BitmapFont.drawText(graphics, ":", 29, 3, 20, BitmapFont.normalFont);

            if (overheatTimer > 0) {
                graphics.drawImage(lightImage, 20, 89, 20);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(4, 20, 120, 22);
                BitmapFont.drawText(graphics, "ENGINE OVERHEATING", 64, 22, 20, BitmapFont.normalFont);
                BitmapFont.drawText(graphics, "CHANGE GEAR", 64, 32, 20, BitmapFont.normalFont);
            }
            // Both banners fill the same box at rows 20 to 41, so when both timers are nonzero the
            // brake text, drawn later, covers the overheating text while the warning light stays.
            if (brakeWarnTimer > 0) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(4, 20, 120, 22);
                BitmapFont.drawText(graphics, "PRESS BREAKS NOW!", 64, 25, 20, BitmapFont.normalFont);
            }

            // Once the race runs nothing else is drawn; the labels and lights below belong to the
            // countdown.
            if (raceRunning) return;

            // Before the start: round/race labels, then the start countdown
            if (countdownFrame < 24) {
                // Round and race labels appear only when raceIndex is 1; with other values the
                // first 24 countdown ticks show the track alone.
                if (owner.gameScreen.raceIndex == 1) {
                    graphics.drawImage(roundImage, 20, 18, 20);
                    graphics.drawImage(raceImage, 22, 46, 20);
                    switch (roundIndex) {
                        case 0:
                            graphics.drawImage(num1, 94, 18, 20);
                            break;
                        case 1:
                            graphics.drawImage(num2, 94, 18, 20);
                            break;
                        case 2:
                            graphics.drawImage(num3, 94, 18, 20);
                            break;
                    }
                    switch (raceInRound) {
                        case 0:
                            graphics.drawImage(num1, 81, 46, 20);
                            break;
                        case 1:
                            graphics.drawImage(num2, 81, 46, 20);
                            break;
                        case 2:
                            graphics.drawImage(num3, 81, 46, 20);
                            break;
                    }
                }
            } else if (countdownFrame >= 24 && countdownFrame < 32) {
                // Anchor 17 is Graphics.TOP | Graphics.HCENTER, which centres each light image on
                // x 64, the middle of the 128-pixel screen.
                graphics.drawImage(start1Image, 64, 20, 17);
            } else if (countdownFrame >= 32 && countdownFrame < 40) {
                graphics.drawImage(start2Image, 64, 20, 17);
            } else if (countdownFrame >= 40 && countdownFrame < 48) {
                graphics.drawImage(start3Image, 64, 20, 17);
            } else if (countdownFrame >= 48 && countdownFrame < 56) {
                graphics.drawImage(goImage, 64, 20, 17);
            }
        }
    }

    /**
     * The 5 key or code -5 shifts up or brakes, pound toggles pause, and star opens the menu;
     * other keys do nothing.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -5:
            case KEY_NUM5:
                // Shift and brake work only while the race runs, not during the countdown, a crash
                // or crowd scene, or once finished or overLimit is set.
                if (raceRunning && !wallCrash && !crowdScene && !finished && !overLimit) {
                    // Near the finish the key brakes, otherwise it shifts up a gear
                    if (playerX > 5600) {
                        brakeWarnTimer = 0;
                        decelerating = true;
                    } else if (gearPosition < 5) {
                        shiftFromGear = gearPosition;
                        gearShifting = true;
                        // Shifting drops the revs by 60: 130 falls to 70, which is below 100, so
                        // boosting and its warning counters stop, while 170 falls to 110 and
                        // boosting goes on.
                        rpmGaugeAngle -= 60;
                        if (rpmGaugeAngle < 100) {
                            boosting = false;
                            overheatTimer = 0;
                            smokeStep = 0;
                            flashTimer = 0;
                        }
                        // The revs never go below 0, so a shift at 40 leaves 0.
                        if (rpmGaugeAngle <= 0) {
                            rpmGaugeAngle = 0;
                        }
                    }
                }
                break;
            case KEY_POUND:
                // While paused, update only repaints, so the race freezes; this repaint shows or
                // hides the PAUSE box at once.
                paused = !paused;
                repaint();
                break;
            case KEY_STAR:
                // Not available during a crash or crowd scene, or once finished or overLimit is
                // set.
                if (!wallCrash && !crowdScene && !finished && !overLimit) {
                    paused = true;
                    menuOpened = true;
                    // Race images are dropped before gameScreen loads its own, and paused stays
                    // true so update makes no progress while the menu is shown; the first item is
                    // relabelled Continue Game.
                    releaseImages();
                    owner.gameScreen.loadImages();
                    owner.gameScreen.menuIndex = 0;
                    owner.gameScreen.mainMenu[0] = "Continue Game";
                    owner.gameScreen.screen = 3;
                    owner.timerTask.phase = 0;
                    owner.display.setCurrent(owner.gameScreen);
                }
                break;
        }
    }

    /**
     * Advances the game by one tick and always ends by requesting a repaint; the chain of branches
     * runs one phase per call: the finish ending, the braked-stop ending, a pending scene swap,
     * the start countdown, the crowd scene, the wall crash, or live racing.
     */
    public final void update() {
        if (paused) {
            repaint();
            return;
        }

        // For 39 ticks after the finish the rival coasts, losing 5 speed per tick but never going
        // below 0; on tick 40 the result is scored and control returns to gameScreen.
        if (finished) {
            endDelay++;
            if (endDelay < 40) {
                rivalSpeed -= 5;
                if (rivalSpeed < 0) rivalSpeed = 0;
                rivalX += rivalSpeed;
            } else if (endDelay == 40) {
                endDelay = 0;
                if (owner.gameScreen.raceIndex == 1) {
                    // Score is paid only from raceInRound 2 on, and for the third race of round 0
                    // only if racesWon is at least 1; for example raceInRound 2, roundIndex 0 and
                    // racesWon 0 score 0.
                    if (raceInRound >= 2 && (raceInRound != 2 || racesWon >= 1 || roundIndex != 0)) {
                        // With bestSeconds 0 and topSpeed 245 this gives 245 * 5 = 1225.
                        owner.gameScreen.score = topSpeed * (5 - bestSeconds);
                    } else {
                        owner.gameScreen.score = 0;
                    }
                    owner.gameScreen.menuIndex = 0;
                    owner.gameScreen.mainMenu[0] = "Start Game";
                    paused = true;
                    // Collecting both before and after the race images are dropped frees their
                    // memory before gameScreen.loadImages allocates the menu images.
                    System.gc();
                    releaseImages();
                    System.gc();
                    owner.gameScreen.loadImages();
                    owner.timerTask.phase = 0;
                    // raceIndex 1 goes to screen 22 and other values to screen 21; both paths set
                    // paused, so update stops here.
                    owner.gameScreen.screen = 22;
                    owner.display.setCurrent(owner.gameScreen);
                } else {
                    owner.gameScreen.score = 0;
                    owner.gameScreen.menuIndex = 0;
                    owner.gameScreen.mainMenu[0] = "Start Game";
                    paused = true;
                    System.gc();
                    releaseImages();
                    System.gc();
                    owner.gameScreen.loadImages();
                    owner.timerTask.phase = 0;
                    owner.gameScreen.screen = 21;
                    owner.display.setCurrent(owner.gameScreen);
                }
            }
        } else if (overLimit) {
            // Braked-stop ending: 40 ticks pass with nothing moving, then comes the same hand-off
            // as above, but here a score is always written.
            endDelay++;
            if (endDelay == 40) {
                endDelay = 0;
                if (owner.gameScreen.raceIndex == 1) {
                    // The best time is replaced only when secondsElapsed is no more than
                    // bestSeconds, and bestTenths only inside that case when the tenths are also
                    // no more.
                    if (bestSeconds >= secondsElapsed) {
                        bestSeconds = secondsElapsed;
                        if (bestTenths >= tenthsElapsed) {
                            bestTenths = tenthsElapsed;
                        }
                    }
                    owner.gameScreen.score = topSpeed * (5 - bestSeconds);
                    owner.gameScreen.menuIndex = 0;
                    owner.gameScreen.mainMenu[0] = "Start Game";
                    paused = true;
                    System.gc();
                    releaseImages();
                    System.gc();
                    owner.gameScreen.loadImages();
                    owner.timerTask.phase = 0;
                    owner.gameScreen.screen = 22;
                    owner.display.setCurrent(owner.gameScreen);
                } else {
                    owner.gameScreen.score = topSpeed * (5 - bestSeconds);
                    owner.gameScreen.menuIndex = 0;
                    owner.gameScreen.mainMenu[0] = "Start Game";
                    paused = true;
                    System.gc();
                    releaseImages();
                    System.gc();
                    owner.gameScreen.loadImages();
                    owner.timerTask.phase = 0;
                    owner.gameScreen.screen = 21;
                    owner.display.setCurrent(owner.gameScreen);
                }
            }
        } else if (mode == 1) {
            // Engine blew up: swap race graphics for the crowd scene
            try {
                distanceUnit = null;
                speedUnit = null;
                timeUnit = null;
                roundImage = null;
                raceImage = null;
                num1 = null;
                num2 = null;
                num3 = null;
                wallImage = null;
                startLineImage = null;
                tail1 = null;
                tail2 = null;
                tail3 = null;
                tail4 = null;
                tail5 = null;
                tail6 = null;
                tail7 = null;
                tail8 = null;
                tail9 = null;
                shadowImage = null;
                lightImage = null;
                blackBlock = null;
                blueBlock = null;
                redBlock = null;
                whiteBlock = null;
                backgroundImage = null;
                brakeButtonImage = null;
                start1Image = null;
                start2Image = null;
                start3Image = null;
                goImage = null;
                playerCarImage = null;
                tyre1 = null;
                tyre2 = null;
                tyre3 = null;
                tyre4 = null;
                rivalCarImage = null;
                // Only the images this scene draws are loaded: the big car for the player's model,
                // the big background and the four man frames.
                switch (owner.gameScreen.carIndex) {
                    case 0:
                        carBigImage = Image.createImage("/car1Big.png");
                        break;
                    case 1:
                        carBigImage = Image.createImage("/car2Big.png");
                        break;
                    case 2:
                        carBigImage = Image.createImage("/car3Big.png");
                        break;
                    case 3:
                        carBigImage = Image.createImage("/car4Big.png");
                        break;
                }
                bigBackgroundImage = Image.createImage("/bg.png");
                man1 = Image.createImage("/man1.png");
                man2 = Image.createImage("/man2.png");
                man3 = Image.createImage("/man3.png");
                man4 = Image.createImage("/man4.png");
            } catch (Exception e) {}
            // Clearing mode and setting crowdScene here routes the following ticks to the manFrame
            // branch.
            mode = 0;
            crowdScene = true;
        } else if (mode == 2) {
            // Player hit the end of the track: swap race graphics for the wall crash scene
            try {
                distanceUnit = null;
                speedUnit = null;
                timeUnit = null;
                roundImage = null;
                raceImage = null;
                num1 = null;
                num2 = null;
                num3 = null;
                wallImage = null;
                startLineImage = null;
                tail1 = null;
                tail2 = null;
                tail3 = null;
                tail4 = null;
                tail5 = null;
                tail6 = null;
                tail7 = null;
                tail8 = null;
                tail9 = null;
                shadowImage = null;
                lightImage = null;
                blackBlock = null;
                blueBlock = null;
                redBlock = null;
                whiteBlock = null;
                backgroundImage = null;
                brakeButtonImage = null;
                start1Image = null;
                start2Image = null;
                start3Image = null;
                goImage = null;
                tyre1 = null;
                tyre2 = null;
                tyre3 = null;
                tyre4 = null;
                rivalCarImage = null;
                // The wall-crash scene needs the big wall, the big background, and both the intact
                // and the wrecked big car for the player's model.
                bigWallImage = Image.createImage("/bigWall.png");
                bigBackgroundImage = Image.createImage("/bg.png");
                switch (owner.gameScreen.carIndex) {
                    case 0:
                        carEndImage = Image.createImage("/car1End.png");
                        carBigImage = Image.createImage("/car1Big.png");
                        break;
                    case 1:
                        carEndImage = Image.createImage("/car2End.png");
                        carBigImage = Image.createImage("/car2Big.png");
                        break;
                    case 2:
                        carEndImage = Image.createImage("/car3End.png");
                        carBigImage = Image.createImage("/car3Big.png");
                        break;
                    case 3:
                        carEndImage = Image.createImage("/car4End.png");
                        carBigImage = Image.createImage("/car4Big.png");
                        break;
                }
            } catch (Exception e) {}
            // From the next tick on, wallCrash routes each update to the wallCrashFrame counter.
            mode = 0;
            wallCrash = true;
        } else if (!raceRunning) {
            // raceRunning turns on at 56, the same tick the go image would stop, so go shows for
            // countdown values 48 to 55.
            countdownFrame++;
            if (countdownFrame == 56) raceRunning = true;
        } else if (crowdScene) {
            // Ends at 23, the last value of paint's fourth block of six.
            manFrame++;
            if (manFrame == 23) finished = true;
        } else if (wallCrash) {
            // Values 0 and 1 draw the intact car and 2 to 9 the wreck; finished is set at 10.
            wallCrashFrame++;
            if (wallCrashFrame == 10) finished = true;
        } else {
            // Race clock: 100 ticks per displayed second, so the two small digits run from 00 to
            // 99.
            tenthsElapsed++;
            if (tenthsElapsed == 100) {
                secondsElapsed++;
                tenthsElapsed = 0;
            }
            // The rival keeps moving until 5920; once there it wins only if it is still ahead of
            // the player, and otherwise it waits in place.
            if (rivalX < 5920) {
                rivalX += rivalSpeed;
            } else if (rivalX > playerX) {
                finished = true;
                speed = 0;
            }
            // This runs even while decelerating, so the banner comes back on the tick after a
            // brake press clears it.
            if (playerX > 5600 && !crowdScene && !stoppedSlow) {
                brakeWarnTimer++;
                if (brakeWarnTimer == 3) brakeWarnTimer = 0;
            }
            // While boosting, overheatTimer cycles for the banner, and every ninth smokeStep bumps
            // flashTimer, which starts its own cycle.
            if (boosting && !finished) {
                overheatTimer++;
                if (smokeStep < 10) smokeStep++;
                if (overheatTimer == 3) overheatTimer = 0;
                if (smokeStep == 9) {
                    flashTimer++;
                    smokeStep = 0;
                }
            }
            // Once started, flashTimer runs 1 to 11 and wraps back to 1 until a shift below 100
            // revs, a blow-up or resetRace clears it.
            if (flashTimer > 0) {
                flashTimer++;
                if (flashTimer == 12) flashTimer = 1;
            }
            // Braking from speed 25 takes 13 ticks (25, 23, ..., 1, then -1 clamped to 0); where
            // the car comes to rest decides between overLimit past 5950 and stoppedSlow.
            if (decelerating) {
                speed -= 2;
                if (speed <= 0) {
                    speed = 0;
                    if (playerX > 5950) {
                        overLimit = true;
                    } else {
                        stoppedSlow = true;
                    }
                }
            }
            // Temperature climbs 2 per tick up to 90 (45 ticks from 0), then 1 per 4 ticks;
            // without high revs it would reach 250 after another 640 ticks.
            if (tempGaugeAngle < 90) {
                tempGaugeAngle += 2;
            } else {
                blinkTimer++;
                if (blinkTimer == 4) {
                    blinkTimer = 0;
                    tempGaugeAngle++;
                    // Reaching 250 here blows the engine: speed and the boost counters are
                    // cleared, and mode 1 asks the next tick to load the crowd scene.
                    if (tempGaugeAngle >= 250) {
                        speed = 0;
                        boosting = false;
                        smokeStep = 0;
                        overheatTimer = 0;
                        flashTimer = 0;
                        mode = 1;
                    }
                }
            }
            // Gear, rival, movement and animation logic run only while the car can still move;
            // after stoppedSlow the clock and the temperature still advance.
            if (!wallCrash && !stoppedSlow && !crowdScene) {
                // Each gear revs and accelerates at its own rate
                switch (gearPosition) {
                    // Gear 0 revs 4 per tick and gains 1 speed every 6 ticks; above 100 revs each
                    // tick also adds rpm / 40 to the temperature, for example 3 at 120.
                    case 0:
                        rpmGaugeAngle += 4;
                        // Landing exactly on 180 sends the revs back to 120, so from a start at 0
                        // unchecked revving in gear 0 cycles from 120 to 176.
                        if (rpmGaugeAngle == 180) rpmGaugeAngle = 120;
                        if (rpmGaugeAngle > 100) {
                            tempGaugeAngle += rpmGaugeAngle / 40;
                            boosting = true;
                            // A blow-up caused by high revs also zeroes the rev needle before mode
                            // 1 switches to the crowd scene.
                            if (tempGaugeAngle >= 250) {
                                rpmGaugeAngle = 0;
                                speed = 0;
                                mode = 1;
                                boosting = false;
                                smokeStep = 0;
                                overheatTimer = 0;
                                flashTimer = 0;
                            }
                        }
                        shiftTimer++;
                        if (shiftTimer == 6) {
                            // The tenths digit moves by a random 0 to 2 with each speed step, so
                            // the display is not a plain multiple of ten.
                            speedFraction += Math.abs(random.nextInt() % 3);
                            if (speedFraction >= 10) speedFraction -= 10;
                            speed++;
                            // topSpeed keeps the highest speed * 10 + speedFraction; speed 18 with
                            // fraction 6 records 186 if that beats the old value.
                            if (speed * 10 + speedFraction > topSpeed) topSpeed = speed * 10 + speedFraction;
                            shiftTimer = 0;
                        }
                        break;
                    case 1:
                        // Gear 1: revs rise 2 per tick, the temperature gains rpm / 35 above 100,
                        // and speed rises every 8 ticks.
                        rpmGaugeAngle += 2;
                        if (rpmGaugeAngle == 180) rpmGaugeAngle = 120;
                        if (rpmGaugeAngle > 100) {
                            boosting = true;
                            tempGaugeAngle += rpmGaugeAngle / 35;
                            if (tempGaugeAngle >= 250) {
                                rpmGaugeAngle = 0;
                                speed = 0;
                                mode = 1;
                                boosting = false;
                                overheatTimer = 0;
                                smokeStep = 0;
                                flashTimer = 0;
                            }
                        }
                        shiftTimer++;
                        if (shiftTimer == 8) {
                            speed++;
                            speedFraction += Math.abs(random.nextInt() % 3);
                            if (speedFraction >= 10) speedFraction -= 10;
                            if (speed * 10 + speedFraction > topSpeed) topSpeed = speed * 10 + speedFraction;
                            shiftTimer = 0;
                        }
                        break;
                    case 2:
                        // Gear 2: revs rise 1 per tick, the temperature gains rpm / 30 above 100,
                        // for example 5 per tick at 150, and speed rises every 12 ticks.
                        rpmGaugeAngle++;
                        if (rpmGaugeAngle == 180) rpmGaugeAngle = 120;
                        if (rpmGaugeAngle > 100) {
                            boosting = true;
                            tempGaugeAngle += rpmGaugeAngle / 30;
                            if (tempGaugeAngle >= 250) {
                                rpmGaugeAngle = 0;
                                speed = 0;
                                mode = 1;
                                boosting = false;
                                overheatTimer = 0;
                                smokeStep = 0;
                                flashTimer = 0;
                            }
                        }
                        shiftTimer++;
                        if (shiftTimer == 12) {
                            speed++;
                            speedFraction += Math.abs(random.nextInt() % 3);
                            if (speedFraction >= 10) speedFraction -= 10;
                            if (speed * 10 + speedFraction > topSpeed) topSpeed = speed * 10 + speedFraction;
                            shiftTimer = 0;
                        }
                        break;
                    case 3:
                        // Gear 3: gearTimer reaches 1 on every tick, so the revs rise 1 per tick;
                        // the temperature gains rpm / 25, and speed rises every 14 ticks.
                        gearTimer++;
                        if (gearTimer == 1) {
                            rpmGaugeAngle++;
                            gearTimer = 0;
                        }
                        if (rpmGaugeAngle == 180) rpmGaugeAngle = 120;
                        if (rpmGaugeAngle > 100) {
                            boosting = true;
                            tempGaugeAngle += rpmGaugeAngle / 25;
                            if (tempGaugeAngle >= 250) {
                                rpmGaugeAngle = 0;
                                speed = 0;
                                mode = 1;
                                boosting = false;
                                overheatTimer = 0;
                                smokeStep = 0;
                                flashTimer = 0;
                            }
                        }
                        shiftTimer++;
                        if (shiftTimer == 14) {
                            speed++;
                            speedFraction += Math.abs(random.nextInt() % 3);
                            if (speedFraction >= 10) speedFraction -= 10;
                            if (speed * 10 + speedFraction > topSpeed) topSpeed = speed * 10 + speedFraction;
                            shiftTimer = 0;
                        }
                        break;
                    case 4:
                        // Gear 4: revs rise every 2 ticks, the temperature gains rpm / 20 above
                        // 100, and speed rises every 17 ticks.
                        gearTimer++;
                        if (gearTimer == 2) {
                            rpmGaugeAngle++;
                            gearTimer = 0;
                        }
                        if (rpmGaugeAngle == 180) rpmGaugeAngle = 120;
                        if (rpmGaugeAngle > 100) {
                            boosting = true;
                            tempGaugeAngle += rpmGaugeAngle / 20;
                            if (tempGaugeAngle >= 250) {
                                rpmGaugeAngle = 0;
                                speed = 0;
                                mode = 1;
                                boosting = false;
                                overheatTimer = 0;
                                smokeStep = 0;
                                flashTimer = 0;
                            }
                        }
                        shiftTimer++;
                        if (shiftTimer == 17) {
                            speed++;
                            speedFraction += Math.abs(random.nextInt() % 3);
                            if (speedFraction >= 10) speedFraction -= 10;
                            if (speed * 10 + speedFraction > topSpeed) topSpeed = speed * 10 + speedFraction;
                            shiftTimer = 0;
                        }
                        break;
                    case 5:
                        // Gear 5, the top: revs rise every 3 ticks, the heating is the same rpm /
                        // 20, and speed rises every 20 ticks.
                        gearTimer++;
                        if (gearTimer == 3) {
                            rpmGaugeAngle++;
                            gearTimer = 0;
                        }
                        if (rpmGaugeAngle == 180) rpmGaugeAngle = 120;
                        if (rpmGaugeAngle > 100) {
                            boosting = true;
                            tempGaugeAngle += rpmGaugeAngle / 20;
                            if (tempGaugeAngle >= 250) {
                                rpmGaugeAngle = 0;
                                speed = 0;
                                mode = 1;
                                boosting = false;
                                overheatTimer = 0;
                                smokeStep = 0;
                                flashTimer = 0;
                            }
                        }
                        shiftTimer++;
                        if (shiftTimer == 20) {
                            speed++;
                            speedFraction += Math.abs(random.nextInt() % 3);
                            if (speedFraction >= 10) speedFraction -= 10;
                            if (speed * 10 + speedFraction > topSpeed) topSpeed = speed * 10 + speedFraction;
                            shiftTimer = 0;
                        }
                        break;
                }
                // Rival speed adjusts every 10 ticks to keep close to the player
                aiTick++;
                // Both raceIndex cases apply the same three rules: speed up when not clearly ahead
                // and not much faster, sometimes speed up when more than 10 behind, and slow by 1
                // when more than 20 ahead and faster than speed + 2.
                if (aiTick == 10) {
                    if (owner.gameScreen.raceIndex == 1) {
                        if (rivalX < playerX + 5 && rivalSpeed < speed + 4) {
                            // The inner remainder gives a divisor of 2 to 5, so the added amount
                            // is 0 to 4; for example divisor 3 allows 0, 1 or 2.
                            rivalSpeed += Math.abs(random.nextInt() % (2 + Math.abs(random.nextInt() % 4)));
                        } else if (random.nextInt() % 2 == 0 && rivalX < playerX - 10) {
                            rivalSpeed += Math.abs(random.nextInt() % (2 + Math.abs(random.nextInt() % 4)));
                        } else if (rivalX > playerX + 20 && rivalSpeed > speed + 2) {
                            rivalSpeed--;
                        }
                    } else if (rivalX < playerX + 5 && rivalSpeed < speed + 4) {
                        rivalSpeed += Math.abs(random.nextInt() % (2 + Math.abs(random.nextInt() % 4)));
                    } else if (random.nextInt() % 2 == 0 && rivalX < playerX - 10) {
                        rivalSpeed += Math.abs(random.nextInt() % (2 + Math.abs(random.nextInt() % 4)));
                    } else if (rivalX > playerX + 20 && rivalSpeed > speed + 2) {
                        rivalSpeed--;
                    }
                    aiTick = 0;
                }
                // The player moves after the gear logic, so a speed step taken this tick already
                // counts.
                playerX += speed;
                // Once the player passes 30, the camera moves by the same amount, which keeps the
                // car at a fixed screen x until scrollOffset reaches 6100; after that the car
                // drives across the screen toward the wall.
                if (playerX > 30 && scrollOffset < 6100) {
                    scrollOffset += speed;
                    roadOffset += speed;
                    if (roadOffset >= 200) roadOffset = -200;
                }
                // Reaching 6124 clamps the car, stops it and sets mode 2, which loads the
                // wall-crash scene on the next tick.
                if (playerX >= 6124) {
                    playerX = 6124;
                    speed = 0;
                    mode = 2;
                }
                // tickTwo counts to 2, so animToggle, and with it the tyre frame, changes every
                // other tick.
                tickTwo++;
                if (tickTwo == 2) {
                    if (animToggle == 0) {
                        animToggle = 1;
                    } else if (animToggle == 1) {
                        animToggle = 0;
                    }
                    tickTwo = 0;
                }
                // Animates the gear stick through its intermediate positions
                if (gearShifting) {
                    // Each tick of a shift moves the stick one step along the path for
                    // shiftFromGear: 0 goes 8 then 1, 1 goes 8, 7, 2, 2 goes 7, 3, 3 goes 7, 6, 4,
                    // and 4 goes 6, 5. While gearPosition holds 6 to 8 the gear switch matches no
                    // case, so the revs and speed pause for those ticks.
                    gearStepTimer++;
                    switch (shiftFromGear) {
                        case 0:
                            if (gearStepTimer == 1) {
                                gearPosition = 8;
                            } else {
                                gearPosition = 1;
                                gearStepTimer = 0;
                                gearShifting = false;
                            }
                            break;
                        case 1:
                            if (gearStepTimer == 1) {
                                gearPosition = 8;
                            } else if (gearStepTimer == 2) {
                                gearPosition = 7;
                            } else {
                                gearPosition = 2;
                                gearStepTimer = 0;
                                gearShifting = false;
                            }
                            break;
                        case 2:
                            if (gearStepTimer == 1) {
                                gearPosition = 7;
                            } else {
                                gearPosition = 3;
                                gearStepTimer = 0;
                                gearShifting = false;
                            }
                            break;
                        case 3:
                            if (gearStepTimer == 1) {
                                gearPosition = 7;
                            } else if (gearStepTimer == 2) {
                                gearPosition = 6;
                            } else {
                                gearPosition = 4;
                                gearStepTimer = 0;
                                gearShifting = false;
                            }
                            break;
                        case 4:
                            if (gearStepTimer == 1) {
                                gearPosition = 6;
                            } else {
                                gearPosition = 5;
                                gearStepTimer = 0;
                                gearShifting = false;
                            }
                            break;
                    }
                }
            }
        }
        // Every phase ends here so paint shows the new state; the paused branch requests its own
        // repaint before returning.
        repaint();
    }
}
