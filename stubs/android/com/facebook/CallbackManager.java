// Stand-in for the Facebook SDK's CallbackManager (service SDK not run here): routes Facebook activity results.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true if the result belonged to a Facebook activity. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        /** No Facebook activity is ever started by these stand-ins, so no result is theirs. */
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
