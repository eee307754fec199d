package com.pridalor.nm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.pridalor.nm.helper.Globals;

/**
 * S3 access for uploads and downloads. Callers initialize AWSMobileClient first; it is the
 * credentials provider of the S3 client, whose region and default bucket come from the AWS
 * configuration in Globals.
 */
public class AWSUtil {

    /**
     * Preference (in the "Preferences" file) holding another S3 endpoint, such as
     * "http://127.0.0.1:8080". When set, requests go there with path-style bucket addressing.
     */
    private static final String S3_ENDPOINT_KEY = "AWS_S3_ENDPOINT";

    public static TransferUtility getTransferUtility(Context context) {
        AmazonS3Client s3Client = new AmazonS3Client(AWSMobileClient.getInstance(),
                Region.getRegion(Globals.BUCKET_REGION));

        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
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
}
