package com.quaradex.stefano.lapse2.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.story.FontLoader;
import app.story.GoalItem;
import app.story.GoalStore;

import com.quaradex.stefano.lapse2.R;
import com.quaradex.stefano.lapse2.utilities.LocaleHelper;

import java.util.ArrayList;

public class EndingActivity extends AppCompatActivity {

  private MediaPlayer mediaPlayer;
  private int playbackPosition;
  private GoalStore goalStore;
  private ArrayList goals;
  private SharedPreferences.Editor prefsEditor;
  private SharedPreferences prefs;
  private AnimatorSet sunAnimators;
  private AnimatorSet fadeOutAnimator;
  private Typeface typeface;
  private int endingNumber;
  private Handler handler;

  /**
   * A missing STORY_PROGRESS counts as 0. apply() saves in the background, so the new value may
   * not be on disk yet when this returns.
   */
  private void incrementStoryProgress() {
    prefsEditor = prefs.edit();
    int storyProgress = prefs.getInt("STORY_PROGRESS", 0);
    prefsEditor.putInt("STORY_PROGRESS", storyProgress + 1);
    prefsEditor.apply();
  }

  /**
   * Checks if the device is a tablet.
   *
   * @param context The context to get the configuration.
   * @return True if the device is a tablet, false otherwise.
   */
  public static boolean isTablet(Context context) {
    try {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      float ratio = (float) dm.heightPixels / dm.widthPixels;
      // The size mask keeps the size class, and SCREENLAYOUT_SIZE_LARGE or more means large or
      // xlarge. The height/width ratio must also stay under 1.6: 1536x2048 gives 1.33 and passes,
      // while 1200x1920 gives exactly 1.6 and fails. A zero width gives Infinity, so the result is false
      // without an exception.
      return (context.getResources().getConfiguration().screenLayout
              & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
              && ratio < 1.6;
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(
            LocaleHelper.wrap(base, base.getString(R.string.prefix)));
  }

  /**
   * Marks a goal as completed and saves the update.
   *
   * @param goal The ID of the goal to mark as completed.
   */
  private void markGoalCompleted(int goal) {
    // Progress rises only on a goal's first completion, so replaying an ending does not count
    // twice. The whole list is saved once per matching item, and nothing is written if no item has
    // the id.
    for (Object object : goals) {
      GoalItem item = (GoalItem) object;
      if (item.getId() == goal) {
        // Increment progress if the goal was not already completed.
        if (item.getState() != 2) {
          incrementStoryProgress();
        }
        item.setState(2); // Mark as completed.
        goalStore.save("MyGoals", goals); // Save updated goal list.
      }
    }
  }

  public void playSound(int soundResId) {
    // Each call replaces the mediaPlayer field, and the completion listener releases that player.
    // Later calls on the field in the lifecycle methods can therefore throw, and those sites catch
    // it. If create fails it returns null and the next line throws.
    mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
    OnCompletionListener completionListener =
            new OnCompletionListener() {
              @Override
              public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.reset();
                mp.release();
              }
            };
    mediaPlayer.setOnCompletionListener(completionListener);
    mediaPlayer.start();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (isTablet(getApplicationContext())) {
      this.setRequestedOrientation(
              ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // Set orientation for tablets
    } else {
      this.setRequestedOrientation(
              ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Set orientation for phones
    }

    // Set fullscreen mode with immersive sticky navigation.
    View decorView = getWindow().getDecorView();
    decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    setContentView(R.layout.activity_ending);

    Intent intent = getIntent();
    endingNumber = intent.getIntExtra("endingNumber", 0); // Retrieve ending number.
    typeface = FontLoader.loadTypeface(this); // Load custom typeface.
    goalStore = new GoalStore(this); // Initialize goal store.
    prefs = getSharedPreferences("SharedPref", Context.MODE_PRIVATE); // Access preferences.
    goals = goalStore.load("MyGoals", GoalItem.class); // Load goals.

    // Initialize and configure sun animators for fade in/out and rotation effect.
    ImageView circleImageView = findViewById(R.id.circle_sun);
    fadeOutAnimator = new AnimatorSet();
    // The single-value form fades from whatever alpha the sun has when it starts. It is started
    // only at credit step 9, waits 2.5 s and lasts 3 s.
    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(circleImageView, "alpha", 0.0F);
    fadeOut.setDuration(3000L);
    fadeOut.setStartDelay(2500L);
    fadeOut.setInterpolator(new LinearInterpolator());
    sunAnimators = new AnimatorSet();
    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(circleImageView, "alpha", 0.0F, 1.0F);
    fadeIn.setDuration(1500L);
    fadeIn.setInterpolator(new LinearInterpolator());
    // Going from 360 to 0 turns the sun backwards, one turn every 50 s, repeating without end.
    ObjectAnimator rotation = ObjectAnimator.ofFloat(circleImageView, "rotation", 360F, 0F);
    rotation.setDuration(50000L);
    rotation.setRepeatCount(ValueAnimator.INFINITE);
    rotation.setRepeatMode(ValueAnimator.RESTART);
    rotation.setInterpolator(new LinearInterpolator());
    sunAnimators.play(rotation).with(fadeIn);
    LinearLayout creditLayout = findViewById(R.id.credit_layout);
    TextView creditTitle = findViewById(R.id.credit_title);
    TextView creditName = findViewById(R.id.credit_name);
    creditTitle.setTypeface(typeface);
    creditName.setTypeface(typeface);

    // Setup fade in and fade out animations for credit text.
    Animation fadeInCredit =
            AnimationUtils.loadAnimation(this, R.anim.fade_in_credit); // Load fade-in animation.
    // The first card waits 2 s after the 2.5 s posted delay, so it appears about 4.5 s after
    // onCreate.
    fadeInCredit.setStartOffset(2000L);
    Animation fadeOutCredit =
            AnimationUtils.loadAnimation(this, R.anim.fade_out_credit); // Load fade-out animation.
    fadeOutCredit.setStartOffset(5000L); // Set initial delay for fade out.
    prefsEditor = prefs.edit(); // Edit preferences.
    prefsEditor.putBoolean("GAME_JUST_FINISHED", true); // Mark game as just finished.
    // commit() writes synchronously, unlike apply(), so GAME_JUST_FINISHED is stored before the
    // credits begin.
    prefsEditor.commit(); // Commit preferences.
    // One listener serves both credit animations and tells them apart by identity. Each fade-in
    // end starts the fade-out, and each fade-out end advances creditStep and starts the next
    // fade-in.
    Animation.AnimationListener animationListener =
            new Animation.AnimationListener() {
              boolean goNext = true;
              int creditStep = 0;

              @Override
              public void onAnimationStart(Animation animation) {

              }

              @Override
              public void onAnimationEnd(Animation a) {
                if (a == fadeInCredit) {
                  creditLayout.startAnimation(fadeOutCredit); // Start fade-out animation.
                  // After the first card the gaps shrink to 500 ms before a fade-in and 2 s before
                  // a fade-out. The final card, step 9, waits 5 s and fades over 3 s.
                  if (creditStep == 9) {
                    fadeOutCredit.setStartOffset(5000L); // Set initial delay for fade out.
                    fadeOutCredit.setDuration(3000L);
                  } else if (creditStep == 0) {
                    fadeInCredit.setStartOffset(500L);
                    fadeOutCredit.setStartOffset(2000L);
                  }
                } else if (a == fadeOutCredit) {
                  creditStep++;
                  switch (creditStep) {
                    case 1:
                      creditTitle.setText(R.string.end_credit_title_1);
                      creditName.setText(R.string.end_credit_name_1);
                      break;
                    case 2:
                      creditTitle.setText(R.string.end_credit_title_2);
                      creditName.setText(R.string.end_credit_name_2);
                      break;
                    case 3:
                      creditTitle.setText(R.string.end_credit_title_3);
                      creditName.setText(R.string.end_credit_name_3);
                      break;
                    case 4:
                      creditTitle.setText(R.string.end_credit_title_4);
                      creditName.setText(R.string.end_credit_name_4);
                      break;
                    case 5:
                      creditTitle.setText(R.string.end_credit_title_5);
                      creditName.setText(R.string.end_credit_name_5);
                      break;
                    case 6:
                      creditTitle.setText(R.string.end_credit_title_6);
                      creditName.setText(R.string.end_credit_name_6);
                      break;
                    case 7:
                      creditTitle.setText(R.string.end_credit_title_7);
                      creditName.setText(R.string.end_credit_name_7);
                      break;
                    case 8:
                      creditTitle.setText(R.string.end_credit_title_8);
                      // Card 8 shows a title only; card 9 brings the name back at 21sp and hides
                      // the title.
                      creditName.setVisibility(View.GONE);
                      break;
                    case 9:
                      creditTitle.setVisibility(View.GONE);
                      creditName.setVisibility(View.VISIBLE);
                      creditName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0F);
                      creditName.setText(R.string.end_credit_final);
                      fadeOutAnimator.play(fadeOut); // Start fade out animation.
                      fadeOutAnimator.start();
                      break;
                    default:
                      // Reached when card 9 has faded out (step 10). goNext is never set back, so
                      // no further card starts and home opens 3 s later.
                      goNext = false;
                      break;
                  }

                  if (goNext) {
                    creditLayout.startAnimation(fadeInCredit); // Start fade-in animation.
                  } else {
                    handler = new Handler();
                    Runnable runnable =
                            new Runnable() {
                              @Override
                              public void run() {
                                Intent intent =
                                        new Intent(
                                                EndingActivity.this, HomeActivity.class);
                                startActivity(intent);
                                overridePendingTransition(
                                        R.anim.fade_in, R.anim.fade_out); // Transition animations.
                                finish();
                              }
                            };
                    handler.postDelayed(runnable, 3000L); // Delay before returning home.
                  }
                }
              }

              @Override
              public void onAnimationRepeat(Animation a) {
              }

            };
    fadeInCredit.setAnimationListener(animationListener); // Listener for fade-in animation.
    fadeOutCredit.setAnimationListener(animationListener); // Listener for fade-out animation.
    // Only endings 1 to 3 mark goals 997 to 999. Any other number, including 0 for a missing
    // extra, leaves goals and progress untouched.
    if (endingNumber == 1) {
      creditName.setText(R.string.goal_997);
      markGoalCompleted(997); // Mark goal as completed.
    } else if (endingNumber == 2) {
      creditName.setText(R.string.goal_998);
      markGoalCompleted(998); // Mark goal as completed.
    } else if (endingNumber == 3) {
      creditName.setText(R.string.goal_999);
      markGoalCompleted(999); // Mark goal as completed.
    }
    creditTitle.setText(getResources().getString(R.string.ending_text) + endingNumber);
    handler = new Handler();
    Runnable runnable =
            new Runnable() {
              @Override
              public void run() {
                creditLayout.setVisibility(View.VISIBLE);
                circleImageView.setVisibility(View.VISIBLE);
                creditLayout.startAnimation(fadeInCredit); // Start initial credit animation.
                sunAnimators.start(); // Start sun animations.
                try {
                  playSound(R.raw.main_theme_sand);
                  // The music starts 3.5 s into the track at near-full volume. A failed create or
                  // seek lands in the empty catch, so the visuals still run.
                  mediaPlayer.seekTo(3500);
                  mediaPlayer.setVolume(0.99F, 0.99F);
                } catch (Exception e) {
                }
              }
            };
    handler.postDelayed(runnable, 2500L); // Delay to start initial animations.
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Nothing posted starts after the screen is gone, and the endless sun turn stops with it.
    handler.removeCallbacksAndMessages(null);
    sunAnimators.cancel();
    try {
      // The player may be null or already released by its completion listener; either way the
      // exception is swallowed.
      mediaPlayer.stop();
      mediaPlayer.reset();
      mediaPlayer.release();
    } catch (Exception e) {
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    try {
      // The position is saved only while playing. Otherwise onResume seeks to the last saved
      // value, which is 0 at first.
      if (mediaPlayer != null && mediaPlayer.isPlaying()) {
        playbackPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.pause();
      }
    } catch (Exception e) {
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    try {
      // At the first resume mediaPlayer is still null, because the music is created only 2.5 s
      // after onCreate; the exception is swallowed.
      mediaPlayer.seekTo(playbackPosition);
      mediaPlayer.start();
    } catch (Exception e) {
    }
  }
}
