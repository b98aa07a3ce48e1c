package mimeno.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class BackendTest {

    private static JSONObject get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void lookupThroughProxyFindsSeededAccountOnly() throws Exception {
        Backend backend = Backend.start();
        try {
            backend.useAsProxy();
            JSONObject found = get("http://directory.example/CorporationServices/Lookup?accountName=bob%40acme.example&accountType=1");
            assertEquals(0, found.getIntValue("Code"));
            assertEquals("A05B0BB4-AA33-4EA0-A057-19FD18A9C329", found.getString("CorporationId"));
            assertEquals(backend.url("imagehub"), found.getString("DefaultImageHubService"));
            assertEquals(backend.url("directory"), found.getString("DefaultDirectoryService"));

            JSONObject unknown = get("http://directory.example/CorporationServices/Lookup?accountName=nobody%40acme.example&accountType=1");
            assertNotEquals(0, unknown.getIntValue("Code"));
        } finally {
            backend.stop();
        }
    }
}
