package com.pridalor.nm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.pridalor.nm.helper.Globals;

/**
 * S3 access for uploads and downloads (callers initialize AWSMobileClient first). The S3 client
 * signs with the guest credentials of the Cognito identity pool in Globals; its region and
 * default bucket come from Globals too.
 */
public class AWSUtil {

    /**
     * Preferences (in the "Preferences" file) holding other endpoints for S3 and for Cognito
     * identity, such as "http://127.0.0.1:8080". With another S3 endpoint, buckets are addressed
     * in the path.
     */
    private static final String S3_ENDPOINT_KEY = "AWS_S3_ENDPOINT";
    private static final String COGNITO_ENDPOINT_KEY = "AWS_COGNITO_ENDPOINT";

    public static TransferUtility getTransferUtility(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        AmazonS3Client s3Client = new AmazonS3Client(getCredentialsProvider(context, prefs),
                Region.getRegion(Globals.BUCKET_REGION));

        String endpoint = prefs.getString(S3_ENDPOINT_KEY, null);
        if (endpoint != null && !endpoint.isEmpty()) {
            s3Client.setEndpoint(endpoint);
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }

        return TransferUtility.builder()
                .context(context.getApplicationContext())
                .s3Client(s3Client)
                .defaultBucket(Globals.BUCKET_NAME)
                .build();
    }

    /** Guest credentials of the identity pool; the provider keeps the identity on the device. */
    private static CognitoCachingCredentialsProvider getCredentialsProvider(Context context, SharedPreferences prefs) {
        AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(
                new AnonymousAWSCredentials(), new ClientConfiguration());
        identityClient.setRegion(Region.getRegion(Globals.COGNITO_POOL_REGION));

        String endpoint = prefs.getString(COGNITO_ENDPOINT_KEY, null);
        if (endpoint != null && !endpoint.isEmpty()) {
            identityClient.setEndpoint(endpoint);
        }

        return new CognitoCachingCredentialsProvider(context.getApplicationContext(), null,
                Globals.COGNITO_POOL_ID, null, null, identityClient, null);
    }
}
