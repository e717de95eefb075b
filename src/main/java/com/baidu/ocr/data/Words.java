/*
 * One recognized line of text, filled by Gson from the words field of each result entry.
 */
package com.baidu.ocr.data;

/**
 * 文字识别结果里的一行文字
 */
public class Words {
    private String words;

    public String getWords() {
        return words;
    }
}
