/*
 * Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs), whose support-library
 * dependencies are not served: the button kinds a SingleButtonCallback is told about.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
