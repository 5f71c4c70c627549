// Stand-in for the ad SDK's ad error (not served by any registry here): the stand-in ads never fail.
package z2;

public class b_2 {
}
