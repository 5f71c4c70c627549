/*
 * Runs the options screen: a three-page panel (settings, owned effects, progress) whose first page
 * comes from the "page" intent extra and which the three menu icons switch through showPage.
 * Persistent values live in the private "SharedPref" preferences: sound toggles, language
 * position, records, item counts and the premium flag. Owned effects and goals are read through
 * GoalStore. A billing client is built and connected in onCreate; once setup succeeds, details for
 * the fixed ids from getProductIds are cached, shop clicks start a purchase flow from that cache,
 * and new and restored purchases go through handlePurchase, which credits items or unlocks
 * premium. Picking another language or confirming a hard reset rewrites preferences and relaunches
 * the app through restartApp.
 */
package com.quaradex.stefano.lapse2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.google.common.collect.ImmutableList;

import com.quaradex.stefano.lapse2.R;
import com.quaradex.stefano.lapse2.utilities.LocaleHelper;

import app.characters.CharacterDialog;
import dialogs.InfoDialog;
import dialogs.StorylineDialog;

import app.story.Effect;
import app.story.FontLoader;
import app.story.GoalItem;
import app.story.GoalStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This activity contains all the game options, such as music, info.
 */

public class OptionActivity extends Activity {

    /**
     * Set to this in onCreate so the anonymous listeners and dialogs below can reach the activity
     * without qualifying it.
     */
    private Activity activity;
    private View settingsView, eyeView, towerView;
    private ImageView settingsIcon, eyeIcon, towerIcon;
    private TextView titleText;
    private TextView amountText1, amountText2, amountText3;
    /**
     * In-memory copies of the AMOUNT_ITEM_1..3 preferences. They are loaded once in onCreate and
     * changed only by addItemAmount, which writes them back, so these fields and the stored values
     * stay equal while the screen is open.
     */
    private int itemAmount1, itemAmount2, itemAmount3;
    /**
     * The four effect slots on the effects page; index i of each array belongs to the same slot
     * and matches index i of the array returned by getEffectTypes.
     */
    private View[] effectViews = new View[4];
    private TextView[] effectTitles = new TextView[4];
    private TextView[] effectDetails = new TextView[4];
    private ImageView[] effectImages = new ImageView[4];
    /**
     * Index 0 is the settings page, 1 the effects page and 2 the progress page; the "page" extra
     * and the showPage argument use the same numbering, and pageTitles follows it too.
     */
    private View[] pageViews = new View[3];
    private ImageView[] pageIcons = new ImageView[3];
    private String[] pageTitles = new String[3];
    /**
     * Holds only the most recently created sound player; each player releases itself on completion
     * in playSound.
     */
    private MediaPlayer mp;
    private CharacterDialog charactersDialog = new CharacterDialog();
    private StorylineDialog storylineDialog = new StorylineDialog();
    /**
     * Raw list of Effect objects loaded from the "MyEffects" store in onCreate; only its first
     * four entries are ever shown.
     */
    private ArrayList effects;
    private GoalStore goalStore;
    private SharedPreferences prefs;
    /**
     * Shared editor field, replaced by a fresh prefs.edit() before every write, so each writer
     * starts from an empty set of changes.
     */
    private SharedPreferences.Editor editor;
    private Button resetButton;
    Typeface typeface;
    //Languages
    Spinner languageSpinner;
    //In App purchase
    BillingClient billingClient;
    /**
     * Starts false and is replaced in onCreate by the stored PREMIUM_VERSION flag; set to true
     * only after an acknowledged "ads_free_version" purchase is seen.
     */
    boolean premiumVersion = false;
    /**
     * The product ids sent in the details query; filled by getProductIds in onCreate and read only
     * from the billing setup callback.
     */
    private ArrayList productIds;
    /**
     * Maps a product id string to its ProductDetails. It is cleared and refilled on each
     * successful details query and read by launchPurchaseFlow, so it stays empty until the first
     * query returns.
     */
    private Map productDetails = new HashMap();
    View upgradeLayout;
    View upgradeLayoutEffects;
    Button infoButton;
    View dividerAdsInfo;
    private InfoDialog infoDialog = new InfoDialog();
    //Options
    boolean musicEnabled;
    /**
     * Together with musicEnabled and voicesEnabled, mirrors the MUSIC, EFFECTS and VOICES
     * preferences (default true); each click handler flips the field and stores the new value so
     * the two never diverge.
     */
    boolean effectsEnabled;
    boolean voicesEnabled;


