package cn.meldetro.mix;

import java.io.InputStream;

/** Reads an answer: its HTTP code (0 when none came, with the exception) and body. */
interface ResponseHandler {
    Object onResponse(String address, int code, InputStream input, Exception exception);
}
