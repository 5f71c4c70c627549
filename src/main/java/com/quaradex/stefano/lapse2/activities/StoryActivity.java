/*
 * Runs the card-swiping story screen. Each swipe on the deck calls onDecision with 0 for a right
 * swipe or 1 for a left swipe. onDecision then picks the next card from one of three sources: the
 * intro and memory scenes in GameProgress, the room sequences in RoomController, or the main stat
 * deck in GameState. It appends that card to the shared cards list behind the adapter and
 * refreshes the stat LEDs, item icons, background, music and sounds. A set of flags (gameOver,
 * itemOffered, inItemRoom, randomEvent, eventIndex, deathWarning, pendingEvent, ending) decides
 * which branch the next decision takes. Both onCreate and onNewIntent reset that state and
 * schedule startStory after a delay; startStory must run before any swipe, because it builds the
 * first card and the adapter.
 */
package com.quaradex.stefano.lapse2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quaradex.stefano.lapse2.R;
import com.quaradex.stefano.lapse2.game_elements.MusicService;
import com.quaradex.stefano.lapse2.swipedeck.SwipeDeck;
import com.quaradex.stefano.lapse2.utilities.CounterHelper;
import com.quaradex.stefano.lapse2.utilities.LocaleHelper;

import app.story.FontLoader;
import app.story.GameProgress;
import app.story.GameState;
import app.story.LevelData;
import app.story.RoomController;
import app.story.VoiceSelector;

import adapters.CardAdapter;

