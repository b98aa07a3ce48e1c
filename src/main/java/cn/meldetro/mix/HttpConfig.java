package cn.meldetro.mix;

/** What requests are sent with and through: the environment, the queues and the registry. */
public final class HttpConfig {
    public final AppEnv env;
    final RequestQueue requestQueue;
    final RequestQueue uploadQueue = new RequestQueue(1);
    final RequestRegistry registry = new RequestRegistry();

    public HttpConfig(AppEnv env, ClientContext client) {
        this.env = env;
        this.requestQueue = client.queue;
    }
}
