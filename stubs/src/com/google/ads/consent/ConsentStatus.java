/*
 * Stand-in for the Google consent SDK (com.google.ads:consent-library), which is an outside service and is not
 * rebuilt here: only what the app calls.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
