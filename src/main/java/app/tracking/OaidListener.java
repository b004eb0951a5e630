/*
 * Callback contract for receiving an id, delivered inside an OaidEvent as a string.
 */
package app.tracking;

/**
 * 接收 oaid 的回调
 */
public interface OaidListener {
    void onOaidEvent(OaidEvent event);

    class OaidEvent {
        public final String id;

        public OaidEvent(String id) {
            this.id = id;
        }
    }
}
