/*
 * Builds a string of strLength characters, each drawn independently from the 62 ASCII letters and
 * digits; a length of zero or less yields an empty string.
 */
package com.cyrovik.demo;

import java.util.Random;

public class RandomString {

    public String getRandomString(int strLength) {
        String characterLibrary = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        char[] characterList = characterLibrary.toCharArray();
        StringBuilder randStr = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < strLength; i++) {
            char randomChar = characterList[random.nextInt(characterList.length)];
            randStr.append(randomChar);
        }
        return randStr.toString();
    }
}
