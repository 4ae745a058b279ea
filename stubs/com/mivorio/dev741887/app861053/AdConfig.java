// Stand-in for the ad service's configuration: the places an ad may go.
package com.mivorio.dev741887.app861053;

public final class AdConfig {
  private AdConfig() {
  }

  public enum AdPlacement {
    CONTENT
  }
}
