// Stand-in for Audience Network's Ad, which no registry here serves.
package com.facebook.ads;

public interface Ad {
}
