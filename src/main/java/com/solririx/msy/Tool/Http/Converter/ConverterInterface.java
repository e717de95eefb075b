/*
 * Turns a raw response string into a typed value using the supplied Jackson mapper.
 */
package com.solririx.msy.Tool.Http.Converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * 把接口返回的字符串转成 T, 用于不是 BaseData 格式的返回(如直接返回数组)
 */
public interface ConverterInterface<T> {
    T convert(ObjectMapper mapper, String response) throws IOException;
}
