/*
 * Holds an empty entry point; running it does nothing.
 */
package com.fenlerix.android.appframework.ui;

public class Snippet {
    public static void main(String[] args) {

    }
}
