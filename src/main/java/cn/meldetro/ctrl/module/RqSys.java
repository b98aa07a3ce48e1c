package cn.meldetro.ctrl.module;

/** The "sys" part of every request: who sends it, from which device and app, when. */
public class RqSys {
    public long time;
    public String zone;
    public String os;
    public String osno;
    public String model;
    public String brand;
    public String channel;
    public String ver;
    public String verno;
    public int network;
    public String mid;
    public String uid;
    public String token;
}
