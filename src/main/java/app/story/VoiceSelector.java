/*
 * Turns a character's drawable id into a raw audio clip id, cycling each speaker through three
 * clips so consecutive lines do not always sound the same. One instance holds all state: a
 * three-entry array and a next-index per speaker, plus lastCharacter and repeatCount, which make
 * repeated calls for the same speaker return 0 until a limit is passed. Every index starts at one
 * random offset chosen when the instance is built. A return of 0 means nothing was picked, either
 * because the call was skipped or because the id has no case.
 */
package app.story;

import com.quaradex.stefano.lapse2.R;

import java.util.Random;

public class VoiceSelector {

    /**
     * Drawable id of the last speaker that counts for repeat checks. It starts at 0 and is set
     * back to 0 after the two maow drawables, character_03b or character_10, so the next call
     * always differs from it unless the caller passes 0 itself.
     */
    private int lastCharacter = 0;
    /**
     * Number of consecutive skipped calls for the same speaker. It grows only in the skip branch
     * and is cleared only after a pick while it is above 2; a change of speaker picks a clip but
     * keeps the count, so skips for one speaker can shorten the run of skips for the next.
     */
    private int repeatCount = 0;
    /**
     * nextInt(3) yields 0, 1 or 2, always a valid index into the three-entry arrays. Java runs
     * field initializers in declaration order, so this field must stay above the index fields that
     * copy it; moved below them, they would all read 0.
     */
    private int startOffset = new Random().nextInt(3);

    /**
     * Each speaker has a three-clip array and an index naming the clip to return next. Because
     * every index copies the same offset, all speakers start on the same clip number; with offset
     * 1, the first pick for any speaker is its voice_2 clip.
     */
    private int[] character01Voices = {R.raw.character_01_voice_1, R.raw.character_01_voice_2, R.raw.character_01_voice_3};
    private int character01Index = startOffset;
    private int[] character02Voices = {R.raw.character_02_voice_1, R.raw.character_02_voice_2, R.raw.character_02_voice_3};
    private int character02Index = startOffset;
    private int[] character03Voices = {R.raw.character_03_voice_1, R.raw.character_03_voice_2, R.raw.character_03_voice_3};
    private int character03Index = startOffset;
    private int[] character04Voices = {R.raw.character_04_voice_1, R.raw.character_04_voice_2, R.raw.character_04_voice_3};
    private int character04Index = startOffset;
    private int[] character05Voices = {R.raw.character_05_voice_1, R.raw.character_05_voice_2, R.raw.character_05_voice_3};
    private int character05Index = startOffset;
    private int[] character06Voices = {R.raw.character_06_voice_1, R.raw.character_06_voice_2, R.raw.character_06_voice_3};
    private int character06Index = startOffset;
    private int[] character07Voices = {R.raw.character_07_voice_1, R.raw.character_07_voice_2, R.raw.character_07_voice_3};
    private int character07Index = startOffset;
    private int[] character08Voices = {R.raw.character_08_voice_1, R.raw.character_08_voice_2, R.raw.character_08_voice_3};
    private int character08Index = startOffset;
    private int[] character09Voices = {R.raw.character_09_voice_1, R.raw.character_09_voice_2, R.raw.character_09_voice_3};
    private int character09Index = startOffset;
    private int[] character10Voices = {R.raw.character_10_voice_1, R.raw.character_10_voice_2, R.raw.character_10_voice_3};
    private int character10Index = startOffset;
    private int[] character11Voices = {R.raw.character_11_voice_1, R.raw.character_11_voice_2, R.raw.character_11_voice_3};
    private int character11Index = startOffset;
    private int[] character12Voices = {R.raw.character_12_voice_1, R.raw.character_12_voice_2, R.raw.character_12_voice_3};
    private int character12Index = startOffset;
    private int[] character13Voices = {R.raw.character_13_voice_1, R.raw.character_13_voice_2, R.raw.character_13_voice_3};
    private int character13Index = startOffset;
    private int[] character14Voices = {R.raw.character_14_voice_1, R.raw.character_14_voice_2, R.raw.character_14_voice_3};
    private int character14Index = startOffset;
    private int[] character15Voices = {R.raw.character_15_voice_1, R.raw.character_15_voice_2, R.raw.character_15_voice_3};
    private int character15Index = startOffset;
    private int[] character16Voices = {R.raw.character_16_voice_1, R.raw.character_16_voice_2, R.raw.character_16_voice_3};
    private int character16Index = startOffset;
    private int[] character17Voices = {R.raw.character_17_voice_1, R.raw.character_17_voice_2, R.raw.character_17_voice_3};
    private int character17Index = startOffset;
    private int[] character18Voices = {R.raw.character_18_voice_1, R.raw.character_18_voice_2, R.raw.character_18_voice_3};
    private int character18Index = startOffset;
    private int[] character19Voices = {R.raw.character_19_voice_1, R.raw.character_19_voice_2, R.raw.character_19_voice_3};
    private int character19Index = startOffset;
    private int[] character20Voices = {R.raw.character_20_voice_1, R.raw.character_20_voice_2, R.raw.character_20_voice_3};
    private int character20Index = startOffset;
    private int[] character21Voices = {R.raw.character_21_voice_1, R.raw.character_21_voice_2, R.raw.character_21_voice_3};
    private int character21Index = startOffset;
    private int[] character22Voices = {R.raw.character_22_voice_1, R.raw.character_22_voice_2, R.raw.character_22_voice_3};
    private int character22Index = startOffset;
    private int[] character23Voices = {R.raw.character_23_voice_1, R.raw.character_23_voice_2, R.raw.character_23_voice_3};
    private int character23Index = startOffset;
    private int[] character24Voices = {R.raw.character_24_voice_1, R.raw.character_24_voice_2, R.raw.character_24_voice_3};
    private int character24Index = startOffset;
    private int[] character25Voices = {R.raw.character_25_voice_1, R.raw.character_25_voice_2, R.raw.character_25_voice_3};
    private int character25Index = startOffset;
    private int[] character26Voices = {R.raw.character_26_voice_1, R.raw.character_26_voice_2, R.raw.character_26_voice_3};
    private int character26Index = startOffset;

