package de.dorrotix.components.AudioCompression;

/**
 * Empty placeholder R class for this package.
 */
public final class R {
  private R() {/*dummy*/}
}
