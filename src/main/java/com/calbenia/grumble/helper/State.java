/*
 * Names three states: opened, closed and sliding.
 */
package com.calbenia.grumble.helper;

public enum State {
    OPENED,
    CLOSED,
    SLIDING
}
