/*
 * Checks the base-library behaviour that request and answer formats depend on. It covers parsing
 * of the Guid text forms and the single form Guid prints, JsonWriter's escaping and value texts,
 * and reading date text with fractions of a second. It also covers URL formatting and joining, and
 * how client version strings compare. The JSON test sets the default zone to UTC and restores it
 * in finally, so that Date(0) is written as midnight of 1970-01-01 and the zone of later tests is
 * unchanged.
 */
package android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.common.json.JsonWriter;

import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

import collaboration.infrastructure.utilities.DirectoryConfiguration;

/** The base library's rules that the services' requests and answers rest on. */
public class BaseLibraryTest {
    private static final String ID = "4c553c91-c6ff-4195-a392-0a475c4764fb";

    @Test
    public void guidParsesTheFormsTheServicesSend() {
        Guid guid = Guid.parse(ID);
        assertEquals(guid, Guid.parse("4C553C91-C6FF-4195-A392-0A475C4764FB"));
        assertEquals(guid, Guid.parse("4c553c91c6ff4195a3920a475c4764fb"));
        // Upper case, no hyphens and braces all parse to the same value, and toString always gives
        // the lowercase hyphenated form without braces.
        assertEquals(guid, Guid.parse("{" + ID + "}"));
        assertEquals(ID, guid.toString());
        assertTrue(Guid.isNullOrEmpty(null) && Guid.isNullOrEmpty(Guid.parse("00000000-0000-0000-0000-000000000000")));
        try {
            // Eight hex digits are too short, so parse must throw IllegalArgumentException; fail()
            // makes the test fail if it returns instead.
            Guid.parse("4c553c91");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void jsonWriterWritesWhatTheServicesRead() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            JsonWriter json = new JsonWriter();
            json.beginObject();
            json.name("Id").value(Guid.parse(ID));
            json.name("Text").value("say \"hi\"\n\\");
            json.name("Count").value(3L).name("Ok").value(true).name("None").value((String) null);
            json.name("Ids").beginArray().value(1L).value(2.5).endArray();
            json.name("At").value(new Date(0));
            json.endObject();
            // The quote, newline and backslash are escaped, a null string becomes JSON null, 3L
            // has no decimal point, and the date has milliseconds but no zone suffix.
            assertEquals("{\"Id\":\"" + ID + "\",\"Text\":\"say \\\"hi\\\"\\n\\\\\",\"Count\":3,\"Ok\":true,\"None\":null,"
                    + "\"Ids\":[1,2.5],\"At\":\"1970-01-01T00:00:00.000\"}", json.close());
            // Seven fraction digits are cut to milliseconds, not rounded: 1 s plus .2345678 gives
            // 1234 ms, where rounding would give 1235.
            assertEquals(new Date(1234), DateTimeUtility.covertStringToDate("1970-01-01T00:00:01.2345678Z"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void shortFractionsOfASecondAreReadAsFractions() {
        // A one-digit fraction is tenths, so ".5" means 500 ms, not 5 ms.
        assertEquals(DateTimeUtility.covertStringToDate("2024-05-01T10:00:00.500Z").getTime(),
                DateTimeUtility.covertStringToDate("2024-05-01T10:00:00.5Z").getTime());
    }

    @Test
    public void urlsEncodeTheirArgumentsAndJoinWithOneSlash() {
        // '+' becomes %2B and '@' becomes %40, and the int argument is written as plain "1".
        assertEquals("CorporationServices/Lookup?accountName=a%2Bb%40acme.example&accountType=1",
                UrlUtility.format("CorporationServices/Lookup?accountName={0}&accountType={1}", "a+b@acme.example", 1));
        // A space is encoded as %20, not '+'.
        assertEquals("Users/x%20y/Talks", UrlUtility.format("Users/{0}/Talks", "x y"));
        // A slash on both sides or on neither side gives exactly one slash in the joined URL.
        assertEquals("http://h/svc/Users", UrlUtility.combine("http://h/svc/", "/Users"));
        assertEquals("http://h/svc/Users", UrlUtility.combine("http://h/svc", "Users"));
    }

    @Test
    public void clientVersionsCompareAsNumbers() {
        // Parts compare as numbers, so 10 beats 9 even though "3.10" sorts before "3.9" as text.
        assertTrue(DirectoryConfiguration.loadClientVersion("3.10.0") > DirectoryConfiguration.loadClientVersion("3.9.9"));
        // Missing trailing parts count as zero.
        assertEquals(DirectoryConfiguration.loadClientVersion("3.6"), DirectoryConfiguration.loadClientVersion("3.6.0.0"));
        // Text with no numeric parts gives version 0.
        assertEquals(0, DirectoryConfiguration.loadClientVersion("beta"));
    }
}
