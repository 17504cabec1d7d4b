package com.zenvetix.tonglou.ui;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with no-op callbacks, so a caller overrides only the ones it needs.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
