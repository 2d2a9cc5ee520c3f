// Stand-in for Google Mobile Ads' AdRequest: an ad request that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
}