    private int[] creatorVoices = {R.raw.creator_voice_1, R.raw.creator_voice_2, R.raw.creator_voice_3};
    private int creatorIndex = startOffset;

    /**
     * Both maow drawables share this array and maowIndex, so alternating between them still walks
     * one rotation. Its third entry is maow_sound_4; the array keeps three entries, which the
     * random offset relies on.
     */
    private int[] maowSounds = {R.raw.maow_sound_1, R.raw.maow_sound_2, R.raw.maow_sound_4};
    private int maowIndex = startOffset;


    /**
     * Returns the raw id of the next clip for the given drawable id, or 0 when the call is skipped
     * as a repeat or the id matches no case. Every call updates lastCharacter and may change
     * repeatCount, even when 0 is returned.
     */
    public int getCharacterVoice(int _character) {
        // Writes a trace line to standard output on every call, as does the print before the
        // return.
        System.out.println("HERE_4: getCharacterVoice");

        int _voice = 0;

        // the same character gets no new voice for up to three calls in a row
        if(lastCharacter != _character || repeatCount > 2) {
            // Trace for one speaker A on a fresh instance: call 1 picks because lastCharacter is
            // 0; calls 2, 3 and 4 skip and raise repeatCount to 1, 2 and 3; call 5 sees 3 > 2,
            // picks and resets the count to 0. So A alone gets a clip on calls 1, 5, 9 and so on.
            // The switch has no default, so an unlisted id leaves _voice at 0 but still counts as
            // a new speaker.
            switch (_character) {
                // Each case returns the clip at the current index, then advances the index and
                // wraps it after the last entry. With startOffset 2 the first pick returns
                // character_01_voice_3 and the index wraps to 0, so the next pick returns
                // character_01_voice_1.
                case R.drawable.character_01: {
                    _voice = character01Voices[character01Index];
                    character01Index++;
                    if (character01Index >= character01Voices.length) {
                        character01Index = 0;
                    }
                    break;
                }
                case R.drawable.character_02: {
                    _voice = character02Voices[character02Index];
                    character02Index++;
                    if (character02Index >= character02Voices.length) {
                        character02Index = 0;
                    }
                    break;
                }
                // This case matches character_03b, which is also never stored in lastCharacter, so
                // it picks a clip on every call.
                case R.drawable.character_03b: {
                    _voice = character03Voices[character03Index];
                    character03Index++;
                    if (character03Index >= character03Voices.length) {
                        character03Index = 0;
                    }
                    break;
                }
                case R.drawable.character_04: {
                    _voice = character04Voices[character04Index];
                    character04Index++;
                    if (character04Index >= character04Voices.length) {
                        character04Index = 0;
                    }
                    break;
                }
                case R.drawable.character_05: {
                    _voice = character05Voices[character05Index];
                    character05Index++;
                    if (character05Index >= character05Voices.length) {
                        character05Index = 0;
                    }
                    break;
                }
                case R.drawable.character_06: {
                    _voice = character06Voices[character06Index];
                    character06Index++;
                    if (character06Index >= character06Voices.length) {
                        character06Index = 0;
                    }
                    break;
                }
                case R.drawable.character_07: {
                    _voice = character07Voices[character07Index];
                    character07Index++;
                    if (character07Index >= character07Voices.length) {
                        character07Index = 0;
                    }
                    break;
                }
                case R.drawable.character_08: {
                    _voice = character08Voices[character08Index];
                    character08Index++;
                    if (character08Index >= character08Voices.length) {
                        character08Index = 0;
                    }
                    break;
                }
                case R.drawable.character_09: {
                    _voice = character09Voices[character09Index];
                    character09Index++;
                    if (character09Index >= character09Voices.length) {
                        character09Index = 0;
                    }
                    break;
                }
                // character_10 is also kept out of lastCharacter below, so two calls in a row
                // return two different clips.
                case R.drawable.character_10: {
                    _voice = character10Voices[character10Index];
                    character10Index++;
                    if (character10Index >= character10Voices.length) {
                        character10Index = 0;
                    }
                    break;
                }
                case R.drawable.character_11: {
                    _voice = character11Voices[character11Index];
                    character11Index++;
                    if (character11Index >= character11Voices.length) {
                        character11Index = 0;
                    }
                    break;
                }
                case R.drawable.character_12: {
                    _voice = character12Voices[character12Index];
                    character12Index++;
                    if (character12Index >= character12Voices.length) {
                        character12Index = 0;
                    }
                    break;
                }
                case R.drawable.character_13: {
                    _voice = character13Voices[character13Index];
                    character13Index++;
                    if (character13Index >= character13Voices.length) {
                        character13Index = 0;
                    }
                    break;
                }
                case R.drawable.character_14: {
                    _voice = character14Voices[character14Index];
                    character14Index++;
                    if (character14Index >= character14Voices.length) {
                        character14Index = 0;
                    }
                    break;
                }
                case R.drawable.character_15: {
                    _voice = character15Voices[character15Index];
                    character15Index++;
                    if (character15Index >= character15Voices.length) {
                        character15Index = 0;
                    }
                    break;
                }
                case R.drawable.character_16: {
                    _voice = character16Voices[character16Index];
                    character16Index++;
                    if (character16Index >= character16Voices.length) {
                        character16Index = 0;
                    }
                    break;
                }
                case R.drawable.character_17: {
                    _voice = character17Voices[character17Index];
                    character17Index++;
                    if (character17Index >= character17Voices.length) {
                        character17Index = 0;
                    }
                    break;
                }
                case R.drawable.character_18: {
                    _voice = character18Voices[character18Index];
                    character18Index++;
                    if (character18Index >= character18Voices.length) {
                        character18Index = 0;
                    }
                    break;
                }
                case R.drawable.character_19: {
                    _voice = character19Voices[character19Index];
                    character19Index++;
                    if (character19Index >= character19Voices.length) {
                        character19Index = 0;
                    }
                    break;
                }
                case R.drawable.character_20: {
                    _voice = character20Voices[character20Index];
                    character20Index++;
                    if (character20Index >= character20Voices.length) {
                        character20Index = 0;
                    }
                    break;
                }
                case R.drawable.character_21: {
                    _voice = character21Voices[character21Index];
                    character21Index++;
                    if (character21Index >= character21Voices.length) {
                        character21Index = 0;
                    }
                    break;
                }
                case R.drawable.character_22: {
                    _voice = character22Voices[character22Index];
                    character22Index++;
                    if (character22Index >= character22Voices.length) {
                        character22Index = 0;
                    }
                    break;
                }
                case R.drawable.character_23: {
                    _voice = character23Voices[character23Index];
                    character23Index++;
                    if (character23Index >= character23Voices.length) {
                        character23Index = 0;
                    }
                    break;
                }
                case R.drawable.character_24: {
                    _voice = character24Voices[character24Index];
                    character24Index++;
                    if (character24Index >= character24Voices.length) {
                        character24Index = 0;
                    }
                    break;
                }
                case R.drawable.character_25: {
                    _voice = character25Voices[character25Index];
                    character25Index++;
                    if (character25Index >= character25Voices.length) {
                        character25Index = 0;
                    }
                    break;
                }
                case R.drawable.character_26: {
                    _voice = character26Voices[character26Index];
                    character26Index++;
                    if (character26Index >= character26Voices.length) {
                        character26Index = 0;
                    }
                    break;
                }
                // The creator drawable has its own three-clip set and its own index.
                case R.drawable.creator: {
                    _voice = creatorVoices[creatorIndex];
                    creatorIndex++;
                    if (creatorIndex >= creatorVoices.length) {
                        creatorIndex = 0;
                    }
                    break;
                }
                // Both maow drawables fall through to one block and share maowIndex, so maow_empty
                // followed by maow_key returns two successive entries of maowSounds.
                case R.drawable.character_maow_empty:
                case R.drawable.character_maow_key: {
                    _voice = maowSounds[maowIndex];
                    maowIndex++;
                    if (maowIndex >= maowSounds.length) {
                        maowIndex = 0;
                    }
                    break;
                }
            }
            // Runs after any pick, including one for an unlisted id, so a count above 2 is cleared
            // whenever this branch runs; a count of 2 or less survives a change of speaker.
            if (repeatCount > 2) {
                repeatCount = 0;
            }
        } else {
            repeatCount++;
        }

        // Storing 0 for these four ids makes the next call look like a new speaker. For example,
        // character_10 twice in a row returns two successive clips instead of one clip and a 0.
        // For all other ids the id is stored and the repeat rule applies.
        if(_character != R.drawable.character_maow_key && _character != R.drawable.character_maow_empty && _character != R.drawable.character_03b && _character != R.drawable.character_10) {
            lastCharacter = _character;
        } else {
            lastCharacter = 0;
        }
        // Prints the result, which is 0 when nothing was picked.
        System.out.println("HERE_5: " + _voice);
        return _voice;
    }

}
