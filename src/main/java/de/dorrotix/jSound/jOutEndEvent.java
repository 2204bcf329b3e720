/*
 * Declares no fields or methods, so an instance carries no data.
 */
package de.dorrotix.jSound;

class jOutEndEvent
    {
    }