import java.util.ArrayList;
import java.util.Random;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class StoryActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * The rewarded ad that is currently loaded, or null when none is ready. It is filled by the
     * load callback and set back to null after the ad is shown or fails, so onDecision checks it
     * for null before showing it.
     */
    private RewardedAd rewardedAd;
    /**
     * Set to true by the reward listener once the player earns the reward. onDecision reads it at
     * the branch for card 404 or 587 and then clears it. onCreate and onNewIntent also reset it.
     */
    private boolean rewardEarned;
    
    /**
     * Holds this activity, assigned in onCreate, and is used as the context for resources,
     * animations and toasts.
     */
    private Activity activity;
    
    int state = 0;
    
    //Save Data
    private GameState gameState;
    /**
     * Sequencer for the intro and memory scenes. startStory or onDeath creates it before
     * onDecision reads it, and the intro branch of onDecision tests largely the same preference
     * flags that startStory uses to create it.
     */
    private GameProgress progress;//Special Events
    /**
     * Sequencer for the room cards. A current room id of -1 means the player is outside any room;
     * gameState.getLocation() keeps the same -1 convention.
     */
    private RoomController roomController;//Special Events
    /**
     * The "SharedPref" preferences file. It holds every MUSIC, EFFECTS, VOICES, memory, item-count
     * and ending flag read in this class.
     */
    private SharedPreferences prefs;
    /**
     * A fresh editor is taken from prefs before each write, so this field only holds the most
     * recent one.
     */
    private SharedPreferences.Editor editor;
    
    //Stage
    private int period;//Period of the story
    /**
     * Holds -1 when no memory scene is due. onDeath sets it to 0, 5 or 10, and onDecision then
     * passes it to progress.advanceMemory. The memory branch keeps being taken until the memory is
     * completed, or until onCreate or onNewIntent resets the value to -1.
     */
    private int eventIndex;//Event
    
    //You Lose
    private CounterHelper counterHelper;//For Effects
    /**
     * Once this is true, the next decision leaves the screen: it opens EndingActivity when ending
     * is nonzero, and HomeActivity otherwise.
     */
    private boolean gameOver = false;//Determines if you lose
    /**
     * Holds the stat index from the last stat card when gameState reported no pending event. On
     * the following decision, if no higher-priority branch applies, this value is handed to
     * onDeath. Card 585 with decision 0 clears it.
     */
    private int deathWarning = 0;
    /**
     * When nonzero, the next decision shows gameState.getPendingCard() instead of triggering a
     * death, and the value is then cleared back to 0.
     */
    private int pendingEvent = 0;
    /**
     * The ending number, copied from roomController in endGame. Together with gameOver it sends
     * the next decision to EndingActivity, using the "endingNumber" extra.
     */
    private int ending = 0;//Ending Number
    //Sounds
    private MediaPlayer mp;
    /**
     * Maps the character of the newest card to the voice clip that playVoice starts.
     */
    private VoiceSelector voiceSelector;
    
    //Items
    private ImageView[] itemViews = new ImageView[4];
    /**
     * This flag is set only in onDeath, when at least one AMOUNT_ITEM_1 remains. The next decision
     * turns it into inItemRoom.
     */
    private boolean itemOffered;//An item can bring you back after dying
    private boolean inItemRoom;//Player is choosing whether to use the item
    private boolean randomEvent;//Random event after dying
    /**
     * This flag is reset only in onCreate and onNewIntent, so each story session shows at most one
     * random event.
     */
    private boolean randomEventShown;//The random event has already been shown
    /**
     * Read from the SHOW_ENDING preference. When true, it forces startStory onto the intro path.
     */
    boolean showEnding;
    
    //Background Music
    private MusicService musicService;
    
    //Swipe Deck
    private int cardCounter;
    /**
     * This list backs the CardAdapter, and the last element is always the card on top. cardCounter
     * tracks how many cards should be in it: each branch of onDecision that appends a card must
     * increment it exactly once, and the size check at the end of onDecision rebuilds the deck
     * when the two disagree. startStory resets both to one card.
     */
    private ArrayList cards;
    private CardAdapter adapter;
    /**
     * A dark card back that changeBackground shows 500 ms after leaving the main background and
     * hides 500 ms after returning to it.
     */
    private View darkCardBack;
    View cardFrame;
    /**
     * A 5-second countdown started by showNewCards. When it finishes, it slides the "new cards"
     * banner out.
     */
    private CountDownTimer effectTimer;
    boolean effectShowing;
    
    //Indicators
    private FrameLayout.LayoutParams smallLed;
    /**
     * These four layout params are the LED sizes, converted from dp to pixels in onCreate. The
     * plain LEDs use 6.5 dp and 10 dp; the colored LEDs use 11.5 dp and 15 dp.
     */
    private FrameLayout.LayoutParams bigLed;
    private FrameLayout.LayoutParams smallColorLed;
    private FrameLayout.LayoutParams bigColorLed;
    /**
     * Index i of each array stands for stat i. The left circles show the effects of decision 0 (a
     * right swipe) and the right circles show those of decision 1, as updateIndicators fills them.
     */
    private View[] leftCircles = new View[4];
    private View[] rightCircles = new View[4];
    /**
     * These arrows blink while certain items are held. showItems picks them from the item codes.
     */
    private ImageView arrow2Down;
    private ImageView arrow3Down;
    private ImageView arrow4Up;
    private TextView mainText;
    private TextView characterText;
    private SwipeDeck swipeDeck;
    
    //Sound Effects
    private Intent musicIntent;
    /**
     * Set to true as soon as bindService is called, so that unbindMusic only unbinds once.
     */
    private boolean musicBound = false;
    private ServiceConnection musicConnection;
    /**
     * A two-stream pool for the short menu and card sounds. useCardSound and optionsSound hold the
     * sample ids that its load calls return.
     */
    private SoundPool soundPool;
    private int useCardSound;
    private int optionsSound;
    
    //Premium
    boolean premiumVersion = false;
    
    /**
     * Treats the device as a tablet when its screen size class is large or bigger and the
     * height/width ratio is below 1.6. The ratio is taken in the current orientation, so in
     * landscape it is below 1.
     */
    public static boolean isTablet(Context context)
    {
        try {
            // Compute screen ratio
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            
            // For example, 1536x2048 gives 1.33 and counts as a tablet, while 1200x1920 gives
            // exactly 1.6 and does not.
            float ratio = (float) dm.heightPixels / (float) dm.widthPixels;
            
            if (((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) && ratio < 1.6)
                return true;// yes, tablet of some sort
        } catch (Exception e) {
        }
        
        // Also reached when reading the resources throws, so any exception reports "not a tablet".
        return false;// not a tablet
    }
    
    //region AdRequest
    private void loadRewardedAd()
    {
        // Loading is asynchronous: rewardedAd keeps its old value until one of the two callbacks
        // below runs. This method is called from onCreate and onNewIntent, again after each
        // dismiss or show failure, and from onDecision when a branch reaches card 401 or 585 with
        // no ad loaded.
        AdRequest ADRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000", ADRequest, new RewardedAdLoadCallback()
                {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        // Handle the error
                        Log.d("TAG", loadAdError.toString());
                        // A null ad makes onDecision log that the ad is not ready instead of
                        // trying to show it.
                        rewardedAd = null;
                    }
                    
                    @Override
                    public void onAdLoaded(RewardedAd ad)
                    {
                        // Storing the ad and attaching its full-screen callbacks happen in one
                        // step, so every loaded ad carries the reload behaviour.
                        setAd(ad);
                    }
                    
                    public void setAd(RewardedAd ad)
                    {
                        rewardedAd = ad;
                        Log.d("TAG", "Ad was loaded.");
                        // The dismissed and failed-to-show callbacks both drop the used ad and
                        // request a new one, so the same ad is not shown again.
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
                                {
                                    @Override
                                    public void onAdClicked()
                                    {
                                        // Called when a click is recorded for an ad.
                                        Log.d("TAG", "Ad was clicked.");
                                    }
                                    
                                    @Override
                                    public void onAdDismissedFullScreenContent()
                                    {
                                        // Called when ad is dismissed.
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        Log.d("TAG", "Ad dismissed fullscreen content.");
                                        rewardedAd = null;
                                        loadRewardedAd();
                                    }
                                    
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError)
                                    {
                                        // Called when ad fails to show.
                                        Log.e("TAG", "Ad failed to show fullscreen content.");
                                        // A failed show is handled like a dismissal, so the next
                                        // ad request starts at once.
                                        rewardedAd = null;
                                        loadRewardedAd();
                                    }
                                    
                                    @Override
                                    public void onAdImpression()
                                    {
                                        // Called when an impression is recorded for an ad.
                                        Log.d("TAG", "Ad recorded an impression.");
                                    }
                                    
                                    @Override
                                    public void onAdShowedFullScreenContent()
                                    {
                                        // Called when ad is shown.
                                        Log.d("TAG", "Ad showed fullscreen content.");
                                    }
                                });
                    }
                });
    }
    //endregion
    
    @Override
    protected void attachBaseContext(Context newBase)
    {
        //Apply the locale for the current prefix
        String prefix = newBase.getString(R.string.prefix);
        // Wraps the base context with the locale named by R.string.prefix before the activity is
        // attached, so every string and resource read afterwards uses that locale.
        super.attachBaseContext(LocaleHelper.wrap(newBase, prefix));
    }
    
    //Story Mechanics
    //When the player makes a decision, this runs and checks which card should appear next
    public void onDecision(int decision)
    {
        // Stops and releases the player from the previous voice or effect. The catch absorbs the
        // exception raised when mp is still null, or was already released by its own completion
        // listener.
        try {
            //Stop the current sound
            mp.stop();
            mp.reset();
            mp.release();
        } catch (Exception e) {
        }
        
        // The card sound plays on every decision, including the ones that leave this screen.
        playSound(useCardSound);
        
        //An ending has been reached
        if (gameOver && ending != 0) {
            //Finish the game and go to the ending
            Intent EndingIntent = new Intent(this, EndingActivity.class);
            // The ending number goes to EndingActivity, and finish() removes this screen so that
            // back does not return to a finished game.
            EndingIntent.putExtra("endingNumber", ending);
            startActivity(EndingIntent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
        else if((period == 0 && !progress.isEventTriggered()) || (!prefs.getBoolean("QUEEN_MEMORY", false) && prefs.getBoolean("THIRD_MEMORY", false) && !progress.isEventTriggered() && !progress.isMemoryCompleted()) || prefs.getBoolean("GAME_JUST_FINISHED", false)) {
            // commit() writes GAME_JUST_FINISHED=false synchronously, before HomeActivity starts,
            // so the next startStory does not take the intro path again.
            if (progress.isEndingReached()) {
                editor = prefs.edit();
                editor.putBoolean("GAME_JUST_FINISHED", false);
                editor.commit();
                //Go back home
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
            else {
                // advanceIntro returns the next scene for this decision; the counter is increased
                // to match the card just added.
                cards.add(progress.advanceIntro(decision));
                cardCounter++;
            }
            // This runs after both branches, including the one that calls finish(), because
            // finish() does not return from this method.
            gameState.setCharacterName(progress.getCurrentScene().getCharacterName());
        }
        else {
            //Ad
            if (gameState.shouldShowAd() && decision == 0) {
                try {
                    // The ad is shown only when gameState asks for it and the decision is 0. The
                    // reward listener runs later, so rewardEarned may become true after this call
                    // returns and is used on a later decision.
                    if (rewardedAd != null) {
                        rewardedAd.show(this, new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(RewardItem rewardItem)
                                    {
                                        Log.d("TAG", "The user earned the reward.");
                                        int rewardAmount = rewardItem.getAmount();
                                        String rewardType = rewardItem.getType();
                                        //Give Rewards
                                        rewardEarned = true;
                                    }
                                });
                    }
                    else {
                        Log.d("TAG", "The rewarded ad wasn't ready yet.");
                    }
                } catch (Exception e) {
                }
            }
            
            //Story Interactions
            //An ending has been reached
            if (roomController.getEndingVariant() != 0)
            {
                // endGame appends the ending card, sets ending and gameOver, and counts the card
                // itself, so returning here skips the shared counter and size check below.
                endGame();
                return;
            }
            //Leave the room
            if (roomController.isUnknownRoom() || (roomController.isExitReached() && decision == 0))
            {
                //Change the color of the background
                gameState.setLocation(-1);
                // Both objects track location, and -1 in each means the player has left the room.
                roomController.setCurrentRoomId(-1);
                // Fades from the pyramid background back to the main background, which also
                // restores the light text color.
                changeBackground(R.color.main_background_pyramids, R.color.main_background);
                
                roomController.setExitReached(false);//Turn this off for the next time you cast it
                
                //Change Background Music
                if (prefs.getBoolean("MUSIC", true))
                {
                    // The music is stopped before the sand theme plays, so the room theme does not
                    // keep going underneath it.
                    try {
                        musicService.stop();
                        musicService.play(R.raw.main_theme_sand);
                    }
                    catch (Exception e) {
                    }
                }
            }
            else if (roomController.isExitReached() && decision == 1)
            {
                // A right choice at the exit (decision 1) keeps the player in the room; only the
                // flag is cleared, so a later exit card can set it again.
                roomController.setExitReached(false);//Turn this off for the next time you cast it
            }
            
            // This is the room path: no special room id, a location other than -1, and no item
            // offer in progress. Leaving the room above sets the location to -1, so that same
            // decision falls through to the branches that follow.
            if ((roomController.getSpecialRoomId() == 0) && (gameState.getLocation() != -1) && !inItemRoom && !itemOffered)
            {
                //Get the next quest
                if (gameOver)//You lose
                {
                    //Finish the game and go home
                    Intent intent = new Intent(this, HomeActivity.class);
                    // The adsActive extra is set on every HomeActivity launch that follows a lost
                    // game in this method.
                    intent.putExtra("adsActive", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    return;
                }
                
                
                // A room id of -1 means no room has started yet, so the room sequence begins at
                // the current location's id.
                if (roomController.getCurrentRoomId() == -1) roomController.setCurrentRoomId(gameState.getLocation());
                // advanceRoom builds the next room card for the decision; the indicators then read
                // that card's effects.
                cards.add(roomController.advanceRoom(decision));
                cardCounter++;
                updateIndicators();
                //Display "New cards"
                if (roomController.getGoalText() != null)
                {
                    showNewCards(roomController.getGoalText());
                }
                // Room cards return early and skip the shared counter increment and size check at
                // the end of the method.
                return;
            }
            //A character died. Use the event card
            else if (eventIndex != -1)
            {
                // When the memory is finished, the run is reset and the period advances before
                // going home, so the next session starts in the new period.
                if (progress.isMemoryCompleted()) {
                    gameState.clearProgress();
                    gameState.resetStats();
                    gameState.resetItems();
                    gameState.setPeriod(gameState.getPeriod()+1);
                    
                    //Finish the game and go home
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("adsActive", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    return;
                }
                // Memory scenes are built from eventIndex, and all eight stat LEDs are hidden
                // while they play.
                cards.add(progress.advanceMemory(eventIndex));
                cardCounter++;
                for (int i = 0; i < 4; i++) {
                    leftCircles[i].setVisibility(View.INVISIBLE);
                    rightCircles[i].setVisibility(View.INVISIBLE);
                }
                return;
            }
            //Event triggered by character dying. Offer the item
            else if (itemOffered)
            {
                // The offer card is added here, and the flags below route the next decision to the
                // inItemRoom branch.
                cards.add(gameState.getItemOfferCard());
                cardCounter++;
                updateIndicators();
                
                inItemRoom = true;
                itemOffered = false;
                
                // The character name is read back from gameState's current card after
                // getItemOfferCard().
                gameState.setCharacterName(gameState.getCurrentCard().getCharacterName());
                return;
            }
            //Use the item or give up
            else if (inItemRoom)
            {
                //Use the item
                if (decision == 0)
                {
                    //Balance your stats completely
                    int[] TempValues = {50, 50, 50, 50};
                    // Using the item sets all four stats to 50, both on the counters and in
                    // gameState.
                    counterHelper.update(TempValues);
                    gameState.setStats(TempValues);
                    
                    // Outside a room (location -1), the main deck continues. Inside a room, the
                    // room restarts at its base id: ids below 20 restart at 0 and ids of 20 or
                    // more restart at 20, so room 23 becomes 20.
                    if (gameState.getLocation() == -1)
                    {
                        cards.add(gameState.nextCard());
                        changeBackground(R.color.sidebar_background, R.color.main_background);
                    }
                    else
                    {
                        if (roomController.getCurrentRoomId() < 20)
                        {
                            roomController.setCurrentRoomId(0);
                        }
                        else
                        {
                            roomController.setCurrentRoomId(20);
                        }
                        cards.add(roomController.advanceRoom(decision));
                        changeBackground(R.color.sidebar_background, R.color.main_background_pyramids);
                    }
                    cardCounter++;
                    updateIndicators();
                    
                    //Effect Display
                    playEffect(R.raw.new_effect);
                    
                    // After a revival, any stored death warning and pending event are cleared, so
                    // the next decision does not kill the player again.
                    deathWarning = 0;
                    pendingEvent = 0;
                    
                    inItemRoom = false;
                    
                    if (prefs.getBoolean("MUSIC", true))
                    {
                        try {
                            musicService.resume();
                        }
                        catch (Exception e) {
                        }
                    }
                    
                    //Remove one item
                    editor = prefs.edit();
                    // One AMOUNT_ITEM_1 is used up. This is the same count onDeath checks (>0)
                    // before offering the item, so a count of 1 allows a single revival.
                    editor.putInt("AMOUNT_ITEM_1", prefs.getInt("AMOUNT_ITEM_1", 0)-1);
                    editor.apply();
                    
                    return;
                }
                else
                {
                    // Refusing the item ends the run. There is no return here, so the decision
                    // falls through to the gameOver check below, which opens HomeActivity.
                    gameOver = true;
                    gameState.clearProgress();
                    gameState.resetStats();
                    gameState.resetItems();
                    gameState.setPeriod(gameState.getPeriod()+1);
                }
            }
            else if (randomEvent)
            {
                // The random event card is shown once, and the flag is cleared so the following
                // decision continues normally.
                cards.add(gameState.getRandomEventCard());
                cardCounter++;
                updateIndicators();
                
                randomEvent = false;
                return;
            }
            else
            {
                // Cards 585, 588 and 590 are handled by id before the normal flow. On 585,
                // decision 0 clears the warnings and decision 1 ends the run; 588 always ends the
                // run; 590 draws the next deck card and returns.
                if (gameState.getCurrentCard().getId() == 585)
                {
                    if (decision == 0)
                    {
                        
                        deathWarning = 0;
                        pendingEvent = 0;
                    }
                    else
                    {
                        gameOver = true;
                        gameState.clearProgress();
                        gameState.resetStats();
                        gameState.resetItems();
                        gameState.setPeriod(gameState.getPeriod() + 1);
                        
                    }
                }
                else if (gameState.getCurrentCard().getId() == 588)
                {
                    gameOver = true;
                    gameState.clearProgress();
                    gameState.resetStats();
                    gameState.resetItems();
                    gameState.setPeriod(gameState.getPeriod() + 1);
                    
                }
                else if (gameState.getCurrentCard().getId() == 590)
                {
                    cards.add(gameState.nextCard());
                    cardCounter++;
                    updateIndicators();
                    return;
                }
            }
            
            //Stands for game over
            if (gameOver)//You lose
            {
                //Finish the game and go home
                Intent intent = new Intent(this, HomeActivity.class);
                // This path starts HomeActivity without calling finish(); onNewIntent resets the
                // whole game state if this activity receives a new intent later.
                intent.putExtra("adsActive", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return;
            }
            else
            {
                // iStat stays 0 when no card was shown before. Otherwise it is computed from the
                // chosen decision's effects before applyDecision changes the stats, and a nonzero
                // value leads to a stat card.
                int iStat = 0;
                //If there was a card before
                if (gameState.getCurrentCard() != null)
                {
                    iStat = gameState.checkStats(gameState.getEffects(decision));
                    gameState.applyDecision(decision);
                    counterHelper.update(gameState.getStats());
                }
                // Item icons and quest arrows are redrawn only when gameState reports a change.
                if (gameState.itemsChanged())
                {
                    showItems();//Display if you have available items
                }
                
                // The next card is chosen in a fixed priority order: death cause, special room,
                // reward card (404 or 587), branch card, pending card, death warning, stat card,
                // special card, and finally the next deck card.
                if (gameState.getDeathCause() != 0)
                {
                    // The death cause is cleared right after use, so the same cause does not fire
                    // again on the next decision.
                    onDeath(gameState.getDeathCause());
                    gameState.setDeathCause(0);
                }
                else if (roomController.getSpecialRoomId() != 0)
                {
                    // A special room id is handed to onDeath as the death cause, then cleared.
                    onDeath(roomController.getSpecialRoomId());
                    roomController.setSpecialRoomId(0);
                }
                else if (gameState.isBranchEvent() && (gameState.getCurrentCard().getId() == 404 || gameState.getCurrentCard().getId() == 587))
                {
                    // When the reward was earned at card 587, the stats are set to 50, the
                    // background goes back to the main color and the music resumes.
                    if (rewardEarned && gameState.getCurrentCard().getId() == 587) {
                        int[] TempValues = {50, 50, 50, 50};
                        counterHelper.update(TempValues);
                        gameState.setStats(TempValues);
                        //Change the color of the background
                        changeBackground(R.color.sidebar_background, R.color.main_background);
                        //Effect Display
                        playEffect(R.raw.new_effect);
                        if (prefs.getBoolean("MUSIC", true))
                        {
                            try {
                                musicService.resume();
                            }
                            catch (Exception e) {
                            }
                        }
                    }
                    
                    // getRewardCard chooses its card from rewardEarned. Clearing the flag
                    // afterwards means one earned reward is used for one card only.
                    cards.add(gameState.getRewardCard(rewardEarned));
                    //Reset
                    rewardEarned = false;
                }
                else if (gameState.isBranchEvent())
                {
                    // The branch card index matches the decision: 0 for a right swipe, 1 for a
                    // left swipe.
                    if (decision == 0)
                    {
                        cards.add(gameState.getBranchCard(0));
                    }
                    else
                    {
                        cards.add(gameState.getBranchCard(1));
                    }
                    
                    // At cards 401 and 585 an ad is requested ahead of time when none is loaded,
                    // so one can be ready for the later decision that shows it.
                    if ((gameState.getCurrentCard().getId() == 401 || gameState.getCurrentCard().getId() == 585) && rewardedAd == null)
                    {
                        loadRewardedAd();
                    }
                    //Play the Piramid theme
                    if (gameState.getLocation() != -1)
                    {
                        // A branch card taken inside a room (location not -1) switches to the
                        // pyramid background and the pyramid theme, and redraws the items if they
                        // changed.
                        changeBackground(R.color.main_background, R.color.main_background_pyramids);
                        
                        if (prefs.getBoolean("MUSIC", true))
                        {
                            try {
                                musicService.stop();
                                musicService.play(R.raw.piramid_theme);
                            }
                            catch (Exception e) {
                            }
                        }
                        if (gameState.itemsChanged()) showItems();
                    }
                }
                else if (pendingEvent != 0)
                {
                    // The pending card replaces the death that the stat card would otherwise lead
                    // to, and pendingEvent is cleared so this happens only once.
                    cards.add(gameState.getPendingCard());
                    pendingEvent = 0;
                }
                else if (deathWarning != 0)
                {
                    // onDeath appends the death card and sets the flags that route the next
                    // decision; deathWarning itself is not cleared here.
                    onDeath(deathWarning);
                }
                else
                {
                    // A nonzero iStat shows a stat card. If gameState has a pending event, that
                    // event is remembered; otherwise iStat is stored as deathWarning so that the
                    // following decision calls onDeath.
                    if (iStat != 0)
                    {
                        cards.add(gameState.getStatCard(iStat));
                        
                        if (gameState.getPendingEvent() != 0)
                        {
                            pendingEvent = gameState.getPendingEvent();
                        }
                        else
                        {
                            deathWarning = iStat;
                            pendingEvent = 0;
                        }
                    }
                    else if (!gameState.isBranchEvent() && gameState.hasSpecialCard())
                    {
                        // Special cards are used only outside branch events.
                        cards.add(gameState.getSpecialCard());
                    }
                    else
                    {
                        cards.add(gameState.nextCard());
                    }
                }
            }
            
            // Refreshes the LEDs for the card just added.
            updateIndicators();//Arrows
            
            //There's an event to trigger!
            if (gameState.getNewCardsText() != null)
            {
                // A non-null text from gameState shows the "new cards" banner together with its
                // shuffle animation.
                showNewCards(gameState.getNewCardsText());
            }
            
            // This single increment covers the one card appended by whichever branch above fell
            // through, including the death card that onDeath adds. Paths that count their own card
            // return before reaching this line.
            cardCounter++;
            //The deck got out of sync, start again from a fresh card
            if (cards.size() != cardCounter)
            {
                // The toast reports the list size and the counter that disagreed. Then the deck
                // and list are cleared and restarted with one fresh deck card, and the counter is
                // set to 1 to match it.
                Toast.makeText(activity, "Size: " + cards.size() + " Counter: " + cardCounter, Toast.LENGTH_SHORT).show();
                cardCounter = 1;
                swipeDeck.clearCards();
                cards.clear();
                cards.add(gameState.nextCard());
                updateIndicators();
            }
        }
    }
    //region Start Events
    //Background Change
    public void changeBackground(int oldColor, int currentColor)
    {
        // Cross-fades the activity background from oldColor to currentColor over 2000 ms, using a
        // two-layer TransitionDrawable.
        final TransitionDrawable transition;
        View bg = findViewById(R.id.activity_story);
        
        //Background transition
        final ColorDrawable[] color = {new ColorDrawable(), new ColorDrawable()};
        color[0].setColor(activity.getResources().getColor(oldColor));
        color[1].setColor(activity.getResources().getColor(currentColor));
        
        transition = new TransitionDrawable(color);
        bg.setBackground(transition);
        transition.startTransition(2000);
        
        // The text turns dark when leaving the main background and light when returning to it. Any
        // other pair, such as pyramids to sidebar, leaves the text color unchanged.
        if (oldColor == R.color.main_background)
        {
            mainText.setTextColor(ContextCompat.getColor(activity, R.color.main_text_dark));
            characterText.setTextColor(ContextCompat.getColor(activity, R.color.main_text_dark));
        }
        else if (currentColor == R.color.main_background)
        {
            mainText.setTextColor(ContextCompat.getColor(activity, R.color.main_text));
            characterText.setTextColor(ContextCompat.getColor(activity, R.color.main_text));
        }
        
        // The dark card back follows the same rule as the text, but only after 500 ms, partway
        // through the 2000 ms fade.
        Handler mHandlerD = new Handler();
        
        mHandlerD.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if (oldColor == R.color.main_background)
                {
                    darkCardBack.setVisibility(View.VISIBLE);
                }
                else if (currentColor == R.color.main_background)
                {
                    darkCardBack.setVisibility(View.INVISIBLE);
                }
            }
        }, 500);
        
    }
    //endregion
    //region Music Service Connect and Disconnect
    void bindMusic()
    {
        // BIND_AUTO_CREATE creates the service if needed. musicService is only set later, in
        // onServiceConnected, so it can still be null right after this call, which is why callers
        // guard it.
        bindService(musicIntent, musicConnection, Context.BIND_AUTO_CREATE);
        musicBound = true;
    }
    
    //Disconnect audio service
    void unbindMusic()
    {
        // Guarding on musicBound keeps unbindService from being called twice, for example if
        // onDestroy runs after an earlier unbind.
        if (musicBound)
        {
            unbindService(musicConnection);
            musicBound = false;
        }
    }
    //endregion
    
    public void startStory()
    {
        //Check Story Progress and what to do about it
        cardCounter = 1;
        // The counter is already 1, to match the single first card that each branch below adds
        // after the list is cleared.
        swipeDeck.clearCards();
        cards.clear();
        //Play the special progress cards first when needed
        if (period == 0 || showEnding || (!prefs.getBoolean("QUEEN_MEMORY", false) && prefs.getBoolean("THIRD_MEMORY", false)) || prefs.getBoolean("GAME_JUST_FINISHED", false))
        {
            // A new GameProgress starts the intro; advanceIntro(0) returns its first scene, and
            // the stat LEDs are hidden for it.
            progress = new GameProgress(activity);
            //Prologue
            cards.add(progress.advanceIntro(0));
            for (int i = 0; i < 4; i++) {
                leftCircles[i].setVisibility(View.INVISIBLE);
                rightCircles[i].setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (!prefs.getBoolean("DARK_1", false) && prefs.getBoolean("SCROLL_FOUND", false))
            {
                // Card 139 is built inline with all-zero value rows. It becomes gameState's
                // current card and is marked as an active special card, so the first decision is
                // applied against it.
                LevelData data = new LevelData(139, R.string.character_04, R.string.sp_quest_139, R.drawable.character_04, R.string.sp_quest_139_l, R.string.sp_quest_139_r, new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null, true);
                cards.add(data);
                gameState.setCurrentCard(data);
                gameState.setSpecialCardActive(true);
            }
            else if (prefs.getInt("AMOUNT_ITEM_3", 0) > 0 && !gameState.hasItem(1))
            {
                // Card 583 is shown when AMOUNT_ITEM_3 is above 0 and gameState does not hold item
                // 1.
                LevelData data = new LevelData(583, R.string.character_ra, R.string.sp_quest_583, R.drawable.character_ra, R.string.sp_quest_583_l, R.string.sp_quest_583_r, new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null, true);
                gameState.setSpecialCardActive(true);
                gameState.setCurrentCard(data);
                cards.add(data);
            }
            else
            {
                // Only the deck path refreshes the LEDs here; the intro path hides them and the
                // two fixed cards leave them untouched.
                cards.add(gameState.nextCard());
                updateIndicators();
            }
        }
        
        // A new adapter is built over the same cards list each time, so the cards that onDecision
        // appends later appear in the deck.
        adapter = new CardAdapter(cards, activity);
        
        if (swipeDeck != null)
            swipeDeck.setAdapter(adapter);
        
        // playVoice reads the last card in the list, so it must run after a card has been added
        // above.
        playVoice();
    }
    
    /**
     * Fades in the eight card backs one after another, 120 ms apart (0, 120, … 840 ms), and then
     * the light card at 960 ms. Each view gets its own Animation instance, because the start
     * offset is set on the animation itself.
     */
    public void showNewCardsAnimation()
    {
        cardFrame.setVisibility(View.VISIBLE);
        playEffect(R.raw.cardshuffle_02);
        Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.new_cards);
        findViewById(R.id.card_back_0).startAnimation(fadeIn);
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.new_cards);
        fadeIn.setStartOffset(120);
        findViewById(R.id.card_back_1).startAnimation(fadeIn);
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.new_cards);
        fadeIn.setStartOffset(240);
        findViewById(R.id.card_back_2).startAnimation(fadeIn);
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.new_cards);
        fadeIn.setStartOffset(360);
        findViewById(R.id.card_back_3).startAnimation(fadeIn);
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.new_cards);
        fadeIn.setStartOffset(480);
        findViewById(R.id.card_back_4).startAnimation(fadeIn);
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.new_cards);
        fadeIn.setStartOffset(600);
        findViewById(R.id.card_back_5).startAnimation(fadeIn);
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.new_cards);
        fadeIn.setStartOffset(720);
        findViewById(R.id.card_back_6).startAnimation(fadeIn);
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.new_cards);
        fadeIn.setStartOffset(840);
        findViewById(R.id.card_back_7).startAnimation(fadeIn);
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.new_cards);
        fadeIn.setStartOffset(960);
        findViewById(R.id.back_card_light).startAnimation(fadeIn);
    }
    
    @Override
    public void onClick(View v)
    {
        // The bottom and top menus and the effects icon open OptionActivity with the "page" extra:
        // "2" for the bottom menu and "1" for the other two. The main layout and name layout also
        // use this listener, but they match no case and do nothing.
        switch (v.getId())
        {
            case R.id.bottom_menu_effects:
                //Menu Sound
                playSound(optionsSound);
                Intent intent = new Intent(this, OptionActivity.class);
                intent.putExtra("page", "1");
                startActivity(intent);
                
                break;
            
            case R.id.bottom_menu:
                //Menu Sound
                playSound(optionsSound);
                Intent intent2 = new Intent(this, OptionActivity.class);
                intent2.putExtra("page", "2");
                startActivity(intent2);
                break;
            
            case R.id.top_menu:
                playSound(optionsSound);
                Intent intent3 = new Intent(this, OptionActivity.class);
                intent3.putExtra("page", "1");
                startActivity(intent3);
                
                break;
        }
    }
    
    /**
     * Set in onCreate from isTablet. It selects the double layout and the landscape orientation.
     */
    boolean tabletLayout = false;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        //Tablet?
        if (isTablet(this)) {
            // Tablets are locked to sensor landscape and everything else to portrait, in step with
            // the layout chosen below.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            tabletLayout = true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            tabletLayout = false;
        }
        
        // Hides the status and navigation bars in sticky immersive mode. The same flags are set
        // again in onNewIntent and whenever the window regains focus.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        
        // Both layouts must contain every view id looked up later in onCreate, because none of the
        // results are null-checked.
        if(tabletLayout)
            setContentView(R.layout.activity_story_double);
        else
            setContentView(R.layout.activity_story);
        
        // Stored before any of the delayed runnables and callbacks that use it run.
        activity = this;
        
        //Set up Fonts
        Typeface fontNormal = FontLoader.loadTypeface(this);
        
        //Start loading the ad for the whole game!
        loadRewardedAd();
        // Starts each session with no reward earned, even though an ad load has just been
        // requested.
        rewardEarned = false;
        
        //region Background music
        //load up the options from disk and read it
        prefs = getSharedPreferences("SharedPref", MODE_PRIVATE);
        
        //Start Music
        musicIntent = new Intent();
        // One explicit intent is used both to bind and to start MusicService.
        musicIntent.setClass(this, MusicService.class);
        // Create a new connection to the music service
        musicConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // The connection hands back the binder, whose getService gives direct access to
                // the running MusicService.
                musicService = ((MusicService.MusicBinder) service).getService();
            }
            
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                musicService = null;
            }
        };
        // The service is always bound, but it is started only when MUSIC is on and
        // GAME_JUST_FINISHED is not set.
        bindMusic();
        if (prefs.getBoolean("MUSIC", true) && !prefs.getBoolean("GAME_JUST_FINISHED", false))
        {
            try {
                // A failure to start the service only shows a toast; the story continues without
                // music.
                startService(musicIntent);
            } catch (Exception e) {
                //Sorry.  No music.
                Toast.makeText(this, "Cannot load music", Toast.LENGTH_SHORT).show();
            }
        }
        //Setup Sounds
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // Samples load asynchronously: the ids are returned at once, but a sound may not play
        // until its sample has finished loading.
        optionsSound = soundPool.load(activity, R.raw.switching_options, 1);
        useCardSound = soundPool.load(activity, R.raw.use_card, 1);
        //endregion
        
        premiumVersion = prefs.getBoolean("PREMIUM_VERSION", premiumVersion);
        
        //BackPressHandler
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The dialog cannot be dismissed by touching outside it. "Yes" calls
                // finishAffinity, which closes this activity and the ones below it in the same
                // affinity; "Cancel" only closes the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StoryActivity.this);
                alertDialogBuilder.setMessage(getString(R.string.want_to_exit)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finishAffinity();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        };
        // Registering with this activity as the lifecycle owner keeps the callback active only
        // while the activity is alive.
        getOnBackPressedDispatcher().addCallback(this, callback);
        
        //Initialize Variables
        voiceSelector = new VoiceSelector();
        gameState = new GameState(this);
        roomController = new RoomController(this);
        counterHelper = new CounterHelper(this);
        // The story period comes from the saved state and decides whether startStory, onDecision
        // and onDeath take the intro or memory paths.
        period = gameState.getPeriod();
        cardCounter = 1;
        gameOver = false;
        eventIndex = -1;
        deathWarning = 0;
        pendingEvent = 0;
        ending = 0;
        itemOffered = false;
        inItemRoom = false;
        randomEvent = false;
        randomEventShown = false;
        // The same fields are reset again in onNewIntent, so a reused activity starts from the
        // same state as a new one.
        showEnding = prefs.getBoolean("SHOW_ENDING", false);
        
        final float scale = getResources().getDisplayMetrics().density;
        // Sizes are converted from dp to pixels with rounding. At density 3, 6.5 dp gives
        // (int)(19.5+0.5) = 20 px and 10 dp gives (int)(30.5) = 30 px.
        int siLEDSize1 = (int) (6.5 * scale + 0.5f);
        int siLEDSize2 = (int) (10.0f * scale + 0.5f);
        //Led Layouts
        smallLed = new FrameLayout.LayoutParams(siLEDSize1, siLEDSize1);
        smallLed.gravity = Gravity.CENTER;
        bigLed = new FrameLayout.LayoutParams(siLEDSize2, siLEDSize2);
        bigLed.gravity = Gravity.CENTER;
        // The colored LEDs are larger: at density 3, 11.5 dp gives 35 px and 15 dp gives 45 px.
        siLEDSize1 = (int) (11.5 * scale + 0.5f);
        siLEDSize2 = (int) (15.0f * scale + 0.5f);
        smallColorLed = new FrameLayout.LayoutParams(siLEDSize1, siLEDSize1);
        smallColorLed.gravity = Gravity.CENTER;
        bigColorLed = new FrameLayout.LayoutParams(siLEDSize2, siLEDSize2);
        bigColorLed.gravity = Gravity.CENTER;
        
        //Left Version
        View sliderLeft = findViewById(R.id.circle_menu_left);
        View sliderRight = findViewById(R.id.circle_menu_right);
        leftCircles[0] = findViewById(R.id.circle_0);
        leftCircles[1] = findViewById(R.id.circle_1);
        leftCircles[2] = findViewById(R.id.circle_2);
        leftCircles[3] = findViewById(R.id.circle_3);
        //Right Version
        rightCircles[0] = findViewById(R.id.circle_right_0);
        rightCircles[1] = findViewById(R.id.circle_right_1);
        rightCircles[2] = findViewById(R.id.circle_right_2);
        rightCircles[3] = findViewById(R.id.circle_right_3);
        //Arrows
        arrow2Down = findViewById(R.id.arrow2down);
        arrow3Down = findViewById(R.id.arrow3down);
        arrow4Up = findViewById(R.id.arrow_4up);
        
        //turn the slider into LEDs
        counterHelper.update(gameState.getStats());
        
        //List of Items
        itemViews[0] = findViewById(R.id.item_0);
        itemViews[1] = findViewById(R.id.item_1);
        itemViews[2] = findViewById(R.id.item_2);
        itemViews[3] = findViewById(R.id.item_3);
        
        // showItems uses the item views and the three arrows, so it has to come after all of them
        // are looked up.
        showItems();
        //Text Views
        mainText = findViewById(R.id.main_text);
        characterText = findViewById(R.id.character_text);
        //Text Typefaces
        mainText.setTypeface(fontNormal);
        characterText.setTypeface(fontNormal);
        
        //Get the main linear layout
        View mainEvent = findViewById(R.id.main_linear_layout);
        //Get the character name
        View charButton = findViewById(R.id.name_layout);
        
        mainEvent.setOnClickListener(this);
        charButton.setOnClickListener(this);
        
        //Get Swipe View
        swipeDeck = findViewById(R.id.swipe_deck);
        
        // The list exists from here on, but it stays empty, with no adapter attached, until
        // startStory runs 2300 ms later.
        cards = new ArrayList<>();
        
        darkCardBack = findViewById(R.id.back_card_dark);
        cardFrame = findViewById(R.id.card_frame);
        
        // The shuffle animation starts 750 ms after creation, well before startStory fills the
        // deck at 2300 ms.
        Handler mHandlerNC = new Handler();
        mHandlerNC.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Play New Cards Sound
                showNewCardsAnimation();
            }
        }, 750);
        
        Handler mHandlerL = new Handler();
        mHandlerL.postDelayed(new Runnable() {
            @Override
            public void run() {
                startStory();
            }
        }, 2300);
        
        // Left maps to decision 1 and right to decision 0. onDecision appends the next card before
        // playVoice runs, so the voice belongs to the new top card.
        swipeDeck.setCallback(new SwipeDeck.SwipeListener() {
            @Override
            public void cardSwipedLeft(long position) {
                onDecision(1);
                playVoice();
                Log.i("MainActivity", "card was swiped left, position: " + position);
            }
            
            @Override
            public boolean isDragEnabled(long position) {
                Log.i("MainActivity", "drag enabled " + position);
                // Dragging is always allowed, whatever the card position.
                return true;
            }
            
            @Override
            public void cardSwipedRight(long position) {
                onDecision(0);
                playVoice();
                Log.i("MainActivity", "card was swiped right, position: " + position);
            }
        });
        
        // set the views shown while dragging the card
        swipeDeck.setLeftImage(R.id.left_image, R.id.left_layout);
        swipeDeck.setRightImage(R.id.right_image, R.id.right_layout);
        // The two slider views go to the deck along with the drag images, so the deck can use them
        // during a swipe.
        swipeDeck.setSliderViews(sliderLeft, sliderRight);
        swipeDeck.setContext(this);
        
        //Year Views
        TextView textMainYear = findViewById(R.id.year_text);
        TextView textYearBC = findViewById(R.id.year_bc);
        
        TextView textYearsCountPt1 = findViewById(R.id.years_count);
        TextView textYearsPt1 = findViewById(R.id.yeasr_text);
        
        TextView textDaysCountPt2 = findViewById(R.id.days_count);
        TextView textDaysPt2 = findViewById(R.id.days_text);
        //Type Faces
        textMainYear.setTypeface(fontNormal);
        textYearBC.setTypeface(fontNormal);
        textYearsCountPt1.setTypeface(fontNormal);
        textYearsPt1.setTypeface(fontNormal);
        textDaysCountPt2.setTypeface(fontNormal);
        textDaysPt2.setTypeface(fontNormal);
        
        final View eventView = findViewById(R.id.event_new_effect);
        final TextView titleEffect = findViewById(R.id.titleEffect);
        final TextView detailsEffect = findViewById(R.id.detailsEffect);
        //Set typeface
        titleEffect.setTypeface(fontNormal);
        detailsEffect.setTypeface(fontNormal);
        //Countdown until the effect banner hides
        effectShowing = false;
        // Runs for 5000 ms with 1-second ticks that do nothing. Only onFinish matters: it plays
        // the exit animation on the banner.
        effectTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                
            }
            @Override
            public void onFinish() {
                
                Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.translate_exit);
                
                fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
                eventView.startAnimation(fadeIn);
                // Clears the flag that showNewCards set when the banner appeared.
                effectShowing = false;
                
            }
        };
        
        //Get Menu ID
        View menuImageNav = findViewById(R.id.bottom_menu);
        View menuImageCards = findViewById(R.id.top_menu);
        View mbottomMenuEffects = findViewById(R.id.bottom_menu_effects);
        menuImageNav.setOnClickListener(this);
        menuImageCards.setOnClickListener(this);
        mbottomMenuEffects.setOnClickListener(this);
    }
    
    //Destroy self
    @Override
    protected void onDestroy()
    {
        // Drops the ad reference so the destroyed activity no longer holds it.
        rewardedAd = null;
        try {
            // The service is stopped only if the connection was made; the binding and the sound
            // pool are released either way.
            if (musicService != null)
            {
                // Stops playback and the started service only when a connection was made.
                musicService.stop();
                stopService(musicIntent);
            }
        } catch (Exception e) {
        }
        try {
            // Unbinding and releasing the sound pool share one try block; soundPool is set to null
            // so playSound skips it afterwards.
            unbindMusic();
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        } catch (Exception e) {
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent() returns the new one from now on.
        setIntent(intent);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        
        // A new session gets its own ad request and starts with no reward earned.
        loadRewardedAd();
        rewardEarned = false;
        
        mainText.setText(getResources().getString(R.string.empty_string));
        characterText.setText(getResources().getString(R.string.empty_string));
        // The background and text colors are reset directly, without a transition, to the main
        // look a new game starts with.
        findViewById(R.id.activity_story).setBackgroundColor(ContextCompat.getColor(this, R.color.main_background));
        mainText.setTextColor(ContextCompat.getColor(this, R.color.main_text));
        characterText.setTextColor(ContextCompat.getColor(this, R.color.main_text));
        
        // Fresh game objects and the same field resets as in onCreate. cardCounter is not reset
        // here, because startStory sets it to 1.
        gameState = new GameState(this);
        roomController = new RoomController(this);
        counterHelper = new CounterHelper(this);
        period = gameState.getPeriod();
        gameOver = false;
        eventIndex = -1;
        deathWarning = 0;
        pendingEvent = 0;
        ending = 0;
        itemOffered = false;
        inItemRoom = false;
        randomEvent = false;
        randomEventShown = false;
        showEnding = prefs.getBoolean("SHOW_ENDING", false);
        
        //Back to the main theme
        try {
            if (prefs.getBoolean("MUSIC", true))
            {
                if (musicService != null)
                {
                    // The sand theme is restarted only when a different song is playing, so a song
                    // already on the sand theme continues uninterrupted.
                    if (musicService.getCurrentSong() != R.raw.main_theme_sand) {
                        musicService.stop();
                        musicService.play(R.raw.main_theme_sand);
                    }
                }
            }
        } catch (Exception e) {
        }
        counterHelper.update(gameState.getStats());
        showItems();
        // Colored LED backgrounds from updateIndicators may remain from the last game, so all
        // eight are set back to the plain circle.
        for (int i = 0; i < 4; i++) {
            leftCircles[i].setBackgroundResource(R.drawable.circle_design);
            rightCircles[i].setBackgroundResource(R.drawable.circle_design);
        }
        // The dark card back and the card frame are hidden until the next background change and
        // the next shuffle animation show them again.
        darkCardBack.setVisibility(View.INVISIBLE);
        cardFrame.setVisibility(View.INVISIBLE);
        
        Handler mHandlerNC = new Handler();
        mHandlerNC.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Play New Cards Sound
                showNewCardsAnimation();
            }
        }, 750);
        
        Handler mHandlerL = new Handler();
        mHandlerL.postDelayed(new Runnable() {
            @Override
            public void run() {
                startStory();
            }
        }, 2300);
    }
    
    @Override
    protected void onPause()
    {
        // Music pauses whenever the screen pauses; onResume resumes it only if the MUSIC
        // preference is still on.
        if (musicService != null)
        {
            musicService.pause();
        }
        
        super.onPause();
    }
    
    public void playEffect(int resource)
    {
        // Effects play only when the EFFECTS preference is on, and a resource id of 0 plays
        // nothing.
        if (prefs.getBoolean("EFFECTS", true))
        {
            try {
                if (resource != 0) {
                    // MediaPlayer.create returns null when it fails, and the resulting exception
                    // is absorbed by the empty catch. Each call replaces mp, and the next decision
                    // stops whichever player mp refers to at that time.
                    mp = MediaPlayer.create(getApplicationContext(), resource);
                    // The player stops, resets and releases itself when the clip ends, so a
                    // finished effect holds no resources.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    });
                    mp.start();
                }
            } catch (Exception e) {}
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied only when focus returns, which puts the hidden bars
        // back after dialogs or other windows.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        if (musicService != null)
        {
            // musicService is null until the binding connects, so the first onResume after
            // creation may skip the resume.
            if (prefs.getBoolean("MUSIC", true))
            {
                musicService.resume();
            }
        }
    }
    
    public void playSound(int iSound)
    {
        try {
            if (prefs.getBoolean("EFFECTS", true))
            {
                if (soundPool != null)
                {
                    // Plays at full left and right volume with priority 0, no loop and normal
                    // rate.
                    soundPool.play(iSound, 1, 1, 0, 0, 1);
                }
            }
        } catch (Exception e) {
        }
    }
    
    public void playVoice()
    {
        //Voices
        if (prefs.getBoolean("VOICES", true))
        {
            // The newest card is always the last element, and cards must hold at least one card
            // here.
            if (cards.get(cards.size()-1) != null) {

            // getText and getCharacter on the card are resource references; the text is loaded
            // only to compare it with the filler strings.
            String sStringToLoad = getResources().getString(((LevelData) cards.get(cards.size()-1)).getText());

            //Voice for the character of the last card
            int iVoice = voiceSelector.getCharacterVoice(((LevelData) cards.get(cards.size()-1)).getCharacter());

            //Check if we're using filler text
            if (!sStringToLoad.equals("...") && !sStringToLoad.equals("... ...") && !sStringToLoad.equals("... ... ...") && !sStringToLoad.equals("…") &&
                    !sStringToLoad.equals("……"))
            {
                //Load New Sound Effect
                try {

                    // Reached only when the card text is not one of the five ellipsis-only
                    // fillers, so silent cards get no voice.
                    mp = MediaPlayer.create(getApplicationContext(), iVoice);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    });
                    mp.start();
                } catch (Exception e) {
                    System.out.println("Exception: " + e);
                }
            }
            }
        }
    }
    
    public void showItems()
    {
        // The loop runs over the four item views and reads the same index from getItems, so the
        // array must have at least four entries.
        int[] iTempItem = gameState.getItems();
        //Show items on screen (up icons)
        for (int i = 0; i < itemViews.length; i++)
        {
            // Code 0, and any code outside 1–11, leaves the slot empty; codes 1 to 11 each choose
            // their own icon.
            switch (iTempItem[i])
            {
                case 0:
                    itemViews[i].setImageDrawable(null);
                    break;
                
                //Ra
                case 1:
                    itemViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_ra_short));
                    break;
                //Slave Capture
                case 2:
                    itemViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_slave_short));
                    break;
                //Temple
                case 3:
                    itemViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_temple_short));
                    break;
                //Warehouse
                case 4:
                    itemViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_warehouse_short));
                    break;
                //Jaar
                case 5:
                    itemViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_jaar_short));
                    break;
                //Killer
                case 6:
                    itemViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_killer_short));
                    break;
                //War
                case 7:
                    itemViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_war_short));
                    break;
                //Potion
                case 8:
                    itemViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_potion_short));
                    break;
                //Plague
                case 9:
                    itemViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_pestilence_short));
                    break;
                //Key
                case 10:
                    itemViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_key_short));
                    break;
                //Lover
                case 11:
                    itemViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_lover_short));
                    break;
                
                default:
                    itemViews[i].setImageDrawable(null);
            }
        }
        
        //Display the arrows for the active items
        boolean bJaarQuest = false;
        boolean bWarQuest = false;
        boolean bKillerQuest = false;
        
        //Check Arrows
        for (int value : iTempItem) {
            // Item 2 lights both arrow2Down and arrow4Up, item 7 lights arrow3Down, and item 9
            // also lights arrow2Down.
            if (value == 2) {
                bJaarQuest = true;
                bKillerQuest = true;
            }
            if (value == 7) {
                bWarQuest = true;
            }
            if (value == 9) {
                bJaarQuest = true;
            }
        }
        
        // A lit arrow is made visible and blinks; an unlit one has its animation cleared before
        // being hidden, so the blink stops.
        if (bJaarQuest)
        {
            arrow2Down.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.blink);
            
            arrow2Down.startAnimation(fadeIn);
        }
        else
        {
            arrow2Down.clearAnimation();
            arrow2Down.setVisibility(View.INVISIBLE);
        }
        if (bWarQuest)
        {
            arrow3Down.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.blink);
            
            arrow3Down.startAnimation(fadeIn);
        }
        else
        {
            arrow3Down.clearAnimation();
            arrow3Down.setVisibility(View.INVISIBLE);
        }
        if (bKillerQuest)
        {
            arrow4Up.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.blink);
            
            arrow4Up.startAnimation(fadeIn);
        }
        else
        {
            arrow4Up.clearAnimation();
            arrow4Up.setVisibility(View.INVISIBLE);
        }
        
    }
    
    public void showNewCards(String sTempText)
    {
        // Plays the effect sound and restarts the 5-second timer that slides the banner out again.
        playEffect(R.raw.new_effect);
        //Display the details
        effectShowing = true;
        //Show text for 5 seconds or so with planned effects
        effectTimer.start();
        
        final View eventView = findViewById(R.id.event_new_effect);
        final TextView titleEffect = findViewById(R.id.titleEffect);
        titleEffect.setText(getResources().getString(R.string.new_cards));
        final TextView detailsEffect = findViewById(R.id.detailsEffect);
        detailsEffect.setText(sTempText);
        
        
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.translate_entry);
        
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        // fillAfter keeps the banner in its entered position after the entry animation, until the
        // timer's exit animation replaces it.
        fadeIn.setFillAfter(true);
        eventView.startAnimation(fadeIn);
        
        //Lanzo la animación de cartas
        Handler mHandlerNC = new Handler();
        // The card shuffle starts 1000 ms after the banner, so the two animations do not begin
        // together.
        mHandlerNC.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                showNewCardsAnimation();
            }
        }, 1000);
    }
    
    public void updateIndicators()
    {
        //Work with the indicators of both choices
        int[] iTempSlice = gameState.getEffects(0);
        int[] iTempCircle = gameState.getEffects(1);
        
        //Now let's check which indicators are meant to be there!
        for (int i = 0; i < 4; i++)
        {
            // A zero effect hides the LED, a magnitude below 21 gives the small size, and 21 or
            // more gives the big size. For example, -15 is small and 25 is big.
            if (iTempSlice[i] == 0)
                leftCircles[i].setVisibility(View.INVISIBLE);
            else if ((iTempSlice[i] != 0 && Math.abs(iTempSlice[i]) < 21))
            {
                leftCircles[i].setVisibility(View.VISIBLE);
                leftCircles[i].setLayoutParams(smallLed);
            }
            else if (iTempSlice[i] != 0 && Math.abs(iTempSlice[i]) >= 21)
            {
                leftCircles[i].setVisibility(View.VISIBLE);
                leftCircles[i].setLayoutParams(bigLed);
            }
            
            if (iTempCircle[i] == 0)
                rightCircles[i].setVisibility(View.INVISIBLE);
            else if (iTempCircle[i] != 0 && Math.abs(iTempCircle[i]) < 21)
            {
                rightCircles[i].setVisibility(View.VISIBLE);
                rightCircles[i].setLayoutParams(smallLed);
            }
            else if (iTempCircle[i] != 0 && Math.abs(iTempCircle[i]) >= 21)
            {
                rightCircles[i].setVisibility(View.VISIBLE);
                rightCircles[i].setLayoutParams(bigLed);
            }
            
            // While item 1 is held, LEDs are colored: red for negative and green for positive,
            // with the big colored size at a magnitude of 21 or more. For example, -21 is big red
            // and 5 is small green. A zero effect matches no case and stays hidden.
            if (gameState.hasItem(1))
            {
                //Coloring System (So pretty)
                if (iTempSlice[i] <= -21)
                {
                    leftCircles[i].setBackgroundResource(R.drawable.circle_design_red);
                    leftCircles[i].setLayoutParams(bigColorLed);
                }
                else if (iTempSlice[i] < 0)
                {
                    leftCircles[i].setBackgroundResource(R.drawable.circle_design_red);
                    leftCircles[i].setLayoutParams(smallColorLed);
                }
                else if (iTempSlice[i] >= 21)
                {
                    leftCircles[i].setBackgroundResource(R.drawable.circle_design_green);
                    leftCircles[i].setLayoutParams(bigColorLed);
                }
                else if (iTempSlice[i] > 0)
                {
                    leftCircles[i].setBackgroundResource(R.drawable.circle_design_green);
                    leftCircles[i].setLayoutParams(smallColorLed);
                }
                
                if (iTempCircle[i] <= -21)
                {
                    rightCircles[i].setBackgroundResource(R.drawable.circle_design_red);
                    rightCircles[i].setLayoutParams(bigColorLed);
                }
                else if (iTempCircle[i] < 0)
                {
                    rightCircles[i].setBackgroundResource(R.drawable.circle_design_red);
                    rightCircles[i].setLayoutParams(smallColorLed);
                }
                else if (iTempCircle[i] >= 21)
                {
                    rightCircles[i].setBackgroundResource(R.drawable.circle_design_green);
                    rightCircles[i].setLayoutParams(bigColorLed);
                }
                else if (iTempCircle[i] > 0)
                {
                    rightCircles[i].setBackgroundResource(R.drawable.circle_design_green);
                    rightCircles[i].setLayoutParams(smallColorLed);
                }
            }
            else if (gameState.itemsChanged())
            {
                // Without item 1, the plain backgrounds are restored only when gameState reports
                // an item change, so colored backgrounds stay until the items change.
                leftCircles[i].setBackgroundResource(R.drawable.circle_design);
                rightCircles[i].setBackgroundResource(R.drawable.circle_design);
            }
        }
    }
    
    public void endGame()
    {
        //Game ends. Check the one chosen
        playEffect(R.raw.end_effect_try);
        // The ending variant is stored so that the next decision's first branch can send it to
        // EndingActivity.
        ending = roomController.getEndingVariant();
        changeBackground(R.color.main_background_pyramids, R.color.sidebar_background);
        
        if (prefs.getBoolean("MUSIC", true))
        {
            // The music is stopped, switched to the sand theme and paused at once, so it stays
            // silent while the ending card is on screen.
            musicService.stop();
            musicService.play(R.raw.main_theme_sand);
            musicService.pause();
        }
        
        //Show the ending card
        cards.add(roomController.advanceRoom(0));
        // advanceRoom(0) supplies the ending card, which this method counts itself because
        // onDecision returns right after calling it.
        cardCounter++;
        updateIndicators();
        //Finish the game and go to the ending
        gameOver = true;
        // The run is reset and the period advanced as soon as the ending card appears, before the
        // player swipes it.
        gameState.clearProgress();
        gameState.resetStats();
        gameState.resetItems();
        gameState.setPeriod(gameState.getPeriod() + 1);
        
    }
    public void onDeath(int deathCause)
    {
        //You Lose
        switch (deathCause) {
            // Each listed death cause has its own sound, and any other cause uses the generic
            // death sound.
            case -4: playEffect(R.raw.death_4n); break;
            case -3: playEffect(R.raw.death_3n); break;
            case -2: playEffect(R.raw.death_2n); break;
            case -1: playEffect(R.raw.death_1n); break;
            case 1: playEffect(R.raw.death_1); break;
            case 2: playEffect(R.raw.death_2); break;
            case 3: playEffect(R.raw.death_3); break;
            case 4: playEffect(R.raw.death_4); break;
            case 14: playEffect(R.raw.death_14); break;
            case 29: playEffect(R.raw.death_29); break;
            case 127: playEffect(R.raw.death_127); break;
            default: playEffect(R.raw.death_sound);break;
        }
        
        //Stop the music
        try {
            // Music pauses on death; the catch also covers musicService still being null.
            if (musicService.isPlaying())
                musicService.pause();
        }
        catch (Exception e) {
        }
        //Death 14 keeps the pyramid background
        if (deathCause == 14) {
            // Death 14 fades from the pyramid color, and every other cause fades from the main
            // background color.
            changeBackground(R.color.main_background_pyramids, R.color.sidebar_background);
        }
        else {
            changeBackground(R.color.main_background, R.color.sidebar_background);
        }
        
        
        
        // The death card is appended without incrementing cardCounter, because the calling
        // onDecision counts it at its shared increment.
        cards.add(gameState.getDeathCard(deathCause));
        
        updateIndicators();
        //Es un juego de la casualidad
        Random rand = new Random();
        // nextInt(6) yields 0 to 5, so a value of 1 gives a one-in-six chance of a random event.
        int iTempNumRand = rand.nextInt(6);
        boolean bRandomEvent = false;
        if (iTempNumRand == 1)
        {
            bRandomEvent = true;
        }
        // Only one random event is allowed per session, so an earlier one cancels this roll.
        if (randomEventShown)
        {
            bRandomEvent = false;
        }
        
        // The follow-up is chosen in order: item offer, random event, the period 1 and period 2
        // memories, the end of the run, and otherwise memory 10. The item offer needs at least one
        // AMOUNT_ITEM_1, a location other than 100 and a revival count of 0 or more.
        if ((prefs.getInt("AMOUNT_ITEM_1", 0) > 0) && (gameState.getLocation() != 100) && gameState.getRevivalCount() >= 0)
        {
            itemOffered = true;
        }
        else if (bRandomEvent && period > 6 && gameState.getLocation() == -1)
        {
            // Random events happen only after period 6 and outside any room (location -1).
            randomEvent = true;
            randomEventShown = true;
        }
        else if (period == 1)
        {
            // Periods 1 and 2 start their memories at index 0 and 5, with a fresh GameProgress for
            // onDecision's eventIndex branch.
            eventIndex = 0;
            progress = new GameProgress(activity);
            gameState.setCharacterName(R.string.character_03);
        }
        else if (period == 2)
        {
            eventIndex = 5;
            progress = new GameProgress(activity);
            gameState.setCharacterName(R.string.character_03);
        }
        //The run is over
        else if (prefs.getBoolean("THIRD_MEMORY", false) || period <= 2 || !prefs.getBoolean("QUEEN_UNLOCKED", false))
        {
            // Since periods 1 and 2 were handled above, period <= 2 only matches periods 0 and
            // below here. The run also ends when THIRD_MEMORY is set or the queen is not unlocked.
            gameOver = true;
            gameState.clearProgress();
            gameState.resetStats();
            
            editor = prefs.edit();
            gameState.resetItems();
            gameState.setPeriod(gameState.getPeriod()+1);
            editor.apply();
        }
        else
        {
            // Every remaining death, after period 2 with the queen unlocked and no third memory,
            // leads into memory scene 10.
            eventIndex = 10;
            progress = new GameProgress(activity);
        }
    }
}
