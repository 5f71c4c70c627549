/*
 * Shows a full-screen gallery dialog of up to 34 character cards. Unlock flags are read from the
 * "SharedPref" preferences, and each one is paired by array index with an image view and a text
 * view taken from the dialog layout. Locked cards show an empty card and an unknown-character
 * label, and every bound label gets the custom font. A close button plays a sound effect when the
 * EFFECTS preference allows it, then dismisses the dialog. The three arrays and the other fields
 * are instance state that each call to show overwrites, and the click listener also reads it.
 */
package app.characters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaradex.stefano.lapse2.R;

import app.story.FontLoader;

@SuppressWarnings("all")
public class CharacterDialog {

    /**
     * Index i is one character slot, shared by this array, characterUnlocked and characterTexts,
     * so all three must keep the same length of 34.
     */
    private ImageView[] characterImages = new ImageView[34];
    private boolean[] characterUnlocked = new boolean[34];
    private TextView[] characterTexts = new TextView[34];

    private SharedPreferences preferences;
    private Typeface typeface;
    private MediaPlayer mediaPlayer;

    @SuppressWarnings("all")
    public void show(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel disabled, the back key and touches outside do not close the dialog, so the
        // close button below is how it is dismissed.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_characters);

        // Stored in a field because the close-button listener reads the EFFECTS flag from it
        // later.
        preferences = activity.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);

        // NOT_FOCUSABLE must be set before show() attaches the window. It is only cleared as the
        // last step, after the activity's system UI visibility has been copied onto the dialog's
        // decor view.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // KEEP_SCREEN_ON stops the screen from timing out while the dialog is open.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Make the dialog as wide as the screen and fill the height
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize fills the point with the display size in pixels, e.g. a 1080x1920 display gives
        // x = 1080.
        display.getSize(size);
        // Width is set to an explicit pixel count, e.g. 1080, while height uses MATCH_PARENT; the
        // theme's own width is overridden.
        lp.width = size.x;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // Set the custom font
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
        // Kept in a field so the same typeface is reused for every character label in the loop
        // below.
        typeface = FontLoader.loadTypeface(activity);
        dialogTitle.setTypeface(typeface);

        // get the booleans for each of the characters if they've been unlocked
        characterUnlocked[0] = preferences.getBoolean("CHAR_0", false);
        // A missing key defaults to false, so with no saved progress every card counts as locked.
        characterUnlocked[1] = preferences.getBoolean("CHAR_1", false);
        characterUnlocked[2] = preferences.getBoolean("CHAR_2", false);
        characterUnlocked[3] = preferences.getBoolean("CHAR_3", false);
        characterUnlocked[4] = preferences.getBoolean("CHAR_4", false);
        characterUnlocked[5] = preferences.getBoolean("CHAR_5", false);
        characterUnlocked[6] = preferences.getBoolean("CHAR_6", false);
        characterUnlocked[7] = preferences.getBoolean("CHAR_7", false);
        characterUnlocked[8] = preferences.getBoolean("CHAR_8", false);
        characterUnlocked[9] = preferences.getBoolean("CHAR_9", false);
        characterUnlocked[10] = preferences.getBoolean("CHAR_10", false);
        characterUnlocked[11] = preferences.getBoolean("CHAR_11", false);
        characterUnlocked[12] = preferences.getBoolean("CHAR_12", false);
        characterUnlocked[13] = preferences.getBoolean("CHAR_13", false);
        characterUnlocked[14] = preferences.getBoolean("CHAR_14", false);
        characterUnlocked[15] = preferences.getBoolean("CHAR_15", false);
        characterUnlocked[16] = preferences.getBoolean("CHAR_16", false);
        characterUnlocked[17] = preferences.getBoolean("CHAR_17", false);
        characterUnlocked[18] = preferences.getBoolean("CHAR_18", false);
        characterUnlocked[19] = preferences.getBoolean("CHAR_19", false);
        characterUnlocked[20] = preferences.getBoolean("CHAR_20", false);
        characterUnlocked[21] = preferences.getBoolean("CHAR_21", false);
        characterUnlocked[22] = preferences.getBoolean("CHAR_22", false);
        characterUnlocked[23] = preferences.getBoolean("CHAR_23", false);
        characterUnlocked[24] = preferences.getBoolean("CHAR_24", false);
        characterUnlocked[23] = preferences.getBoolean("CHAR_23", false);
        characterUnlocked[25] = preferences.getBoolean("CHAR_25", false);
        characterUnlocked[26] = preferences.getBoolean("CHAR_26", false);
        // Keys CHAR_27 to CHAR_29 are not read, so those slots keep their default of false.
        characterUnlocked[30] = preferences.getBoolean("CHAR_30", false);
        characterUnlocked[31] = preferences.getBoolean("CHAR_31", false);
        characterUnlocked[32] = preferences.getBoolean("CHAR_32", false);
        characterUnlocked[33] = preferences.getBoolean("CHAR_33", false);

