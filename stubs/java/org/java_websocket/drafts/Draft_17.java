// Stand-in for Java-WebSocket's Draft_17 (dropped after 1.3.4; the served 1.3.9 has only
// Draft_6455). Draft 17 became RFC 6455, so it is the served Draft_6455 under the old name.
package org.java_websocket.drafts;

public class Draft_17 extends Draft_6455 {
}
