/*
 * Builds a 50-character string in which each character is drawn uniformly from 62 letters and
 * digits, using a new java.util.Random on every call.
 */
package com.galrivia.wastickerapps.emojidom.free.utils;

import java.util.Random;

public class RandomStringGenerator {

  private static final int AMOUNT_OF_CHARACTERS = 50;
  public static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

  public String randomAlphanumeric() {
    char[] fileNameChars = new char[AMOUNT_OF_CHARACTERS];
    Random random = new Random();
    for (int i = 0; i < AMOUNT_OF_CHARACTERS; i++) {
      fileNameChars[i] = ALPHABET[random.nextInt(ALPHABET.length)];
    }
    return new String(fileNameChars);
  }
}
