// Stand-in for the unobtainable device-id SDK: receives the queried device id.
package cn.shuzilm.core;

public interface Listener {
    void handler(String id);
}
