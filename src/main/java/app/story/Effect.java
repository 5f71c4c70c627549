/*
 * Plain holder of one item type number, fixed at construction; GameState saves lists of these
 * through GoalStore and compares their types.
 */
package app.story;

/**
 * One item/effect the player holds during a run, kept in the GoalStore under "MyEffects". The type
 * picks the icon and texts: 1 Ra's oracle, 2 slaves, 3 temple, 4 warehouse, 5 Jaar, 6 killer,
 * 7 war, 8 potion, 9 pestilence, 10 key, 11 lover.
 */
public class Effect {

    private int type;

    public Effect(int _type) {
        type = _type;
    }

    public int getType() {
        return type;
    }
}