    /**
     * Resources for this activity are resolved through the context returned by LocaleHelper.wrap,
     * given the language prefix read from the unwrapped incoming context.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context, context.getString(R.string.prefix)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before any listener is built, because the listeners use this field rather than
        // OptionActivity.this.
        activity = this;
        //No title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Hide the system bars
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // requestWindowFeature has to run before the content view is set; Android rejects window
        // feature requests once content is added, so these two calls must keep this order.
        setContentView(R.layout.activity_option);

        // The version name is shown under the title in version_subtext further down.
        PackageInfo pInfo = getAppVersionInfo();
        String versionName = pInfo.versionName;

        Intent intent = getIntent();
        String page = intent.getStringExtra("page");
        // The caller must pass "page" as a decimal string; a missing or non-numeric extra makes
        // parseInt throw here, and a number outside 0 to 2 leaves every page hidden in showPage.
        int pageValue = Integer.parseInt(page);

        //In App purchase
        initializeBillingClient();
        // The client must be built before startConnection is called on it, so
        // initializeBillingClient runs first; connectBilling returns at once and setup completes
        // later through its listener.
        connectBilling();
        // Filled after startConnection is issued; the list is read only from the setup callback,
        // which queryProductDetails runs once the connection reports OK.
        productIds = getProductIds();

        //Array of page titles
        pageTitles[0] = getString(R.string.settings);
        pageTitles[1] = getString(R.string.effects);
        pageTitles[2] = getString(R.string.progress);

        //Get Settings
        prefs = getSharedPreferences("SharedPref", MODE_PRIVATE);
        // All three sound and voice options default to on when no value has been stored yet.
        musicEnabled = prefs.getBoolean("MUSIC", true);
        effectsEnabled = prefs.getBoolean("EFFECTS", true);
        voicesEnabled = prefs.getBoolean("VOICES", true);

        //Menu icons
        settingsView = findViewById(R.id.settings_view);
        eyeView = findViewById(R.id.eye_view);
        towerView = findViewById(R.id.tower_view);
        settingsIcon = findViewById(R.id.settings);
        // Each menu icon plays the switching sound and then shows its own page; the index passed
        // to showPage must match the position of the icon in pageIcons.
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.switching_options);
                showPage(0);
            }
        });

        eyeIcon = findViewById(R.id.eye);
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.switching_options);
                showPage(1);
            }
        });

        towerIcon = findViewById(R.id.tower);
        towerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.switching_options);
                showPage(2);
            }
        });

        // These arrays let showPage treat the three pages by index instead of by name.
        pageViews[0] = settingsView;
        pageViews[1] = eyeView;
        pageViews[2] = towerView;

        pageIcons[0] = settingsIcon;
        pageIcons[1] = eyeIcon;
        pageIcons[2] = towerIcon;

        upgradeLayout = findViewById(R.id.upgrade_layout);
        // Both upgrade panels share purchaseClickListener, which maps their ids to the
        // "ads_free_version" product.
        upgradeLayout.setOnClickListener(purchaseClickListener);
        upgradeLayoutEffects = findViewById(R.id.upgrade_layout_effects);
        upgradeLayoutEffects.setOnClickListener(purchaseClickListener);

        // Get the Display
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Load the display into a Point object
        Point size = new Point();

        // getSize fills the point with the display size in pixels; only its x value is used, as
        // the window width.
        display.getSize(size);


        // Set the width of the window to the screen width
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Copying the current attributes first keeps every other window setting, so only width and
        // height change when the params are applied.
        params.copyFrom(window.getAttributes());


        // Set the height and width of the window
        params.width = size.x;
        // Width becomes the display width in pixels and height fills the parent.
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;

        // Apply the newly created set of params to the window
        window.setAttributes(params);

        //Title
        TextView versionSubText = findViewById(R.id.version_subtext);
        // Shows the versionName read from the package info above.
        versionSubText.setText(versionName);
        titleText = findViewById(R.id.title);
        TextView versionText = findViewById(R.id.version_text);

        //Apply the fontFamily
        typeface = FontLoader.loadTypeface(this);

        versionSubText.setTypeface(typeface);
        titleText.setTypeface(typeface);
        versionText.setTypeface(typeface);

        dividerAdsInfo = findViewById(R.id.divider_ads_info);

        //Languages
        TextView languageTitle = findViewById(R.id.language_title);
        languageTitle.setTypeface(typeface);

        languageSpinner = findViewById(R.id.language_spinner);
        String[] languages = getResources().getStringArray(R.array.languages_list);
        // Subclassed adapter: getView gives the closed spinner the game typeface, and
        // getDropDownView gives open dropdown rows the main text colour on the enabled background
        // colour.
        ArrayAdapter<CharSequence> languageSpinnerAdapter =
                new ArrayAdapter<CharSequence>(this,
                        R.layout.spinner_item, languages) {
                    @Override
                    public View getDropDownView(int position, View convertView,
                                                ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        // The cast holds because both row layouts used by this adapter produce a
                        // TextView as the row view.
                        TextView tv = (TextView) view;

                        //Set the color and background

                        tv.setTextColor(getResources().getColor(R.color.main_text));
                        view.setBackgroundColor
                                (getResources().getColor(R.color.option_text_enabled));

                        return view;
                    }
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view;

                        //Set the fontFamily
                        tv.setTypeface(typeface);
                        return view;
                    }
                };

        // The dropdown row layout set here is the one super.getDropDownView inflates before the
        // override restyles it.
        languageSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageSpinnerAdapter);

        // The prefix string is resolved through the wrapped resources, so it names the language
        // the screen is currently shown in.
        String lang = activity.getString(R.string.prefix);

        // A one-element array so the anonymous listener can change the count; it counts selection
        // callbacks to tell the spinner's own first callback from a real user choice.
        final int[] spinnerCount = {0};

        // Maps the current language prefix to its row, so the case order must follow the order of
        // languages_list; a prefix with no case leaves the spinner on its default first row.
        switch (lang) {
            case "en":
                languageSpinner.setSelection(0);
                spinnerCount[0] = 0;
                break;
            case "it":
                languageSpinner.setSelection(1);
                spinnerCount[0] = 0;
                break;
            case "ru":
                languageSpinner.setSelection(2);
                spinnerCount[0] = 0;
                break;
            case "tr":
                languageSpinner.setSelection(3);
                spinnerCount[0] = 0;
                break;
            case "fr":
                languageSpinner.setSelection(4);
                spinnerCount[0] = 0;
                break;
            case "es":
                languageSpinner.setSelection(5);
                spinnerCount[0] = 0;
                break;
            case "zh":
                languageSpinner.setSelection(6);
                spinnerCount[0] = 0;
                break;
            case "ja":
                languageSpinner.setSelection(7);
                spinnerCount[0] = 0;
                break;
            case "vi":
                languageSpinner.setSelection(8);
                spinnerCount[0] = 0;
                break;
            case "pt":
                languageSpinner.setSelection(9);
                spinnerCount[0] = 0;
                break;
            case "pl":
                languageSpinner.setSelection(10);
                spinnerCount[0] = 0;
                break;
            case "hu":
                languageSpinner.setSelection(11);
                spinnerCount[0] = 0;
                break;
            case "in":
                languageSpinner.setSelection(12);
                spinnerCount[0] = 0;
                break;
            case "cs":
                languageSpinner.setSelection(13);
                spinnerCount[0] = 0;
                break;
            case "ar":
                languageSpinner.setSelection(14);
                spinnerCount[0] = 0;
                break;
            case "sk":
                languageSpinner.setSelection(15);
                spinnerCount[0] = 0;
                break;
            case "de":
                languageSpinner.setSelection(16);
                spinnerCount[0] = 0;
                break;
            case "el":
                languageSpinner.setSelection(17);
                spinnerCount[0] = 0;
                break;
            case "fi":
                languageSpinner.setSelection(18);
                spinnerCount[0] = 0;
                break;
            case "ro":
                languageSpinner.setSelection(19);
                spinnerCount[0] = 0;
                break;
        }
        // The selection above is made before this listener is set, but the spinner still reports
        // its current row once after layout; the counter check below ignores that first report.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Trace: the first callback raises the count from 0 to 1 and is ignored; the next
                // user choice raises it to 2, passes the check and applies that language.
                spinnerCount[0]++;
                if (spinnerCount[0] > 1) {
                    // Each position stores the matching language code through LocaleHelper and
                    // relaunches the app; positions must stay aligned with the switch on the
                    // prefix above and with languages_list.
                    switch (position) {
                        case 0:
                            //English
                            LocaleHelper.setLanguage(OptionActivity.this, "en");
                            spinnerCount[0] = 0;
                            restartApp();
                            break;
                        case 1:
                            //Italian
                            LocaleHelper.setLanguage(OptionActivity.this, "it");
                            restartApp();
                            break;
                        case 2:
                            //Russian
                            LocaleHelper.setLanguage(OptionActivity.this, "ru");
                            restartApp();
                            break;
                        case 3:
                            //Turkish
                            LocaleHelper.setLanguage(OptionActivity.this, "tr");
                            restartApp();
                            break;
                        case 4:
                            //French
                            LocaleHelper.setLanguage(OptionActivity.this, "fr");
                            restartApp();
                            break;
                        case 5:
                            //Spanish
                            LocaleHelper.setLanguage(OptionActivity.this, "es");
                            restartApp();
                            break;
                        case 6:
                            //Chinese
                            LocaleHelper.setLanguage(OptionActivity.this, "zh");
                            restartApp();
                            break;
                        case 7:
                            //Japanese
                            LocaleHelper.setLanguage(OptionActivity.this, "ja");
                            restartApp();
                            break;
                        case 8:
                            //Vietnamese
                            LocaleHelper.setLanguage(OptionActivity.this, "vi");
                            restartApp();
                            break;
                        case 9:
                            //Portuguese
                            LocaleHelper.setLanguage(OptionActivity.this, "pt");
                            restartApp();
                            break;
                        case 10:
                            //Polish
                            LocaleHelper.setLanguage(OptionActivity.this, "pl");
                            restartApp();
                            break;
                        case 11:
                            //Hungarian
                            LocaleHelper.setLanguage(OptionActivity.this, "hu");
                            restartApp();
                            break;
                        case 12:
                            //Indonesian
                            LocaleHelper.setLanguage(OptionActivity.this, "in");
                            restartApp();
                            break;
                        case 13:
                            //Czech
                            LocaleHelper.setLanguage(OptionActivity.this, "cs");
                            restartApp();
                            break;
                        case 14:
                            //Arabic
                            LocaleHelper.setLanguage(OptionActivity.this, "ar");
                            restartApp();
                            break;
                        case 15:
                            //Slovak
                            LocaleHelper.setLanguage(OptionActivity.this, "sk");
                            restartApp();
                            break;
                        case 16:
                            //German
                            LocaleHelper.setLanguage(OptionActivity.this, "de");
                            restartApp();
                            break;
                        case 17:
                            //Greek
                            LocaleHelper.setLanguage(OptionActivity.this, "el");
                            restartApp();
                            break;
                        case 18:
                            //Finnish
                            LocaleHelper.setLanguage(OptionActivity.this, "fi");
                            restartApp();
                            break;
                        case 19:
                            //Romanian
                            LocaleHelper.setLanguage(OptionActivity.this, "ro");
                            restartApp();
                            break;
                    }
                    // Stores the chosen row synchronously with commit, so the value is on disk
                    // even though restartApp has already finished the activity.
                    prefs
                            .edit()
                            .putInt("LANG_POS", languageSpinner.getSelectedItemPosition())
                            .commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // GoalStore reads and writes the stored effect and goal lists; resetProgress later reuses
        // it to empty "MyEffects".
        goalStore = new GoalStore(activity);

        //My effects in the store
        effects = goalStore.load("MyEffects", Effect.class);

        // Goals are used only to fill the storyline progress bar below.
        final ArrayList goals = goalStore.load("MyGoals", GoalItem.class);

        View storylineTouch = findViewById(R.id.storyline_touch);
        View charactersTouch = findViewById(R.id.characters_touch);

        TextView storylineText = findViewById(R.id.story_text);
        TextView charactersText = findViewById(R.id.characters_text);
        TextView recordsTitle = findViewById(R.id.record_title);
        TextView recordNumber1 = findViewById(R.id.record_1_number);
        TextView recordText1 = findViewById(R.id.record_1_text);
        TextView recordNumber2 = findViewById(R.id.record_2_number);
        TextView recordText2 = findViewById(R.id.record_2_text);
        TextView recordNumber3 = findViewById(R.id.record_3_number);
        TextView recordText3 = findViewById(R.id.record_3_text);
        TextView facebookText = findViewById(R.id.facebook_text);
        TextView instagramText = findViewById(R.id.instagram_text);

        storylineText.setTypeface(typeface);
        charactersText.setTypeface(typeface);
        recordsTitle.setTypeface(typeface);
        recordNumber1.setTypeface(typeface);
        recordText1.setTypeface(typeface);
        recordNumber2.setTypeface(typeface);
        recordText2.setTypeface(typeface);
        recordNumber3.setTypeface(typeface);
        recordText3.setTypeface(typeface);
        facebookText.setTypeface(typeface);
        instagramText.setTypeface(typeface);

        //Records
        String record1Text = prefs.getString("RECORD_1_TEXT",
                getString(R.string.no_record));
        // Each record falls back to the no_record text when its RECORD_n_TEXT key has never been
        // written.
        String record2Text = prefs.getString("RECORD_2_TEXT",
                getString(R.string.no_record));
        String record3Text = prefs.getString("RECORD_3_TEXT",
                getString(R.string.no_record));

        recordText1.setText(record1Text);
        recordText2.setText(record2Text);
        recordText3.setText(record3Text);

        //Characters and storyline dialogs
        charactersTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.switching_options);
                charactersDialog.show(activity);
            }
        });

        storylineTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.switching_options);
                storylineDialog.show(activity);
            }
        });


        // A goal counts as completed only when its state equals 2; any other state is left out of
        // the count.
        int goalsCompleted = 0;

        for (Object o : goals) {
            if (((GoalItem) o).getState() == 2) {
                goalsCompleted++;
            }
        }

        ProgressBar progressCharacters = findViewById(R.id.progressbar_characters);
        // CHAR_NUM is shown as is; the bar's maximum comes from the layout, not from code.
        progressCharacters.setProgress(prefs.getInt("CHAR_NUM", 0));

        ProgressBar progressStoryline = findViewById(R.id.progressbar_storyline);
        // The maximum is set before the progress because a progress bar clamps progress to its
        // current maximum. Example: 10 goals with 4 in state 2 give 4 of 10; with no goals both
        // values are 0.
        progressStoryline.setMax(goals.size());
        progressStoryline.setProgress(goalsCompleted);

        //Social Icons
        View facebookIcon = findViewById(R.id.facebook_view);
        View instagramIcon = findViewById(R.id.instagram_view);

        // Argument 1 opens the first social page and 2 the second; openSocialLink treats any other
        // value like 1.
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSocialLink(1);
            }
        });

        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSocialLink(2);
            }
        });

        //My Effects
        effectViews[0] = findViewById(R.id.view_effect_0);
        effectViews[1] = findViewById(R.id.view_effect_1);
        effectViews[2] = findViewById(R.id.view_effect_2);
        effectViews[3] = findViewById(R.id.view_effect_3);

        TextView noEffects = findViewById(R.id.no_effects);
        // noEffects starts visible and is hidden as soon as any slot shows an effect, so it
        // remains only when all four types are 0 or unknown.
        noEffects.setTypeface(typeface);

        effectTitles[0] = findViewById(R.id.titleEffect0);
        effectTitles[0].setTypeface(typeface);
        effectTitles[1] = findViewById(R.id.titleEffect1);
        effectTitles[1].setTypeface(typeface);
        effectTitles[2] = findViewById(R.id.titleEffect2);
        effectTitles[2].setTypeface(typeface);
        effectTitles[3] = findViewById(R.id.titleEffect3);
        effectTitles[3].setTypeface(typeface);

        effectDetails[0] = findViewById(R.id.detailsEffect0);
        effectDetails[0].setTypeface(typeface);
        effectDetails[1] = findViewById(R.id.detailsEffect1);
        effectDetails[1].setTypeface(typeface);
        effectDetails[2] = findViewById(R.id.detailsEffect2);
        effectDetails[2].setTypeface(typeface);
        effectDetails[3] = findViewById(R.id.detailsEffect3);
        effectDetails[3].setTypeface(typeface);

        effectImages[0] = findViewById(R.id.imageEffect0);
        effectImages[1] = findViewById(R.id.imageEffect1);
        effectImages[2] = findViewById(R.id.imageEffect2);
        effectImages[3] = findViewById(R.id.imageEffect3);

        // Always four entries; slots beyond the owned effects are 0.
        int[] effectTypes = getEffectTypes();

        // Each known type from 1 to 11 sets the slot's title, details and icon and makes the slot
        // visible.
        for (int i = 0; i < effectViews.length; i++) {
            switch (effectTypes[i]) {
                // Type 0 marks an empty slot and is hidden like an unknown type.
                case 0:
                    effectViews[i].setVisibility(View.GONE);
                    break;
                case 1:
                    //Oracle
                    noEffects.setVisibility(View.GONE);
                    effectViews[i].setVisibility(View.VISIBLE);
                    effectTitles[i].setText(getResources().getString(R.string.effect_oracle_title));
                    effectDetails[i].setText(getResources().getString(R.string.effect_oracle_details));
                    effectImages[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_ra_short));
                    break;
                case 2:
                    //Slaves
                    noEffects.setVisibility(View.GONE);
                    effectViews[i].setVisibility(View.VISIBLE);
                    effectTitles[i].setText(getResources().getString(R.string.effect_slaves_title));
                    effectDetails[i].setText(getResources().getString(R.string.effect_slaves_details));
                    effectImages[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_slave_short));
                    break;
                case 3:
                    //Temple
                    noEffects.setVisibility(View.GONE);
                    effectViews[i].setVisibility(View.VISIBLE);
                    effectTitles[i].setText(getResources().getString(R.string.effect_temple_title));
                    effectDetails[i].setText(getResources().getString(R.string.effect_temple_details));
                    effectImages[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_temple_short));
                    break;
                case 4:
                    //Warehouse
                    noEffects.setVisibility(View.GONE);
                    effectViews[i].setVisibility(View.VISIBLE);
                    effectTitles[i].setText(getResources().getString(R.string.effect_warehouse_title));
                    effectDetails[i].setText(getResources().getString(R.string.effect_warehouse_details));
                    effectImages[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_warehouse_short));
                    break;
                case 5:
                    //Jaar
                    noEffects.setVisibility(View.GONE);
                    effectViews[i].setVisibility(View.VISIBLE);
                    effectTitles[i].setText(getResources().getString(R.string.effect_jaar_title));
                    effectDetails[i].setText(getResources().getString(R.string.effect_jaar_details));
                    effectImages[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_jaar_short));
                    break;
                case 6:
                    //Killer
                    noEffects.setVisibility(View.GONE);
                    effectViews[i].setVisibility(View.VISIBLE);
                    effectTitles[i].setText(getResources().getString(R.string.effect_killer_title));
                    effectDetails[i].setText(getResources().getString(R.string.effect_killer_details));
                    effectImages[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_killer_short));
                    break;
                case 7:
                    //Invasion
                    noEffects.setVisibility(View.GONE);
                    effectViews[i].setVisibility(View.VISIBLE);
                    effectTitles[i].setText(getResources().getString(R.string.effect_invasion_title));
                    effectDetails[i].setText(getResources().getString(R.string.effect_invasion_details));
                    effectImages[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_war_short));
                    break;
                case 8:
                    //Love potion
                    noEffects.setVisibility(View.GONE);
                    effectViews[i].setVisibility(View.VISIBLE);
                    effectTitles[i].setText(getResources().getString(R.string.effect_potion_title));
                    effectDetails[i].setText(getResources().getString(R.string.effect_potion_details));
                    effectImages[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_potion_short));
                    break;
                case 9:
                    //Pestilence
                    noEffects.setVisibility(View.GONE);
                    effectViews[i].setVisibility(View.VISIBLE);
                    effectTitles[i].setText(getResources().getString(R.string.effect_pestilence_title));
                    effectDetails[i].setText(getResources().getString(R.string.effect_pestilence_details));
                    effectImages[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_pestilence_short));
                    break;
                case 10:
                    //Key
                    noEffects.setVisibility(View.GONE);
                    effectViews[i].setVisibility(View.VISIBLE);
                    effectTitles[i].setText(getResources().getString(R.string.effect_key_title));
                    effectDetails[i].setText(getResources().getString(R.string.effect_key_details));
                    effectImages[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_key_short));
                    break;
                case 11:
                    //Lover
                    noEffects.setVisibility(View.GONE);
                    effectViews[i].setVisibility(View.VISIBLE);
                    effectTitles[i].setText(getResources().getString(R.string.effect_lover_title));
                    effectDetails[i].setText(getResources().getString(R.string.effect_lover_details));
                    effectImages[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_lover_short));
                    break;
                // Any type outside 0 to 11 hides its slot and leaves the "no effects" text as it
                // was.
                default:
                    effectViews[i].setVisibility(View.GONE);
                    break;
            }

        }

        TextView shopTitle = findViewById(R.id.shop_title);
        shopTitle.setTypeface(typeface);

        TextView itemTitle1 = findViewById(R.id.item_title_1);
        TextView itemDescription1 = findViewById(R.id.item_description_1);
        // The three amount views are kept in fields because addItemAmount rewrites them after a
        // purchase.
        amountText1 = findViewById(R.id.item_amount_1);
        TextView item1x1 = findViewById(R.id.item_shop_1x1);
        TextView item1x2 = findViewById(R.id.item_shop_1x2);
        TextView item1x3 = findViewById(R.id.item_shop_1x3);

        item1x1.setOnClickListener(purchaseClickListener);
        item1x2.setOnClickListener(purchaseClickListener);
        item1x3.setOnClickListener(purchaseClickListener);

        itemTitle1.setTypeface(typeface);
        itemDescription1.setTypeface(typeface);
        amountText1.setTypeface(typeface);
        item1x1.setTypeface(typeface);
        item1x2.setTypeface(typeface);
        item1x3.setTypeface(typeface);

        TextView itemTitle2 = findViewById(R.id.item_title_2);
        TextView itemDescription2 = findViewById(R.id.item_description_2);
        amountText2 = findViewById(R.id.item_amount_2);
        TextView item2x1 = findViewById(R.id.item_shop_2x1);
        TextView item2x2 = findViewById(R.id.item_shop_2x2);
        TextView item2x3 = findViewById(R.id.item_shop_2x3);

        item2x1.setOnClickListener(purchaseClickListener);
        item2x2.setOnClickListener(purchaseClickListener);
        item2x3.setOnClickListener(purchaseClickListener);

        itemTitle2.setTypeface(typeface);
        itemDescription2.setTypeface(typeface);
        amountText2.setTypeface(typeface);
        item2x1.setTypeface(typeface);
        item2x2.setTypeface(typeface);
        item2x3.setTypeface(typeface);

        TextView itemTitle3 = findViewById(R.id.item_title_3);
        TextView itemDescription3 = findViewById(R.id.item_description_3);
        amountText3 = findViewById(R.id.item_amount_3);
        TextView item3x1 = findViewById(R.id.item_shop_3x1);
        TextView item3x2 = findViewById(R.id.item_shop_3x2);
        TextView item3x3 = findViewById(R.id.item_shop_3x3);

        item3x1.setOnClickListener(purchaseClickListener);
        item3x2.setOnClickListener(purchaseClickListener);
        item3x3.setOnClickListener(purchaseClickListener);

        itemTitle3.setTypeface(typeface);
        itemDescription3.setTypeface(typeface);
        amountText3.setTypeface(typeface);
        item3x1.setTypeface(typeface);
        item3x2.setTypeface(typeface);
        item3x3.setTypeface(typeface);

        // Counts default to 0 for items never bought.
        itemAmount1 = prefs.getInt("AMOUNT_ITEM_1", 0);
        itemAmount2 = prefs.getInt("AMOUNT_ITEM_2", 0);
        itemAmount3 = prefs.getInt("AMOUNT_ITEM_3", 0);

        // The label is the availability text followed directly by the count.
        amountText1.setText(getString(R.string.availability) + itemAmount1);
        amountText2.setText(getString(R.string.availability) + itemAmount2);
        amountText3.setText(getString(R.string.availability) + itemAmount3);

        //Music
        TextView musicText = findViewById(R.id.music_text);
        musicText.setTypeface(typeface);
        //Effects
        TextView effectsText = findViewById(R.id.effects_text);
        effectsText.setTypeface(typeface);
        //Voices
        TextView voicesText = findViewById(R.id.voices_text);
        voicesText.setTypeface(typeface);

        // Declared final so the click listener below can change the switch colour.
        final ImageView musicSwitch = findViewById(R.id.music_switch);

        if (musicEnabled) {
            musicSwitch.setColorFilter(getResources().getColor (R.color.option_text_enabled));
            musicText.setTextColor(getResources().getColor(R.color.option_text_enabled));
        } else {
            musicSwitch.setColorFilter(getResources().getColor (R.color.option_text_disabled));
            musicText.setTextColor(getResources().getColor(R.color.option_text_disabled));
        }

        // Tapping the whole row flips the option: the switch and label take the disabled colour
        // when turning off and the enabled colour when turning on, and the new value is stored
        // with apply.
        findViewById(R.id.music_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicEnabled) {
                    musicSwitch.setColorFilter(getResources().getColor (R.color.option_text_disabled));
                    musicText.setTextColor(getResources().getColor(R.color.option_text_disabled));
                    musicEnabled = false;
                    editor = prefs.edit();
                    editor.putBoolean("MUSIC", false);
                    editor.apply();
                } else {
                    musicSwitch.setColorFilter(getResources().getColor (R.color.option_text_enabled));
                    musicText.setTextColor(getResources().getColor(R.color.option_text_enabled));
                    musicEnabled = true;
                    editor = prefs.edit();
                    editor.putBoolean("MUSIC", true);
                    editor.apply();
                }
            }
        });

        final ImageView effectsSwitch = findViewById(R.id.effects_switch);

        if (effectsEnabled) {
            effectsSwitch.setColorFilter(getResources().getColor (R.color.option_text_enabled));
            effectsText.setTextColor(getResources().getColor(R.color.option_text_enabled));
        } else {
            effectsSwitch.setColorFilter(getResources().getColor (R.color.option_text_disabled));
            effectsText.setTextColor(getResources().getColor(R.color.option_text_disabled));
        }

        // Same toggle for sound effects; playSound reads EFFECTS from preferences on every call,
        // so a change here applies to the very next sound.
        findViewById(R.id.effects_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (effectsEnabled) {
                    effectsSwitch.setColorFilter(getResources().getColor (R.color.option_text_disabled));
                    effectsText.setTextColor(getResources().getColor(R.color.option_text_disabled));
                    effectsEnabled = false;
                    editor = prefs.edit();
                    editor.putBoolean("EFFECTS", false);
                    editor.apply();
                } else {
                    effectsSwitch.setColorFilter(getResources().getColor (R.color.option_text_enabled));
                    effectsText.setTextColor(getResources().getColor(R.color.option_text_enabled));
                    effectsEnabled = true;
                    editor = prefs.edit();
                    editor.putBoolean("EFFECTS", true);
                    editor.apply();
                }
            }
        });

        final ImageView voicesSwitch = findViewById(R.id.voices_switch);

        if (voicesEnabled) {
            voicesSwitch.setColorFilter(getResources().getColor (R.color.option_text_enabled));
            voicesText.setTextColor(getResources().getColor(R.color.option_text_enabled));
        } else {
            voicesSwitch.setColorFilter(getResources().getColor (R.color.option_text_disabled));
            voicesText.setTextColor(getResources().getColor(R.color.option_text_disabled));
        }

        // Same toggle for voices, stored under VOICES.
        findViewById(R.id.voices_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voicesEnabled) {
                    voicesSwitch.setColorFilter(getResources().getColor (R.color.option_text_disabled));
                    voicesText.setTextColor(getResources().getColor(R.color.option_text_disabled));
                    voicesEnabled = false;
                    editor = prefs.edit();
                    editor.putBoolean("VOICES", false);
                    editor.apply();
                } else {
                    voicesSwitch.setColorFilter(getResources().getColor (R.color.option_text_enabled));
                    voicesText.setTextColor(getResources().getColor(R.color.option_text_enabled));
                    voicesEnabled = true;
                    editor = prefs.edit();
                    editor.putBoolean("VOICES", true);
                    editor.apply();
                }
            }
        });

        //Info button
        infoButton = findViewById(R.id.info_button);
        infoButton.setTypeface(typeface);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.switching_options);
                infoDialog.show(activity);
            }
        });

        //Reset button
        resetButton = findViewById(R.id.new_reset_button);
        resetButton.setTypeface(typeface);
        // The reset button only asks for confirmation; the actual reset runs from the dialog's
        // positive button.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });

        //Only if he is in infinite mode, shows the reset button
        boolean isInfinite = prefs.getBoolean("INFINITE_MODE", false);
        // The button is shown only when INFINITE_MODE is stored as true; otherwise it keeps the
        // visibility given in the layout.
        if (isInfinite) {
            resetButton.setVisibility(View.VISIBLE);
        }

        //Close button
        ImageView closeButton = findViewById(R.id.close_button);
        // Closing plays its sound before finish so the sound is started while the activity is
        // still alive.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.closing_options);
                // Ends the billing connection before leaving; only this close button does so.
                billingClient.endConnection();
                finish();
            }
        });

        //Show the correct page
        showPage(pageValue);

        // The field's false value acts as the default when the key has never been stored.
        premiumVersion = prefs.getBoolean("PREMIUM_VERSION", premiumVersion);

        // A stored premium flag hides both upgrade panels and the divider, and moves the info
        // button below the language row; the same changes are repeated in restorePurchases and
        // handlePurchase and must stay in step.
        if (premiumVersion) {
            //Change position of info button
            RelativeLayout.LayoutParams buttonLayoutParams =
                    (RelativeLayout.LayoutParams) infoButton.getLayoutParams();
            buttonLayoutParams.addRule(RelativeLayout.BELOW, R.id.language_layout);
            upgradeLayout.setVisibility(View.GONE);
            upgradeLayoutEffects.setVisibility(View.GONE);
            dividerAdsInfo.setVisibility(View.INVISIBLE);
        } else {
            // Only non-premium users ask the billing client for owned purchases, which may set the
            // premium flag or credit items that were bought but not yet acknowledged.
            restorePurchases();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reapplies the same immersive flags each time the window regains focus, for example after a
     * dialog closes, because the system bars can come back while focus is elsewhere.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Shows the page indicated
     * @param i Index of the page
     */
    public void showPage(int i) {
        // Walks all three pages: the chosen one becomes visible with the enabled icon tint and
        // sets the title; the others become INVISIBLE, which keeps their layout space, and take
        // the accent tint.
        for (int a = 0; a < 3; a++) {
            if (a == i) {
                pageViews[a].setVisibility(View.VISIBLE);
                pageIcons[a].setColorFilter(getResources().getColor(R.color.option_text_enabled));
                titleText.setText(pageTitles[a]);
            }
            else {
                pageViews[a].setVisibility(View.INVISIBLE);
                pageIcons[a].setColorFilter(getResources().getColor(R.color.colorAccent));
            }
        }
    }

