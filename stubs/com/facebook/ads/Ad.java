// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): never loads an ad.
package com.facebook.ads;

public interface Ad {
}
