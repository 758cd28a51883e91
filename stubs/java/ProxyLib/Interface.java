package ProxyLib;

/**
 * Stand-in for the Zixi proxy's Java side (its native library jwrapper is an empty stand-in too):
 * it proxies nothing. A request gives a local URL carrying the flow name and token; GetInfo
 * reports what it knows, which for a live flow is a length of 0.
 */
public class Interface {

    public static class Statistics {
        public long FileLengthMs = 0;
    }

    private static final int PROXY_PORT = 8765;
    public int ZIXI_StartProxy() {
        return 0;
    }

    public String ZIXI_GenerateRequest(int port, int token, int offset, String url, boolean flag1,
                                       int option, boolean flag2, String flowName, String password) {
        return "http://127.0.0.1:" + (port > 0 ? port : PROXY_PORT) + "/" + flowName + "?token=" + token;
    }

    public Statistics ZIXI_GetInfo() {
        return new Statistics();
    }

    public int ZIXI_StopProxy() {
        return 0;
    }

    public int ZIXI_Disconnect() {
        return 0;
    }
}
