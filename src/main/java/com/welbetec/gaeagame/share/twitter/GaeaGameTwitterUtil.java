/*
 * Builds a twitter4j client for one user from the app's consumer key and secret plus that user's
 * access token and secret, returning null instead of throwing when setup fails.
 */
package com.welbetec.gaeagame.share.twitter;

import com.welbetec.gaeagame.base.android.GaeaConfig;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class GaeaGameTwitterUtil {

    /**
     * 获取TwitterInstance
     */
    public static Twitter getTwitterInstance(String accessToken, String accessTokenSecret) {
        Twitter twitter = null;
        try {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setDebugEnabled(true)
                    .setOAuthConsumerKey(GaeaConfig.oauthConsumerKey_twitter)
                    .setOAuthConsumerSecret(GaeaConfig.oauthConsumerSecret_twitter)
                    .setOAuthAccessToken(accessToken)
                    .setOAuthAccessTokenSecret(accessTokenSecret)
                    // twitter4j reads twitter4j.restBaseURL from the system properties but not the upload base
                    .setUploadBaseURL(System.getProperty("twitter4j.uploadBaseURL", "https://upload.twitter.com/1.1/"));
            // A new factory on each call gives a client bound only to this token pair; nothing is
            // cached between calls.
            TwitterFactory tf = new TwitterFactory(builder.build());
            twitter = tf.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers must check for null, since any exception during setup is only printed.
            twitter=null;
        }
        return twitter;
    }
}