    /**
     * This functions get the integer value referring to the type of effect
     * @return The array of effect types
     */
    public int[] getEffectTypes() {

        // Every slot starts at 0, which the caller treats as empty.
        int[] types = new int[4];
        types[0] = 0;
        types[1] = 0;
        types[2] = 0;
        types[3] = 0;

        // Only the first four effects are read; with two effects of types 3 and 7 the result is
        // {3, 7, 0, 0}, and an empty list gives all zeros.
        for (int i = 0; i < effects.size(); i++) {
            if (i < 4) {
                types[i] = ((Effect)effects.get(i)).getType();
            }
        }

        return types;
    }

    /**
     * This function opens the facebook or instagram page
     * @param type Type of social page
     */
    private void openSocialLink(int type) {

        // The first page is the default, so any type other than 2 opens it.
        Uri webpage = Uri.parse("https://studio.example/facebook");

        if (type == 2) {
            webpage = Uri.parse("https://studio.example/instagram");
        }

        // An ACTION_VIEW intent lets the system pick an app that can open the web address.
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

        activity.startActivity(intent);
    }

    /**
     * Get the version info of this app
     * @return The PackageInfo of the app
     */
    public PackageInfo getAppVersionInfo() {
        // Returns null when the package lookup throws NameNotFoundException; the stack trace is
        // only printed.
        PackageInfo pInfo = null;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pInfo;
    }