        // link each image and each text
        characterImages[0] = (ImageView) dialog.findViewById(R.id.character_image_00);
        // Array index i pairs with preference key CHAR_i and with view ids ending in the two-digit
        // form of i, e.g. index 7 goes with CHAR_7, character_image_07 and character_text_07.
        characterImages[1] = (ImageView) dialog.findViewById(R.id.character_image_01);
        characterImages[2] = (ImageView) dialog.findViewById(R.id.character_image_02);
        characterImages[3] = (ImageView) dialog.findViewById(R.id.character_image_03);
        characterImages[4] = (ImageView) dialog.findViewById(R.id.character_image_04);
        characterImages[5] = (ImageView) dialog.findViewById(R.id.character_image_05);
        characterImages[6] = (ImageView) dialog.findViewById(R.id.character_image_06);
        characterImages[7] = (ImageView) dialog.findViewById(R.id.character_image_07);
        characterImages[8] = (ImageView) dialog.findViewById(R.id.character_image_08);
        characterImages[9] = (ImageView) dialog.findViewById(R.id.character_image_09);
        characterImages[10] = (ImageView) dialog.findViewById(R.id.character_image_10);
        characterImages[11] = (ImageView) dialog.findViewById(R.id.character_image_11);
        characterImages[12] = (ImageView) dialog.findViewById(R.id.character_image_12);
        characterImages[13] = (ImageView) dialog.findViewById(R.id.character_image_13);
        characterImages[14] = (ImageView) dialog.findViewById(R.id.character_image_14);
        characterImages[15] = (ImageView) dialog.findViewById(R.id.character_image_15);
        characterImages[16] = (ImageView) dialog.findViewById(R.id.character_image_16);
        characterImages[17] = (ImageView) dialog.findViewById(R.id.character_image_17);
        characterImages[18] = (ImageView) dialog.findViewById(R.id.character_image_18);
        characterImages[19] = (ImageView) dialog.findViewById(R.id.character_image_19);
        characterImages[20] = (ImageView) dialog.findViewById(R.id.character_image_20);
        characterImages[21] = (ImageView) dialog.findViewById(R.id.character_image_21);
        characterImages[22] = (ImageView) dialog.findViewById(R.id.character_image_22);
        characterImages[23] = (ImageView) dialog.findViewById(R.id.character_image_23);
        characterImages[24] = (ImageView) dialog.findViewById(R.id.character_image_24);
        characterImages[25] = (ImageView) dialog.findViewById(R.id.character_image_25);
        characterImages[26] = (ImageView) dialog.findViewById(R.id.character_image_26);
        // Slots 27 to 29 are not bound and stay null, which is why the loop below checks for null.
        characterImages[30] = (ImageView) dialog.findViewById(R.id.character_image_30);
        characterImages[31] = (ImageView) dialog.findViewById(R.id.character_image_31);
        characterImages[32] = (ImageView) dialog.findViewById(R.id.character_image_32);
        characterImages[33] = (ImageView) dialog.findViewById(R.id.character_image_33);

