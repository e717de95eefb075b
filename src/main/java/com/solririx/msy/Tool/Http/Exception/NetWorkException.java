/*
 * Checked IOException whose message reports a failed server connection.
 */
package com.solririx.msy.Tool.Http.Exception;

import java.io.IOException;

/**
 * 连不上服务器, message 直接提示给用户
 */
public class NetWorkException extends IOException {
    public NetWorkException(String message) {
        super(message);
    }
}