    /**
     * Add items to a certain item type and save this value in preferences
     * @param type Type of item
     * @param add Amount to add
     */
    public void addItemAmount(int type, int add) {
        // Type 1, 2 or 3 selects the counter to raise. Example: with itemAmount1 at 2,
        // addItemAmount(1, 7) stores 9 under AMOUNT_ITEM_1; any other type changes no counter.
        editor = prefs.edit();
        switch (type) {
            case 1:
                itemAmount1 += add;
                editor.putInt("AMOUNT_ITEM_1", itemAmount1);
                break;
            case 2:
                itemAmount2 += add;
                editor.putInt("AMOUNT_ITEM_2", itemAmount2);
                break;
            case 3:
                itemAmount3 += add;
                editor.putInt("AMOUNT_ITEM_3", itemAmount3);
                break;
        }

        // All three labels are refreshed whatever the type, so the screen always matches the
        // in-memory counts.
        amountText1.setText("" + getResources().getText(R.string.availability) + itemAmount1);
        amountText2.setText("" + getResources().getText(R.string.availability) + itemAmount2);
        amountText3.setText("" + getResources().getText(R.string.availability) + itemAmount3);

        // apply writes the change asynchronously; the in-memory counters already hold the new
        // values for the labels above.
        editor.apply();
    }

