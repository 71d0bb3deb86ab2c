/*
 * Fixed endpoints: the API host name, the versioned HTTPS API base, and the socket server address
 * bare and with its port.
 */
package otter.camera.util;

public class ServiceUrl {

    public static final String BASE_IP = "api.camera-service.example";
    public static final String API_URL = "https://api.camera-service.example/api/v3";
    public static final String SOCKET_PORT_URL = "http://203.0.113.10";
    public static final String SOCKET_IO_URL = "http://203.0.113.10:8080";
}
