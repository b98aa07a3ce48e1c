package cn.meldetro.mix;

/** The registry's record of a request type that is under way. */
final class RequestSlot {
    int state;
}
