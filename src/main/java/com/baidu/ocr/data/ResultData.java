/*
 * Holds a parsed text-recognition result; Gson fills words_result with one Words entry per
 * recognized line.
 */
package com.baidu.ocr.data;

import java.util.List;

/**
 * 文字识别结果 {"log_id":..,"words_result_num":n,"words_result":[{"words":"..."}]}, Gson 解析用
 */
public class ResultData {
    private List<Words> words_result;

    public List<Words> getWords_result() {
        return words_result;
    }
}
