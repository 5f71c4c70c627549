/*
 * Runs the home screen. Half a second after start it counts a year display down from 2000 to a
 * year derived from saved progress. It then plays a Lottie balance animation chosen by the saved
 * KINDNESS score, and when that ends it fades in a continue prompt whose tap opens StoryActivity.
 * An interstitial ad is requested in onCreate and shown when the balance animation ends, but only
 * if every gate holds: a nonzero adsActive extra, no premium flag, and more than one recorded
 * death. All settings come from the "SharedPref" preferences, and the canContinue flag ties the
 * tap to the end of the prompt's fade-in.
 */
package com.quaradex.stefano.lapse2.activities;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.story.FontLoader;

import com.airbnb.lottie.LottieAnimationView;

import com.quaradex.stefano.lapse2.R;
import com.quaradex.stefano.lapse2.utilities.LocaleHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class HomeActivity extends AppCompatActivity {

  private MediaPlayer mediaPlayer;
  private SharedPreferences prefs;
  private TextView yearText;
  private TextView yearCount;
  private TextView continueText;
  private TextView beforeChristText;
  LottieAnimationView animationView;
  private String testAdUnitId = "ca-app-pub-3940256099942544/1033173712";
  private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
  /**
   * Becomes true only when the continue prompt's fade-in ends, and is reset on the first tap so
   * further taps before finish() cannot start StoryActivity again.
   */
  private boolean canContinue = false;
  /**
   * Taken from the launching intent's "adsActive" extra. A missing extra yields 0, which
   * suppresses the interstitial.
   */
  int adsActive = 0;
  /**
   * Stays null while no ad is held. loadInterstitial only requests when this is null, and it is
   * cleared after each dismissal so a fresh ad can be fetched.
   */
  InterstitialAd interstitialAd;
  int soundResId;
  Activity activity;
  View continueImage;
  /**
   * Raw "TIME" preference, turned into currentYear by dividing by 365.
   */
  int savedTime;
  int currentYear;
  Typeface typeface;
  boolean premiumVersion;
  boolean adsWarning;

  /**
   * Checks if the device is a tablet.
   *
   * @param context The context to get the configuration.
   * @return True if the device is a tablet, false otherwise.
   */
  public static boolean isTablet(Context context) {
    // Passes only for a large or xlarge size class whose height/width ratio is under 1.6. A
    // landscape 1280x800 screen gives 0.625 and passes, while a portrait 1600x2560 gives exactly
    // 1.6 and fails.
    try {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      float ratio = (float) dm.heightPixels / dm.widthPixels;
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
   * Skips the request while an ad is already held, so a second load cannot replace one that is
   * waiting. On failure the field stays null and nothing here retries, so no ad is shown until
   * another call succeeds.
   */
  protected void loadInterstitial(String adUnitId) {
    if (interstitialAd == null) {
      InterstitialAd.load(
              this,
              adUnitId,
              new AdRequest.Builder().build(),
              new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd result) {
                  onInterstitialLoaded(result);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                  interstitialAd = null;
                }

                // The parameter shadows the field, which is why the assignment goes through
                // HomeActivity.this.
                public void onInterstitialLoaded(InterstitialAd interstitialAd) {
                  HomeActivity.this.interstitialAd = interstitialAd;
                  HomeActivity.this.interstitialAd.setFullScreenContentCallback(
                          new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                              // Drop the used ad and load the next one.
                              HomeActivity.this.interstitialAd = null;
                              // The field was just set to null, so the null check passes and a new
                              // request starts. This keeps one ad ready after each one is shown.
                              loadInterstitial(adUnitId);
                            }
                          });
                }
              });
    }
  }

  /**
   * Does nothing when the EFFECTS preference is false; it defaults to true. Each call creates a
   * new player and stores it in mediaPlayer, and the completion listener releases that player when
   * its sound ends.
   */
  public void playSound(int soundResId) {
    if (prefs.getBoolean("EFFECTS", true)) {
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
  }

  public void animateYearCount(int yearsBack) {
    // Create a value animator to animate the year count.
    ValueAnimator yearAnimator = new ValueAnimator();

    // Set the animation object values from 2000 down to (2000 - yearsBack).
    int startYear = 2000;
    // With yearsBack = 2000 - currentYear, as onCreate passes it, this end value is currentYear
    // itself.
    int endYear = 2000 - yearsBack;
    yearAnimator.setObjectValues(startYear, endYear);

    // Set the duration of the year count animation to 2000 milliseconds.
    yearAnimator.setDuration(2000L);

    // Add an update listener to update the yearCount TextView with each animation step.
    yearAnimator.addUpdateListener(
            new AnimatorUpdateListener() {
              @Override
              public void onAnimationUpdate(ValueAnimator animation) {
                yearCount.setText(animation.getAnimatedValue().toString());
              }
            });

    // Add an animation listener to start the animation view and play the sound after the animation
    // completes.
    yearAnimator.addListener(
            new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                // Chaining the balance animation to the end of the count keeps the order fixed:
                // count, then balance and its sound, then the continue prompt from that
                // animation's own end listener.
                animationView.playAnimation(); // Start the animation view.
                playSound(soundResId);
              }
            });

    // Start the year count animation.
    yearAnimator.start();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Kept so the animation view can be widened later in onCreate, after the layout is set.
    boolean tablet;
    if (isTablet(getApplicationContext())) {
      this.setRequestedOrientation(
              ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // Set orientation for tablets
      tablet = true;
    } else {
      this.setRequestedOrientation(
              ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Set orientation for phones
      tablet = false;
    }
    // Set fullscreen mode with immersive sticky navigation.
    View decorView = getWindow().getDecorView();
    decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    setContentView(R.layout.activity_home);
    Intent intent = getIntent();
    adsActive = intent.getIntExtra("adsActive", 0);
    activity = this;
    // Requested this early so the ad has the count and balance animation time to load. If it is
    // still missing when the balance animation ends, no ad is shown on this visit.
    loadInterstitial(adUnitId);
    // The dialog cannot be dismissed by tapping outside it. "Yes" calls finishAffinity to close
    // this activity and those below it in the task, and "cancel" only closes the dialog.
    OnBackPressedCallback callback =
            new OnBackPressedCallback(true) {
              @Override
              public void handleOnBackPressed() {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setMessage(getString(R.string.want_to_exit))
                        .setCancelable(false)
                        .setPositiveButton(
                                getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int id) {
                                    finishAffinity();
                                  }
                                })
                        .setNegativeButton(
                                getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                  }
                                });
                AlertDialog alert = builder.create();
                alert.show();
              }
            };
    getOnBackPressedDispatcher()
            .addCallback(this, callback);
    animationView = findViewById(R.id.animation_view);
    continueImage = findViewById(R.id.continue_image);
    yearText = findViewById(R.id.year_text);
    yearCount = findViewById(R.id.year_count);
    continueText = findViewById(R.id.continue_text);
    beforeChristText = findViewById(R.id.beforeChrist);
    typeface = FontLoader.loadTypeface(this);
    yearText.setTypeface(typeface);
    yearCount.setTypeface(typeface);
    continueText.setTypeface(typeface);
    beforeChristText.setTypeface(typeface);
    prefs = getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
    savedTime = prefs.getInt("TIME", 0);
    // Uses integer division, so only whole multiples of 365 move the year. For example, TIME 364
    // gives 1570 and TIME 730 gives 1570 - 2 = 1568.
    currentYear = 1570 - savedTime / 365;
    premiumVersion = prefs.getBoolean("PREMIUM_VERSION", false);
    adsWarning = prefs.getBoolean("ADS_WARNING", false);

    if (tablet) {
      ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
      // LayoutParams widths are raw pixels, so this is 750 px regardless of screen density.
      layoutParams.width = 750;
      animationView.setLayoutParams(layoutParams);
    }
    animationView.addAnimatorListener(
            new AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {
              }

              @Override
              public void onAnimationEnd(Animator animator) {
                // The same AlphaAnimation instance is started on both views. Its end callback is
                // what unlocks the tap.
                continueText.setVisibility(View.VISIBLE);
                continueImage.setVisibility(View.VISIBLE);
                Animation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
                fadeInAnimation.setDuration(1000L);
                fadeInAnimation.setAnimationListener(
                        new Animation.AnimationListener() {
                          @Override
                          public void onAnimationEnd(Animation animation) {
                            canContinue = true;
                          }

                          @Override
                          public void onAnimationStart(Animation animation) {
                          }

                          @Override
                          public void onAnimationRepeat(Animation animation) {
                          }
                        });

                continueText.startAnimation(fadeInAnimation);
                continueImage.startAnimation(fadeInAnimation);
                // Requires TOTAL_DEATH of at least 2 and a non-premium player, then a nonzero
                // adsActive and a loaded ad. Any exception from show is swallowed, so the prompt
                // stays usable.
                if (!premiumVersion && prefs.getInt("TOTAL_DEATH", 0) > 1) {
                  if (adsActive != 0 && interstitialAd != null) {
                    try {
                      interstitialAd.show(HomeActivity.this);
                    } catch (Exception e) {
                    }
                  }
                }
              }

              @Override
              public void onAnimationCancel(Animator animation) {
              }

              @Override
              public void onAnimationRepeat(Animator animation) {
              }
            });
    // Only the sign of KINDNESS matters. Positive picks balance_sx, negative picks balance_dx, and
    // zero picks balance_eq; both nonzero cases play balance_sx_sound.
    if (prefs.getInt("KINDNESS", 0) > 0) {
      animationView.setAnimation(R.raw.balance_sx);
      soundResId = R.raw.balance_sx_sound;
    } else if (prefs.getInt("KINDNESS", 0) < 0) {
      animationView.setAnimation(R.raw.balance_dx);
      soundResId = R.raw.balance_sx_sound;
    } else {
      animationView.setAnimation(R.raw.balance_eq);
      soundResId = R.raw.balance_eq_sound;
    }

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // Passing 2000 - currentYear makes animateYearCount end exactly on currentYear. With TIME
        // 730, yearsBack is 432 and the count runs from 2000 down to 1568.
        animateYearCount(2000 - currentYear);
        playSound(R.raw.simple_click_01);
      }
    };
    handler.postDelayed(runnable, 500L);

    // The tap area is the whole screen, but taps are ignored until canContinue is set.
    findViewById(R.id.screen).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (canContinue) {
          canContinue = false;
          playSound(R.raw.click_electronic);
          Intent intent = new Intent(HomeActivity.this, StoryActivity.class);
          // REORDER_TO_FRONT brings an existing StoryActivity in this task forward instead of
          // stacking a new one. finish() then removes the home screen from the back stack.
          intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          startActivity(intent);
          overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
          finish();
        }
      }
    });

    // Opens the options screen on top of home, passing page as the string "0", and keeps this
    // activity alive underneath.
    findViewById(R.id.settings_icon).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        playSound(R.raw.switching_options);
        Intent intent = new Intent(HomeActivity.this, OptionActivity.class);
        intent.putExtra("page", "0");
        startActivity(intent);
      }
    });
  }

  /**
   * Reapplies the immersive flags each time the window regains focus, for example after the exit
   * dialog, an ad, or the options screen closes, because the system bars may have been shown
   * meanwhile.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      getWindow().getDecorView()
              .setSystemUiVisibility(
                      View.SYSTEM_UI_FLAG_FULLSCREEN
                              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
  }
}
