package com.gartatia.chain.common.http;

/**
 * 一个服务端的地址：scheme://host[:port][/path]。port 为负数时 URL 里不写端口。
 * 最后两个构造参数（key、secret）不使用：请求不做签名。
 */
public class ServerConfig {
    /**
     * 60000 ms is 60 s. Every instance reports this same value.
     */
    private static final int DEFAULT_TIMEOUT = 60000;

    private final String scheme;
    private final String host;
    private final int port;
    private final String path;

    /**
     * key and secret are accepted but not stored.
     */
    public ServerConfig(String scheme, String host, int port, String path, String key, String secret) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.path = path;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    /**
     * 请求超时（毫秒），与 BaseRequest 的默认值相同
     */
    public int getTimeout() {
        return DEFAULT_TIMEOUT;
    }
}
