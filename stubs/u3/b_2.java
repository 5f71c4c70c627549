// Stand-in for the ad SDK's reward item (not served by any registry here): an amount and a type.
package u3;

public class b_2 {

    private final int amount;
    private final String type;

    b_2(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    /** The reward amount. */
    public int a() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
