package cn.meldetro.mix;

import java.util.HashMap;
import java.util.Map;

/** The request types under way, so that one is not sent twice at once. */
public final class RequestRegistry {
    final Map<Integer, RequestSlot> slots = new HashMap<Integer, RequestSlot>();

    RequestSlot find(int requestType) {
        return slots.get(requestType);
    }
}
