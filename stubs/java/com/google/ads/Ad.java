// Stand-in for the legacy AdMob SDK's ad type (ads not rebuilt): only a parameter type for the app.
package com.google.ads;

public interface Ad {
}