    /**
     * Restart the app
     */
    private void restartApp() {

        //Return to main menu
        Intent mStartActivity = activity.getBaseContext().getPackageManager().
                getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        // The launcher intent for this package reopens the app's entry activity; CLEAR_TOP is
        // added only when such an intent exists.
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The activity is finished first and then the entry activity is started from it, so the
        // new language or reset state is read by freshly created screens.
        activity.finish();
        activity.startActivity(mStartActivity);


    }

    /**
     * Clears story progress by writing zero or false to each listed story key, and empties the
     * owned effects. Keys it does not list keep their values, among them records, item counts,
     * PREMIUM_VERSION, CHAR_NUM, the sound options and the goals list.
     */
    private void resetProgress() {

        //Set preferences
        editor = prefs.edit();
        // Counters and phase values go back to 0 and story flags to false, so the game reads them
        // as a fresh run.
        editor.putInt("TOTAL_DEATH", 0);
        editor.putInt("KINDNESS", 0);
        editor.putInt("TIME", 0);
        editor.putBoolean("FIRST_MEMORY", false);
        editor.putBoolean("SECOND_MEMORY", false);
        editor.putBoolean("THIRD_MEMORY", false);
        editor.putBoolean("QUEEN_UNLOCKED", false);
        editor.putBoolean("QUEEN_MEMORY", false);
        editor.putBoolean("ARCHITECT_UNLOCKED", false);
        editor.putBoolean("ADVENTURER_UNLOCKED", false);
        editor.putBoolean("ARCHITECT_TRUST", false);
        editor.putBoolean("ARCHITECT_HURT", false);
        editor.putBoolean("ARCHITECT_UNMASKED", false);
        editor.putBoolean("SCROLL_FOUND", false);
        editor.putBoolean("ADV_IN_LOVE", false);
        editor.putBoolean("SLAVE_UNLOCKED", false);
        editor.putBoolean("SLAVE_TIPS", false);
        editor.putBoolean("DARK_1", false);
        editor.putBoolean("QUEEN_DARK_1", false);
        editor.putBoolean("PYRAMID_OPENED", false);
        editor.putBoolean("PYRAMID_DOOR_FOUND", false);
        editor.putBoolean("SCROLL_DESTROYED", false);
        editor.putBoolean("PYRAMID_STRANGER_THINGS_1", false);
        editor.putBoolean("PYRAMID_STRANGER_THINGS_2", false);
        editor.putBoolean("ARCHITECT_LEAVED", false);
        editor.putBoolean("SOLDIER_GUILTY", false);
        editor.putBoolean("DEAD_MAN_SEEN", false);
        editor.putBoolean("QUEEN_SUSPECTS", false);
        editor.putBoolean("QUEEN_DEAD", false);
        editor.putBoolean("KUMIYO_SEEN", false);
        editor.putBoolean("KUMIYO_BLACK_REVEALED", false);
        editor.putBoolean("KUMIYO_BLACK_UNLOCK", false);
        editor.putBoolean("SLAVE_TRANSLATION", false);
        editor.putBoolean("PYRAMID_SUN", false);
        editor.putBoolean("PYRAMID_MOON", false);
        editor.putBoolean("CAN_GO_END", false);
        editor.putBoolean("SANDSTORM_STARTED", false);
        editor.putBoolean("HUNTRESS_VS_ASSASSIN", false);

        editor.putInt("WAR_PHASE", 0);
        editor.putBoolean("WAR_COMPLETED", false);

        editor.putInt("ALLIANCE_PHASE", 0);

        editor.putBoolean("POTION_ASKED", false);
        editor.putBoolean("POTION_DELIVERED", false);
        editor.putBoolean("POTION_REFUSED", false);

        editor.putBoolean("LOVE_STARS", false);

        editor.putInt("LOST_CHILD_PHASE", 0);

        editor.putInt("THUNDER_PHASE", 0);

        editor.putBoolean("FIRST_REUNION", false);

        editor.putBoolean("PYRAMIDS_ENTERED", false);

        editor.putInt("KUMIYO_LOVE_PHASE", 0);

        editor.putBoolean("COIN_WIN", false);
        editor.putBoolean("COIN_DONE", false);
        editor.putBoolean("COIN_STARTED", false);

        //Infinite Mode
        editor.putBoolean("INFINITE_MODE", false);

        //Welcome scene is already over
        editor.putBoolean("WELCOME_DONE", true);

        // commit writes synchronously, so the reset values are stored before the delayed restart
        // relaunches the app.
        editor.commit();

        //Remove Effects
        ArrayList effects = goalStore.load("MyEffects",
                Effect.class);
        // The list is reloaded, emptied and saved back, leaving an empty "MyEffects" entry in the
        // store.
        effects.clear();
        goalStore.save("MyEffects",
                effects);
    }

