// Stand-in for FirebaseUI Auth's IdpResponse: the sign-in result carried by the flow's result
// intent (its provider type under the extra "extra_idp_response"); none without one.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final String providerType;

    private IdpResponse(String providerType) {
        this.providerType = providerType;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        String providerType = resultIntent == null ? null : resultIntent.getStringExtra("extra_idp_response");
        return providerType == null ? null : new IdpResponse(providerType);
    }

    public String getProviderType() {
        return providerType;
    }
}
