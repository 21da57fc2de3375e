/*
 * Stand-in for the BlurBehind library's listener (com.bluractivity), which no registry serves:
 * written from the app's calls.
 */
package com.bluractivity;

public interface OnBlurCompleteListener {

    void onBlurComplete();
}
