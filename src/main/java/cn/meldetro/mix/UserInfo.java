package cn.meldetro.mix;

/** The signed-in user of the client: id and token, sent with every request. */
public final class UserInfo {
    public String uid;
    public String token;

    UserInfo(byte unused) {
    }
}
