/*
 * Static texture ids and the current slide index, written by Preview's GL thread for the
 * transition drawer.
 */
package com.ralvetro.friendshipdayvideomaker.source;

/**
 * Textures TransitionRenderer draws: [0] the slide shown, [1] the one coming; the frame overlay.
 */
public class Slides {
    public static int[] slideTextures = new int[2];
    public static int[] frameTextures = new int[1];
    public static int slideIndex;
}
