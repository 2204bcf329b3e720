/*
 * Stand-in for PDFTron (com.pdftron.sdf.SDFDoc): only its save modes are used.
 */
package com.pdftron.sdf;

public class SDFDoc {

    public enum SaveMode {
        REMOVE_UNUSED
    }
}
