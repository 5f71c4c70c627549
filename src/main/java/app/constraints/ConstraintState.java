/*
 * Models a constraint check as a closed set of two outcomes. The private constructor means only
 * the nested classes can extend it: a shared "met" instance, or a "not met" value that carries an
 * int reason and compares by that reason.
 */
package app.constraints;

public abstract class ConstraintState {

    private ConstraintState() {
    }

    public static final class ConstraintsMet extends ConstraintState {
        /**
         * The single shared instance; the constructor is private, so callers can compare against
         * it by identity.
         */
        public static final ConstraintState.ConstraintsMet instance = new ConstraintState.ConstraintsMet();

        private ConstraintsMet() {
        }
    }

    public static final class ConstraintsNotMet extends ConstraintState {

        /**
         * The reason code is kept as a bare int; its meaning is up to callers.
         */
        private final int reason;

        public ConstraintsNotMet(final int reason) {

            this.reason = reason;
        }

        public final int getReason() {
            return this.reason;
        }


        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof ConstraintState.ConstraintsNotMet) {
                    ConstraintState.ConstraintsNotMet other = (ConstraintState.ConstraintsNotMet) o;
                    if (this.reason == other.reason) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }


        @Override
        public int hashCode() {
            // Returning the reason keeps hashCode consistent with equals: equal reasons give equal
            // hashes.
            return this.reason;
        }


        @Override
        public String toString() {
            return "ConstraintsNotMet(reason=" + this.reason + ")";
        }


    }
}
