package de.dorrotix.components.Sound;

/**
 * Empty placeholder R class for this package.
 */
public final class R {
  private R() {/*dummy*/}
}
