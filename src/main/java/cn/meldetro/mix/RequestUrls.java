package cn.meldetro.mix;

import java.util.HashMap;
import java.util.Map;

/** The URL of each request type: 0 for requests, 1 for requests with a file. */
interface RequestUrls {
    Map<Integer, String> URLS = new HashMap<Integer, String>() {
        {
            put(0, "http://mix.example/api/request");
            put(1, "http://mix.example/api/upload");
        }
    };
}
