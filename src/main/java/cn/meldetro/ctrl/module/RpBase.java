package cn.meldetro.ctrl.module;

/** The base of every answer: its result code (0 = ok) and message. */
public class RpBase {
    public Result result;

    public static class Result {
        public int code;
        public String message;
    }
}