    /**
     * Show the reset progression dialog
     */
    private void showResetDialog() {
        // Builds a yes/cancel confirmation; only the positive button resets progress.
        final AlertDialog resetDialog = new AlertDialog.Builder(activity).create();

        try {
            // A not-focusable window does not take input focus from the activity; ALT_FOCUSABLE_IM
            // and KEEP_SCREEN_ON are added on top of that.
            resetDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            resetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (NullPointerException e) {
            // When the dialog has no window yet the flags are skipped, the exception is printed
            // and the dialog is still shown.
            System.out.println("ShowresetDialog Exc: " + e);
        }

        resetDialog.setTitle(activity.getResources().getText(R.string.attention));
        resetDialog.setMessage(activity.getResources().getText(R.string.hard_reset_warning));

        resetDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                activity.getResources().getText(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Progress is wiped at once, while the dialog is still visible.
                        resetProgress();

                        // Waits 1500 ms before dismissing the dialog and relaunching the app, so
                        // the user still sees the dialog for a moment after confirming.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetDialog.dismiss();
                                restartApp();
                            }
                        }, 1500);
                    }
                });

        resetDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                activity.getResources().getText(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses the dialog; nothing is written.
                        resetDialog.dismiss();
                    }
                });

        resetDialog.show();
    }

    /**
     * In App Purchase
     */
    private void connectBilling() {
        // Starts an asynchronous connection; product details are requested only from the success
        // branch of the setup callback.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                // Any response code other than OK is ignored, which leaves productDetails empty,
                // so launchPurchaseFlow later shows its "not available" toast.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("InAppBilling", "Connection Success");
                    queryProductDetails();

                }
            }
            // Nothing is done here; the client is built with enableAutoServiceReconnection in
            // initializeBillingClient.
            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    /**
     * Builds one in-app product entry per id in productIds and asks the billing client for their
     * details, caching each result by product id.
     */
    private void queryProductDetails() {

        List<QueryProductDetailsParams.Product> queryProductDetailsParamsList = new ArrayList<>();
        // Each id is cast to String because productIds is a raw list; every entry comes from
        // getProductIds.
        for (Object productId : productIds) {
            queryProductDetailsParamsList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId((String) productId) // product ID as per the Google Play Console
                            .setProductType("inapp") // or ProductType.SUBS for subscriptions
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(queryProductDetailsParamsList)
                .build();

        // The callback arrives later; until it does, productDetails keeps its previous content,
        // which is empty on first launch.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Clearing first means a product that is no longer returned drops out of the cache
                // instead of keeping stale details.
                productDetails.clear();
                for (ProductDetails productDetail : productDetailsResult.getProductDetailsList()) {
                    Log.i("queryProductDetails: ", "" + productDetail);
                    productDetails.put(productDetail.getProductId(), productDetail);
                }
                for (UnfetchedProduct unfetchedProduct : productDetailsResult.getUnfetchedProductList()) {
                }
            }
        });
    }

    /**
     * Asks for owned in-app purchases so a purchase finished outside this screen is handled, and a
     * premium purchase made earlier is restored into preferences.
     */
    private void restorePurchases() {
        try {
            //For INAPP Purchases
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType("inapp")
                    .build(), (billingResult, purchases) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A purchased but unacknowledged purchase is handed to handlePurchase to be
                    // credited; an acknowledged purchase whose first product is "ads_free_version"
                    // turns premium on here.
                    for (Purchase purchase : purchases) {
                        // Handle purchases
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            handlePurchase(purchase);
                        } else if (purchase.isAcknowledged() && purchase.getProducts().get(0).equals("ads_free_version")) {
                        // Stored with apply so the next onCreate reads PREMIUM_VERSION and skips
                        // this query.
                        premiumVersion = true;
                        editor = prefs.edit();
                        editor.putBoolean("PREMIUM_VERSION", premiumVersion);
                        editor.apply();

                        if (premiumVersion) {
                            //Change position of info button
                            RelativeLayout.LayoutParams buttonLayoutParams =
                                    (RelativeLayout.LayoutParams) infoButton.getLayoutParams();
                            buttonLayoutParams.addRule(RelativeLayout.BELOW, R.id.language_layout);
                            upgradeLayout.setVisibility(View.GONE);
                            upgradeLayoutEffects.setVisibility(View.GONE);
                            dividerAdsInfo.setVisibility(View.INVISIBLE);
                        }

                    }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Credits one purchase by the id of its first product: item packs raise a counter and are
     * consumed, and the premium product is acknowledged. Any purchase that is not both purchased
     * and unacknowledged is ignored.
     */
    private void handlePurchase(Purchase purchase) {

        // The state check also drops pending purchases, which reach this method through the update
        // listener or the restore query and are only credited once they report PURCHASED.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            Log.d("Tag 1","handlePurchase started");
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // The consume listener only logs; the counter is raised by addItemAmount before
            // consumeAsync is called, whatever the consume result is.
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String token) {
                    Log.d("Tag2","onConsumeResponse started, BillingResponseCode is "+billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("Tag3", "ids: "+purchase.getProducts().toString());
                    }
                }
            };

            // Product ids map to an item type and amount: 1x1, 1x2 and 1x3 give 3, 7 and 12 of
            // type 1; 2x1 gives 1 of type 2; 3x1, 3x2 and 3x3 give 3, 7 and 12 of type 3.
            switch(purchase.getProducts().get(0)) {
                case "item_1x1":
                    // Example: with AMOUNT_ITEM_1 at 0, buying item_1x1 stores 3 and the label
                    // shows the availability text followed by 3.
                    addItemAmount(1, 3);
                    billingClient.consumeAsync(consumeParams, listener);
                    Toast.makeText(activity, getResources().getString(R.string.active_effect_next_game), Toast.LENGTH_LONG).show();
                    break;
                case "item_1x2":
                    addItemAmount(1, 7);
                    billingClient.consumeAsync(consumeParams, listener);
                    Toast.makeText(activity, getResources().getString(R.string.active_effect_next_game), Toast.LENGTH_LONG).show();
                    break;
                case "item_1x3":
                    addItemAmount(1, 12);
                    billingClient.consumeAsync(consumeParams, listener);
                    Toast.makeText(activity, getResources().getString(R.string.active_effect_next_game), Toast.LENGTH_LONG).show();
                    break;
                case "item_2x1":
                    addItemAmount(2, 1);
                    billingClient.consumeAsync(consumeParams, listener);
                    Toast.makeText(activity, getResources().getString(R.string.active_effect_next_game), Toast.LENGTH_LONG).show();
                    break;
                case "item_3x1":
                    addItemAmount(3, 3);
                    billingClient.consumeAsync(consumeParams, listener);
                    Toast.makeText(activity, getResources().getString(R.string.active_effect_next_game), Toast.LENGTH_LONG).show();
                    break;
                case "item_3x2":
                    addItemAmount(3, 7);
                    billingClient.consumeAsync(consumeParams, listener);
                    Toast.makeText(activity, getResources().getString(R.string.active_effect_next_game), Toast.LENGTH_LONG).show();
                    break;
                case "item_3x3":
                    addItemAmount(3, 12);
                    billingClient.consumeAsync(consumeParams, listener);
                    Toast.makeText(activity, getResources().getString(R.string.active_effect_next_game), Toast.LENGTH_LONG).show();
                    break;
                // The premium product is acknowledged instead of consumed, so it stays owned and
                // is seen again by restorePurchases.
                case "ads_free_version":
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            // Premium is stored and the layout changed only after the acknowledge
                            // returns OK; on any other code nothing changes and the purchase stays
                            // unacknowledged for a later attempt.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                premiumVersion = true;
                                editor = prefs.edit();
                                editor.putBoolean("PREMIUM_VERSION", premiumVersion);
                                editor.apply();

                                if (premiumVersion) {
                                    //Change position of info button
                                    RelativeLayout.LayoutParams buttonLayoutParams =
                                            (RelativeLayout.LayoutParams) infoButton.getLayoutParams();
                                    buttonLayoutParams.addRule(RelativeLayout.BELOW, R.id.language_layout);
                                    upgradeLayout.setVisibility(View.GONE);
                                    upgradeLayoutEffects.setVisibility(View.GONE);
                                    dividerAdsInfo.setVisibility(View.INVISIBLE);
                                }
                                Log.d("Tag", "Acknowledged ad free version");
                                    Toast.makeText(activity, getString(R.string.ads_removed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    break;
                // Reached for an id that none of the cases above handles; no counter changes and
                // nothing is consumed.
                default:
                    Toast.makeText(activity, "Error purchase 02, please contact the developer by email", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the billing client that connectBilling, queryProductDetails, restorePurchases and
     * launchPurchaseFlow all share; it must run before any of them.
     */
    private void initializeBillingClient() {
        Log.i("InAppBilling", "initializeBillingClient");
        // Receives the outcome of every purchase flow; a null list is skipped, and every purchase
        // in a non-null list goes to handlePurchase, whose state check filters out non-purchased
        // entries.
        PurchasesUpdatedListener purchasesListener = (billingResult, purchases) -> {
            if (purchases != null) {
                for (final Purchase purchase : purchases) {
                    Log.d("InAppBilling", purchase.toString());
                    handlePurchase(purchase);
                }
            }
        };

        // Enabling pending one-time products lets a purchase finish later; such purchases come
        // through as pending and are credited only once they reach the purchased state.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        // The client is tied to this activity and reconnects on its own after a dropped service
        // connection.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesListener)
                .enablePendingPurchases(pendingPurchasesParams)
                .enableAutoServiceReconnection()
                .build();
    }

    /**
     * Starts the purchase screen for one product id, using the details cached by
     * queryProductDetails; the result arrives through the update listener built in
     * initializeBillingClient.
     */
    private void launchPurchaseFlow(String productId) {
        // Null when the details query has not returned yet, failed, or did not include this id.
        ProductDetails productDetails = (ProductDetails) this.productDetails.get(productId);

        if (productDetails != null) {

            List productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // The flow needs an activity to show its own screen on top of this one.
            billingClient.launchBillingFlow(this, billingFlowParams);
        } else {
            // Handle product not found
            Toast.makeText(this, "Prodotto non disponibile", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Field initializers run when the activity object is constructed, so this listener already
     * exists when onCreate assigns it to the shop and upgrade views.
     */
    private View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Branches on the view id: each shop view id maps to one product id, and both upgrade
            // panels map to "ads_free_version".
            int id = v.getId();
            if (id == R.id.item_shop_1x1) {
                launchPurchaseFlow("item_1x1");
            } else if (id == R.id.item_shop_1x2) {
                launchPurchaseFlow("item_1x2");
            } else if (id == R.id.item_shop_1x3) {
                launchPurchaseFlow("item_1x3");
            } else if (id == R.id.item_shop_2x1) {
                launchPurchaseFlow("item_2x1");
            } else if (id == R.id.item_shop_3x1) {
                launchPurchaseFlow("item_3x1");
            } else if (id == R.id.item_shop_3x2) {
                launchPurchaseFlow("item_3x2");
            } else if (id == R.id.item_shop_3x3) {
                launchPurchaseFlow("item_3x3");
            } else if (id == R.id.upgrade_layout
                    || id == R.id.upgrade_layout_effects) {
                launchPurchaseFlow("ads_free_version");
            } else {
                // A view with this listener but no matching id only gets an error toast; no flow
                // starts.
                Toast.makeText(activity, "Error purchase 01, please contact the developer", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The fixed list of product ids to query; each id here must also appear in
     * purchaseClickListener and in handlePurchase to be sold and credited.
     */
    private ArrayList getProductIds() {
        ArrayList productIds = new ArrayList();

        productIds.add("ads_free_version");
        productIds.add("item_1x1");
        productIds.add("item_1x2");
        productIds.add("item_1x3");
        productIds.add("item_2x1");
        productIds.add("item_3x1");
        productIds.add("item_3x2");
        productIds.add("item_3x3");

        return productIds;
    }

    /**
     * Plays a one-shot sound from a raw resource id when the EFFECTS option is on.
     */
    public void playSound(int sound) {

        // Preferences are read on every call, so a change made by the effects toggle applies
        // immediately.
        boolean soundEffectsOn = prefs.getBoolean("EFFECTS", true);

        // A resource id of 0 is skipped, as is everything when sound effects are off.
        if (soundEffectsOn && sound != 0) {
            try {
                // Any exception while creating or starting the player is swallowed, so a failed
                // sound never interrupts the screen.
                mp = MediaPlayer.create(getApplicationContext(), sound);

                // Don't set looping to TRUE

                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // The player stops, resets and releases itself after it finishes, so each
                        // call frees its own native resources.
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                });


                // Playback runs asynchronously; the method returns right after starting it.
                mp.start();
            } catch (Exception e) {
            }
        }
    }

}