        // Each text view is stored at the same index as its image, so the loop can treat an image
        // and its label as one slot.
        characterTexts[0] = (TextView) dialog.findViewById(R.id.character_text_00);
        characterTexts[1] = (TextView) dialog.findViewById(R.id.character_text_01);
        characterTexts[2] = (TextView) dialog.findViewById(R.id.character_text_02);
        characterTexts[3] = (TextView) dialog.findViewById(R.id.character_text_03);
        characterTexts[4] = (TextView) dialog.findViewById(R.id.character_text_04);
        characterTexts[5] = (TextView) dialog.findViewById(R.id.character_text_05);
        characterTexts[6] = (TextView) dialog.findViewById(R.id.character_text_06);
        characterTexts[7] = (TextView) dialog.findViewById(R.id.character_text_07);
        characterTexts[8] = (TextView) dialog.findViewById(R.id.character_text_08);
        characterTexts[9] = (TextView) dialog.findViewById(R.id.character_text_09);
        characterTexts[10] = (TextView) dialog.findViewById(R.id.character_text_10);
        characterTexts[11] = (TextView) dialog.findViewById(R.id.character_text_11);
        characterTexts[12] = (TextView) dialog.findViewById(R.id.character_text_12);
        characterTexts[13] = (TextView) dialog.findViewById(R.id.character_text_13);
        characterTexts[14] = (TextView) dialog.findViewById(R.id.character_text_14);
        characterTexts[15] = (TextView) dialog.findViewById(R.id.character_text_15);
        characterTexts[16] = (TextView) dialog.findViewById(R.id.character_text_16);
        characterTexts[17] = (TextView) dialog.findViewById(R.id.character_text_17);
        characterTexts[18] = (TextView) dialog.findViewById(R.id.character_text_18);
        characterTexts[19] = (TextView) dialog.findViewById(R.id.character_text_19);
        characterTexts[20] = (TextView) dialog.findViewById(R.id.character_text_20);
        characterTexts[21] = (TextView) dialog.findViewById(R.id.character_text_21);
        characterTexts[22] = (TextView) dialog.findViewById(R.id.character_text_22);
        characterTexts[23] = (TextView) dialog.findViewById(R.id.character_text_23);
        characterTexts[24] = (TextView) dialog.findViewById(R.id.character_text_24);
        characterTexts[25] = (TextView) dialog.findViewById(R.id.character_text_25);
        characterTexts[26] = (TextView) dialog.findViewById(R.id.character_text_26);
        characterTexts[30] = (TextView) dialog.findViewById(R.id.character_text_30);
        characterTexts[31] = (TextView) dialog.findViewById(R.id.character_text_31);
        characterTexts[32] = (TextView) dialog.findViewById(R.id.character_text_32);
        characterTexts[33] = (TextView) dialog.findViewById(R.id.character_text_33);

        // Visits all 34 slots but works only where an image view was bound. The loop assumes a
        // text view exists whenever the image at that index does.
        for (int i = 0; i < characterImages.length; i++) {
            // A null image, as in slots 27 to 29, skips the whole slot, label and font included.
            if (characterImages[i] != null) {
                // if the character has not been unlocked
                if (!characterUnlocked[i]) {
                    // Show the empty card instead of the character
                    characterImages[i].setImageDrawable(activity.getResources().getDrawable(R.drawable.empty_card));
                    // Unlocked slots are left as the layout defines them; only locked slots have
                    // their image and text replaced.
                    characterTexts[i].setText(R.string.unknown_character);
                }
                // The font is applied to every bound label, locked or not.
                characterTexts[i].setTypeface(typeface);
            }
        }

        // This runs after the loop, so it overrides slot 4's label and uses the flag of slot 5,
        // not slot 4. For example, if CHAR_4 is true and CHAR_5 is false, the character image
        // stays visible but the label becomes the unknown text.
        if (characterUnlocked[5]) {
            characterTexts[4].setText(R.string.character_04_short);
        } else {
            characterTexts[4].setText(R.string.unknown_character);
        }

        ImageView closeImageDialog = (ImageView) dialog.findViewById(R.id.close_button);
        // The listener captures the activity and the final dialog and reads the preferences and
        // mediaPlayer fields when it is clicked.
        closeImageDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound effects are on unless EFFECTS has been saved as false.
                if (preferences.getBoolean("EFFECTS", true)) {
                    // A new player is created on each click and stored in the mediaPlayer field,
                    // replacing any earlier reference.
                    mediaPlayer = MediaPlayer.create(activity, R.raw.closing_options);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Once playback finishes, the player is stopped, reset and released,
                            // which frees its resources; it cannot be started again after release.
                            mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    });
                    mediaPlayer.start();
                }
                // Dismissal happens right away without waiting for the sound, which keeps playing
                // because the player was created from the activity, not the dialog.
                dialog.dismiss();
            }
        });

        // The window must be shown before its decor view takes the activity's system UI flags and
        // before focus is given back.
        dialog.show();
        // Copies the activity's current system UI visibility flags, e.g. hidden system bars, onto
        // the dialog so both windows match.
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        // Clearing NOT_FOCUSABLE only now lets the dialog receive input after the system UI flags
        // have been applied.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
