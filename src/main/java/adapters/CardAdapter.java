/*
 * Builds each swipe-deck card view from a LevelData and sets every text through setText, which
 * also applies the typeface loaded once in the constructor. getView also writes into views of the
 * hosting activity. As a result, the story screen shows the text and speaker of whichever card was
 * built last.
 */
package adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaradex.stefano.lapse2.R;

import app.story.FontLoader;
import app.story.LevelData;

import java.util.ArrayList;

/**
 * Card views for the swipe deck, one per LevelData. A card shows its drawable, a text card's text
 * written on it, and the two answers (the first for a right drag, the second for a left drag).
 * Showing a card also puts its text and its speaker's name on the story screen.
 */
public class CardAdapter extends ArrayAdapter {

    private Activity activity;
    private Typeface typeface;

    public CardAdapter(ArrayList _cards, Activity _activity) {
        super(_activity, R.layout.card_item, _cards);
        activity = _activity;
        // Loaded once here, then applied to every text this adapter sets.
        typeface = FontLoader.loadTypeface(activity);
    }

    @Override
    public View getView(int _pos, View _view, ViewGroup _parent) {
        // A recycled view is reused as is; only a null view inflates a new card_item.
        if (_view == null) {
            _view = LayoutInflater.from(getContext()).inflate(R.layout.card_item, _parent, false);
        }
        LevelData card = (LevelData) getItem(_pos);
        if (card != null) {
            ((ImageView) _view.findViewById(R.id.card_image)).setImageResource(card.getCharacter());
            setText(_view.findViewById(R.id.card_text), card.getTitle());
            setText(_view.findViewById(R.id.right_image), card.getFirstChoice());
            setText(_view.findViewById(R.id.left_image), card.getSecondChoice());
            // main_text and character_text belong to the activity, not the card, so each getView
            // call overwrites them with this card's text and speaker.
            setText(activity.findViewById(R.id.main_text), card.getText());
            // A card without a speaker leaves the name that was set last
            if (card.getCharacterName() != R.string.empty_string) {
                setText(activity.findViewById(R.id.character_text), card.getCharacterName());
            }
        }
        return _view;
    }

    /**
     * Casts without checking, so every view passed here must be a TextView; text is a string
     * resource id, not a string.
     */
    private void setText(View view, int text) {
        ((TextView) view).setText(text);
        ((TextView) view).setTypeface(typeface);
    }
}
