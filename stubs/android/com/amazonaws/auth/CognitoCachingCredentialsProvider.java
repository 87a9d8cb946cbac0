// Stand-in for AWS Cognito's CognitoCachingCredentialsProvider (service SDK not run here): no credentials are fetched.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {

    private final String identityPoolId;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }

    @Override
    public String toString() {
        return "CognitoCachingCredentialsProvider{" + identityPoolId + " in " + region.getName() + "}";
    }
}
