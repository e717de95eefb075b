package com.solririx.msy.Tool.Http.Exception;

/**
 * 服务器返回 errorCode != 0, message 为 errorMsg
 */
public class DataErrorException extends RuntimeException {
    public DataErrorException(String message) {
        super(message);
    }
}
