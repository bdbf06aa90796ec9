/*
 * Holds one static, mutable retry flag shared by the whole process, so tests reset it after each
 * run.
 */
package com.lordavia.ad.service.facebookad;

public class AdConstants {
    /**
     * Set by the app: when true, failed loads are retried after 8 s and a fresh ad is loaded as soon
     * as one is handed out.
     */
    public static boolean isRetryLoadAd = false;
}
