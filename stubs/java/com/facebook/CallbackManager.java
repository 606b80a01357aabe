// Stand-in for the Facebook callback manager. The stand-in sign-in needs no other screen, so
// there is never a Facebook activity result to route; onActivityResult reports it as not handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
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
