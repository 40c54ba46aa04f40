/*
 * Stand-in for an AdMob ad request: it asks for nothing.
 */
package com.google.ads;

public class AdRequest {
}
