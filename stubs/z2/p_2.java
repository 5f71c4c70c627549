// Stand-in for the ad SDK's reward listener (not served by any registry here).
package z2;

public interface p_2 {

    void a(u3.b_2 rewardItem);
}
